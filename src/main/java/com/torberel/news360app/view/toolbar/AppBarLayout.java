/*
 * Material AppBarLayout subclass that reads its CoordinatorLayout behavior to report whether the
 * bar is fully expanded and to turn user dragging of the bar off or back on. Outside a
 * CoordinatorLayout no behavior is found, so isExpanded returns false and the drag methods do
 * nothing.
 */
package com.torberel.news360app.view.toolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class AppBarLayout extends com.google.android.material.appbar.AppBarLayout {
    public AppBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isExpanded() {
        Behavior behavior = getLayoutBehavior();
        // An offset of 0 means the bar is not scrolled at all; any collapse moves the offset away
        // from 0.
        return behavior != null && behavior.getTopAndBottomOffset() == 0;
    }

    public void disableDragging() {
        Behavior behavior = getLayoutBehavior();
        if (behavior != null) {
            behavior.setDragCallback(new Behavior.DragCallback() {
                @Override
                public boolean canDrag(@NonNull com.google.android.material.appbar.AppBarLayout appBarLayout) {
                    return false;
                }
            });
        }
    }

    public void resetDraggingBehavior() {
        Behavior behavior = getLayoutBehavior();
        if (behavior != null) {
            // A null callback returns the behavior to its default drag decision, which undoes
            // disableDragging.
            behavior.setDragCallback(null);
        }
    }

    private Behavior getLayoutBehavior() {
        Behavior behavior = null;

        ViewGroup.LayoutParams params = getLayoutParams();
        if (params instanceof CoordinatorLayout.LayoutParams) {
            behavior = (Behavior) ((CoordinatorLayout.LayoutParams) params).getBehavior();
        }

        return behavior;
    }
}
