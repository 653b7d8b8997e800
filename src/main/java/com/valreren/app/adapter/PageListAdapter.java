/*
 * Lists pages with their title and an icon tinted in the theme colour, with the subtitle hidden. A
 * page whose url is null gets the page_html icon and any other page gets page_url. When the
 * adapter has no categoryId, each row's colour view is painted from the page through
 * Tools.applyColorCategory.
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
import com.valreren.app.model.Page;
import com.valreren.app.utils.Tools;

public class PageListAdapter extends BaseListAdapter {
	
	/**
	 * Only tested for null; its value is not read anywhere else in this class.
	 */
	private String categoryId;
	
	public PageListAdapter(Context context, String categoryId) {
		super(context);
		
		this.categoryId = categoryId;
	}

	public View getView(final int position, View view, ViewGroup parent) {

		ViewHolder holder;
		
		View rowView = view;

		if (rowView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			rowView = inflater.inflate(R.layout.part_detail_list_item_type_1, null);
			
			holder = new ViewHolder();
			
			holder.title = ((TextView) rowView.findViewById(R.id.title));
			holder.subtitle = ((TextView) rowView.findViewById(R.id.subtitle));
			holder.photo = ((ImageView) rowView.findViewById(R.id.image));
			holder.color = rowView.findViewById(R.id.color);

			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}
		
		Page p = (Page) getItem(position);

		holder.title.setText(p.title);
		// The subtitle is hidden on every bind, so recycled rows never show it.
		holder.subtitle.setVisibility(View.GONE);
		holder.photo.setImageResource(p.url == null ? R.drawable.page_html : R.drawable.page_url);
		Tools.applyColor(holder.photo, context.getResources().getColor(R.color.theme_ui_color));
		
		// categoryId is fixed for the life of the adapter, so rows are either always
		// category-coloured or never.
		if(categoryId == null) {
			Tools.applyColorCategory(holder.color, p);
		}
		
		return rowView;
	}

	static class ViewHolder {
		TextView title;
		TextView subtitle;
		ImageView photo;
		public View color;
	}
	
}
