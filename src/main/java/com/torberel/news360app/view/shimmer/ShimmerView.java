/*
 * Placeholder block that fills itself with the headline scheme's image-placeholder color and
 * sweeps a shimmer reflection across it using the Shimmer library. ShimmerViewHelper owns the
 * paint's gradient and shimmer state. This view mostly forwards the ShimmerViewBase calls to the
 * helper while drawing a full-size rectangle with that paint. The one-second animation starts at
 * construction, starts or stops again as the view is attached, detached, shown or hidden, and
 * restarts when the view's size changes.
 */
package com.torberel.news360app.view.shimmer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.colorscheme.headline.HeadlineColorScheme;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerViewBase;
import com.romainpiel.shimmer.ShimmerViewHelper;

public class ShimmerView extends View implements ShimmerViewBase {

    /**
     * Set as the content description of every instance, so the view can be found by that string.
     */
    public static String CONTENT_DESCRIPTION = "SHIMMER_VIEW";

    private Paint paint;
    private ShimmerViewHelper shimmerViewHelper;
    Shimmer shimmer;

    public ShimmerView(Context context) {
        super(context);
        initialize(null);
    }

    public ShimmerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(attrs);
    }

    public ShimmerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(attrs);
    }

    HeadlineColorScheme getHeadlineColorScheme() {
        return ColorSchemeManager.getInstance(getContext()).getApplicationColorScheme().getHeadlineColorScheme();
    }

    private void initialize(AttributeSet attrs) {
        paint = new Paint();
        // The helper must exist before updateColors, which writes the colors into it.
        shimmerViewHelper = new ShimmerViewHelper(this, paint, attrs);
        updateColors();
        // Created after the helper and before startAnimation, which hands this view to it.
        shimmer = new Shimmer();
        shimmer.setDuration(1000);
        startAnimation();
        setContentDescription(CONTENT_DESCRIPTION);
    }

    public void updateColors() {
        int backgroundColor = getHeadlineColorScheme().getImagePlaceholderColor();

        // The same color serves as the helper's primary color and as the background, so the area
        // looks uniform where no reflection is drawn.
        shimmerViewHelper.setPrimaryColor(backgroundColor);
        setBackgroundColor(backgroundColor);

        int reflectionColor = getHeadlineColorScheme().getLoadingRowShimmeringColor();
        shimmerViewHelper.setReflectionColor(reflectionColor);
    }

    public Shimmer getShimmer() {
        return shimmer;
    }

    public float getGradientX() {
        return shimmerViewHelper.getGradientX();
    }

    public void setGradientX(float gradientX) {
        shimmerViewHelper.setGradientX(gradientX);
    }

    public boolean isShimmering() {
        return shimmerViewHelper.isShimmering();
    }

    @Override
    public void setShimmering(boolean isShimmering) {
        shimmerViewHelper.setShimmering(isShimmering);
    }

    @Override
    public boolean isSetUp() {
        return shimmerViewHelper.isSetUp();
    }

    @Override
    public void setAnimationSetupCallback(ShimmerViewHelper.AnimationSetupCallback callback) {
        shimmerViewHelper.setAnimationSetupCallback(callback);
    }

    public int getPrimaryColor() {
        return shimmerViewHelper.getPrimaryColor();
    }

    public void setPrimaryColor(int primaryColor) {
        shimmerViewHelper.setPrimaryColor(primaryColor);
    }

    public int getReflectionColor() {
        return shimmerViewHelper.getReflectionColor();
    }

    public void setReflectionColor(int reflectionColor) {
        shimmerViewHelper.setReflectionColor(reflectionColor);
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        if (shimmerViewHelper != null) {
            shimmerViewHelper.onSizeChanged();
        }
        // A running animation is cancelled and started again so it is set up for the new size; a
        // stopped one stays stopped.
        if (shimmer.isAnimating()) {
            shimmer.cancel();
            shimmer.start(this);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (shimmerViewHelper != null) {
            shimmerViewHelper.onDraw();
            // The helper's onDraw prepares the paint, then this rectangle covers the whole view
            // with it; View's own onDraw, called afterwards, is empty.
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // isShown is false while this view or any ancestor is not visible, so a hidden view does
        // not start animating when attached.
        if (isShown()) {
            startAnimation();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    /**
     * See {@link View#onVisibilityChanged(android.view.View, int)}.
     *
     * @param changedView The view whose visibility changed. Could be 'this' or
     *                    an ancestor view.
     * @param visibility  The new visibility of changedView.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // changedView may be an ancestor, so the check uses isShown on this view rather than the
        // visibility argument.
        if (!isShown()) {
            stopAnimation();
        } else {
            startAnimation();
        }
    }

    private void startAnimation() {
        shimmer.start(this);
    }

    private void stopAnimation() {
        shimmer.cancel();
        // Also clears any animation setup callback registered on the helper.
        setAnimationSetupCallback(null);
    }
}
