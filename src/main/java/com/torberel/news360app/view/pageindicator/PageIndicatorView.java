/*
 * Sizes itself to the painter's dot row plus its padding and draws the dots through the painter.
 * All indicator state lives in the painter, and each setter forwards to it and then asks for a new
 * layout when the row's size can change, or for a redraw when only the highlight changes.
 */
package com.torberel.news360app.view.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of page dots drawn by PageIndicatorPainter; the selected page's dot is highlighted.
 */
public class PageIndicatorView extends View {

    /**
     * Single owner of the count, selection, colours, radius and gap; the view itself keeps no
     * copy.
     */
    private final PageIndicatorPainter painter = new PageIndicatorPainter(this);

    public PageIndicatorView(Context context) {
        super(context);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public int getPageCount() {
        return painter.getPageCount();
    }

    public void setPageCount(int pageCount) {
        painter.setPageCount(pageCount);
        // The selected page stays inside the new count.
        painter.setSelectedPage(Math.max(0, Math.min(painter.getSelectedPage(), pageCount - 1)));
        // The row width depends on the count, so the view is measured again as well as redrawn.
        requestLayout();
        invalidate();
    }

    public void setSelectedPage(int selectedPage) {
        painter.setSelectedPage(selectedPage);
        invalidate();
    }

    public void setDotColors(int selectedColor, int defaultColor) {
        painter.setDotColors(selectedColor, defaultColor);
    }

    public void setDotRadius(int dotRadius, int selectedRadius) {
        painter.setDotRadius(dotRadius, selectedRadius);
        requestLayout();
    }

    public int getDotGap() {
        return painter.getDotGap();
    }

    /**
     * The gap changes the row width, hence the new layout.
     */
    public void setDotGap(int dotGap) {
        painter.setDotGap(dotGap);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize takes the dot row plus padding as the wanted size but yields to an exact
        // size from the parent and is capped by an at-most limit, so for example a wanted 120
        // under an at-most 100 gives 100.
        int width = resolveSize(painter.getDotsWidth() + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(painter.getDotsHeight() + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the base view, so the dots sit on top of any background.
        painter.draw(canvas);
    }
}
