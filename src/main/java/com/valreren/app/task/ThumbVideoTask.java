/*
 * Loads a thumbnail for a video URL off the main thread and shows it in an ImageView. The
 * constructor puts a tinted placeholder in the view and captures the current app event.
 * doInBackground first asks the photo manager for a cached bitmap for that event, and otherwise
 * extracts a frame from the video. onPostExecute saves the result, caches it and displays it.
 */
package com.valreren.app.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.valreren.app.R;
import com.valreren.app.adapter.VideoListAdapter;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AppEvent;
import com.valreren.app.utils.Tools;

import java.lang.ref.WeakReference;

public class ThumbVideoTask extends AsyncTask<Void, String, Bitmap> {

	/**
	 * Held weakly so a pending task does not keep the view alive; if the view has been collected,
	 * onPostExecute neither caches nor shows the bitmap.
	 */
	WeakReference<ImageView> photoWeakReference;
	ValrerenContext valrerenContext;
	String url;
	AppEvent event;

	public ThumbVideoTask(ValrerenContext valrerenContext, Context context,
			ImageView photo, String url) {
		super();
		this.photoWeakReference = new WeakReference<ImageView>(photo);
		this.url = url;
		this.valrerenContext = valrerenContext;
		// Captured once here, so the lookup and the later save both use the event that was current
		// at construction.
		this.event=valrerenContext.getCurrentAppEvent();
		photo.setImageResource(R.drawable.list_item_video);
		Tools.applyColor(photo,context.getResources().getColor(R.color.theme_ui_color));
	}

	@Override
	protected Bitmap doInBackground(Void... params) {
		Bitmap bitMapCache = null;
		try {
			if(event!=null) {
			bitMapCache = valrerenContext.getPhotoManager().getBitMapCache(url,event,false); 
				if (bitMapCache != null) {
					return bitMapCache;
				} 
			} 
			bitMapCache=VideoListAdapter.retriveVideoFrameFromVideo(url);
		} catch (Throwable e) {
			bitMapCache = null;
		}
		return bitMapCache;

}

@Override
	protected void onPostExecute(Bitmap bitmap) {

		ImageView photo = photoWeakReference.get();

		if (bitmap != null && photo!=null) {
			if(event!=null){
			if(!valrerenContext.getPhotoManager().hasPhoto(url,event)) {
				valrerenContext.getPhotoManager().savePhoto(url,event,bitmap);
			}
			}
			valrerenContext.getImageCache().put(url, bitmap);
			photo.setImageBitmap(bitmap);

		}
	}
}
