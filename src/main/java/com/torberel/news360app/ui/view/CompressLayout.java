/*
 * Lays children out left to right, top-aligned, with the child at compressIndex measured last so
 * it gets only the width the others leave. The index comes from an XML attribute or the setter,
 * and the setter requests a new layout only when the value changes. onMeasure passes the width
 * used so far into measureChild, which computes the remaining space, while onLayout places
 * children in plain index order whichever one was compressed.
 */
package com.torberel.news360app.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.torberel.news360app.ui.R;

public class CompressLayout extends ViewGroup {

    /**
     * An index at or beyond the child count compresses no child, so all children are measured in
     * order.
     */
    private int compressIndex = 0;

    public CompressLayout(Context context) {
        super(context);
    }

    public CompressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.CompressLayout);
        compressIndex = a.getInteger(R.styleable.CompressLayout_compress_index, 0);
        a.recycle();
    }

    /**
     * Unlike the two-argument constructor, this one does not read the compress index attribute and
     * keeps 0.
     */
    public CompressLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getCompressIndex() {
        return compressIndex;
    }

    public void setCompressIndex(int compressIndex) {
        if(this.compressIndex != compressIndex) {
            this.compressIndex = compressIndex;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxHeight = 0;
        int totalWidth = 0;

        int childCount = getChildCount();
        for(int i = 0;i < childCount;i++) {
            if(i != compressIndex) {
                View child = getChildAt(i);
                // Passing the width used so far means each child sees only what is left after
                // earlier children.
                measureChild(child, widthMeasureSpec, heightMeasureSpec, totalWidth);

                maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
                totalWidth += child.getMeasuredWidth();
            }
        }

        // The compressed child is measured last and gets only the remaining width
        if(compressIndex < childCount) {
            View child = getChildAt(compressIndex);
            measureChild(child, widthMeasureSpec, heightMeasureSpec, totalWidth);

            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
            totalWidth += child.getMeasuredWidth();
        }

        // getDefaultSize returns totalWidth only for an UNSPECIFIED spec; under AT_MOST or EXACTLY
        // the layout takes the spec's full size, not its content width.
        int measuredWidth = getDefaultSize(totalWidth, widthMeasureSpec);

        // The height spec is not consulted: height is the tallest child plus vertical padding.
        int measuredHeight = maxHeight + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(measuredWidth, measuredHeight);
    }
     private void measureChild(View child, int widthMeasureSpec, int heightMeasureSpec, int currentWidth) {
        // Zero comes back for an UNSPECIFIED spec or a spec of size 0, and both go to the
        // unconstrained branch below.
        int totalWidth = getDefaultSize(0, widthMeasureSpec);

        if(totalWidth != 0) {
            int childWidth;
            int childWidthMode;
            if(child.getLayoutParams().width == LayoutParams.MATCH_PARENT) {
                // Both branches compute the same remaining width and differ only in mode: spec
                // 300, padding 10 and 10, 120 used gives 160, exact for MATCH_PARENT and a cap
                // otherwise.
                childWidth = totalWidth - currentWidth - getPaddingLeft() - getPaddingRight();
                childWidthMode = MeasureSpec.EXACTLY;
            } else {
                childWidth = totalWidth - currentWidth - getPaddingLeft() - getPaddingRight();
                childWidthMode = MeasureSpec.AT_MOST;
            }

            // Clamped at zero when earlier children already used all the width.
            childWidth = Math.max(0, childWidth);
            int widthSpec = MeasureSpec.makeMeasureSpec(childWidth, childWidthMode);

            // The height is left unconstrained; the child's own layout height is not consulted.
            int heightSpec = MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED);

            child.measure(widthSpec, heightSpec);
        } else {
            // With no usable width the child is measured unconstrained in both directions.
            child.measure(MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(LayoutParams.WRAP_CONTENT, MeasureSpec.UNSPECIFIED));
        }
     }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childLeft = getPaddingLeft();

        int count = getChildCount();
        for(int i = 0;i < count;i++) {
            View child = getChildAt(i);
            // Children are placed in index order, so the compressed child keeps its index position
            // even though it was measured last.
            child.layout(childLeft, getPaddingTop(), childLeft + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            childLeft += child.getMeasuredWidth();
        }
    }
}
