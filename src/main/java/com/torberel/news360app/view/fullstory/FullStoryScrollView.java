/*
 * A scroll view that cuts the inherited maximum scroll step to a quarter and turns up and down
 * arrow presses into flings at a fixed speed.
 */
package com.torberel.news360app.view.fullstory;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.torberel.news360app.ui.view.ScrollTrackingScrollView;

public class FullStoryScrollView extends ScrollTrackingScrollView {

    private static final int TEXT_SCROLL_VELOCITY = 750;

    public FullStoryScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getMaxScrollAmount() {
        return super.getMaxScrollAmount() / 4;
    }

    @Override
    public boolean arrowScroll(int direction) {
        // Directions other than up and down keep zero, so a zero-velocity fling is issued and the
        // key is still reported as handled.
        int velocity = 0;
        if (direction == View.FOCUS_UP) {
            velocity = -TEXT_SCROLL_VELOCITY;
        } else if (direction == View.FOCUS_DOWN) {
            velocity = TEXT_SCROLL_VELOCITY;
        }

        fling(velocity);

        return true;
    }
}
