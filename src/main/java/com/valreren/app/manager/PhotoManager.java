/*
 * Caches downloaded images on external storage in one directory per event, or in a shared global
 * directory. Each file is named by the Tools.md5 value of its source URL plus the URL's extension.
 * getBitMapCache is the main path: it decodes the cached file when one exists. Otherwise, when
 * allowed and a connection is present, it downloads and decodes the image, stores it through
 * savePhoto and returns it. The remaining getters each build a fixed ImageConfig of rounded flag,
 * stroke color and placeholder drawable.
 */
package com.valreren.app.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.valreren.app.R;
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.Tools;
import com.valreren.app.utils.image.ImageConfig;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;

public class PhotoManager extends BaseManager{

	public PhotoManager(Context context) {
		super(context);
	}

	/**
	 * Path: external storage root + /Android/data/<package>/images/ + "global" or the event id.
	 * Every file lookup goes through here, so the directory is created before anything is read or
	 * written.
	 */
	public File getDir(AppEvent appEvent) {
		String path = Environment.getExternalStorageDirectory()
				.getAbsolutePath()  + "/Android/data/"
				+ context.getPackageName()
				+ "/images/";
		if (appEvent == null){
			path+= "global";
		}
		else{
			path+= appEvent.id;
		}
		File sdDir = new File(path);
		if (!sdDir.exists()) {
			sdDir.mkdirs();
		}
		return sdDir;
	}

	public boolean hasPhoto(String src, AppEvent appEvent) {
		String hash = null;
		try {
			hash = getHash(src);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		File file =  new File(getDir(appEvent), hash);
		return file.exists();
	}

	public String getHash(String src) throws UnsupportedEncodingException, NoSuchAlgorithmException {
		// When src has no '/', lastIndexOf returns -1, so the substring starts at 0 and covers the
		// whole string.
		String filename = src.substring(src.lastIndexOf('/')+1, src.length());
		String[] filenameArray = filename.split("\\.");
		String extension = filenameArray[filenameArray.length-1];
		String hash = Tools.md5(src);
		return hash+"."+extension;
	}

	public void savePhoto(String src, AppEvent appEvent,
			Bitmap myBitmap) {
		String hash = null;
		
		try {
			hash = this.getHash(src);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		// hash is null only when getHash threw. In that case no file is opened.
		if (hash == null){
			Tools.debugMessage(getContext(), "no se ha podido guardar la foto");
			return;
		}
		
		File file = this.getFile(hash, appEvent);
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		String mime = Tools.getMimeType(src);
		
		Bitmap.CompressFormat cFormat;
		// PNG is used only for "image/png". Any other MIME type, or null, is saved as JPEG at
		// quality 100.
		if(mime != null && mime.equals("image/png")){			
			cFormat = Bitmap.CompressFormat.PNG;
		}else{
			cFormat = Bitmap.CompressFormat.JPEG;
		}
		
		try {
			myBitmap.compress(cFormat, 100, fOut);

			
			if (fOut != null){
				try {
					fOut.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} finally {
			// Runs in finally, so the stream is closed even when compress throws.
			if (fOut != null){
				try {
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private File getFile(String hash, AppEvent appEvent) {
		return new File(getDir(appEvent), hash);
	}

	/**
	 * Returns null only when hashing throws. It does not check whether the file exists.
	 */
	public File getFileHashed(String src, AppEvent appEvent){
		String hash;
		try {
			hash = this.getHash(src);
			return new File(getDir(appEvent), hash);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		
		return null;
		
	}
	
	/**
	 * Returns null when hashing fails, when the file cannot be decoded, or when decoding runs out
	 * of memory.
	 */
	public Bitmap getBitmap(String src, AppEvent appEvent, BitmapFactory.Options options) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeFile(String.valueOf(getFile(getHash(src), appEvent)), options);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch( OutOfMemoryError err) {
		}
			
		 return bitmap;
	}

	/**
	 * Downloading is enabled by default.
	 */
	public Bitmap getBitMapCache (String src, AppEvent appEvent) {
		return getBitMapCache(src, appEvent, true);
	}

	public Bitmap getBitMapCache (String src, AppEvent appEvent, Boolean download) {
		Bitmap bitmap = null;
		//Comprobación inicial debug
		if (src != null) {
			try {
				getHash(src);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			} catch (NoSuchAlgorithmException e1) {
				e1.printStackTrace();
			}
		}

		if (src == null){
			Tools.debugMessage(getContext(), "no hay src");
		}
		else{
			// A cached file is decoded at ARGB_8888 and returned without any network access.
			if (this.hasPhoto(src, appEvent)){
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				bitmap = this.getBitmap(src, appEvent, options);
			}
			else if (download && Tools.existConnection(context)){
				Bitmap myBitmap;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(src).openConnection();
					connection.setDoInput(true);
					connection.connect();
					InputStream input = connection.getInputStream();
					// A stream that cannot be decoded gives a null bitmap, which is not saved;
					// nothing is cached then.
					myBitmap = BitmapFactory.decodeStream(input);
					input.close();
					connection.disconnect();
					if (myBitmap != null)
						this.savePhoto(src, appEvent, myBitmap);
					Tools.logMessage("Descargamos y guardamos la imagen");
					
					bitmap =  myBitmap;
											
				} catch (MalformedURLException e2) {
					// On any caught failure, the message is logged and null is returned.
					Tools.logErrorMessage(e2.getMessage());
				} catch (IOException e2) {
					Tools.logErrorMessage(e2.getMessage());
				}
				catch (NullPointerException e2) {
					Tools.logErrorMessage("error save image");
				}
			}
		}
		return bitmap;
	}

	/**
	 * Writes the stream in 1024-byte chunks until read returns 0 or -1, then closes both streams.
	 * The caller's input stream is consumed and closed here.
	 */
	public void copy(InputStream in, String filename, AppEvent appEvent) throws IOException {
		File dst = new File(getDir(appEvent), filename);
		OutputStream out = new FileOutputStream(dst);
		// Transfer bytes from in to out
		byte[] buf = new byte[1024];
		int len;
		while ((len = in.read(buf)) > 0) {
			out.write(buf, 0, len);
		}
		in.close();
		out.close();
	}

	/**
	 * ImageConfig arguments, as used throughout: rounded flag, stroke color resource, placeholder
	 * drawable resource.
	 */
	public ImageConfig getSpeakerDetailConfig() {
		return new ImageConfig(true, R.color.stroke_color,R.drawable.default_avatar);
	}

	public ImageConfig getAttendeeDetailConfig() {
		return new ImageConfig(true, R.color.stroke_color_2,R.drawable.default_avatar);
	}

	public ImageConfig getSponsorDetailConfig() {
		return new ImageConfig(false, R.color.stroke_color, R.drawable.ic_no_image);
	}

	public ImageConfig getGenericItemDetailConfig(Boolean round) {
		return new ImageConfig(round, R.color.stroke_color, R.drawable.ic_no_image);
	}

	public ImageConfig getExhibitorDetailConfig() {
		return new ImageConfig(false, R.color.stroke_color, R.drawable.ic_no_image);
	}

	public ImageConfig getMapDetailConfig() {
		return new ImageConfig(false,R.color.stroke_color, R.drawable.ic_no_image);
	}

	public ImageConfig getMessageListConfig() {
		return new ImageConfig(true, R.color.stroke_color,R.drawable.default_avatar);
	}
	
	public ImageConfig getGenericItemListConfig(boolean rounded) {
		return new ImageConfig(rounded, R.color.stroke_color,R.drawable.ic_no_image);
	}
	
	public ImageConfig getSponsorListConfig() {
		return new ImageConfig(false,R.color.stroke_color, R.drawable.ic_no_image);
	}

	public ImageConfig getMapListConfig() {
		return new ImageConfig(false, R.color.stroke_color, R.drawable.ic_map_default_no_image);
	}

	public ImageConfig getSponsorHomeListConfig() {
		return new ImageConfig(false,R.color.stroke_color, R.drawable.ic_no_image);
	}

	public ImageConfig getAttendeeListConfig() {
		return new ImageConfig(true,R.color.stroke_color ,R.drawable.default_avatar);
	}

	public ImageConfig getExhibitorListConfig() {
		return new ImageConfig(false, R.color.stroke_color, R.drawable.ic_no_image);
	}

	/**
	 * The stroke color comes from the caller rather than a fixed resource.
	 */
	public ImageConfig getSpeakerListConfig(Integer colorStroke) {
		return new ImageConfig(true,colorStroke, R.drawable.default_avatar);
	}

	public ImageConfig getAgendaQuestionListConfig(Integer colorStroke) {
		return new ImageConfig(true,colorStroke, R.drawable.ic_user_group_small);
	}
	
	public ImageConfig getSelectSpeakerConfig(Integer colorStroke) {
		return new ImageConfig(true,colorStroke, R.drawable.ic_user_group_small);
	}
	
	public ImageConfig getShowImageConfig() {
		return new ImageConfig(false, R.color.stroke_color, R.drawable.ic_no_image);
	}

	public ImageConfig getLogoHomeConfig() {
		return new ImageConfig(false, R.color.stroke_color, R.drawable.ic_no_image);
	}

	public ImageConfig getAppEventListConfig() {
		return new ImageConfig(false, R.color.stroke_color, R.drawable.ic_no_image);
	}

	public ImageConfig getAppEventDetailConfig() {
		return new ImageConfig(false, R.color.stroke_color, R.drawable.ic_no_image);
	}

	public ImageConfig getUserDrawerConfig() {
		return new ImageConfig(true, R.color.stroke_color, R.drawable.default_avatar);
	}

	public ImageConfig getCommentImageConfig() {
		return new ImageConfig(false,R.color.stroke_color,R.drawable.ic_no_image);
	}

	public ImageConfig getCommentAddImagePreviewConfig() {
		return new ImageConfig(false,R.color.stroke_color,R.drawable.ic_no_image);
	}

	public ImageConfig getCommentAddImagePreviewMinConfig() {
		return new ImageConfig(false, R.color.theme_ui_color, R.drawable.ic_no_image);
	}

	/**
	 * This is the only config built with a null placeholder.
	 */
	public ImageConfig getGalleryListConfig() {
		return new ImageConfig(false, R.color.stroke_color, null);
	}

	public ImageConfig getGalleryDetailConfig() {
		return new ImageConfig(false, R.color.stroke_color, R.drawable.ic_no_image);
	}
}
