package com.valreren.app.utils;

import android.content.Context;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;

/**
 * Rotation of a photo as recorded in its EXIF data.
 */
public class ExifTools {

    /**
     * Clockwise degrees (0, 90, 180 or 270) that turn the stored image upright; 0 when the file
     * has no orientation or cannot be read.
     */
    public static int getOrientation(String path) {
        if (path == null) {
            return 0;
        }
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            Tools.logErrorMessage(e.getMessage());
            return 0;
        }
    }

    /**
     * The same for a photo just taken: read from the path, or from the file behind the uri when
     * no path is given.
     */
    public static int getCameraPhotoOrientation(Context context, Uri uri, String path) {
        return getOrientation(path != null ? path : FileUtils.getPathFromURI(context, uri));
    }
}
