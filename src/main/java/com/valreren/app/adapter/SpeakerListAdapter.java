/*
 * Shows speakers from a database cursor as list rows and tracks which rows the user has picked, so
 * the picked speakers can be added to or removed from favourites in one step. newView inflates a
 * row and caches its child views in a ViewHolder stored as the row's tag. bindView parses the
 * cursor's current row into a Speaker and fills that holder, reading favourite state and the
 * selection map on every bind. The selection map changes only through the
 * SelectableListAdapterInterface methods, so a row's highlight follows a toggle only once the list
 * binds that row again.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.Speaker;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.utils.ImageDownloader;
import com.valreren.app.utils.Tools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class SpeakerListAdapter extends CursorAdapter implements SelectableListAdapterInterface {

	ValrerenContext valrerenContext = ValrerenContext.getInstance();
	/**
	 * Selected items keyed by their getId() value, with the item itself as the value; toggling an
	 * id that is already present removes it instead of storing it twice.
	 */
	private HashMap<String, Object> selectItemCabHashMap = new HashMap<String, Object>();
	/**
	 * Defaults to true, so the three-argument constructor keeps the bullet visible.
	 */
	private boolean showBullet = true;
	/**
	 * Stays null with the three-argument constructor, and bindView paints the category colour
	 * strip only in that case.
	 */
	private String categoryId;

	public SpeakerListAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
	}
	
	public SpeakerListAdapter(Context context, Cursor c, int flags, boolean showBullet, String categoryId) {
		super(context, c, flags);
		this.showBullet = showBullet;
		this.categoryId = categoryId;
	}

	static class ViewHolder {
		TextView textView;
		TextView title;
		View valrerenListItem;
		ImageView photo;
		ImageView favourite;
		View bullet;
		public View color;
	}

	public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
		ViewHolder viewHolder = new ViewHolder();

		// The cast means the adapter must be built with an Activity context, or this line throws
		// ClassCastException.
		View rowView = ((Activity) context).getLayoutInflater().inflate(R.layout.list_item_type_1, null);
		viewHolder.valrerenListItem = rowView.findViewById(R.id.valrerenListItem);
		viewHolder.textView = (TextView) rowView.findViewById(R.id.name);
		viewHolder.title = (TextView) rowView.findViewById(R.id.title);
		viewHolder.photo = (ImageView) rowView.findViewById(R.id.photoList);
		viewHolder.favourite = (ImageView) rowView.findViewById(R.id.favourite);
		viewHolder.bullet = rowView.findViewById(R.id.bullet);
		viewHolder.color = rowView.findViewById(R.id.color);
		
		// The bullet is hidden once, when the row is created, and bindView never shows it again;
		// recycled rows keep this state, which holds because showBullet is fixed for the adapter's
		// life.
		if (!showBullet) {
			viewHolder.bullet.setVisibility(View.GONE);
		}

		rowView.setTag(viewHolder);
		
		return rowView;
	}

	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();

		// A new Speaker is parsed on each bind from the row the CursorAdapter has already moved
		// the cursor to.
		Speaker speaker = new Speaker();
		speaker.parseFromCursor(cursor);

		viewHolder.textView.setText(speaker.name);

		// A null or empty title collapses the line; both branches set visibility because a
		// recycled row may still carry a previous speaker's title state.
		if (speaker.title != null && speaker.title.length() > 0) {
			viewHolder.title.setVisibility(View.VISIBLE);
			viewHolder.title.setText(speaker.title);
		} else {
			viewHolder.title.setVisibility(View.GONE);
		}

		// Both branches set visibility so a recycled row never keeps another speaker's favourite
		// star.
		if (valrerenContext.getFavouriteManager().isFavourite("speaker", speaker.id)) {
			viewHolder.favourite.setVisibility(View.VISIBLE);
		} else {
			viewHolder.favourite.setVisibility(View.GONE);
		}

		if (viewHolder.photo != null) {
			ImageDownloader imageDownloader = new ImageDownloader();
			imageDownloader.download(speaker.getPhotoObject().list, viewHolder.photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getSpeakerListConfig(null));
		}

		//selected speaker list
		if (isSelected(speaker)) {
			// Both branches set the background, so a recycled row drops the highlight left by an
			// earlier selected speaker.
			viewHolder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_7));
		} else {
			viewHolder.valrerenListItem.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
		}
		
		if (categoryId == null) {
			Tools.applyColorCategory(viewHolder.color, speaker);
		}
	}

	/**
	 * Each call returns a fresh Speaker parsed from the cursor that super.getItem moved to
	 * position, so changes to the returned object are not kept anywhere.
	 */
	public Speaker getItem(int position) {
		Speaker speaker = new Speaker();
		speaker.parseFromCursor((Cursor) super.getItem(position));
		return speaker;
	}

	@Override
	public void selectItemCabHasMapClear() {
		selectItemCabHashMap.clear();
	}

	@Override
	public void toggleSelectItemCab(IdInterface item) {
		// For example, toggling an item with id "7" twice leaves the map as it was before.
		if (!selectItemCabHashMap.containsKey(item.getId())) {
			selectItemCabHashMap.put(item.getId(), item);
		} else {
			selectItemCabHashMap.remove(item.getId());
		}
	}

	@Override
	public boolean isSelected(IdInterface item) {
		return selectItemCabHashMap.containsKey(item.getId());
	}

	@Override
	public int getCountSelected() {
		return selectItemCabHashMap.size();
	}

	@Override
	public void addSelectedToFavourite() {
		Iterator<Entry<String, Object>> itSelectItemCab = selectItemCabHashMap.entrySet().iterator();

		while (itSelectItemCab.hasNext()) {

			Entry<String, Object> entry = itSelectItemCab.next();

			// Only speakers that are not yet favourites are toggled, so toggleFavourite acts as an
			// add here. For example, with A already a favourite and B not, only B is toggled and
			// both end up favourites. The entry key equals the value's getId(), because
			// toggleSelectItemCab stores each item under that id.
			if (!valrerenContext.getFavouriteManager().isFavourite("speaker", ((IdInterface) entry.getValue()).getId())) {
				valrerenContext.getFavouriteManager().toggleFavourite(entry.getKey(), "speaker", valrerenContext.getCurrentAppEvent().id);
			}

		}
	}

	@Override
	public void removeSelectedToFavourite() {
		Iterator<Entry<String, Object>> itSelectItemCab = selectItemCabHashMap.entrySet().iterator();

		while (itSelectItemCab.hasNext()) {

			Entry<String, Object> entry = itSelectItemCab.next();

			// This mirrors the add method: only current favourites are toggled, so
			// already-unfavourited speakers stay unfavourited.
			if (valrerenContext.getFavouriteManager().isFavourite("speaker", ((IdInterface) entry.getValue()).getId())) {
				valrerenContext.getFavouriteManager().toggleFavourite(entry.getKey(), "speaker", valrerenContext.getCurrentAppEvent().id);
			}

		}
	}

}
