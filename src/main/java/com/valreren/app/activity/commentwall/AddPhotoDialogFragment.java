/*
 * Builds a list dialog that offers image sources: pick an existing photo, take a picture, and,
 * when the caller says an image is already queued for sending, delete it. The factory method
 * stores that flag in the fragment arguments, where Android keeps it across fragment recreation.
 * onCreateDialog reads the flag back to decide which options appear. Each pick is dispatched by
 * its list position, either to the gallery and camera helpers inherited from the parent class or
 * to the hosting activity's Removable callback.
 */
package com.valreren.app.activity.commentwall;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.valreren.app.R;
import com.valreren.app.camera.DeviceImageChooserDialogFragment;

public class AddPhotoDialogFragment extends DeviceImageChooserDialogFragment {

    public static AddPhotoDialogFragment newInstance(boolean hasImageForSend) {
        AddPhotoDialogFragment f = new AddPhotoDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("hasImageForSend", hasImageForSend);
        f.setArguments(args);
        return f;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The argument is always written by newInstance, so a fragment created any other way has
        // no arguments and this line fails.
        Boolean hasImageForSend = getArguments().getBoolean("hasImageForSend");

        CharSequence[] options;
        if (hasImageForSend) {
            options = new CharSequence[] {
                    getString(R.string.choose_existing_photo),
                    getString(R.string.take_picture),
                    getString(R.string.delete_image)
            };
        }
        else {
            options = new CharSequence[] {
                    getString(R.string.choose_existing_photo),
                    getString(R.string.take_picture)
            };
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The positions follow the order of the options array, so reordering the strings
                // without reordering these cases sends taps to the wrong action.
                switch (which) {
                    case 0:
                        takeGalleryImage();
                        break;
                    case 1:
                        takeCameraImage();
                        break;
                    // Position 2 exists only when hasImageForSend was true. The host activity must
                    // implement Removable, otherwise this cast throws ClassCastException.
                    case 2:
                        ((Removable) getActivity()).removeImagePhoto();
                        break;
                }
            }
        });

        return alertDialogBuilder.create();
    }

    /**
     * The hosting activity implements this to drop the image currently queued for sending, and
     * only the delete option calls it.
     */
    public interface Removable {
        public void removeImagePhoto();
    }

}
