package com.valreren.app.activity;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.support.v7.app.ActionBarActivity;
import android.widget.Toast;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.helper.BitmapHelper;
import com.valreren.app.helper.DateHelper;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.utils.BitmapTools;
import com.valreren.app.utils.ExifTools;
import com.valreren.app.utils.Tools;
import com.squareup.otto.Bus;

import java.io.File;
import java.util.Date;
import java.util.Locale;

public class CameraActivity extends ActionBarActivity {

    Bus bus = ValrerenApplication.bus;

    private final static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;

    protected static Date dateCameraIntentStarted = null;

    /**
     * Unique point on the sd card in which the photo taken is stored temporarily, will be deleted later. Do not use this
     * variable as the uri of your photo, because this photo is only temporary. This is only the first location in which
     * the photo can be found, other locations are possible. Is null if using the standard location.
     */
    protected static Uri preDefinedCameraUri = null;

    /**
     * Additional temporary location of a photo taken during the camera intent, will be deleted later.
     */
    protected static Uri photoUriIn3rdLocation = null;

    /**
     * The photo you took is present here in the end.
     */
    protected static Uri photoUri = null;

    protected static int rotateXDegrees = 0;

    private final static String DATE_CAMERA_INTENT_STARTED_STATE = "de.ecotastic.android.camerautil.example.TakePhotoActivity.dateCameraIntentStarted";
    private final static String CAMERA_PIC_URI_STATE = "de.ecotastic.android.camerautil.example.TakePhotoActivity.CAMERA_PIC_URI_STATE";
    private final static String PHOTO_URI_STATE = "de.ecotastic.android.camerautil.example.TakePhotoActivity.PHOTO_URI_STATE";
    private final static String ROTATE_X_DEGREES_STATE = "de.ecotastic.android.camerautil.example.TakePhotoActivity.ROTATE_X_DEGREES_STATE";

    private static final String CAMERA_TMP = "com.valreren.app.activity.CameraActivity.CAMERA_TMP.jpg";

    public static final int SELECT_PICTURE = 1;
    public static final int TAKE_PICTURE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startCameraIntent();
        }
    }

    /*
     * Writes the variables into savedInstanceState.
     * 
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        if (CameraActivity.dateCameraIntentStarted != null) {
            savedInstanceState.putString(DATE_CAMERA_INTENT_STARTED_STATE,
                    DateHelper.dateToString(CameraActivity.dateCameraIntentStarted));
        }
        if (CameraActivity.preDefinedCameraUri != null) {
            savedInstanceState.putString(CAMERA_PIC_URI_STATE, CameraActivity.preDefinedCameraUri.toString());
        }
        if (CameraActivity.photoUri != null) {
            savedInstanceState.putString(PHOTO_URI_STATE, CameraActivity.photoUri.toString());
        }

        savedInstanceState.putInt(ROTATE_X_DEGREES_STATE, CameraActivity.rotateXDegrees);
    }

    /*
     * Tries to read the URIs and dates out of savedInstanceState and sets them to their respective variables.
     * 
     * @see android.app.Activity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState.containsKey(DATE_CAMERA_INTENT_STARTED_STATE)) {
            CameraActivity.dateCameraIntentStarted = DateHelper.stringToDate(savedInstanceState
                    .getString(DATE_CAMERA_INTENT_STARTED_STATE));
        }
        if (savedInstanceState.containsKey(CAMERA_PIC_URI_STATE)) {
            CameraActivity.preDefinedCameraUri = Uri.parse(savedInstanceState.getString(CAMERA_PIC_URI_STATE));
        }
        if (savedInstanceState.containsKey(PHOTO_URI_STATE)) {
            CameraActivity.photoUri = Uri.parse(savedInstanceState.getString(PHOTO_URI_STATE));
        }

        CameraActivity.rotateXDegrees = savedInstanceState.getInt(ROTATE_X_DEGREES_STATE);
    }

    /**
     * Starts the camera intent. It is possible to define a predefined camera pic uri!
     */
    protected void startCameraIntent() {
        // First check: is SD Card mounted?
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            try {
                String manufacturer = android.os.Build.MANUFACTURER.toLowerCase(Locale.ENGLISH);
                String model = android.os.Build.MODEL.toLowerCase(Locale.ENGLISH);
                String buildType = android.os.Build.TYPE.toLowerCase(Locale.ENGLISH);
                String buildDevice = android.os.Build.DEVICE.toLowerCase(Locale.ENGLISH);
                String buildId = android.os.Build.ID.toLowerCase(Locale.ENGLISH);
                String buildRelease = android.os.Build.VERSION.RELEASE.toLowerCase(Locale.ENGLISH);

                // Decide per device whether the camera gets a predefined output uri
                boolean setPreDefinedCameraUri = false;
                if (!manufacturer.contains("samsung") && !manufacturer.contains("sony")) {
                        setPreDefinedCameraUri = true;
                }
                if (manufacturer.contains("samsung") && model.contains("galaxy nexus")) {
                    setPreDefinedCameraUri = true;
                }
                if (manufacturer.contains("samsung") && model.contains("gt-n7000") && buildId.contains("imm76l")) {
                    setPreDefinedCameraUri = true;
                }
                if (buildType.contains("userdebug") && buildDevice.contains("ariesve")) {
                    setPreDefinedCameraUri = true;
                }

                if (buildType.contains("userdebug") && buildDevice.contains("crespo")) {
                    setPreDefinedCameraUri = true;
                }

                if (manufacturer.contains("samsung") && model.contains("sgh-t999l")) {
                    setPreDefinedCameraUri = true;
                }

                if (buildDevice.contains("cooper")) {
                    setPreDefinedCameraUri = true;
                }

                if (buildType.contains("userdebug") && (buildDevice.contains("t0lte"))) {
                    setPreDefinedCameraUri = true;
                }

                if (buildType.contains("userdebug") && (buildDevice.contains("kot49h"))) {
                    setPreDefinedCameraUri = true;
                }

                if (buildType.contains("userdebug") && (buildDevice.contains("t03g"))) {
                    setPreDefinedCameraUri = true;
                }

                if (buildType.contains("userdebug") && (buildDevice.contains("gt-i9100"))) {
                    setPreDefinedCameraUri = true;
                }

                dateCameraIntentStarted = new Date();

                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                if (setPreDefinedCameraUri) {
                    // System.currentTimeMillis() makes the temp file unique
                    String fileId = System.currentTimeMillis() + ".jpg";
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, fileId);
                    CameraActivity.preDefinedCameraUri = this.getContentResolver().insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, CameraActivity.preDefinedCameraUri);
                }

                startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
            } catch (ActivityNotFoundException e) {
                logException(e);
                onCouldNotTakePhoto();
            }
        } else {
            onSdCardNotMounted();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
        case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
            onCameraIntentResult(requestCode, resultCode, intent);
            finishActivity(requestCode);
            break;
        }
    }

    /**
     * Deals with the camera intent result.
     */
    protected void onCameraIntentResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == RESULT_OK) {
            photoUri = null;
            String[] projection = {
                    BaseColumns._ID, MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION,
                    ImageColumns.DATE_TAKEN
            };
            String sort = BaseColumns._ID + " DESC";
            Cursor myCursor = null;
            try {
                myCursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        null, null, sort);

                long dateTaken = 0;
                String imageFilePath = "";

                myCursor.moveToFirst();

                if (!myCursor.isAfterLast()) {
                    // Getting absolute image path stored on SD card.

                    imageFilePath = myCursor.getString(myCursor
                            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                    // set the photoUri
                    photoUri = Uri.fromFile(new File(imageFilePath));
                    if (photoUri != null) {
                        // get the date the photo was taken
                        dateTaken = myCursor.getLong(myCursor.getColumnIndexOrThrow(ImageColumns.DATE_TAKEN));
                        Date dateOfPicture = new Date(dateTaken);
                        // check if the date the photo was taken was after the camera
                        // intent was started - must be the case
                        if (dateOfPicture != null && dateOfPicture.after(dateCameraIntentStarted)) {
                            // read out additional information (the orientation, so that it can be
                            // displayed correctly)
                            rotateXDegrees = myCursor.getInt(myCursor
                                    .getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION));
                        } else {
                            // this should not happen...
                            photoUri = null;
                        }
                    }

                    if (!myCursor.isAfterLast()) {
                        // move the cursor to the next item
                        myCursor.moveToNext();
                        // check if there is a photo that is not the one we chose but was
                        // also taken during the camera intent
                        String imageFilePath3rdPhoto = myCursor.getString(myCursor
                                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA));

                        Date dateOfPicture3rdLocation = new Date(myCursor.getLong(myCursor
                                .getColumnIndexOrThrow(ImageColumns.DATE_TAKEN)));

                        if (dateOfPicture3rdLocation != null && dateOfPicture3rdLocation.after(dateCameraIntentStarted)) {
                            photoUriIn3rdLocation = Uri.fromFile(new File(imageFilePath3rdPhoto));
                        }
                    }
                }
            } catch (Exception e) {
                // some error occurred, e.g. there is no second photo; this should not have an impact on the app.
                logException(e);
            } finally {
                if (myCursor != null && !myCursor.isClosed()) {
                    myCursor.close();
                }
            }

            // if photoUri is not set
            if (photoUri == null) {
                // try to read it from the intent... (Maybe not the correct format, e.g. content uri, but
                // we handle this later)
                try {
                    photoUri = intent.getData();
                } catch (Exception e) {
                    // or ignore if we could not find an uri where the photo is stored
                }
            }

            // still not able to find a photoUri?
            if (photoUri == null) {
                // so the predefined URI it is, then
                photoUri = CameraActivity.preDefinedCameraUri;
            }

            try {
                // check if we got a valid File URI
                if (photoUri != null) {
                    if (new File(photoUri.getPath()).length() <= 0) {
                        // empty file: swap with the predefined uri
                        if (preDefinedCameraUri != null) {
                            Uri tmpPhotoUri = photoUri;
                            photoUri = preDefinedCameraUri;
                            preDefinedCameraUri = tmpPhotoUri;
                        }
                    }
                }
            } catch (Exception e) {
                // ignored
            }

            // check if we got a real file uri! (not a content uri!)
            photoUri = getFileUriFromContentUri(photoUri);
            preDefinedCameraUri = getFileUriFromContentUri(preDefinedCameraUri);

            try {
                if (photoUriIn3rdLocation != null) {
                    // check if the photo from 3rd location is not the same as photoUri or preDefinedCameraUri
                    if (photoUriIn3rdLocation.equals(photoUri) || photoUriIn3rdLocation.equals(preDefinedCameraUri)) {
                        photoUriIn3rdLocation = null;
                    } else {
                        // check if we got a real file uri! (not a content uri!)
                        photoUriIn3rdLocation = getFileUriFromContentUri(photoUriIn3rdLocation);
                    }
                }
            } catch (Exception e) {
                // ignored
            }

            // still not able to find a photoUri?
            if (photoUri != null) {
                onPhotoUriFound();
            } else {
                onPhotoUriNotFound();
            }

        } else if (resultCode == RESULT_CANCELED) {
            onCanceled();
        } else {
            onCanceled();
        }
    }

    /**
     * Is called when a photoUri was found. Use it to do what you want with the found photo.
     */
    protected void onPhotoUriFound() {
        logMessage("Your photo is stored under: " + photoUri.toString());
        PhotoManager photoManager = ValrerenContext.getInstance().getPhotoManager();
        Bitmap bitmapOriginal = BitmapHelper.readBitmap(this, photoUri, false);

        photoManager.savePhoto(CAMERA_TMP, null, bitmapOriginal);
        // FIXME read orientation direct in android....
        int orientation = ExifTools.getCameraPhotoOrientation(this, photoUri, photoUri.getPath());

        Bitmap bitmapRotate = BitmapTools.rotateBitmap(bitmapOriginal, orientation);
        bitmapOriginal = null;

        photoManager.savePhoto(CAMERA_TMP, null, bitmapRotate);

        File imagePhoto = photoManager.getFileHashed(CAMERA_TMP, null);
        Uri imageUri = Uri.fromFile(imagePhoto);

        Intent resultIntent = new Intent();
        resultIntent.setData(imageUri);

        setResult(RESULT_OK, resultIntent);

        // Just to be sure that the predefinedUri photo will be deleted...
        if (CameraActivity.preDefinedCameraUri != null && !CameraActivity.preDefinedCameraUri.equals(photoUri)) {
            BitmapHelper.deleteImageWithUriIfExists(CameraActivity.preDefinedCameraUri, this);
        }
        // Make sure temporary photoUriIn3rdLocation is deleted (if a photo is found)
        if (photoUriIn3rdLocation != null) {
            BitmapHelper.deleteImageWithUriIfExists(photoUriIn3rdLocation, this);
        }
        finish();
    }

    /**
     * Is called when no photo was found.
     */
    protected void onPhotoUriNotFound() {
        logMessage("Could not find a photoUri that is != null");
        finish();
    }

    /**
     * Is called when taking a photo was not possible, for example Android standard camera app
     * is not installed.
     */
    protected void onCouldNotTakePhoto() {
        Toast toast = Toast.makeText(this.getApplicationContext(), this.getString(R.string.error_no_camera),
                Toast.LENGTH_LONG);
        toast.show();
        finish();
    }

    /**
     * Is called when no SDCard was mounted.
     */
    protected void onSdCardNotMounted() {
        Toast toast = Toast.makeText(this.getApplicationContext(), this.getString(R.string.error_sd_card_not_mounted),
                Toast.LENGTH_LONG);
        toast.show();
        finish();
    }
    protected void onCanceled() {
        logMessage("Camera Intent was canceled");
        if (CameraActivity.preDefinedCameraUri != null) {
            getContentResolver().delete(CameraActivity.preDefinedCameraUri, null, null);
            CameraActivity.preDefinedCameraUri = null;
        }
        finish();
    }

    /**
     * Makes the exception loggable. Can be overriden to use your own logging mechanism.
     */
    protected void logException(Exception exception) {
        logMessage(exception.toString());
    }

    protected void logMessage(String exceptionMessage) {
        Tools.logMessage(exceptionMessage);
    }

    /**
     * Turns a content uri into a file uri with the absolute path; other uris are returned unchanged.
     */
    private Uri getFileUriFromContentUri(Uri contentURI) {
        try {
            if (contentURI != null) {
                if (contentURI.toString().startsWith("content")) {
                    String[] proj = {
                        MediaStore.Images.Media.DATA
                    };
                    Cursor cursor = getContentResolver().query(contentURI, proj, null, null, null);
                    try {
                        cursor.moveToFirst();
                        String imageFilePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        contentURI = Uri.fromFile(new File(imageFilePath));
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // ignore any exception, because we do not rely on this conversion that strictly...
        }
        return contentURI;
    }
}
