package com.torberel.news360app.ui.animation.wave;

/**
 * Views grow from nothing to their size while they fade in.
 */
public class WaveZoomInAnimationBuilder extends WaveZoomAnimationBuilder {

    public WaveZoomInAnimationBuilder(float horizontalThreshold, float horizontalStep, float verticalThreshold, float verticalStep) {
        super(0f, 1f, horizontalThreshold, horizontalStep, verticalThreshold, verticalStep);
    }
}
