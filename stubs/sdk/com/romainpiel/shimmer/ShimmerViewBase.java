/*
 * Stand-in for the Shimmer library's view contract (com.romainpiel:shimmer). The served 1.4.0
 * keeps ShimmerViewHelper.onSizeChanged() protected, which the app's view/shimmer/ShimmerView
 * calls from another package. Written from the app's callers.
 */
package com.romainpiel.shimmer;

/**
 * A view that a {@link Shimmer} can animate: it exposes the gradient offset and the shimmering
 * flag, and tells when it is sized (set up) for the animation.
 */
public interface ShimmerViewBase {

    float getGradientX();

    void setGradientX(float gradientX);

    boolean isShimmering();

    void setShimmering(boolean isShimmering);

    boolean isSetUp();

    void setAnimationSetupCallback(ShimmerViewHelper.AnimationSetupCallback callback);

    int getPrimaryColor();

    void setPrimaryColor(int primaryColor);

    int getReflectionColor();

    void setReflectionColor(int reflectionColor);
}
