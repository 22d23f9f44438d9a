/*
 * Combines the parent class's zoom-in with a horizontal slide from translationXCenter to the
 * view's own place, and plays both together.
 */
package com.torberel.news360app.ui.animation.wave;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Views zoom in while they slide from the horizontal centre of their parent to their place.
 */
public class WaveTranslationZoomInAnimationBuilder extends WaveZoomInAnimationBuilder {

    /**
     * In parent coordinates, the same as getLeft; 0 until it is set.
     */
    private float translationXCenter;

    public WaveTranslationZoomInAnimationBuilder(float horizontalThreshold, float horizontalStep, float verticalThreshold, float verticalStep) {
        super(horizontalThreshold, horizontalStep, verticalThreshold, verticalStep);
    }

    public void setTranslationXCenter(float translationXCenter) {
        this.translationXCenter = translationXCenter;
    }

    @Override
    protected Animator createAnimator(View view) {
        // Example: left 100, width 50 and a centre of 300 give viewCenter 125, so the translation
        // starts at 175 and ends at 0.
        float viewCenter = view.getLeft() + view.getWidth() / 2f;
        AnimatorSet set = new AnimatorSet();
        set.playTogether(super.createAnimator(view),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, translationXCenter - viewCenter, 0f));
        return set;
    }
}
