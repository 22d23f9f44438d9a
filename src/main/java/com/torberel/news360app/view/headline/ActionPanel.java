/*
 * Lays out children either in a single row or in a two-row grid of up to four cells, and fills
 * whatever size its measure spec gives it. Measuring sizes every child exactly from the panel's
 * measured size and margin. In CUBE mode it can also fit the grid into a centered square widened
 * by extraWidth, and stores the offsets for that square. Layout then places children by their
 * measured sizes and those stored offsets, so it depends on the preceding measure pass. Margin,
 * extra width and square fitting come from styled attributes. setType switches the mode and asks
 * for a new layout.
 */
package com.torberel.news360app.view.headline;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.torberel.news360app.R;

public class ActionPanel extends ViewGroup
{
    // Types -----------------------------------------------------------------------------------------------------------
    public enum Type
    {
        /**
         * Grid mode: children 0 and 1 form the top row, 2 and 3 the bottom row, and later children
         * are measured but never placed.
         */
        CUBE,
        /**
         * Row mode: every child but the last gets the same width, and the last takes what is left.
         */
        LINE,
    }

    // Constructors ----------------------------------------------------------------------------------------------------
    public ActionPanel(Context context)
    {
        // No attributes are parsed here, so margin, extra width and square fitting stay at
        // 0/false.
        super(context);
    }

    public ActionPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        parseAttrs(attrs);
    }

    public ActionPanel(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        parseAttrs(attrs);
    }

    // Accessors -------------------------------------------------------------------------------------------------------
    public void setType(Type type)
    {
        this.type = type;
        // Both measuring and layout branch on the type, so the change needs a new pass.
        requestLayout();
    }

    // Overridden ------------------------------------------------------------------------------------------------------
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // The spec mode is ignored and its size used as is.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

        // Must come after setMeasuredDimension, because child sizes are derived from
        // getMeasuredWidth and getMeasuredHeight.
        measureChilds();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        switch (type)
        {
            case LINE: layoutLine(); break;
            case CUBE: layoutCube(); break;
        }
    }

    // Private attrs ---------------------------------------------------------------------------------------------------
    private Type type = Type.CUBE;
    /**
     * Gap in pixels around the outer edges and between children.
     */
    private int margin;
    /**
     * Pixels added to the fitted square's width, split evenly on both sides, and limited by the
     * panel's full width.
     */
    private int extraWidth;
    private boolean needFitCubeContent;
    private int cubeLeftOffset;
    private int cubeTopOffset;

    // Private methods -------------------------------------------------------------------------------------------------
    private void parseAttrs(AttributeSet attrs)
    {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.ActionPanel);

        // Styleable indices: margin, extra width, fit content in square cube
        margin = ta.getDimensionPixelSize(0, 0);
        extraWidth = ta.getDimensionPixelSize(1, 0);
        needFitCubeContent = ta.getBoolean(2, false);

        // The TypedArray must be recycled once the values are read.
        ta.recycle();
    }

    private void measureChilds()
    {
        // Reset on each pass so that offsets from an earlier non-square CUBE pass don't shrink
        // LINE or square cells.
        cubeTopOffset = 0;
        cubeLeftOffset = 0;

        switch (type)
        {
            case LINE:
            {
                // Example: width 400, margin 10, 4 children gives w = (400 - 50) / 4 = 87 by
                // integer division.
                int w = getChildWidth(1);
                int h = getChildHeight(1);

                for (int i = 0; i < getChildCount() - 1; i++)
                {
                    getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                                          MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                }

                // Continuing the example: 400 - 3*87 - 5*10 = 89, so the last child absorbs the
                // remainder lost to division.
                getChildAt(getChildCount() - 1).measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth() - (getChildCount() - 1) * w - (getChildCount() + 1) * margin, MeasureSpec.EXACTLY),
                                                        MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));

                break;
            }
            case CUBE:
            {
                // Example: 300x200 gives size 200, top offset 0 and left offset 50. With
                // extraWidth 40, since 50 > 20 the left offset becomes 30, and the cells span 240
                // px, centered. With extraWidth 120 the left offset drops to 0 and the full width
                // is used.
                if (needFitCubeContent && getMeasuredHeight() != getMeasuredWidth())
                {
                    int size = Math.min(getMeasuredHeight(), getMeasuredWidth());

                    cubeTopOffset = (int) (getMeasuredHeight() / 2.0f - size / 2.0f);
                    cubeLeftOffset = (int) ((getMeasuredWidth() / 2.0f - size / 2.0f));

                    if (cubeLeftOffset > extraWidth / 2.0f)
                    {
                        cubeLeftOffset -= (int) (extraWidth / 2.0f);
                    }
                    else
                    {
                        cubeLeftOffset = 0;
                    }
                }

                int w = getChildWidth(2);
                int h = getChildHeight(2);

                for (int i = 0; i < getChildCount(); i++)
                {
                    getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                                          MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
                }
                break;
            }
        }
    }

    private int getChildWidth(int rowCount)
    {
        // Integer division: 3 children in 2 rows give a single column, and 0 children still give 1
        // so division is safe.
        int columnCount = Math.max(1, getChildCount() / rowCount);

        return (getMeasuredWidth() - cubeLeftOffset * 2 - (columnCount + 1) * margin) / columnCount;
    }

    private int getChildHeight(int rowCount)
    {
        return (getMeasuredHeight() - cubeTopOffset * 2 - (rowCount + 1) * margin) / rowCount;
    }

    private void layoutLine()
    {
        int left = margin;

        for (int i = 0; i < getChildCount(); i++)
        {
            View child = getChildAt(i);
            child.layout(left,
                         margin,
                         left + child.getMeasuredWidth(),
                         margin + child.getMeasuredHeight());
            left += child.getMeasuredWidth() + margin;
        }
    }

    private void layoutCube()
    {
        // Cells start inside the margin plus the square-fit offsets. getChildAt returns null past
        // the last child, so missing cells stay empty.
        int left = margin + cubeLeftOffset;
        int top = margin + cubeTopOffset;

        View child = getChildAt(0);
        if (child != null)
        {
            child.layout(left,
                         top,
                         left + child.getMeasuredWidth(),
                         top + child.getMeasuredHeight());
            left += child.getMeasuredWidth() + margin;
        }

        child = getChildAt(1);
        if (child != null)
        {
            child.layout(left,
                         top,
                         left + child.getMeasuredWidth(),
                         top + child.getMeasuredHeight());
            top += child.getMeasuredHeight() + margin;
            // Second row returns to the first column's x.
            left = margin + cubeLeftOffset;
        }

        child = getChildAt(2);
        if (child != null)
        {
            child.layout(left,
                         top,
                         left + child.getMeasuredWidth(),
                         top + child.getMeasuredHeight());
            left += child.getMeasuredWidth() + margin;
        }

        child = getChildAt(3);
        if (child != null)
        {
            child.layout(left,
                         top,
                         left + child.getMeasuredWidth(),
                         top + child.getMeasuredHeight());
        }
    }
}
