/*
 * Shows sections as single text rows in ascending position order. The constructor sorts the given
 * list in place, so the caller's list is reordered too, and later changes to that list are not
 * sorted again. Each row looks up its text view on every bind because no holder is kept.
 */
package com.valreren.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.model.Section;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapter that holds the information on sections
 * 
 */
public class SectionListAdapter extends BaseAdapter {

	protected Context context;
	protected List<Section> sections;
	
	public SectionListAdapter(Context context, List<Section> sections) {
		this.context = context;
		this.sections = sections;
		
		// sort the sections
		sort();
	}
	
	private void sort() {
		Collections.sort(sections, new Comparator<Section>(){
			public int compare(Section s1, Section s2) {
				// Example: positions 3 and 1 give 1, so the section at position 1 comes first.
				// Equal positions give 0, and Collections.sort is stable, so those sections keep
				// their original order.
				return s1.position.intValue() < s2.position.intValue() ? -1 : s1.position.intValue() > s2.position.intValue() ? 1:0;
			}
		});
	}
	
	public int getCount() {
		return sections.size();
	}

	public Object getItem(int position) {
		return sections.get(position);
	}

	/**
	 * The id is only the row index, so it changes whenever the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View view, ViewGroup parent) {
		View rowView = view;

		if (rowView == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			rowView = inflater.inflate(R.layout.list_item_section, null);
		}

		Section section = (Section) getItem(position);
		
		TextView name = ((TextView) rowView.findViewById(R.id.valreren_list_item));
		
		name.setText(section.name);
		
		return rowView;
	}
	
}
