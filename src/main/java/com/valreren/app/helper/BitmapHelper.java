package com.valreren.app.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.valreren.app.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reading and removing the photos that the camera leaves behind.
 */
public class BitmapHelper {

    /**
     * Decodes the whole image behind a file or content uri; mutable asks for a bitmap that can be
     * drawn on. Null when it cannot be read.
     */
    public static Bitmap readBitmap(Context context, Uri uri, boolean mutable) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = mutable;
        InputStream input = null;
        try {
            input = context.getContentResolver().openInputStream(uri);
            return input != null ? BitmapFactory.decodeStream(input, null, options) : null;
        } catch (IOException e) {
            Tools.logErrorMessage(e.getMessage());
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Tools.logErrorMessage(e.getMessage());
                }
            }
        }
    }

    /**
     * Deletes the photo: its media-store entry, and for a file uri the file as well.
     */
    public static void deleteImageWithUriIfExists(Uri uri, Context context) {
        if (uri == null) {
            return;
        }
        try {
            if ("file".equals(uri.getScheme())) {
                File file = new File(uri.getPath());
                context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.Images.Media.DATA + "=?", new String[]{file.getAbsolutePath()});
                if (file.exists() && !file.delete()) {
                    Tools.logErrorMessage("cannot delete " + file);
                }
            } else {
                context.getContentResolver().delete(uri, null, null);
            }
        } catch (RuntimeException e) {
            Tools.logErrorMessage(e.getMessage());
        }
    }
}
