/*
 * Builds an AnimatorSet that plays one subclass-made animator per non-null view in a grid,
 * staggering start delays so a wave runs across rows and columns. buildAnimatorSet stores the grid
 * and frame duration in fields, computes each cell's start offset in frame units plus the set's
 * total length, then fill asks createAnimator for each view and sets its delay and duration. Every
 * build call overwrites the stored grid and timings, and setReversed must be called before
 * buildAnimatorSet to change the delays.
 */
package com.torberel.news360app.ui.animation.wave;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

public abstract class WaveAnimationBuilder {

    private View[][] views;

    private float horizontalThreshold;
    private float horizontalStep;

    private float verticalThreshold;
    private float verticalStep;

    private long frameDuration;

    private float[][] timings;

    private boolean isReversed = false;

    public WaveAnimationBuilder() {
        this(0, 0, 0, 0);
    }

    public WaveAnimationBuilder(float horizontalThreshold, float horizontalStep, float verticalThreshold, float verticalStep) {
        this.horizontalThreshold = horizontalThreshold;
        this.horizontalStep = horizontalStep;

        this.verticalThreshold = verticalThreshold;
        this.verticalStep = verticalStep;
    }

    public AnimatorSet buildAnimatorSet(View[][] views, long frameDuration) {
        int duration = initialize(views, frameDuration);

        AnimatorSet animatorSet = new AnimatorSet();
        fill(animatorSet, duration);

        return animatorSet;
    }

    private int initialize(View[][] views, long frameDuration) {
        this.views = views;
        this.frameDuration = frameDuration;

        timings = generateTimings(views);
        float totalTimings = calculateTimings(timings, horizontalThreshold, horizontalStep,
                verticalThreshold, verticalStep);

        // Total length in milliseconds is the latest offset plus one frame, e.g. frameDuration 100
        // and a largest offset of 2.5 give 350.
        return (int) (frameDuration * (totalTimings + 1));
    }

    public boolean isReversed() {
        return isReversed;
    }

    public void setReversed(boolean reversed) {
        isReversed = reversed;
    }

    private void fill(AnimatorSet animatorSet, int totalDuration) {
        int i = 0;
        for (View[] viewsPerLine : views) {
            int j = 0;
            for (View v : viewsPerLine) {
                // Null cells get no animator, but j still advances so the indices keep matching
                // the timings array.
                if (v != null) {
                    float startDelay;
                    if(isReversed) {
                        // Mirrors the delay so the latest cell starts first and the first cell
                        // ends at the total: with total 350 and frame 100, offset 0 gives 350 - 0
                        // - 100 = 250, and offset 2.5 gives 0.
                        startDelay = totalDuration - timings[i][j] * frameDuration - frameDuration;
                    }else {
                        startDelay = timings[i][j] * frameDuration;
                    }

                    Animator a = createAnimator(v);
                    a.setStartDelay((long) startDelay);
                    a.setDuration(frameDuration);

                    animatorSet.play(a);
                }
                j++;
            }
            i++;
        }
    }

    /**
     * Called once per non-null cell; the start delay and duration set afterwards replace any the
     * subclass put on the returned animator.
     */
    protected abstract Animator createAnimator(View view);

    private float[][] generateTimings(View[][] views) {
        float[][] timings = new float[views.length][];
        for(int i = 0;i < views.length;i++) {
            timings[i] = new float[views[i].length];
        }

        return timings;
    }

    private float calculateTimings(float[][] timings, float horizontalThreshold, float horizontalStep, float verticalThreshold, float verticalStep) {
        float totalTimings = 0;

        int linesCount = timings.length;
        if(linesCount > 0) {
            for(int i = 0;i < timings.length;i++) {
                int buttonsCount = timings[i].length;
                for(int j = 0;j < buttonsCount;j++) {
                    // Each row past the first adds verticalThreshold and each row past the second
                    // also adds verticalStep, and columns work the same way: with
                    // verticalThreshold 1 and verticalStep 0.5, row 2 gets 2 + 0.5 = 2.5. With the
                    // no-argument constructor every offset is 0, so all cells start together.
                    float baseTimings = i * verticalThreshold + Math.max(0, i - 1) * verticalStep +
                            (j * horizontalThreshold + Math.max(0, j - 1) * horizontalStep);

                    totalTimings = Math.max(totalTimings, baseTimings);
                    timings[i][j] = baseTimings;
                }
            }
        }

        return totalTimings;
    }

}
