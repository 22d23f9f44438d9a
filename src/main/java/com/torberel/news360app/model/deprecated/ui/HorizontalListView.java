package com.torberel.news360app.model.deprecated.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A horizontal list with a divider drawn in the gap between two items. As in ListView, the gap is
 * set with setDividerHeight (here it runs across the list, so it is a width).
 */
public class HorizontalListView extends AbsHorizontalListView {

	private Drawable divider;

	private int dividerHeight;

	public HorizontalListView(Context context) {
		super(context);
	}

	/**
	 * A divider with an intrinsic width also sets the gap to it.
	 */
	public void setDivider(Drawable divider) {
		this.divider = divider;
		if (divider != null && divider.getIntrinsicWidth() > 0) {
			dividerHeight = divider.getIntrinsicWidth();
		}
		requestLayout();
		invalidate();
	}

	public void setDividerHeight(int height) {
		dividerHeight = height;
		requestLayout();
		invalidate();
	}

	@Override
	protected int getItemSpacing() {
		return dividerHeight;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (divider == null || dividerHeight <= 0) {
			return;
		}
		// Each item but the first (which starts at the left padding) has the divider on its left.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getLeft() > getPaddingLeft()) {
				divider.setBounds(child.getLeft() - dividerHeight, getPaddingTop(), child.getLeft(), getHeight() - getPaddingBottom());
				divider.draw(canvas);
			}
		}
	}
}
