package com.valreren.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Form label that can mark its field as required with " *" after its text; the callers set the
 * text first.
 */
public class FontTextView extends TextView {
	private static final String REQUIRED_MARK = " *";

	public FontTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRequired(boolean required) {
		String text = getText().toString();
		boolean marked = text.endsWith(REQUIRED_MARK);
		if (required && !marked) {
			setText(text + REQUIRED_MARK);
		} else if (!required && marked) {
			setText(text.substring(0, text.length() - REQUIRED_MARK.length()));
		}
	}
}
