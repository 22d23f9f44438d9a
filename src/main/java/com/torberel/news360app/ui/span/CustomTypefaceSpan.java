package com.torberel.news360app.ui.span;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws its text in the given typeface, optionally in the given style, color and pixel size.
 */
public class CustomTypefaceSpan extends MetricAffectingSpan {

    private final Typeface typeface;

    private final int textStyle;

    private Integer color;

    private float textSize;

    public CustomTypefaceSpan(Typeface typeface) {
        this(typeface, Typeface.NORMAL);
    }

    /**
     * textStyle is one of Typeface.NORMAL, BOLD, ITALIC, BOLD_ITALIC.
     */
    public CustomTypefaceSpan(Typeface typeface, int textStyle) {
        this.typeface = typeface;
        this.textStyle = textStyle;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setTextSize(float textSizePx) {
        this.textSize = textSizePx;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        apply(ds);
        if (color != null) {
            ds.setColor(color);
        }
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        if (typeface != null) {
            Typeface styled = textStyle == Typeface.NORMAL ? typeface : Typeface.create(typeface, textStyle);
            // Styles the font can't draw are faked on the paint.
            int missing = textStyle & ~styled.getStyle();
            paint.setFakeBoldText((missing & Typeface.BOLD) != 0);
            paint.setTextSkewX((missing & Typeface.ITALIC) != 0 ? -0.25f : 0f);
            paint.setTypeface(styled);
        }
        if (textSize > 0) {
            paint.setTextSize(textSize);
        }
    }
}
