/*
 * Builds one animator per view that moves the view down by its height while fading it from opaque
 * to transparent.
 */
package com.torberel.news360app.ui.animation.wave;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * Views fall down by their own height while they fade out.
 */
public class WaveFallAnimationBuilder extends WaveAnimationBuilder {

    public WaveFallAnimationBuilder(float horizontalThreshold, float horizontalStep, float verticalThreshold, float verticalStep) {
        super(horizontalThreshold, horizontalStep, verticalThreshold, verticalStep);
    }

    @Override
    protected Animator createAnimator(View view) {
        // The height is read when the animator is built, so a view whose height is 0 only fades.
        return ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, 0f, view.getHeight()),
                PropertyValuesHolder.ofFloat(View.ALPHA, 1f, 0f));
    }
}
