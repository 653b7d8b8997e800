/*
 * Lets a user pick an image and makes it their avatar; a subclass supplies the ImageView that
 * shows it. chooseImage opens the device image chooser dialog, and a picked image comes back
 * through onActivityResult, which reads its file path, EXIF rotation and a size-capped bitmap.
 * processImage rotates and resizes the bitmap, saves it under a fixed avatar name through the
 * photo manager, drops the matching cache entry and redisplays it. The saved file is kept in
 * filephoto, which survives recreation through the saved instance state and decides whether
 * initPhoto, run again on every resume, shows anything.
 */
package com.valreren.app.activity.photo;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.valreren.app.R;
import com.valreren.app.activity.base.ValrerenActionBarActivity;
import com.valreren.app.camera.DeviceImageChooserDialogFragment;
import com.valreren.app.manager.PhotoManager;
import com.valreren.app.utils.BitmapTools;
import com.valreren.app.utils.ExifTools;
import com.valreren.app.utils.FileUtils;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.UITools;
import com.valreren.app.utils.image.ImageConfig;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public abstract class ValrerenPhotoActivity extends ValrerenActionBarActivity  {
    private final static String TAG="register_photo";
    /**
     * Avatar file written by processImage or restored from the saved state; null until then, and
     * initPhoto shows nothing while it is null or missing on disk.
     */
    File filephoto;
    PhotoManager photoManager = valrerenContext.getPhotoManager();
    /**
     * In dp; it is converted to pixels with Tools.dpToPx before resizing, so the pixel size
     * depends on screen density.
     */
    private static final int SIZE = 250;
    /**
     * Size cap passed to BitmapTools.getBitmapMaxSizeFromPath when the picked image is decoded.
     */
    private static final int IMAGE_MAX_SIZE = 300000;
    private static final String USER_AVATAR = "user_avatar.jpg";
    /**
     * Bundle key under which the avatar file path is saved and restored.
     */
    private static final String FILE_PATH = "file_path";


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        // Only the path string is stored, so filephoto is rebuilt as a new File from it; with no
        // saved path it keeps its current value.
        if (savedInstanceState!=null){
            final String filePath = savedInstanceState.getString(FILE_PATH);
            if (filePath!=null){
                filephoto = new File(filePath);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (filephoto!=null) {
            outState.putString(FILE_PATH, filephoto.getPath());
        }
    }

    protected abstract ImageView getPhotoImageView();

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than OK, such as a cancelled pick, leaves the current avatar untouched;
        // every OK result is handled as an image pick, whatever its request code.
        if (resultCode == RESULT_OK) {
                Uri selectedImageUri = data.getData();
                try {
                    String filePath = FileUtils.getPathFromURI(this,selectedImageUri);
                        // Rotation is read from the file's EXIF data because decoding a bitmap
                        // does not apply it; the degrees are applied in processImage.
                        int degrees = ExifTools.getOrientation(filePath);
                        Bitmap bitmap = BitmapTools.getBitmapMaxSizeFromPath(getContentResolver(),
                                selectedImageUri, IMAGE_MAX_SIZE);
                        processImage(bitmap, degrees);
                }
                catch (Exception e) {
                    UITools.alertUser(this,getString(R.string.error_add_image),true,null,null);
                }
        }
    }

    /**
     * Order matters here: the photo is saved before filephoto is looked up, and the cache entry is
     * removed before initPhoto reloads, or the old avatar would be served again from the cache.
     */
    protected void processImage(Bitmap bitmap, int degrees) {
        try{
            Bitmap bitmapR = BitmapTools.rotateBitmap(bitmap, degrees);
            bitmap = BitmapTools.getResizedBitmap(bitmapR, Tools.dpToPx(ValrerenPhotoActivity.this, SIZE));
            valrerenContext.getPhotoManager().savePhoto(USER_AVATAR,(com.valreren.app.model.AppEvent) null,bitmap);
            filephoto =  photoManager.getFileHashed(USER_AVATAR,(com.valreren.app.model.AppEvent) null);
            ImageConfig imageConfig = photoManager.getAttendeeDetailConfig();
            // drop the cached avatar so the new photo is shown
            try {
                // The cache key joins the hash of the avatar name with the hash of the display
                // config, the same config that initPhoto passes to the downloader.
                String key = photoManager.getHash(USER_AVATAR) + imageConfig.getHash() ;
                valrerenContext.getImageCache().remove(key);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            initPhoto();
        }
        catch (OutOfMemoryError error){
            error.printStackTrace();
            UITools.alertUser(this, getString(R.string.out_of_memory_error),true,null,null);
        }

    }

    private void initPhoto(){
        // The image is loaded by the avatar name, not by this file's path; filephoto only decides
        // whether there is anything to show.
        if (filephoto!=null && filephoto.exists()) {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inPreferredConfig         = Bitmap.Config.ARGB_8888;
            ImageDownloader imageDownloader = new ImageDownloader();
            imageDownloader.download(USER_AVATAR, getPhotoImageView(),null,valrerenContext.getPhotoManager().getAttendeeDetailConfig());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the avatar on every resume, including after a restore has set filephoto.
        initPhoto();
    }

    protected File getPhotourl(){
        return filephoto;
    }

    /**
     * Public, with a View parameter, so it can be wired as an onClick handler from layout XML.
     */
    public void chooseImage(View view) {
        DeviceImageChooserDialogFragment dialog = new DeviceImageChooserDialogFragment();
        dialog.show(getSupportFragmentManager(),TAG);
    }
}
