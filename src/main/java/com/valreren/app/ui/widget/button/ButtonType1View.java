package com.valreren.app.ui.widget.button;

import android.content.Context;
import android.util.AttributeSet;

import com.valreren.app.R;

/**
 * Icon-and-text button; it shares the text/icon layout of ButtonType3View, left unstyled.
 */
public class ButtonType1View extends BaseButtonView {

	public ButtonType1View(Context context) {
		super(context);
	}

	public ButtonType1View(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	int getLayout() {
		return R.layout.button_type_3;
	}
}
