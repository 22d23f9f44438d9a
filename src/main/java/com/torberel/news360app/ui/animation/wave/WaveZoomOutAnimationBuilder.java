package com.torberel.news360app.ui.animation.wave;

/**
 * Views shrink to nothing while they fade out.
 */
public class WaveZoomOutAnimationBuilder extends WaveZoomAnimationBuilder {

    public WaveZoomOutAnimationBuilder(float horizontalThreshold, float horizontalStep, float verticalThreshold, float verticalStep) {
        super(1f, 0f, horizontalThreshold, horizontalStep, verticalThreshold, verticalStep);
    }
}
