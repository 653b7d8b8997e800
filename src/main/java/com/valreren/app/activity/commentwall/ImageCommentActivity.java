/*
 * Shows a chosen photo beside a text field so the user can add a caption, then returns both to the
 * caller. The photo URI arrives as an intent extra. Its bitmap is decoded with a size cap, rotated
 * by its EXIF orientation and put in the shared image cache under the URI path, so reopening the
 * same photo reuses the cached bitmap. Accept returns the URI as result data, with the text as an
 * extra and RESULT_OK. Cancel finishes without setting a result.
 */
package com.valreren.app.activity.commentwall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.utils.BitmapTools;
import com.valreren.app.utils.ExifTools;
import com.valreren.app.utils.FileUtils;

public class ImageCommentActivity extends FragmentActivity {


    /**
     * This is the cap passed to getBitmapMaxSizeFromPath, which bounds the decoded bitmap before
     * it is shown and cached.
     */
    private static final int IMAGE_MAX_SIZE = 300000;

    public static final String URI = "com.valreren.app.activity.commentwall.URI";
    public static final String TEXT = "com.valreren.app.activity.commentwall.TEXT";

    ValrerenContext valrerenContext = ValrerenContext.getInstance();

    ImageView image;

    EditText commentTextView;

    Uri selectedPhoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_comment_activity);

        image = (ImageView) findViewById(R.id.image);
        commentTextView = (EditText) findViewById(R.id.commentTextView);

        selectedPhoto = getIntent().getParcelableExtra(URI);

        try {
            if (selectedPhoto != null) {
                Bitmap cacheImage = (Bitmap) valrerenContext.getImageCache().get(getImageCacheName(selectedPhoto));
                if (cacheImage == null) {
                    Bitmap imageBitmap = BitmapTools.getBitmapMaxSizeFromPath(getContentResolver(), selectedPhoto, IMAGE_MAX_SIZE);
                    // Rotation is best effort. If the file path can't be resolved or the EXIF data
                    // can't be read, the exception is swallowed and the unrotated bitmap is shown
                    // and cached.
                    try {
                        String filePath = FileUtils.getPathFromURI(this, selectedPhoto);
                        int degrees = ExifTools.getOrientation(filePath);
                        imageBitmap = BitmapTools.rotateBitmap(imageBitmap, degrees);
                    } catch (Exception e) {
                    }
                    image.setImageBitmap(imageBitmap);
                    valrerenContext.getImageCache().put(getImageCacheName(selectedPhoto), imageBitmap);
                }
                else {
                    image.setImageBitmap(cacheImage);
                }
            }
        } catch (OutOfMemoryError e) {
            // Running out of memory while decoding or rotating closes the screen without a result.
            finish();
        }
    }


    /**
     * The key is only the URI path, so two URIs that differ only in scheme or authority share one
     * cache entry.
     */
    private String getImageCacheName(Uri selectedPhoto) {
        return selectedPhoto.getPath();
    }

    /**
     * When no URI extra was given, the result still reports RESULT_OK, with null data and whatever
     * text was typed.
     */
    private void returnData() {
        Intent intent = new Intent();
        intent.setData(selectedPhoto);
        intent.putExtra(TEXT, commentTextView.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    public void cancel(View v) {
        finish();
    }

    public void accept(View v) {
        returnData();
    }


}
