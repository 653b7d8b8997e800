package com.valreren.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valreren.app.R;
import com.valreren.app.utils.Tools;

/**
 * ImageView for the built-in section icons shown beside the "no items" messages.
 */
public class CustomImageView extends ImageView {

	public CustomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Tints the current image with the colour of the informative texts.
	 */
	public void applyColor() {
		Tools.applyColor(this, getResources().getColor(R.color.info_text_color));
	}
}
