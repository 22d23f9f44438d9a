/*
 * Fits the pages above a page indicator by shrinking the page height by the indicator's height
 * plus padding above and below. It then hands the painter the current page count, page and stride
 * on every draw so the indicator follows scrolling.
 */
package com.torberel.news360app.view.collection;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.torberel.news360app.model.deprecated.ui.CollectionView;
import com.torberel.news360app.view.pageindicator.PageIndicatorPainter;

/**
 * A CollectionView with a page indicator (dots or a line) drawn below its pages.
 */
public class DottedCollectionView extends CollectionView {

    private final PageIndicatorPainter painter;
    /**
     * Kept here as well as in the painter because getPageHeight needs it to reserve space.
     */
    private int dotPadding;

    public DottedCollectionView(Context context) {
        this(context, null);
    }

    public DottedCollectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        painter = new PageIndicatorPainter(this);
    }

    public void setIndicatorType(PageIndicatorPainter.IndicatorType indicatorType) {
        painter.setIndicatorType(indicatorType);
    }

    /**
     * A radius change alters the indicator height and so the page height, hence a new layout.
     */
    public void setDotRadius(int dotRadius, int selectedRadius) {
        painter.setDotRadius(dotRadius, selectedRadius);
        requestLayout();
    }

    public void setDotGap(int dotGap) {
        painter.setDotGap(dotGap);
    }

    public void setDotPadding(int dotPadding) {
        this.dotPadding = dotPadding;
        painter.setDotPadding(dotPadding);
        requestLayout();
    }

    /**
     * Colours do not change any size, so a redraw is enough.
     */
    public void setDotColors(int selectedColor, int defaultColor) {
        painter.setDotColors(selectedColor, defaultColor);
        invalidate();
    }

    /**
     * The pages leave room for the dots below them.
     */
    @Override
    protected int getPageHeight() {
        // For example, 400 minus dots height 10 minus 2 times padding 8 gives 374; the max keeps a
        // tall indicator from making the height negative.
        return Math.max(0, super.getPageHeight() - painter.getDotsHeight() - 2 * dotPadding);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Pushed each frame rather than on page change, so the selected dot moves as soon as the
        // scroll position does.
        painter.setPageCount(getPageCount());
        painter.setSelectedPage(getCurrentPageDidScroll());
        painter.setPageWidth(getPageStride());
        // With one page or none the indicator is not drawn, though its space is still reserved.
        if (getPageCount() > 1) {
            painter.draw(canvas);
        }
    }
}
