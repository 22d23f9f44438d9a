/*
 * Stand-in for the Shimmer library's text view (com.romainpiel:shimmer), see ShimmerViewHelper for
 * why. A TextView whose text paint carries the moving shimmer gradient.
 */
package com.romainpiel.shimmer;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class ShimmerTextView extends TextView implements ShimmerViewBase {

    private ShimmerViewHelper helper;

    public ShimmerTextView(Context context) {
        super(context);
        helper = new ShimmerViewHelper(this, getPaint(), null);
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        helper = new ShimmerViewHelper(this, getPaint(), attrs);
    }

    public ShimmerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        helper = new ShimmerViewHelper(this, getPaint(), attrs);
    }

    @Override
    public float getGradientX() {
        return helper.getGradientX();
    }

    @Override
    public void setGradientX(float gradientX) {
        helper.setGradientX(gradientX);
    }

    @Override
    public boolean isShimmering() {
        return helper.isShimmering();
    }

    @Override
    public void setShimmering(boolean isShimmering) {
        helper.setShimmering(isShimmering);
    }

    @Override
    public boolean isSetUp() {
        return helper.isSetUp();
    }

    @Override
    public void setAnimationSetupCallback(ShimmerViewHelper.AnimationSetupCallback callback) {
        helper.setAnimationSetupCallback(callback);
    }

    @Override
    public int getPrimaryColor() {
        return helper.getPrimaryColor();
    }

    /**
     * Here a later text colour change does not reach the helper; the real view also copies each
     * new text colour into the primary colour.
     */
    @Override
    public void setPrimaryColor(int primaryColor) {
        helper.setPrimaryColor(primaryColor);
    }

    @Override
    public int getReflectionColor() {
        return helper.getReflectionColor();
    }

    @Override
    public void setReflectionColor(int reflectionColor) {
        helper.setReflectionColor(reflectionColor);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (helper != null) {
            helper.onSizeChanged();
        }
    }

    /**
     * While shimmering the gradient shader replaces the text colour; otherwise the text draws as a
     * plain TextView does.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (helper != null && helper.isShimmering()) {
            helper.onDraw();
        } else {
            getPaint().setShader(null);
        }
        super.onDraw(canvas);
    }
}
