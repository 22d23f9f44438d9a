/*
 * RecyclerView decoration that reserves space under each item and draws a drawable divider there,
 * with an optional listener deciding per child view; with no listener every item gets one.
 * getItemOffsets and draw share needShowDivider, so reserved space and drawn dividers match, and
 * the divider height is the drawable's intrinsic height.
 */
package com.torberel.news360app.ui.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class DividerDecorator extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    private Listener listener;

    public DividerDecorator(Drawable divider) {
        mDivider = divider;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setDrawable(Drawable drawable) {
        mDivider = drawable;
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Nothing is drawn until a layout manager is attached.
        if (parent.getLayoutManager() == null) {
            return;
        }

        draw(canvas, parent);
    }

    private void draw(Canvas canvas, RecyclerView parent) {
        // The save and restore pair undoes the clip below so later drawing on the canvas is
        // unaffected.
        canvas.save();
        final int left;
        final int right;

        // When the list clips to its padding, dividers span only the padded area and are clipped
        // out of the padding.
        if (parent.getClipToPadding()) {
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
            canvas.clipRect(left, parent.getPaddingTop(), right,
                    parent.getHeight() - parent.getPaddingBottom());
        } else {
            left = 0;
            right = parent.getWidth();
        }

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            boolean canDraw = needShowDivider(child);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The top tracks the child's bottom, its bottom margin and its rounded vertical
            // translation, so dividers move with animating items: bottom 200, margin 8,
            // translationY 4.4 gives 212.
            final int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);

            if(canDraw) {
                // The divider fades with its item, e.g. child alpha 0.5 gives 127; the alpha stays
                // set on the shared drawable.
                mDivider.setAlpha((int) (child.getAlpha() * 255.0));
                mDivider.draw(canvas);
            }
        }

        canvas.restore();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only a bottom offset is reserved, equal to the drawn divider's height.
        outRect.set(0, 0, 0, needShowDivider(view) ? mDivider.getIntrinsicHeight() : 0);
    }

    private boolean needShowDivider(View view) {
        return listener == null || listener.needShowDivider(view);
    }

    public interface Listener {

        boolean needShowDivider(View view);

    }

}
