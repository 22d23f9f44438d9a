/*
 * Builds one animator per view that changes horizontal and vertical scale together from fromScale
 * to toScale. Subclasses fix the two values.
 */
package com.torberel.news360app.ui.animation.wave;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * A wave in which each view scales and fades between two states.
 */
public abstract class WaveZoomAnimationBuilder extends WaveAnimationBuilder {

    /**
     * Start and end scale, also used as start and end alpha.
     */
    private final float fromScale;
    private final float toScale;

    protected WaveZoomAnimationBuilder(float fromScale, float toScale, float horizontalThreshold, float horizontalStep, float verticalThreshold, float verticalStep) {
        super(horizontalThreshold, horizontalStep, verticalThreshold, verticalStep);
        this.fromScale = fromScale;
        this.toScale = toScale;
    }

    @Override
    protected Animator createAnimator(View view) {
        // Alpha runs through the same two values, so 0 to 1 grows and fades in, and 1 to 0 shrinks
        // and fades out.
        return ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, fromScale, toScale),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, fromScale, toScale),
                PropertyValuesHolder.ofFloat(View.ALPHA, fromScale, toScale));
    }
}
