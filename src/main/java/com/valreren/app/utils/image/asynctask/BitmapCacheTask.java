/*
 * Loads an image from a URL into an ImageView and keeps a copy on local storage. The copy sits in
 * a per-event folder, or "global", under a name made from the MD5 of the URL plus its extension.
 * The constructor checks that copy on the calling thread and, if found, shows it at once and marks
 * the task cached. doInBackground repeats the check, otherwise downloads the image when a
 * connection exists, saves it, and returns it for onPostExecute. The view and context are held
 * weakly, so the task does not keep them alive.
 */
package com.valreren.app.utils.image.asynctask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.valreren.app.application.ValrerenContext;
import com.valreren.app.utils.Tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

public class BitmapCacheTask extends AsyncTask {
    private final WeakReference<ImageView> imageViewReference;
    private final WeakReference<Context> context;
    private final String src;
    private final String appEventId;
    /**
     * Set only by the constructor when the file was already on disk; isCached reports it.
     */
    private Boolean cached = false;


    public BitmapCacheTask(Context context, ImageView imageView, String src, String appEventId) {
        this.imageViewReference = new WeakReference<>(imageView);
        this.context = new WeakReference<>(context);
        this.src = src;
        this.appEventId = appEventId;
        // Decodes the cached file on the caller's thread, so the view shows the image before the
        // task runs. If the decode runs out of memory, the view gets a null bitmap.
        if (src != null && hasPhoto(src, appEventId)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            Bitmap bitmap = getBitmap(src, this.appEventId, options);
            imageView.setImageBitmap(bitmap);
            cached = true;
        }
    }

    public Boolean isCached() {
        return cached;
    }

    @Override
    protected void onPostExecute(Object object) {
        // Only a Bitmap result is applied; a null result from a missing URL, no connection or a
        // failed download leaves the view as it was.
        if (object != null && (object instanceof Bitmap)) {
            // The view may already be gone, because only a weak reference is kept.
            ImageView image = imageViewReference.get();
            if (image != null) {
                image.setImageBitmap((Bitmap) object);
            }
        }
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        Bitmap bitmap = null;
        try {
            getHash(src);
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // A null URL is logged and gives a null result.
        if (src == null) {
            Tools.logMessage("no hay src");
        } else if (hasPhoto(src, appEventId)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = getBitmap(src, appEventId, options);

        } else {

            // With no connection nothing is tried and the result stays null.
            if (Tools.existConnection(context.get())) {
                HttpURLConnection connection = null;
                try {
                    URL url = new URL(src);
                    connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    // If the data cannot be decoded, myBitmap is null and savePhoto's compress
                    // throws NullPointerException. That is caught below, so the result stays null.
                    Bitmap myBitmap = BitmapFactory.decodeStream(input);
                    input.close();

                    // Saving comes before the result is set, so later tasks for the same URL find
                    // it on disk.
                    savePhoto(src, appEventId, myBitmap);
                    Tools.logMessage("Descargamos y guardamos la imagen");
                    bitmap = myBitmap;
                } catch (MalformedURLException e) {
                    Tools.logErrorMessage(e.getMessage());
                } catch (IOException e) {
                    Tools.logErrorMessage(e.getMessage());
                } catch (NullPointerException e) {
                    Tools.logErrorMessage("error save image");
                } finally {
                    // Runs on every path once the connection was opened, including failures.
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

            }
        }
        return bitmap;
    }

    public String getHash(String src) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        String[] filenameArray = src.substring(src.lastIndexOf('/') + 1, src.length()).split("\\.");
        String extension = filenameArray[filenameArray.length - 1];
        return Tools.md5(src) + "." + extension;
    }

    //Verificamos si existe la imagen en almacenamiento
    public boolean hasPhoto(String src, String appEventId) {
        String hash = null;
        try {
            hash = getHash(src);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        File file = new File(getDir(appEventId), hash);

        return file.exists();
    }

    public File getDir(String appEventId) {
        // The folder name is appended with no separator, so the images path must already end with
        // one.
        String path = ValrerenContext.getInstance().getImagesDir();
        if (appEventId == null) {
            path += "global";
        } else {
            path += appEventId;
        }
        File dir = new File(path);
        // A lookup creates the folder if needed, so even hasPhoto can create it.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    public Bitmap getBitmap(String src, String appEventId, BitmapFactory.Options options) {
        Bitmap result = null;
        try {

            result = BitmapFactory.decodeFile(String.valueOf(getFile(getHash(src), appEventId)), options);

        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError p) {
            result = null;
        }
        return result;
    }


    private File getFile(String hash, String appEventId) {
        return new File(getDir(appEventId), hash);
    }

    public void savePhoto(String src, String appEventId, Bitmap myBitmap) {
        String hash = null;
        try {
            hash = getHash(src);
        } catch (UnsupportedEncodingException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        if (hash == null) {
            Tools.logMessage("no se ha podido guardar la foto");
        } else {
            File file = getFile(hash, appEventId);
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            // PNG is used only for an "image/png" type; any other or unknown type is saved as
            // JPEG.
            String mime = Tools.getMimeType(src);
            Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
            if (mime != null) {
                format = mime.equals("image/png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            }
            // If opening the stream failed, fOut is still null and nothing is written.
            if (fOut != null) {
                // Quality is set to the maximum of 100.
                myBitmap.compress(format, 100, fOut);
            }
            if (fOut != null) {
                try {
                    fOut.flush();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
