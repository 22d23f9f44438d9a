/*
 * A ViewPager that can block paging in one direction. With both directions enabled, interception
 * goes straight to ViewPager. With either direction disabled, it tracks each gesture from its down
 * event and classifies it as left or right by the sign of the x change. It forwards events only
 * once the direction is an allowed one, and replays the held-back down by rewriting the first
 * forwarded event's action.
 */
package com.torberel.news360app.view.article;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class GalleryViewPager extends ViewPager {

    private ScrollState scrollState = ScrollState.STOPPED;

    private float initialX;
    /**
     * Set when a down was held back while a direction is blocked, meaning ViewPager has not yet
     * seen the start of this gesture.
     */
    boolean needCreateDownAction = false;

    private boolean isScrollLeftEnabled = true;
    private boolean isScrollRightEnabled = true;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        boolean canScroll = true;

        boolean disabledScrolling = isAnyDirectionDisabled();

        if (disabledScrolling){
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                initialX = ev.getX();

                // SCROLLING marks a gesture with no direction yet. canScroll is then false, so the
                // down itself is not forwarded.
                scrollState = ScrollState.SCROLLING;
                needCreateDownAction = true;
            } else if (ev.getAction() == MotionEvent.ACTION_UP && isScrolling()) {
                // After an up the state is STOPPED, so canScroll is false and the up is not
                // forwarded either.
                scrollState = ScrollState.STOPPED;
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE && isScrolling()) {
                // The direction is re-evaluated on every move, so a gesture can switch sides. For
                // example, a down at x=100 and a move to 80 gives -20, which is SCROLLING_LEFT;
                // with left disabled, the event is withheld. An unchanged x keeps the previous
                // state.
                if (ev.getX() - initialX > 0) {
                    scrollState = ScrollState.SCROLLING_RIGHT;
                } else if (ev.getX() - initialX < 0) {
                    scrollState = ScrollState.SCROLLING_LEFT;
                }
            }

            canScroll = canScroll();
        }

        // stays true if the superclass throws while scrolling is allowed
        boolean isScrolled = canScroll;
        if (canScroll) {
            if (needCreateDownAction) {
                // This mutates the incoming event, so ViewPager sees a down at the current move's
                // coordinates and starts its drag from there, not from the original touch point.
                ev.setAction(MotionEvent.ACTION_DOWN);
                needCreateDownAction = false;
            }

            try {
                isScrolled = super.onInterceptTouchEvent(ev);
            } catch (Exception e) {
            }
        }

        // Returns false while a gesture is blocked, so children keep receiving the events.
        return isScrolled;
    }

    private boolean isScrolling() {
        return scrollState == ScrollState.SCROLLING ||
                scrollState == ScrollState.SCROLLING_LEFT ||
                scrollState == ScrollState.SCROLLING_RIGHT;
    }

    private boolean isAnyDirectionDisabled()
    {
        return !isScrollLeftEnabled || !isScrollRightEnabled;
    }

    private boolean canScroll()
    {
        // The states SCROLLING and STOPPED both yield false.
        return canScrollToRight() || canScrollToLeft();
    }

    private boolean canScrollToLeft()
    {
        return scrollState == ScrollState.SCROLLING_LEFT && isScrollLeftEnabled;
    }

    private boolean canScrollToRight()
    {
        return scrollState == ScrollState.SCROLLING_RIGHT && isScrollRightEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    public boolean isScrollLeftEnabled() {
        return isScrollLeftEnabled;
    }

    public void setScrollLeftEnabled(boolean isScrollLeftEnabled) {
        this.isScrollLeftEnabled = isScrollLeftEnabled;
    }

    public boolean isScrollRightEnabled() {
        return isScrollRightEnabled;
    }

    public void setScrollRightEnabled(boolean isScrollRightEnabled) {
        this.isScrollRightEnabled = isScrollRightEnabled;
    }

    private enum ScrollState { STOPPED, SCROLLING, SCROLLING_LEFT, SCROLLING_RIGHT }
}
