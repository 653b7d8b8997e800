package com.valreren.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.widget.ImageView;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.image.ImageConfig;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Loads an image into an ImageView in the background: first the memory cache, keyed
 * PhotoManager.getHash(url) + config.getHash(), then PhotoManager's disk cache of the event (null
 * = global folder), then the network, where PhotoManager also saves it to disk. The config gives
 * the rounding, its stroke colour resource and the image shown while loading or when there is
 * none. onDone, when given, runs on the main thread once the view shows its final image.
 */
public class ImageDownloader {

    /**
     * The url each view waits for, so a recycled row never gets an older row's image.
     */
    private static final Map<ImageView, String> pending = new WeakHashMap<ImageView, String>();
    /** One image at a time, so two views of the same url never read its cache file while it is being written. */
    private static final Executor loader = Executors.newSingleThreadExecutor();

    public void download(String url, ImageView imageView, AppEvent appEvent, ImageConfig config) {
        download(url, imageView, appEvent, config, null);
    }

    public void download(final String url, final ImageView imageView, final AppEvent appEvent,
                         final ImageConfig config, final Runnable onDone) {
        final ValrerenContext valrerenContext = ValrerenContext.getInstance();
        final PhotoManager photoManager = valrerenContext.getPhotoManager();
        // A colour left by an earlier use of a recycled view must not tint this image.
        Tools.removeColor(imageView);
        pending.put(imageView, url);

        final String key = url == null || url.length() == 0 ? null : getKey(photoManager, url, config);
        final LruCache<String, Bitmap> cache = valrerenContext.getImageCache();
        Bitmap cached = key != null ? cache.get(key) : null;
        if (cached != null || key == null) {
            show(imageView, cached, config);
            finish(onDone);
            return;
        }
        show(imageView, null, config);
        final Context context = imageView.getContext();
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                Bitmap bitmap = photoManager.getBitMapCache(url, appEvent);
                if (bitmap != null && config.isRounded()) {
                    bitmap = round(bitmap, context.getResources().getColor(config.getRoundedStrokeColor()),
                            Tools.dpToPx(context, 2));
                }
                return bitmap;
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                if (bitmap != null) {
                    cache.put(key, bitmap);
                }
                if (url.equals(pending.get(imageView))) {
                    show(imageView, bitmap, config);
                    finish(onDone);
                }
            }
        }.executeOnExecutor(loader);
    }

    private static String getKey(PhotoManager photoManager, String url, ImageConfig config) {
        try {
            return photoManager.getHash(url) + config.getHash();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The bitmap, or else the config's default drawable (none when it has none).
     */
    private static void show(ImageView imageView, Bitmap bitmap, ImageConfig config) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (config.getDefaultImage() != null) {
            imageView.setImageResource(config.getDefaultImage());
        } else {
            imageView.setImageDrawable(null);
        }
    }

    private static void finish(Runnable onDone) {
        if (onDone != null) {
            onDone.run();
        }
    }

    /**
     * A circle cut from the centre of the bitmap with a stroke of the given colour and width.
     */
    private static Bitmap round(Bitmap bitmap, int strokeColor, int strokeWidth) {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
        shader.setLocalMatrix(matrix);
        paint.setShader(shader);
        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
        stroke.setStyle(Paint.Style.STROKE);
        stroke.setColor(strokeColor);
        stroke.setStrokeWidth(strokeWidth);
        canvas.drawCircle(radius, radius, radius - strokeWidth / 2f, stroke);
        return output;
    }
}
