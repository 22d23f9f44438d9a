/*
 * Lets a bottom view hide and show with nested scrolling only while enabled, and lets callers
 * slide it in or out directly at any time.
 */
package com.torberel.news360app.controller.article;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.behavior.HideBottomViewOnScrollBehavior;

public class HideBottomBarBehavior<V extends View> extends HideBottomViewOnScrollBehavior<V> {

    /**
     * Starts false, so scroll-driven hiding stays off until setEnabled(true).
     */
    private boolean isEnabled;

    public HideBottomBarBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    /**
     * Works regardless of isEnabled; true slides the view into sight, false slides it out.
     */
    public void setExpanded(boolean isExpanded, V child) {
        if (isExpanded) {
            slideUp(child);
        } else {
            slideDown(child);
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, V child, View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        if (isEnabled) {
            super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        }
    }
}
