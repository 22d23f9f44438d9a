/*
 * Draws a page indicator for a host view, either as a row of dots or as a thin progress line. The
 * owner supplies page count, page width and selected page, and calls draw while the host draws.
 * The scroll position comes from the host's scrollX divided by the page width. x coordinates add
 * scrollX, so the indicator stays fixed on screen while content scrolls. Dot-related setters
 * invalidate the host only when a value changes, and the other setters just store the value. In
 * hiding LINE mode the line stays opaque after lastScrollTimeStamp, then fades and schedules its
 * own redraws. One Paint is reused across draws.
 */
package com.torberel.news360app.view.pageindicator;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.torberel.news360app.tools.UIUtils;

public class PageIndicatorPainter
{
    // Types ---------------------------------------------------------------------------------------------------------------------
    public enum IndicatorType
    {
        DOTS,
        LINE
    }

    // Static --------------------------------------------------------------------------------------------------------------------
    private static final long HIDE_SCROLL_INDICATOR_INTERVAL = 1500;
    /**
     * Fade length in ms after the opaque interval, so the line is gone 2000 ms after the last
     * scroll.
     */
    private static final long HIDING_DURATION = 500;

    // Constructors --------------------------------------------------------------------------------------------------------------
    public PageIndicatorPainter(View innerView)
    {
        // Source of width, height and scrollX, and the target of invalidations.
        this.innerView = innerView;
    }

    // Accessors -----------------------------------------------------------------------------------------------------------------
    public int getPageCount()
    {
        return pageCount;
    }

    public void setPageCount(int pageCount)
    {
        // Does not invalidate; the caller must redraw.
        this.pageCount = pageCount;
    }

    public int getSelectedPage()
    {
        return selectedPage;
    }

    public void setSelectedPage(int selectedPage)
    {
        this.selectedPage = selectedPage;
    }

    public int getPageWidth()
    {
        return pageWidth;
    }

    public void setPageWidth(int pageWidth)
    {
        this.pageWidth = pageWidth;
    }

    public void setMaxDotCount(int maxDotCount)
    {
        if (this.maxDotCount != maxDotCount)
        {
            this.maxDotCount = maxDotCount;

            // Redraws only on a real change, and postInvalidate may be called from any thread.
            innerView.postInvalidate();
        }
    }

    public int getMaxDotCount()
    {
        return maxDotCount;
    }

    public void setIndicatorType(IndicatorType indicatorType)
    {
        this.indicatorType = indicatorType;
    }

    public void setLineColor(int lineColor)
    {
        this.lineColor = lineColor;
    }

    public void setNeedHideLine(boolean needHideLine)
    {
        this.isNeedHideLine = needHideLine;
    }

    public void setBackgroundLineColor(int backgroundLineColor)
    {
        this.backgroundLineColor = backgroundLineColor;
    }

    public void setDrawingBackgroundLine(boolean drawingBackgroundLine)
    {
        this.isDrawingBackgroundLine = drawingBackgroundLine;
    }

    public void setDotColors(int selectedColor, int defaultColor)
    {
        if (this.dotColor != defaultColor || this.dotSelectedColor != selectedColor)
        {
            this.dotColor = defaultColor;
            this.dotSelectedColor = selectedColor;

            innerView.postInvalidate();
        }
    }

    public void setDotRadius(int dotRadius, int selectedRadius)
    {
        if (this.dotRadius != dotRadius || this.selectedDotRadius != selectedRadius)
        {
            this.dotRadius = dotRadius;
            this.selectedDotRadius = selectedRadius;

            innerView.postInvalidate();
        }
    }

    public int getDotRadius()
    {
        return dotRadius;
    }

    public int getSelectedDotRadius()
    {
        return selectedDotRadius;
    }

    public void setDotGap(int dotGap)
    {
        if (this.dotGap != dotGap)
        {
            this.dotGap = dotGap;

            innerView.postInvalidate();
        }
    }

    public int getDotGap()
    {
        return dotGap;
    }

    public void setLineCompressionRatio(float ratio)
    {
        this.lineCompressionRatio = ratio;
    }

    public void setDotPadding(int dotPadding)
    {
        this.dotPadding = dotPadding;
    }

    //******************************************************** Private ********************************************************

    // Private attrs
    private View innerView;

    private int pageCount;
    private int selectedPage;
    private int pageWidth;

    /**
     * With more pages than this, the visible dot window slides.
     */
    private int maxDotCount = 15;

    /**
     * Values from UIUtils.convertDipToPixels are truncated to whole pixels.
     */
    private int dotRadius = (int) UIUtils.convertDipToPixels(3);
    private int selectedDotRadius = (int) UIUtils.convertDipToPixels(3);
    private int dotGap = (int) UIUtils.convertDipToPixels(5);
    private int dotPadding = (int) UIUtils.convertDipToPixels(0);
    private int progressHeight = (int) UIUtils.convertDipToPixels(2);
    private int dotColor = 0x44000000;
    private int dotSelectedColor = 0xff000000;

    private int backgroundLineColor = 0x40FFFFFF;
    private boolean isDrawingBackgroundLine = false;

    private int lineColor = 0xffbdfd06;
    /**
     * Milliseconds compared with System.currentTimeMillis in drawLine. It must be set on each
     * scroll for hiding to restart.
     */
    private long lastScrollTimeStamp;
    private boolean isNeedHideLine = true;

    /**
     * Fraction of the view width used by the line track, centered.
     */
    private float lineCompressionRatio = 1.0f;

    private IndicatorType indicatorType = IndicatorType.DOTS;

    // Attrs private assign accessors
    public long getLastScrollTimeStamp()
    {
        return lastScrollTimeStamp;
    }

    public void setLastScrollTimeStamp(long lastScrollTimeStamp)
    {
        this.lastScrollTimeStamp = lastScrollTimeStamp;
    }

    // Private attrs
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    // Painting ------------------------------------------------------------------------------------------------------------------
    public void draw(Canvas canvas)
    {
        switch (indicatorType)
        {
            case DOTS:
                drawDots(canvas);
                break;
            case LINE:
                drawLine(canvas);
                break;
        }
    }

    private void drawDots(Canvas canvas)
    {
        // Bottom edge of the largest (selected) dot sits on the view's bottom, and dotPadding
        // lifts the dots further.
        int y = getViewHeight() - selectedDotRadius;

        int dotCountToDraw = getDotCountToDisplay();
        int dotsWidth = getDotsWidth();

        // Example: width 400, scrollX 800, dotsWidth 100 gives 200 + 800 - 50 = 950.
        int startX = (int) ((float) getViewWidth() / 2 + getViewScrollX() - (float) dotsWidth / 2);

        drawDots(canvas, startX, y, dotCountToDraw, getSelectedPage());
    }

    public int getDotsWidth()
    {
        int dotCountToDraw = getDotCountToDisplay() - 1;

        // Example: 5 dots, radius 3, selected radius 5, gap 5 gives 4*5 + 4*6 + 10 = 54.
        return dotCountToDraw * dotGap + dotCountToDraw * 2 * dotRadius + selectedDotRadius * 2;
    }

    private int getDotCountToDisplay()
    {
        return Math.min(getPageCount(), maxDotCount);
    }

    public int getDotsHeight()
    {
        return 2 * selectedDotRadius - dotPadding;
    }

    // Painting of dots
    protected void drawDots(Canvas canvas, int startX, int y, int count, int current)
    {
        // Fractional page index. Example: pageWidth 400, scrollX 600 gives 1.5, so lcurrent 1,
        // rcurrent 2 and coef 0.5.
        float position = getPageWidth() > 0 ? (float) getViewScrollX() / getPageWidth() : current;

        int lcurrent = (int) Math.floor(position);
        int rcurrent = (int) Math.ceil(position);
        float coef = (float) (position - Math.floor(position));
        int selectedDot = current;
        // Example with 20 pages and 15 dots: offsetCount 7, correction 12. Page 3 maps to dot 3,
        // page 10 to dot 7, and page 18 to dot 13. Positions strictly between 7 and 12 pin dot 7
        // at full size. Position 15.5 maps lcurrent to 10.
        if (getPageCount() > count)
        {
            int offsetCount = (int) Math.floor((float) count / 2);
            int correction = getPageCount() - offsetCount - 1;
            selectedDot = Math.max(Math.min(current, offsetCount), current - correction + offsetCount);
            if ((position > offsetCount) && (position < getPageCount() - offsetCount - 1))
            {
                lcurrent = offsetCount;
                rcurrent = offsetCount + 1;
                coef = 0;
            }
            else if (position >= correction)
            {
                lcurrent = lcurrent - correction + offsetCount;
                rcurrent = lcurrent + 1;
            }
        }

        for (int i = 0; i < count; i++)
        {
            // Paint dot color
            paint.setColor(i == selectedDot ? dotSelectedColor : dotColor);

            // Paint radius
            float rad = dotRadius;
            // At an integer position lcurrent equals rcurrent and coef is 0, so that dot gets the
            // full selected radius.
            if (i == lcurrent)
            {
                rad = selectedDotRadius + (dotRadius - selectedDotRadius) * coef;
            }
            else if (i == rcurrent)
            {
                rad = dotRadius + (selectedDotRadius - dotRadius) * coef;
            }

            float cx = startX;

            // Centered at cx + rad so each dot begins at its left edge. The next start adds the
            // diameter plus the gap, truncated.
            canvas.drawCircle(cx + rad, y - dotPadding, rad, paint);
            startX = (int) (cx + (rad * 2 + dotGap));
        }
    }

    private void drawLine(Canvas canvas)
    {
        // Draw background line
        if (isDrawingBackgroundLine && getPageCount() > 1)
        {
            paint.setStrokeWidth(progressHeight);
            paint.setColor(backgroundLineColor);

            // Example: width 400, ratio 0.8 gives a 320 px track starting 40 px in.
            float startX = getViewScrollX() + (getViewWidth() * (1 - lineCompressionRatio)) / 2;

            canvas.drawLine(startX, getViewHeight() - progressHeight + 1, startX + getViewWidth() * lineCompressionRatio, getViewHeight() - progressHeight + 1, paint);
        }

        // Draw foreground line
        if (isNeedHideLine)
        {
            long currentTime = System.currentTimeMillis();

            // Calculate whether foreground line is visible
            boolean isVisible = getPageCount() > 1 && (currentTime - lastScrollTimeStamp) < HIDE_SCROLL_INDICATOR_INTERVAL + HIDING_DURATION;
            // Calculate whether foreground line is still fully opaque (fading has not started yet)
            boolean isHiding = getPageCount() > 1 && (currentTime - lastScrollTimeStamp) < HIDE_SCROLL_INDICATOR_INTERVAL;

            if (isVisible)
            {
                paint.setStrokeWidth(progressHeight);
                // setColor replaces the alpha too, so a previous fade's alpha does not carry over.
                paint.setColor(lineColor);

                if (!isHiding)
                {
                    // Recalculate current line alpha as progress of fading animation
                    int alph = (int) (255 * (1 - ((float) (currentTime - lastScrollTimeStamp - HIDE_SCROLL_INDICATOR_INTERVAL) / HIDING_DURATION)));
                    // Example: 250 ms into the 500 ms fade gives an alpha of 127.
                    paint.setAlpha(alph);
                }

                // Draw line at the current scroll position
                float lineWidth = (float) getViewWidth() * lineCompressionRatio / getPageCount();
                float scrollValue = (getViewScrollX() / (float) this.pageWidth);

                // Example: width 400, 4 pages, ratio 1, pageWidth 400, scrollX 800 gives a width
                // of 100 and a position of 800 + 200 = 1000.
                float linePos = getViewScrollX() + scrollValue * lineWidth + (pageWidth * (1 - lineCompressionRatio)) / 2;

                canvas.drawLine(linePos, getViewHeight() - progressHeight + 1, linePos + lineWidth, getViewHeight() - progressHeight + 1, paint);

                // While opaque, wakes once when fading should begin. While fading, redraws every
                // 25 ms until the line becomes invisible, and then stops scheduling.
                innerView.postInvalidateDelayed(isHiding ? HIDE_SCROLL_INDICATOR_INTERVAL : 25);
            }
        }
        else
        {
            // Without hiding, the line is drawn whenever there are at least two pages, with no
            // self-scheduled redraws.
            if (getPageCount() > 1)
            {
                paint.setStrokeWidth(progressHeight);
                paint.setColor(lineColor);

                float lineWidth = (float) getViewWidth() * lineCompressionRatio / getPageCount();
                float scrollValue = (getViewScrollX() / (float) this.pageWidth);

                float linePos = getViewScrollX() + scrollValue * lineWidth + (pageWidth * (1 - lineCompressionRatio)) / 2;

                canvas.drawLine(linePos, getViewHeight() - progressHeight + 1, linePos + lineWidth, getViewHeight() - progressHeight + 1, paint);
            }
        }
    }

    // Get inner view properties
    private int getViewWidth()
    {
        return innerView.getWidth();
    }

    private int getViewScrollX()
    {
        return innerView.getScrollX();
    }

    private int getViewHeight()
    {
        return innerView.getHeight();
    }
}
