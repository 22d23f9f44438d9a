/*
 * Span that applies optional text scale, typeface, underline, strike-through and baseline shift to
 * both the measuring and the drawing paint, and a text color when drawing. The color is the fixed
 * textColor if non-zero, otherwise whatever a listener returns for this span. Setters only store
 * values, which take effect at the next measure or draw.
 */
package com.torberel.news360app.ui.span;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

public class TextStyleSpan extends MetricAffectingSpan {

    private Typeface typeface;

    private int textColor;

    private TextStyleSpanListener listener;

    private float textScaleFactor = 1;

    private boolean isUnderline;
    private boolean isStrike;

    private int baselineModifier;

    public void setTextScaleFactor(float textScaleFactor) {
        this.textScaleFactor = textScaleFactor;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setUnderline(boolean underline) {
        isUnderline = underline;
    }

    public void setStrike(boolean strike) {
        isStrike = strike;
    }

    public void setBaselineModifier(int baselineModifier) {
        this.baselineModifier = baselineModifier;
    }

    public void setListener(TextStyleSpanListener listener) {
        this.listener = listener;
    }

    @Override
    public void updateMeasureState(TextPaint ds) {
        applyMetrics(ds);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        applyMetrics(ds);

        // Zero means no fixed color, so fully transparent black cannot be chosen here; a listener
        // returning 0 leaves the paint's color as it was.
        if(textColor != 0) {
            ds.setColor(textColor);
        } else if(listener != null) {
            int listenerTextColor = listener.getSpanTextColor(this);
            if(listenerTextColor != 0) {
                ds.setColor(listenerTextColor);
            }
        }
    }

    private void applyMetrics(TextPaint ds) {
        if (textScaleFactor != 1) {
            // Multiplies the paint's current size, e.g. 16px at scale 1.5 becomes 24px; a factor
            // of exactly 1 skips the change.
            ds.setTextSize(ds.getTextSize() * textScaleFactor);
        }

        if (typeface != null) {
            ds.setTypeface(typeface);
        }

        // Both flags are written every time, so false values turn off underline or strike-through
        // already on the paint.
        ds.setStrikeThruText(isStrike);
        ds.setUnderlineText(isUnderline);

        if(baselineModifier != 0) {
            // Ascent is negative, so modifier 1 shifts text up by half the ascent and -1 shifts it
            // down: ascent -20 gives a shift of -10 or +10. The half is truncated to int before
            // multiplying.
            ds.baselineShift = baselineModifier * (int)(ds.ascent() / 2);
        }
    }

    public interface TextStyleSpanListener {

        int getSpanTextColor(TextStyleSpan span);

    }

}
