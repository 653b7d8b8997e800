package com.valreren.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Flow layout: children keep their wrap-content size and are placed left to right, wrapping onto a
 * new line when the width runs out. The width and height of the layout params given with addView
 * are read as the horizontal and vertical spacing after each child.
 */
public class PredicateLayout extends ViewGroup {

	public static class LayoutParams extends ViewGroup.LayoutParams {
		final int horizontalSpacing;
		final int verticalSpacing;

		public LayoutParams(int horizontalSpacing, int verticalSpacing) {
			super(WRAP_CONTENT, WRAP_CONTENT);
			this.horizontalSpacing = Math.max(0, horizontalSpacing);
			this.verticalSpacing = Math.max(0, verticalSpacing);
		}
	}

	public PredicateLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		boolean unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
		int maxWidth = unbounded ? Integer.MAX_VALUE
				: Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
		int childWidthSpec = unbounded ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
		int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != GONE) {
				child.measure(childWidthSpec, childHeightSpec);
			}
		}
		int[] size = place(maxWidth, false);
		setMeasuredDimension(
				resolveSize(size[0] + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(size[1] + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		place(r - l - getPaddingLeft() - getPaddingRight(), true);
	}

	/**
	 * Walks the measured children line by line, laying them out if asked; returns the width and
	 * height used, without padding.
	 */
	private int[] place(int maxWidth, boolean layout) {
		int x = 0, y = 0, lineHeight = 0, usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth();
			int h = child.getMeasuredHeight();
			if (x > 0 && x + w > maxWidth) {
				x = 0;
				y += lineHeight + lp.verticalSpacing;
				lineHeight = 0;
			}
			if (layout) {
				int left = getPaddingLeft() + x, top = getPaddingTop() + y;
				child.layout(left, top, left + w, top + h);
			}
			usedWidth = Math.max(usedWidth, x + w);
			x += w + lp.horizontalSpacing;
			lineHeight = Math.max(lineHeight, h);
		}
		return new int[]{usedWidth, y + lineHeight};
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height);
	}
}
