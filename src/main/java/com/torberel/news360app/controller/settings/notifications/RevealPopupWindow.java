/*
 * PopupWindow that opens and closes with a circular reveal animation on its content's parent view.
 * The two show methods store a vertical point and start the opening reveal at the next draw.
 * dismiss runs the reveal in reverse and calls the real dismiss only when that animation ends. The
 * horizontal center is always the middle of the view; the vertical center is the stored point,
 * measured from the bottom when the popup is shown above its anchor.
 */
package com.torberel.news360app.controller.settings.notifications;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewTreeObserver;
import android.widget.PopupWindow;

public class RevealPopupWindow extends PopupWindow {

    /**
     * Stored so the closing animation collapses toward the same point the opening one grew from.
     */
    private int verticalAnimationPoint = 0;

    public RevealPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        verticalAnimationPoint = yoff;
        showWithReveal(verticalAnimationPoint);
    }

    /**
     * Its extra argument sets the reveal origin, so callers can match it to the offset they used
     * for placement.
     */
    public void showAtLocation(View parent, int gravity, int x, int y, int verticalAnimationPoint) {
        super.showAtLocation(parent, gravity, x, y);
        this.verticalAnimationPoint = verticalAnimationPoint;
        showWithReveal(this.verticalAnimationPoint);
    }

    @Override
    public void dismiss() {
        dismissWithReveal();
    }

    @SuppressLint("NewApi")
    private void dismissWithReveal() {
        // The parent of the content view is animated, so the popup background is revealed together
        // with the content.
        View contentView = (View) getContentView().getParent();

        int centerX = (contentView.getLeft() + contentView.getRight()) / 2;
        // Math.abs turns a negative placement offset such as -80 into 80 pixels from the top. When
        // the popup is above its anchor, the point is measured from the bottom instead: with a
        // height of 150 that gives 70.
        int centerY = isAboveAnchor() ? contentView.getHeight() - Math.abs(verticalAnimationPoint) : Math.abs(verticalAnimationPoint);
        float startRadius = 0;
        // Using the larger side as the radius makes the circle cover the whole view from any
        // center inside it.
        float endRadius = Math.max(contentView.getWidth(), contentView.getHeight());
        // The radii are swapped compared with showWithReveal, so the circle shrinks to nothing.
        Animator anim = ViewAnimationUtils.createCircularReveal(contentView, centerX, centerY, endRadius, startRadius);

        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The real dismiss only happens after the animation ends; before that the window
                // stays visible.
                RevealPopupWindow.super.dismiss();
            }
        });
        anim.start();
    }

    @SuppressLint("NewApi")
    private void showWithReveal(final int verticalAnimationPoint) {
        // Waits for the first draw because the parent view's size and position are not known right
        // after show returns.
        getContentView().getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removed on its first call so the reveal runs once per show, not on every redraw.
                getContentView().getViewTreeObserver().removeOnPreDrawListener(this);

                View contentView = (View) getContentView().getParent();
                int centerX = (contentView.getLeft() + contentView.getRight()) / 2;
                int centerY = isAboveAnchor() ? contentView.getHeight() - Math.abs(verticalAnimationPoint) : Math.abs(verticalAnimationPoint);
                float startRadius = 0;
                float endRadius = Math.max(contentView.getWidth(), contentView.getHeight());
                Animator anim = ViewAnimationUtils.createCircularReveal(contentView, centerX, centerY, startRadius, endRadius);
                anim.start();

                // Returning true lets the frame draw, with the animation already started.
                return true;
            }
        });
    }
}
