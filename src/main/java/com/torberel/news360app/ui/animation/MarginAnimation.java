package com.torberel.news360app.ui.animation;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's margins between the given rect and zero: expanding goes from the rect to
 * zero (the view grows to fill its parent), collapsing from zero to the rect.
 */
public class MarginAnimation extends Animation {

    private final View view;
    private final Rect margins;
    private final boolean expand;

    public MarginAnimation(View view, Rect margins, boolean expand) {
        this.view = view;
        this.margins = new Rect(margins);
        this.expand = expand;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float share = expand ? 1f - interpolatedTime : interpolatedTime;
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        layoutParams.leftMargin = (int) (margins.left * share);
        layoutParams.topMargin = (int) (margins.top * share);
        layoutParams.rightMargin = (int) (margins.right * share);
        layoutParams.bottomMargin = (int) (margins.bottom * share);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
