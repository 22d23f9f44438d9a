/*
 * Stand-in for the Shimmer library's animator (com.romainpiel:shimmer), see ShimmerViewHelper for
 * why. A ValueAnimator sweeps the view's gradientX across its width, repeating until cancelled.
 */
package com.romainpiel.shimmer;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.View;

public class Shimmer {

    public static final int ANIMATION_DIRECTION_LTR = 0;
    public static final int ANIMATION_DIRECTION_RTL = 1;

    private long duration = 1000;
    private int direction = ANIMATION_DIRECTION_LTR;
    private ValueAnimator animator;

    public long getDuration() {
        return duration;
    }

    public Shimmer setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public int getDirection() {
        return direction;
    }

    public Shimmer setDirection(int direction) {
        if (direction != ANIMATION_DIRECTION_LTR && direction != ANIMATION_DIRECTION_RTL) {
            throw new IllegalArgumentException("The animation direction must be either ANIMATION_DIRECTION_LTR or ANIMATION_DIRECTION_RTL");
        }
        this.direction = direction;
        return this;
    }

    /**
     * Starts the sweep on the view, or, if the view has no size yet, as soon as it gets one.
     * Does nothing while an animation of this shimmer is running.
     */
    public <V extends View & ShimmerViewBase> void start(final V shimmerView) {
        if (isAnimating()) {
            return;
        }
        if (shimmerView.isSetUp()) {
            run(shimmerView);
        } else {
            shimmerView.setAnimationSetupCallback(new ShimmerViewHelper.AnimationSetupCallback() {
                @Override
                public void onSetupAnimation(View target) {
                    run(shimmerView);
                }
            });
        }
    }

    private <V extends View & ShimmerViewBase> void run(final V shimmerView) {
        if (isAnimating()) {
            return;
        }
        float width = shimmerView.getWidth();
        float from = direction == ANIMATION_DIRECTION_RTL ? width : 0;
        float to = direction == ANIMATION_DIRECTION_RTL ? 0 : width;
        shimmerView.setShimmering(true);
        ValueAnimator created = ValueAnimator.ofFloat(from, to);
        created.setDuration(duration);
        // The sweep always repeats forever and starts without delay; the real Shimmer also lets
        // callers set the repeat count and a start delay.
        created.setRepeatCount(ValueAnimator.INFINITE);
        created.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shimmerView.setGradientX((Float) animation.getAnimatedValue());
            }
        });
        created.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                shimmerView.setShimmering(false);
                shimmerView.postInvalidate();
            }
        });
        animator = created;
        created.start();
    }

    public void cancel() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
        }
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }
}
