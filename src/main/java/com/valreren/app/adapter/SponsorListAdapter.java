/*
 * Shows sponsors grouped under tag headings in a list whose entries are either a String tag id,
 * shown as a header row, or a Sponsor, shown as an item row. A single layout holds both a header
 * view and an item block, and getView makes exactly one of them visible, so a recycled row can
 * switch between the two kinds. Picked sponsors are tracked by id in a map, and that map drives
 * both the row highlight and the bulk add to or removal from favourites of type "sponsor".
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Tag2;
import com.valreren.app.model.base.IdInterface;
import com.valreren.app.utils.ImageDownloader;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

public class SponsorListAdapter extends BaseListAdapter implements SelectableListAdapterInterface {

	static class ViewHolder {
		TextView title;
		View valrerenListItem;

		TextView subtitle;
		ImageView photo;
		TextView header;
		ImageView favourite;
	}

	/**
	 * Selected sponsors keyed by getId(), with the item as the value; a second toggle of the same
	 * id removes it.
	 */
	private HashMap<String, Object> selectItemCabHashMap = new HashMap<String, Object>();

	public SponsorListAdapter(Context c) {
		super(c);
	}

	/**
	 * Passes the list through unchanged, so the caller must already have placed tag-id headers
	 * before the sponsors they group.
	 */
	public void setItems(final List<?> _items) {
		super.setItems(_items);
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {

		// This is held as Object because the list mixes String header ids with Sponsor items.
		Object object = getItem(position);
		View rowView = convertView;
		ViewHolder viewHolder;

		if (rowView == null) {
			rowView = ((Activity) context).getLayoutInflater().inflate(R.layout.part_detail_list_item_type_3, null);

			viewHolder = new ViewHolder();
			viewHolder.header = (TextView) rowView.findViewById(R.id.header);
			viewHolder.title = (TextView) rowView.findViewById(R.id.title);
			viewHolder.subtitle = (TextView) rowView.findViewById(R.id.subtitle);
			viewHolder.photo = (ImageView) rowView.findViewById(R.id.image);
			viewHolder.valrerenListItem = rowView.findViewById(R.id.valrerenListItem);
			viewHolder.favourite = (ImageView) rowView.findViewById(R.id.favourite);

			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		/*
		 * Header logic
		 */
		if (object instanceof String) {

			// A String entry is a tag id: the header is shown and the item block is hidden.
			String tagID = (String) object;
			viewHolder.header.setVisibility(View.VISIBLE);
			viewHolder.valrerenListItem.setVisibility(View.GONE);

			// A tag id with no stored Tag2 gets an empty header, so text from a recycled row is
			// not left behind.
			Tag2 tag2 = (Tag2) valrerenContext.getDatabaseManager().getTag2Repository().findOneById(tagID);
			if (tag2 != null) {
				viewHolder.header.setText(tag2.getName());
			} else {
				viewHolder.header.setText("");
			}

		} else {

			// Any entry that is not a String is cast to Sponsor, so other types in the list throw
			// ClassCastException here.
			Sponsor sponsor = (Sponsor) object;
			viewHolder.header.setVisibility(View.GONE);
			viewHolder.valrerenListItem.setVisibility(View.VISIBLE);

			viewHolder.title.setText(sponsor.name);

			// The subtitle is hidden for every sponsor row.
			viewHolder.subtitle.setVisibility(View.GONE);

			// Favourite state is read from the favourite manager on each bind under the "sponsor"
			// type.
			if (valrerenContext.getFavouriteManager().isFavourite("sponsor", sponsor.id)) {
				viewHolder.favourite.setVisibility(View.VISIBLE);
			} else {
				viewHolder.favourite.setVisibility(View.GONE);
			}

			if (viewHolder.photo != null) {
				ImageDownloader imageDownloader = new ImageDownloader();
				// The image comes from the listUncropped photo URL, sized by the sponsor list
				// photo config.
				imageDownloader.download(sponsor.getPhotoObject().listUncropped, viewHolder.photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getSponsorListConfig());
			}

			//selected sponsor list
			if (isSelected(sponsor)) {
				// Both branches set the background so recycled rows do not keep a stale highlight.
				viewHolder.valrerenListItem.setBackgroundColor(context.getResources().getColor(R.color.final_color_7));
			} else {
				viewHolder.valrerenListItem.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
			}
		}

		return rowView;
	}

	@Override
	public void selectItemCabHasMapClear() {
		selectItemCabHashMap.clear();
	}

	@Override
	public void toggleSelectItemCab(IdInterface item) {
		// For example, toggling the same sponsor twice leaves the selection unchanged.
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

			// Only sponsors that are not yet favourites are toggled, which makes the toggle an
			// add; the entry key is the same id that is checked on the value.
			if (!valrerenContext.getFavouriteManager().isFavourite("sponsor", ((IdInterface) entry.getValue()).getId())) {
				valrerenContext.getFavouriteManager().toggleFavourite(entry.getKey(), "sponsor", valrerenContext.getCurrentAppEvent().id);
			}

		}
	}

	@Override
	public void removeSelectedToFavourite() {
		Iterator<Entry<String, Object>> itSelectItemCab = selectItemCabHashMap.entrySet().iterator();

		while (itSelectItemCab.hasNext()) {

			Entry<String, Object> entry = itSelectItemCab.next();

			// Only current favourites are toggled, which makes the toggle a removal; other
			// selected sponsors are left untouched.
			if (valrerenContext.getFavouriteManager().isFavourite("sponsor", ((IdInterface) entry.getValue()).getId())) {
				valrerenContext.getFavouriteManager().toggleFavourite(entry.getKey(), "sponsor", valrerenContext.getCurrentAppEvent().id);
			}

		}
	}

}
