package com.valreren.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * CheckBox built in code with a style attribute (ScreenSlidePageFragment passes R.attr.checkbox).
 */
public class FontCheckBox extends CheckBox {

	public FontCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
}
