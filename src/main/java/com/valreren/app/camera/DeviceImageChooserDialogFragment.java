package com.valreren.app.camera;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;

import com.valreren.app.R;
import com.valreren.app.activity.CameraActivity;

/**
 * Lets the user pick an image from the gallery or take one with the camera. Both are started from
 * the host activity, whose onActivityResult gets RESULT_OK with the image Uri as the intent data.
 */
public class DeviceImageChooserDialogFragment extends DialogFragment {

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        CharSequence[] options = new CharSequence[] {
                getString(R.string.choose_existing_photo),
                getString(R.string.take_picture)
        };
        return new AlertDialog.Builder(getActivity())
                .setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            takeGalleryImage();
                        } else {
                            takeCameraImage();
                        }
                    }
                })
                .create();
    }

    protected void takeGalleryImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getActivity().startActivityForResult(intent, CameraActivity.SELECT_PICTURE);
    }

    protected void takeCameraImage() {
        getActivity().startActivityForResult(new Intent(getActivity(), CameraActivity.class),
                CameraActivity.TAKE_PICTURE);
    }
}
