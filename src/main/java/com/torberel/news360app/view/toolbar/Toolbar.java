/*
 * A toolbar that slides itself up out of view or back down by animating translationY, using the
 * activated flag as its shown or hidden state so that a repeated hide or show does nothing. Each
 * animated transition puts a new marker object in the view tag. Its animator clears the tag on end
 * only if that marker is still there, so isAnimating tracks the latest transition. hideView and
 * showView run the same animators on other views, shifted by an offset that also shortens the
 * duration.
 */
package com.torberel.news360app.view.toolbar;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

public class Toolbar extends androidx.appcompat.widget.Toolbar {

    public Toolbar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Starting activated means the toolbar counts as shown, so the first show() is ignored and
        // the first hide() acts.
        setActivated(true);
    }

    @Override
    public void dispatchSetActivated(boolean activated) {
        // Activated state marks the toolbar as shown and is not passed on to children
    }

    public void hide(boolean isAnimated) {
        if (isActivated()) {
            setActivated(false);

            if (isAnimated) {
                final Object marker = new Object();
                setTag(marker);

                ObjectAnimator objAnimator = getHideAnimator(this, 0);
                objAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // A later hide or show replaces the tag with its own marker; this check
                        // keeps an earlier animation's end from clearing it while the later one is
                        // still running.
                        if (getTag() == marker) {
                            setTag(null);
                        }
                    }
                });
                objAnimator.start();
            } else {
                // Without animation it jumps straight to one toolbar height above its laid-out
                // position.
                setTranslationY(-getHeight());
            }
        }
    }

    public void show(boolean isAnimated) {
        if (!isActivated()) {
            setActivated(true);

            if (isAnimated) {
                final Object marker = new Object();
                setTag(marker);

                ObjectAnimator objAnimator = getShowAnimator(this, 0);
                objAnimator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (getTag() == marker) {
                            setTag(null);
                        }
                    }
                });
                objAnimator.start();
            } else {
                setTranslationY(0);
            }
        }
    }

    /**
     * True from the start of an animated hide or show until its animator ends; non-animated calls
     * neither set nor clear the tag.
     */
    public boolean isAnimating() {
        return getTag() != null;
    }

    /**
     * Hides view with animation, moving it up by the toolbar height minus the given offset.
     *
     * @param view    View to hide
     * @param yOffset view y offset in pixels
     */
    public void hideView(View view, float yOffset) {
        view.clearAnimation();
        final ObjectAnimator objAnimator = getHideAnimator(view, yOffset);
        objAnimator.start();
    }

    /**
     * Shows view with animation, moving it from the given offset back to zero translation.
     *
     * @param view    View to show
     * @param yOffset view y offset in pixels
     */
    public void showView(View view, float yOffset) {
        view.clearAnimation();
        final ObjectAnimator objAnimator = getShowAnimator(view, yOffset);
        objAnimator.start();
    }

    private ObjectAnimator getHideAnimator(View view, float yOffset) {
        // Both endpoints come from the toolbar's own translation, not the target view's. With
        // height 100, translation 0 and yOffset 30, the view ends at -70.
        ObjectAnimator objAnimator = ObjectAnimator.ofFloat(view, "translationY", getTranslationY(), getTranslationY() - getHeight() + yOffset);
        objAnimator.setInterpolator(new AccelerateInterpolator());

        // The duration shrinks by the share of the height that the offset covers. With the default
        // 300 ms, a yOffset of 30 out of 100 cuts 90 ms, so the animation runs for 210 ms.
        long animatorOffsetDelay = (long) (objAnimator.getDuration() * yOffset / getHeight());
        objAnimator.setDuration(objAnimator.getDuration() - animatorOffsetDelay);
        return objAnimator;
    }

    private ObjectAnimator getShowAnimator(View view, float yOffset) {
        // Starts yOffset below the toolbar's current translation and always ends at 0.
        ObjectAnimator objAnimator = ObjectAnimator.ofFloat(view, "translationY", getTranslationY() + yOffset, 0);
        objAnimator.setInterpolator(new DecelerateInterpolator());

        long animatorOffsetDelay = (long) (objAnimator.getDuration() * yOffset / getHeight());
        objAnimator.setDuration(objAnimator.getDuration() - animatorOffsetDelay);
        // The time cut from the duration becomes a start delay, so the show ends when a
        // full-length one would. For example, it waits 90 ms and then runs for 210 ms.
        objAnimator.setStartDelay(animatorOffsetDelay);
        return objAnimator;
    }
}
