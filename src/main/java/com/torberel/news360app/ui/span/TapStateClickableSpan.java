/*
 * Clickable span whose draw color follows a pressed state looked up in a ColorStateList.
 * setPressed resolves the color and caches it, and updateDrawState applies the cached color after
 * the base ClickableSpan styling.
 */
package com.torberel.news360app.ui.span;

import android.content.res.ColorStateList;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class TapStateClickableSpan extends ClickableSpan implements TapStateSpan {

    private ColorStateList colorStateList;

    private int currentColor;

    public TapStateClickableSpan() {
    }

    public TapStateClickableSpan(ColorStateList colorStateList) {
        update(colorStateList);
    }

    public void update(ColorStateList colorStateList) {
        // Ignores null and equal lists; a different list resets the cached color to its default
        // until setPressed runs again.
        if(colorStateList != null && colorStateList.equals(this.colorStateList) == false) {
            this.colorStateList = colorStateList;
            currentColor = colorStateList.getDefaultColor();
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        int[] stateSet;
        if (pressed) {
            stateSet = new int[]{android.R.attr.state_pressed};
        } else {
            stateSet = new int[]{};
        }
        // Needs a list already set through update or the constructor; the no-argument constructor
        // leaves it null.
        currentColor = colorStateList.getColorForState(stateSet, colorStateList.getDefaultColor());
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);

        // Set after super so it replaces the link color that ClickableSpan applies.
        ds.setColor(currentColor);
    }

    public int getCurrentColor() {
        return currentColor;
    }
}
