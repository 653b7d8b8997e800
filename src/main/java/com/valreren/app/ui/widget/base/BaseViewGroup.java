package com.valreren.app.ui.widget.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Base for the composite widgets: every constructor calls initView(), where the subclass inflates
 * its layout into this view. Subclass fields assigned in initView must have no initializers, or
 * those would overwrite them once this constructor returns.
 */
public abstract class BaseViewGroup extends FrameLayout {

	public BaseViewGroup(Context context) {
		super(context);
		initView();
	}

	public BaseViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public BaseViewGroup(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	protected abstract void initView();
}
