/*
 * Base for button widgets built from a layout chosen by the subclass through getLayout, holding a
 * text view and an optional icon. initView inflates that layout and hides the icon. The
 * constructors that take attributes then read the text and the icon from XML through applyFilter.
 * Setting a drawable makes the icon visible.
 */
package com.valreren.app.ui.widget.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.ui.widget.base.BaseViewGroup;

public abstract class BaseButtonView extends BaseViewGroup {

	public BaseButtonView(Context context) {
		super(context);
	}

	public BaseButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFilter(attrs);
	}

	public BaseButtonView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyFilter(attrs);
	}

	View view;
	TextView text;
	CustomImageView icon;

	@Override
	protected void initView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		view = inflater.inflate(getLayout(), this,true);
		text = (TextView) view.findViewById(R.id.text);
		icon = (CustomImageView) view.findViewById(R.id.icon);
		// Hidden by default, and only setCustomIconDrawable shows it, so a button without an icon
		// reserves no space for one.
		icon.setVisibility(View.GONE);
	}

	public void setText(String string) {
		text.setText(string);
	}
	
/**
 * Uses text and icon, so initView must already have run when the constructors call this. Only
 * attributes actually set in XML are visited, so a missing icon attribute leaves the icon hidden.
 */
private void applyFilter(AttributeSet attrs) {
		
		TypedArray a = getContext().obtainStyledAttributes(attrs,
				R.styleable.BaseButtonView);

		final int N = a.getIndexCount();

		for (int i = 0; i < N; ++i) {
			int attr = a.getIndex(i);
			// styleable indices: 0 = text, 1 = icon
			switch (attr) {
			case 0:
				setText(a.getString(attr));
				break;
			case 1:
				setCustomIconDrawable(a.getDrawable(attr));
				break;
			}

		}
	}

	public void setCustomIconDrawable(Drawable drawable) {
		icon.setImageDrawable(drawable);
		icon.setVisibility(VISIBLE);
	}
	
	abstract int getLayout();
}
