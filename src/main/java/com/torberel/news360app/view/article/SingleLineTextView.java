/*
 * Draws one line of text with a single TextPaint, sizing itself to the text plus padding and
 * cutting the text with an ellipsis when it is given less width. onMeasure works out the text
 * width, caps it under an AT_MOST spec and stores the possibly shortened text that onDraw then
 * paints at the baseline. The typeface and size setters refresh the cached line height and
 * descent. The text color comes from a ColorStateList looked up against the current drawable
 * state.
 */
package com.torberel.news360app.view.article;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class SingleLineTextView extends View {

    private TextPaint paint;

    private String text;

    /**
     * Set by onMeasure and null until the first measure, so nothing is drawn before the view is
     * measured.
     */
    private CharSequence drawText;

    private int textWidth;

    /**
     * When nonzero, this value stands in for the measured text width during layout; zero means the
     * text itself is measured.
     */
    private int explicitTextWidth;

    private int lineHeight;

    private int lineDescent;

    private TextUtils.TruncateAt ellipsize;

    private int currentTextColor;

    private ColorStateList colorStateList;

    public SingleLineTextView(Context context) {
        super(context);

        this.ellipsize = TextUtils.TruncateAt.END;
        createPaint();
    }

    public SingleLineTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.ellipsize = TextUtils.TruncateAt.END;
        createPaint();
    }

    public SingleLineTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.ellipsize = TextUtils.TruncateAt.END;
        createPaint();
    }

    private void createPaint(){
        this.paint = new TextPaint();
        this.paint.setAntiAlias(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
        int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);

        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int horizontalPadding = getPaddingLeft() + getPaddingRight();

        updateTextWidth();

        // Only an AT_MOST spec limits the width. Example: text 120px with padding 12 under AT_MOST
        // 100 gives width 100, leaving 88px for the text.
        int width = textWidth + horizontalPadding;
        if (specWidthMode == MeasureSpec.AT_MOST && width > specWidthSize) {
            width = specWidthSize;
        }

        this.drawText = getDrawText(width);

        // Height is one line plus vertical padding, whatever the height spec says.
        setMeasuredDimension(width, this.lineHeight + verticalPadding);
    }

    private void updateTextWidth() {
        if (explicitTextWidth == 0) {
            textWidth = (int) paint.measureText(text);
        } else {
            textWidth = explicitTextWidth;
        }
    }

    private CharSequence getDrawText(int width) {

        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int availableWidth = width - horizontalPadding;

        CharSequence result;
        // Ellipsizes only when the text does not fit; with an explicit text width set, that width
        // is compared instead of the real one.
        if (availableWidth < textWidth) {
            result = TextUtils.ellipsize(text, this.paint, availableWidth, ellipsize);
        } else {
            result = text;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (this.drawText != null) {
            // lineHeight minus descent equals the ascent, so the baseline sits one ascent below
            // the top padding.
            int textBaselineY = getPaddingTop() + lineHeight - lineDescent;
            canvas.drawText(drawText, 0, drawText.length(), getPaddingLeft(), textBaselineY, paint);
        }
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        updateTextColor();
    }

    private void updateTextColor(){
        // Takes the color for the current drawable state, falling back to 0 (fully transparent)
        // when the list has no entry for that state.
        currentTextColor = colorStateList.getColorForState(getDrawableState(), 0);
        paint.setColor(currentTextColor);
        invalidate();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;

        requestLayout();
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        // Setting the same typeface again is skipped, which avoids a needless relayout.
        if (!typeface.equals(this.paint.getTypeface())) {
            this.paint.setTypeface(typeface);
            updateFontMetrics();
        }
    }

    private void updateFontMetrics(){
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // FontMetrics ascent is negative, so negating it and adding descent gives the line height
        // in pixels; the int casts truncate.
        lineHeight = (int) (-fontMetrics.ascent + fontMetrics.descent);
        lineDescent = (int) fontMetrics.descent;

        requestLayout();
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.colorStateList = ColorStateList.valueOf(textColor);
        updateTextColor();
    }

    public void setTextColor(ColorStateList textColor) {
        this.colorStateList = textColor;
        updateTextColor();
    }

    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        if (this.ellipsize != ellipsize) {
            this.ellipsize = ellipsize;

            requestLayout();
            invalidate();
        }
    }

    public void setTextSize(int unit, float size) {
        Context c = getContext();
        Resources r;

        // Without a context, the system resources' display metrics are used to convert the unit.
        if (c == null)
            r = Resources.getSystem();
        else
            r = c.getResources();
        setRawTextSize(TypedValue.applyDimension(unit, size, r.getDisplayMetrics()));
    }

    private void setRawTextSize(float size) {
        if (size != this.paint.getTextSize()) {
            this.paint.setTextSize(size);
            updateFontMetrics();
        }
    }

    /**
     * Requests no layout, so the new width takes effect at the next measure.
     */
    public void setExplicitTextWidth(int width) {
        this.explicitTextWidth = width;
    }

    public int getTextWidth() {
        return textWidth;
    }
}
