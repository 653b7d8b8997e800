/*
 * Shows a titled set of tag labels, or a placeholder message when there are none. setTags rebuilds
 * the tag container on each call and creates one styled TextView per string. Each string first
 * passes through the optional Translate hook, which only affects tags added after it is set.
 */
package com.valreren.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.ui.widget.base.BaseViewGroup;
import com.valreren.app.utils.Tools;

import java.util.ArrayList;

public class TagsView extends BaseViewGroup {

	public TagsView(Context context) {
		super(context);
	}
	
	public TagsView(Context context, AttributeSet paramAttributeSet) {
		super(context, paramAttributeSet);
	}

	public TagsView(Context context, AttributeSet paramAttributeSet,
			int paramInt) {
		super(context, paramAttributeSet, paramInt);
	}

	private View view;
	private TextView noItemsView;
	private TextView title;
	private PredicateLayout tagsView;
	private Translate translate;
	

	@Override
	protected void initView() {
		view = LayoutInflater.from(getContext()).inflate(
				R.layout.ui_tags_view, this, true);
		title = (TextView) view.findViewById(R.id.title);
		tagsView = (PredicateLayout) view.findViewById(R.id.tags);
		noItemsView = (TextView) view.findViewById(R.id.noItems);
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}
	
	public void setTags(ArrayList<String> tags,String noItemsMessage) {
		// Clearing first makes each call replace the previous tags rather than append to them.
		tagsView.removeAllViews();
		if (tags != null && tags.size() > 0) {
			noItemsView.setVisibility(View.GONE);
			for (String str : tags) {
				// R.attr.tag is passed as the default style attribute, so each label takes its
				// look from the theme.
				TextView textView = new TextView(getContext(), null,
						R.attr.tag);
				if(translate!=null) {
					textView.setText(translate.run(str));
				} else {
					textView.setText(str);
				}
				tagsView.addView(textView, new ViewGroup.LayoutParams(
						Tools.dpToPx(getContext(), 10), Tools
								.dpToPx(getContext(), 10)));
			}
		} else {
			// A null or empty list lands here and shows the given message instead of tags.
			noItemsView.setVisibility(View.VISIBLE);
			noItemsView.setText(noItemsMessage);
		}
	}
	
	/**
	 * Maps a raw tag string to the text that is displayed for it.
	 */
	public static abstract class Translate {
		public abstract String run(String item);
		
	}
	
	public void setTranslate(Translate translate) {
		this.translate = translate;
	}
}
