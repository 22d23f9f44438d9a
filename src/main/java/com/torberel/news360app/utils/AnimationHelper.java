/*
 * Fades a temporary full-size overlay of one solid color in or out over a container, then removes
 * it. A new plain View is inserted at the given child index and starts at the opposite of its
 * target alpha. It is then animated with timing borrowed from the passed Animation, and when the
 * animation ends its removal is posted through ThreadManager's main handler.
 */
package com.torberel.news360app.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.thread.ThreadManager;

public class AnimationHelper {
    /**
     * index goes straight to addView, so it must lie between 0 and the container's current child
     * count or addView throws.
     */
    public static void animateFade(final ViewGroup container, int color, final Animation animation, int index, final boolean appear) {
        final View view = new View(container.getContext());
        view.setId(R.id.animation_fade_view);
        view.setBackgroundColor(color);
        view.setAlpha(appear ? 0.0f : 1.0f);

        container.addView(view, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        view
                .animate()
                .alpha(appear ? 1.0f : 0.0f)
                .setDuration(animation.getDuration())
                .setInterpolator(animation.getInterpolator())
                .setStartDelay(animation.getStartOffset())
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Removal is posted rather than done inline, so it runs after this end
                        // callback has returned.
                        ThreadManager.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                // The parent check skips removal when the overlay has already been
                                // detached by other code.
                                if(view.getParent() != null) {
                                    container.removeView(view);
                                }
                            }
                        });
                    }
                }).start();
    }
}
