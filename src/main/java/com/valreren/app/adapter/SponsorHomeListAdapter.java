/*
 * Shows sponsors as a home-screen list of banner images, each opening the sponsor detail screen
 * when tapped, with an optional label taken from the sponsor's first tag. setItems keeps only
 * sponsors whose uncropped list banner URL is usable, so getView positions index the filtered
 * list. When the app's label flag is on, the tag name is looked up in the Tag2 repository on every
 * bind.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.activity.SponsorDetailActivity;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.model.Section;
import com.valreren.app.model.Sponsor;
import com.valreren.app.model.Tag2;
import com.valreren.app.utils.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

public class SponsorHomeListAdapter extends BaseListAdapter {

	static class ViewHolder {
		ImageView photo;
		TextView tag;
	}

	public SponsorHomeListAdapter(Context context) {
		super(context);
	}

	public void setItems(final List<?> _items) {

		// This assignment is replaced by the filtered list before the method returns.
		this.items = _items;

		List<Sponsor> sponsors = new ArrayList<Sponsor>();
		for (Object objectItem : _items) {
			// Every element must be a Sponsor, or the cast throws ClassCastException.
			Sponsor sponsor = (Sponsor) objectItem;
			String photoSource = sponsor.getBannerObject().listUncropped;

			// Drops null, empty or all-whitespace URLs and the literal text "null" after trimming;
			// for example, " null " is dropped while "a.jpg" is kept.
			if (photoSource != null && !photoSource.trim().equals("null") && !photoSource.trim().equals("")) {
				sponsors.add(sponsor);
			}
		}

		this.items = sponsors;
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		final Sponsor sponsor = (Sponsor) getItem(position);
		View rowView = convertView;
		ViewHolder viewHolder;

		if (rowView == null) {
			rowView = ((Activity) context).getLayoutInflater().inflate(R.layout.list_item_home_sponsor, null);

			viewHolder = new ViewHolder();
			viewHolder.photo = (ImageView) rowView.findViewById(R.id.photoList);
			viewHolder.tag = (TextView) rowView.findViewById(R.id.tag);

			rowView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) rowView.getTag();
		}

		if (viewHolder.photo != null) {
			ImageDownloader imageDownloader = new ImageDownloader();
			// The image shown is the detailCarousel banner, while the filter in setItems tests the
			// listUncropped URL.
			imageDownloader.download(sponsor.getBannerObject().detailCarousel, viewHolder.photo, valrerenContext.getCurrentAppEvent(), valrerenContext.getPhotoManager().getSponsorHomeListConfig());
		}

		// The listener is set again on every bind and captures the final sponsor, so a recycled
		// row opens the sponsor it currently shows.
		viewHolder.photo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(context, SponsorDetailActivity.class);
				String sponsorId = sponsor.id;
				intent.putExtra("id", sponsorId);

				// The sponsors section for the current event is looked up at click time, and
				// section_id is added only when that section exists.
				Section sponsorSection = valrerenContext.getDatabaseManager().getSectionRepository().findOneByType("sponsors", valrerenContext.getCurrentAppEvent().id);
				if (sponsorSection != null) {
					intent.putExtra("section_id", sponsorSection.id);
				}
				context.startActivity(intent);
			}
		});

		/*
		 * TAG LOGIC - Begin
		 */
		if (valrerenContext.getApp().showLabelsInCarousel != null && valrerenContext.getApp().showLabelsInCarousel) {

			// This block runs only when the app flag is non-null and true; the null check avoids
			// unboxing a null Boolean. Only the first tag is used, and it must be non-null and not
			// blank.
			ArrayList<String> tags = sponsor.getTagsObject();
			if (tags != null && tags.size() > 0 && tags.get(0) != null && tags.get(0).trim().length() > 0) {

				// An id with no matching Tag2 hides the label instead of leaving text from a
				// recycled row.
				Tag2 tag = (Tag2) valrerenContext.getDatabaseManager().getTag2Repository().findOneById(tags.get(0));
				if (tag != null) {
					viewHolder.tag.setText(tag.getName());
					viewHolder.tag.setVisibility(View.VISIBLE);
				} else {
					viewHolder.tag.setVisibility(View.GONE);
				}

			} else {
				viewHolder.tag.setVisibility(View.GONE);
			}

		}
		/*
		 * TAG LOGIC - End
		 */

		return rowView;
	}

}
