/*
 * Records where each gesture starts. Once the finger has moved sideways more than the touch slop
 * and more than it moved vertically, it stops intercepting for the rest of that gesture, so
 * children receive it. Otherwise SwipeRefreshLayout decides.
 */
package com.valreren.app.ui.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * SwipeRefreshLayout that leaves mainly horizontal drags (the home screen's sponsor strip) to its
 * children instead of starting a refresh.
 */
public class CustomSwipeToRefresh extends SwipeRefreshLayout {
	private final int touchSlop;
	private float downX;
	private float downY;
	private boolean horizontalDrag;

	public CustomSwipeToRefresh(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				horizontalDrag = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(event.getX() - downX);
				// Example: with a slop of 8, a move of 20 across and 5 down counts as sideways,
				// and the flag keeps it that way until the next ACTION_DOWN.
				if (horizontalDrag || (dx > touchSlop && dx > Math.abs(event.getY() - downY))) {
					horizontalDrag = true;
					return false;
				}
				break;
		}
		return super.onInterceptTouchEvent(event);
	}
}
