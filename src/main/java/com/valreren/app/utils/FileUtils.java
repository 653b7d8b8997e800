package com.valreren.app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.Toast;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Document;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Files: Base64 for uploads, paths behind uris, opening downloaded documents.
 */
public class FileUtils {

    public static String fileToBase64(File file) throws IOException {
        return Base64.encodeToString(BitmapTools.readAll(new FileInputStream(file)), Base64.NO_WRAP);
    }

    /**
     * The file path of a file uri, or of a media-store content uri; null when there is none.
     */
    public static String getPathFromURI(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (RuntimeException e) {
            Tools.logErrorMessage(e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Opens the downloaded copy of the document (DocumentManager's file for its url) in a viewer
     * for its type, taken from the file name or else the url.
     */
    public static void starActivityFromDocument(Activity activity, Document document) {
        try {
            File file = ValrerenContext.getInstance().getDocumentManager().getFilePath(document.url);
            String mime = Tools.getMimeType(document.filename != null ? document.filename : document.url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(file), mime != null ? mime : "*/*");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, e.getMessage(), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Tools.logExceptionMessage(e);
        }
    }
}
