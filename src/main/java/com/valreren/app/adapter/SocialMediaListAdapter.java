/*
 * Lists social media entries, each with its name and an icon chosen by its type and tinted in the
 * theme colour. The subtitle is hidden, and recycled rows reuse the views kept in their tag
 * instead of inflating again.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.adapter.base.BaseListAdapter;
import com.valreren.app.model.SocialMedia;
import com.valreren.app.utils.Tools;

public class SocialMediaListAdapter extends BaseListAdapter {

	public SocialMediaListAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {

		ViewHolder holder;
		
		View rowView = view;

		if (rowView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			rowView = inflater.inflate(R.layout.part_detail_list_item_type_1, null);
			
			holder = new ViewHolder();
			
			holder.title = ((TextView) rowView.findViewById(R.id.title));
			holder.subtitle = ((TextView) rowView.findViewById(R.id.subtitle));
			holder.photo = ((ImageView) rowView.findViewById(R.id.image));

			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		SocialMedia socialMedia = (SocialMedia) getItem(position);

		holder.title.setText(socialMedia.name);
		// The subtitle is hidden on every bind, so recycled rows never show it.
		holder.subtitle.setVisibility(View.GONE);
		// The icon comes from the static iconResources lookup, keyed by the entry's type.
		holder.photo.setImageResource(SocialMedia.iconResources.get(socialMedia.type));
		Tools.applyColor(holder.photo, context.getResources().getColor(R.color.theme_ui_color));

		return rowView;
	}

	static class ViewHolder {
		TextView title;
		TextView subtitle;
		ImageView photo;
	}
	
}
