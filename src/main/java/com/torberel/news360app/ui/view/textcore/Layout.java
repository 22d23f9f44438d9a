package com.torberel.news360app.ui.view.textcore;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.Spannable;
import android.text.TextPaint;

import com.torberel.news360app.ui.span.TextStyleSpan;

import java.util.Collection;

/**
 * A laid-out article text: styled lines and insertions stacked in one column, ready to draw in a
 * WrappingTextView. Offsets are positions in getText(); lines are counted over the whole text.
 */
public interface Layout {

    class LayoutParams {
        public int width;
        public android.text.Layout.Alignment alignment = android.text.Layout.Alignment.ALIGN_NORMAL;
        public float spacingAdd = 0;
        public float spacingMult = 1;

        public LayoutParams(int width) {
            this.width = width;
        }
    }

    interface LayoutListener {

        void onLayoutHrefClick(String href);

        /**
         * The colour for a span that asks the layout for it (preformatted text), 0 for the paint's.
         */
        int getLayoutSpanTextColor(TextStyleSpan span);
    }

    void setListener(LayoutListener listener);

    Spannable getText();

    TextPaint getPaint();

    int getWidth();

    int getHeight();

    int getLeftInset();

    int getRightInset();

    /**
     * The bottom of the article text, above the buttons laid out after it.
     */
    int getTextBottom();

    Collection<Insertion> getInsertions();

    Rect getInsertionRect(Insertion insertion);

    void draw(Canvas canvas, Path highlight, Paint highlightPaint);

    int getLineForOffset(int offset);

    int getLineTop(int line);

    int getLineBottom(int line);

    float getPrimaryHorizontal(int offset);

    int getOffsetForPosition(float x, float y);

    void getSelectionPath(int start, int end, Path dest);
}
