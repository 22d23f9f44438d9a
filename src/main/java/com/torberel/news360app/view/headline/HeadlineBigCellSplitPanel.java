/*
 * Splits its space between its first two children along its orientation. The first child gets
 * splitCoef of the length plus splitOffset, and the second gets the rest minus splitOffset. Both
 * children span the full cross dimension. Measuring sizes them exactly, and layout places the
 * second directly after the first, starting from the panel's origin. Later children are neither
 * measured nor laid out.
 */
package com.torberel.news360app.view.headline;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.torberel.news360app.R;

public class HeadlineBigCellSplitPanel extends LinearLayout
{
    // Constructors ----------------------------------------------------------------------------------------------------
    public HeadlineBigCellSplitPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // The split offset must come from XML attributes, since this is the only constructor.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.HeadlineBigSplitPanel);

        // Styleable index of the split offset
        splitOffset = ta.getDimensionPixelSize(0, 0);

        ta.recycle();
    }

    // Private attrs ---------------------------------------------------------------------------------------------------
    private float splitCoef = 0.5f;
    /**
     * Pixels moved from the second child to the first along the split axis.
     */
    private int splitOffset;

    // Overridden ------------------------------------------------------------------------------------------------------
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // getDefaultSize returns the spec size for EXACTLY and AT_MOST, and 0 for UNSPECIFIED.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        View child = getChildAt(0);
        if (child != null)
        {
            int childWidth = width;
            int childHeight = height;

            if (getOrientation() == HORIZONTAL)
            {
                // Example: width 600, coefficient 0.5, offset 20 gives 320 here and 280 for the
                // second child.
                childWidth = (int) (width * splitCoef + splitOffset);
            }
            else
            {
                childHeight = (int) (height * splitCoef + splitOffset);
            }

            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                          MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }

        child = getChildAt(1);
        if (child != null)
        {
            int childWidth = width;
            int childHeight = height;

            if (getOrientation() == HORIZONTAL)
            {
                // Each share is truncated on its own, so with width 601 the shares are 320 and 280
                // and one pixel stays unused.
                childWidth = (int) (width * (1 - splitCoef) - splitOffset);
            }
            else
            {
                childHeight = (int) (height * (1 - splitCoef) - splitOffset);
            }

            child.measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
                          MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Starts at 0,0, ignoring the l, t, r, b arguments and any padding.
        int left = 0;
        int top = 0;

        View child = getChildAt(0);
        if (child != null)
        {
            child.layout(left,
                         top,
                         left + child.getMeasuredWidth(),
                         top + child.getMeasuredHeight());

            // Advance only along the orientation so the second child abuts the first.
            if (getOrientation() == HORIZONTAL)
            {
                left += child.getMeasuredWidth();
            }
            else
            {
                top += child.getMeasuredHeight();
            }
        }

        child = getChildAt(1);
        if (child != null)
        {
            child.layout(left,
                         top,
                         left + child.getMeasuredWidth(),
                         top + child.getMeasuredHeight());
        }
    }
}
