package com.torberel.news360app.controller.cellfactory.headline;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * Builds the tutorial card's swipe animation: the hand drags over the centre card to the left, and
 * each card moves one card width to the left while its alpha changes.
 */
public class TutorialAnimationHelper {

    private static final long HAND_DURATION = 1400;

    private final View hand;
    private final View imageCenter;

    public TutorialAnimationHelper(View hand, View imageCenter) {
        this.hand = hand;
        this.imageCenter = imageCenter;
    }

    /**
     * Places the hand over the right part of the centre card.
     */
    public void updateHand() {
        hand.setX(imageCenter.getX() + imageCenter.getWidth() * 0.6f);
        hand.setY(imageCenter.getY() + imageCenter.getHeight() * 0.5f);
    }

    /**
     * Fades the hand in, drags it half a card to the left and fades it out.
     */
    public Animator createHandAnimation() {
        // A rebuild resets the hand's translation after updateHand(), so it is placed again here.
        updateHand();
        float startX = hand.getTranslationX();
        float distance = -imageCenter.getWidth() / 2f;
        ObjectAnimator move = ObjectAnimator.ofFloat(hand, View.TRANSLATION_X, startX, startX + distance);
        ObjectAnimator fade = ObjectAnimator.ofFloat(hand, View.ALPHA, 0f, 1f, 1f, 0f);

        AnimatorSet set = new AnimatorSet();
        set.playTogether(move, fade);
        set.setDuration(HAND_DURATION);
        return set;
    }

    /**
     * Moves the card one card width to the left while its alpha goes from fromAlpha to toAlpha.
     */
    public Animator createCardAnimation(View card, float fromAlpha, float toAlpha) {
        return ObjectAnimator.ofPropertyValuesHolder(card,
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, 0f, -imageCenter.getWidth()),
                PropertyValuesHolder.ofFloat(View.ALPHA, fromAlpha, toAlpha));
    }

    /**
     * Stops the set for good: its listeners, which restart it, are removed first.
     */
    public void stopAnimation(AnimatorSet animation) {
        animation.removeAllListeners();
        animation.cancel();
    }

    public void resetView(View view) {
        view.setTranslationX(0f);
        view.setTranslationY(0f);
    }
}
