/*
 * Lists videos by name with a thumbnail and, when no category id was given, a category colour
 * strip. The thumbnail comes from the shared image cache, keyed by video URL, or from a background
 * ThumbVideoTask when the cache has no entry. A static helper is also provided that pulls one
 * frame from a video path.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.model.Video;
import com.valreren.app.task.ThumbVideoTask;
import com.valreren.app.utils.Tools;

import java.util.HashMap;

public class VideoListAdapter extends BaseListAdapter {

	private String categoryId;

	public VideoListAdapter(Context context, String categoryId) {
		super(context);
		this.categoryId = categoryId;
	}

	static class ViewHolder {
		ImageView photo;
		TextView title;
		TextView subtitle;
		public View color;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {

		View rowView = convertView;
		ViewHolder viewHolder;

		if (rowView == null) {
			rowView = ((Activity) context).getLayoutInflater().inflate(R.layout.part_detail_list_item_type_1, null);

			viewHolder = new ViewHolder();
			viewHolder.title = (TextView) rowView.findViewById(R.id.title);
			viewHolder.subtitle = (TextView) rowView.findViewById(R.id.subtitle);
			viewHolder.photo = (ImageView) rowView.findViewById(R.id.image);
			viewHolder.color = rowView.findViewById(R.id.color);

			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		Video video = (Video) getItem(position);

		viewHolder.title.setText(video.name);

		/*
		 * Set photo - Begin
		 */
		Bitmap image = (Bitmap) valrerenContext.getImageCache().get(video.url);
		// On a cache miss a new ThumbVideoTask is started for this row's ImageView on every bind,
		// until a bitmap for that URL is present in the cache.
		if (image != null) {
			viewHolder.photo.setImageBitmap(image);
		} else {
			ThumbVideoTask thumb = new ThumbVideoTask(valrerenContext, context, viewHolder.photo, video.url);
			thumb.execute();
		}

		viewHolder.subtitle.setVisibility(View.GONE);

		// The colour strip is painted only when the adapter was built with a null categoryId.
		if(categoryId == null){
			Tools.applyColorCategory(viewHolder.color,video);
		}
		
		return rowView;
	}
	
	
	/**
	 * Opens videoPath with MediaMetadataRetriever and returns the frame that getFrameAtTime()
	 * picks when given no time. Any Exception is printed and rethrown as a Throwable whose message
	 * has the cause's message appended. The finally block releases the retriever on both the
	 * success and failure paths.
	 */
	public static Bitmap retriveVideoFrameFromVideo(String videoPath) throws Throwable {
		Bitmap bitmap = null;
		MediaMetadataRetriever mediaMetadataRetriever = null;
		try {
			mediaMetadataRetriever = new MediaMetadataRetriever();
			// On API 14 and later this uses the setDataSource overload that takes a request-header
			// map, passed here empty; older versions use the path-only overload.
			if (Build.VERSION.SDK_INT >= 14)
				mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
			else
				mediaMetadataRetriever.setDataSource(videoPath);
			bitmap = mediaMetadataRetriever.getFrameAtTime();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)" + e.getMessage());
		} finally {
			if (mediaMetadataRetriever != null) {
				mediaMetadataRetriever.release();
			}
		}
	}

}
