package com.torberel.news360app.controller.recommendations;

import android.animation.Animator;

import com.torberel.news360app.controller.Screen;

/**
 * A screen the explore drawer can show (recommendations, explorer intro, soccer recommendations):
 * the root fragment forwards back presses, back stack changes and visibility to it, and lets it
 * animate out before it is popped.
 */
public interface RecommendationsScreen extends Screen {

    boolean isOpenedFromAP();

    boolean handleBackPressed();

    void onBackStackChanged();

    void onBecomeVisible();

    /**
     * Calls the listener's onAnimationEnd when the screen has gone, at once if there is nothing to
     * animate.
     */
    void animateDisappearIfNeeded(Animator.AnimatorListener listener);
}
