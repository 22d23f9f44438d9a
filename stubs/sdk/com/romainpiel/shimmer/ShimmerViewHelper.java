/*
 * Stand-in for the Shimmer library's helper (com.romainpiel:shimmer). The served 1.4.0 keeps
 * onSizeChanged() protected, which the app's view/shimmer/ShimmerView calls from another package;
 * here it is public. It does the real work: a horizontal gradient (primary, reflection, primary)
 * set as the shader of the view's paint and moved by gradientX while shimmering.
 */
package com.romainpiel.shimmer;

import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

public class ShimmerViewHelper {

    /**
     * Told once the view has its size, so an animation asked for earlier can start.
     */
    public interface AnimationSetupCallback {
        void onSetupAnimation(View target);
    }

    private final View view;
    private final Paint paint;
    private final Matrix gradientMatrix = new Matrix();
    private LinearGradient gradient;
    private float gradientX;
    private boolean shimmering;
    private boolean setUp;
    private int primaryColor;
    private int reflectionColor = Color.WHITE;
    private AnimationSetupCallback callback;

    /**
     * The primary colour starts as a text view's current text colour (white otherwise); the
     * reflection colour starts white. Attributes are not read.
     */
    public ShimmerViewHelper(View view, Paint paint, AttributeSet attributeSet) {
        this.view = view;
        this.paint = paint;
        this.primaryColor = view instanceof TextView ? ((TextView) view).getCurrentTextColor() : Color.WHITE;
    }

    public float getGradientX() {
        return gradientX;
    }

    public void setGradientX(float gradientX) {
        this.gradientX = gradientX;
        view.invalidate();
    }

    public boolean isShimmering() {
        return shimmering;
    }

    public void setShimmering(boolean shimmering) {
        this.shimmering = shimmering;
        view.invalidate();
    }

    public boolean isSetUp() {
        return setUp;
    }

    public void setAnimationSetupCallback(AnimationSetupCallback callback) {
        this.callback = callback;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
        if (setUp) {
            resetGradient();
        }
    }

    public int getReflectionColor() {
        return reflectionColor;
    }

    public void setReflectionColor(int reflectionColor) {
        this.reflectionColor = reflectionColor;
        if (setUp) {
            resetGradient();
        }
    }

    /**
     * Rebuilds the gradient for the view's width. The first call marks the view set up and runs
     * the pending setup callback.
     */
    public void onSizeChanged() {
        resetGradient();
        if (!setUp) {
            setUp = true;
            if (callback != null) {
                callback.onSetupAnimation(view);
            }
        }
    }

    /**
     * Prepares the paint before the view draws with it: the moved gradient while shimmering,
     * otherwise no shader and the primary colour.
     */
    public void onDraw() {
        if (shimmering && gradient != null) {
            paint.setShader(gradient);
            gradientMatrix.setTranslate(2 * gradientX, 0);
            gradient.setLocalMatrix(gradientMatrix);
        } else {
            paint.setShader(null);
            paint.setColor(primaryColor);
        }
    }

    /**
     * A view without width has no gradient; it is built once the view is sized.
     */
    private void resetGradient() {
        float width = view.getWidth();
        if (width <= 0) {
            gradient = null;
            paint.setShader(null);
            return;
        }
        gradient = new LinearGradient(-width, 0, 0, 0,
                new int[]{primaryColor, reflectionColor, primaryColor},
                new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
        paint.setShader(shimmering ? gradient : null);
    }
}
