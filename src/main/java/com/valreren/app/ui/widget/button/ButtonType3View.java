/*
 * A button widget inflated from a fixed layout, whose text, colours and icon are all set in one
 * configure call.
 */
package com.valreren.app.ui.widget.button;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.valreren.app.R;
import com.valreren.app.ui.widget.CustomImageView;
import com.valreren.app.ui.widget.base.BaseViewGroup;
import com.valreren.app.utils.Tools;

public class ButtonType3View extends BaseViewGroup {

	public ButtonType3View(Context context) {
		super(context);
	}

	public ButtonType3View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ButtonType3View(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	View view;
	TextView text;
	View container;
	CustomImageView icon;

	@Override
	protected void initView() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		view = inflater.inflate(R.layout.button_type_3,this,true);
		text = (TextView) view.findViewById(R.id.text);
		container = view.findViewById(R.id.container);
		icon = (CustomImageView) view.findViewById(R.id.icon);
	}
	
	/**
	 * The drawable is tinted with the text colour before it is shown, so the icon matches the
	 * label. The background colour goes on the inner container, not on this view.
	 */
	public void configure(String string,int textColor, int backgroundColor,Drawable drawable) {
		text.setText(string);
		text.setTextColor(textColor);
		Tools.applyColor(drawable, textColor);
		icon.setImageDrawable(drawable);
		container.setBackgroundColor(backgroundColor);
	}
}
