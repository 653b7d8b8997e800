/*
 * Provides a tag menu list sorted by name, with an "all tags" entry always first, and marks the
 * active tag with an icon. Items must implement TagMenuAdapterInterface, because getView and
 * executeCompare cast to it.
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
import com.valreren.app.model.Tag2;

public class TagMenuAdapter extends BaseListAdapter {

	public TagMenuAdapter(Context context) {
		super(context);
	}

	/**
	 * A null value means no tag is chosen, and in that case the entry at position 0, the "all
	 * tags" entry, is marked.
	 */
	String activeTag = null;

	@Override
	public void sort() {

		super.sort();

		// The "all tags" entry is inserted after sorting so it stays at index 0. Its null id never
		// matches an activeTag value.
		Tag2 alltags = new Tag2();
		alltags.setId(null);
		alltags.setName(getDefaultAllTagsName());

		this.items.add(0, alltags);

	}

	protected String getDefaultAllTagsName() {
		return context.getString(R.string.all_tags);
	}

	/**
	 * Orders entries by their lowercased names, so "apple" sorts before "Banana".
	 */
	protected int executeCompare(final Object lhs, final Object rhs) {

		TagMenuAdapterInterface lhTagMenuAdapterInterface = (TagMenuAdapterInterface) lhs;
		TagMenuAdapterInterface rhTagMenuAdapterInterface = (TagMenuAdapterInterface) rhs;

		return lhTagMenuAdapterInterface.getName().toLowerCase().compareTo(rhTagMenuAdapterInterface.getName().toLowerCase());
	}

	public View getView(int position, View convertView, ViewGroup viewGroup) {
		View rowView = convertView;
		TagMenuAdapterInterface tag2 = (TagMenuAdapterInterface) getItem(position);

		if (rowView == null) {
			rowView = ((Activity) context).getLayoutInflater().inflate(R.layout.list_item_tag, null);
		}

		ImageView filter_item_icon = (ImageView) rowView.findViewById(R.id.filter_item_icon);

		// A row is marked when its non-null id equals activeTag, or when activeTag is null and the
		// row is at position 0. All other rows get INVISIBLE rather than GONE, so the text stays
		// aligned.
		if (activeTag != null && tag2.getId() != null && tag2.getId().equals(activeTag)) {
			filter_item_icon.setVisibility(View.VISIBLE);
		} else if (activeTag == null && position == 0) {
			filter_item_icon.setVisibility(View.VISIBLE);
		} else {
			filter_item_icon.setVisibility(View.INVISIBLE);
		}

		TextView textView = (TextView) rowView.findViewById(R.id.name);
		textView.setText(tag2.getName());
		return rowView;
	}

	public void setActiveTag(String tagId) {
		this.activeTag = tagId;
	}

	public interface TagMenuAdapterInterface {
		String getId();

		String getName();
	}

}
