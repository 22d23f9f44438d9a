/*
 * Link span that takes TextStyleSpan's metric styling, picks its draw color from a ColorStateList
 * according to a pressed flag, and reports its href to a listener when clicked. setPressed only
 * stores the flag; the matching color is chosen on the next draw.
 */
package com.torberel.news360app.ui.span;

import android.content.res.ColorStateList;
import android.text.TextPaint;
import android.view.View;

public class HrefSpan extends TextStyleSpan implements ClickableTextSpan, TapStateSpan {

    private String href;

    private ColorStateList color;

    private boolean isPressed;

    public HrefSpan(String href, ColorStateList color) {
        this.href = href;
        updateColor(color);
    }

    public void updateColor(ColorStateList colorStateList) {
        color = colorStateList;
    }

    @Override
    public void setPressed(boolean pressed) {
        isPressed = pressed;
    }

    @Override
    public void onClick(View widget) {
        // A click does nothing while href is null or no listener has been set.
        if(href != null && listener != null) {
            listener.onHrefClick(href);
        }
    }

    @Override
    public void updateMeasureState(TextPaint ds) {
        super.updateMeasureState(ds);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // Runs only the parent's metric styling, so TextStyleSpan's text color logic is not
        // applied; the color comes solely from the state list below.
        super.updateMeasureState(ds);

        int[] states;
        if (isPressed) {
            states = new int[]{android.R.attr.state_pressed};
        } else {
            states = new int[]{};
        }

        // The state list must be non-null by draw time; if it has no entry for the current state,
        // the list's default color is used.
        int currentColor = color.getColorForState(states, color.getDefaultColor());
        ds.setColor(currentColor);
    }

    public void setHrefSpanListener(HrefSpanListener listener) {
        this.listener = listener;
    }

    private HrefSpanListener listener;

    public interface HrefSpanListener {

        void onHrefClick(String href);

    }

}
