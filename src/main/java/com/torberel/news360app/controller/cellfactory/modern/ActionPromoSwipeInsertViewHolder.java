/*
 * Holds the swipe-to-skip strip and runs a shimmer effect on its text. The effect starts whenever
 * the strip is attached to a window and is cancelled when it is detached. The text keeps its own
 * color as the base shimmer color, with a white reflection.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.graphics.Color;
import android.view.View;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.font.FontsManager;
import com.romainpiel.shimmer.Shimmer;
import com.romainpiel.shimmer.ShimmerTextView;

public class ActionPromoSwipeInsertViewHolder {

    public View root;
    public ShimmerTextView textView;
    public View arrowView;

    /**
     * A single Shimmer instance is created per holder and reused across every attach and detach.
     */
    private Shimmer shimmer;

    public ActionPromoSwipeInsertViewHolder(View view) {
        root = view;
        textView = (ShimmerTextView) view.findViewById(R.id.swipe_to_skip_text);
        arrowView = view.findViewById(R.id.swipe_to_skip_arrow);

        applyTypeface();
        prepareShimmering();
    }

    private void applyTypeface() {
        FontsManager fontsManager = FontsManager.getInstance(root.getContext());

        textView.setTypeface(fontsManager.getDefaultTypeface());
    }

    private void prepareShimmering() {
        // The primary color is captured from the text's current color at construction. A text
        // color set later is not picked up by the shimmer.
        textView.setPrimaryColor(textView.getCurrentTextColor());
        textView.setReflectionColor(Color.WHITE);

        shimmer = new Shimmer();
        // One sweep lasts 2000 ms and runs right to left.
        shimmer.setDuration(2000L);
        shimmer.setDirection(Shimmer.ANIMATION_DIRECTION_RTL);

        // Tying start and stop to window attachment keeps the animation running only while the
        // strip is on screen. This holds even when a recycled cell is attached and detached many
        // times.
        root.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                startShimmerAnimation();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                stopShimmerAnimation();
            }
        });
    }

    private void startShimmerAnimation() {
        shimmer.start(textView);
    }

    /**
     * Besides cancelling, the text view's setup callback is cleared, so a start that is still
     * pending does not run once the view is detached.
     */
    private void stopShimmerAnimation() {
        shimmer.cancel();
        textView.setAnimationSetupCallback(null);
    }
}
