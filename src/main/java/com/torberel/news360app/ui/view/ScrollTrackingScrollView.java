/*
 * NestedScrollView that tracks touch gestures and forwards scroll, size and gesture start and
 * finish events to optional listeners. startScrollingY records scrollY when a down or move event
 * starts a gesture and is reset by any other touch action or a size change; hasTouch reads it.
 * scrollTo marks scrolls as programmatic while the base call runs, so code reacting to scroll
 * changes can tell them apart.
 */
package com.torberel.news360app.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.widget.NestedScrollView;

public class ScrollTrackingScrollView extends NestedScrollView {

    /**
     * Marks that no gesture is in progress.
     */
    private final float NOT_SCROLLING = -1;

    private OnScrollChangedListener onScrollChangedListener;
    private OnScrollingListener onScrollingListener;
    private OnSizeChangedListener onSizeChangedListener;

    private float startScrollingY = NOT_SCROLLING;

    private boolean isProgrammaticScroll;

    public ScrollTrackingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isProgrammaticScroll() {
        return isProgrammaticScroll;
    }

    public float getStartScrollingY() {
        return startScrollingY;
    }

    @Override
    public void scrollTo(int x, int y) {
        // The flag is true only while super.scrollTo runs, so onScrollChanged fired within that
        // call sees it set.
        isProgrammaticScroll = true;

        super.scrollTo(x, y);

        isProgrammaticScroll = false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Clearing focus first means the base onSizeChanged finds no focused child to scroll back
        // into view.
        View focus = findFocus();
        if (focus != null) {
            focus.clearFocus();
        }
        super.onSizeChanged(w, h, oldw, oldh);

        // A resize ends gesture tracking without calling onScrollingFinished.
        startScrollingY = NOT_SCROLLING;

        if (onSizeChangedListener != null) {
            onSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    public void setOnSizeChangedListener(OnSizeChangedListener listener) {
        this.onSizeChangedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Tracked before the base class handles the event, so the recorded start is scrollY before
        // this event scrolls anything.
        updateStartScrollingY(action);
        return super.onTouchEvent(ev);
    }

    private void updateStartScrollingY(int action) {
        // The raw action is compared unmasked, so secondary-pointer down and up events count as
        // non-scroll actions and end the gesture.
        boolean isScroll = (action == MotionEvent.ACTION_MOVE) ||
                (action == MotionEvent.ACTION_DOWN);

        if(isScroll) {
            if(startScrollingY == NOT_SCROLLING) {
                startScrollingY = getScrollY();
                if(onScrollingListener != null) {
                    onScrollingListener.onScrollingStarted(startScrollingY);
                }
            }
        } else {
            // Finished fires on every other action, even with no gesture started, passing -1 in
            // that case.
            if(onScrollingListener != null) {
                onScrollingListener.onScrollingFinished(startScrollingY);
            }
            startScrollingY = NOT_SCROLLING;
        }
    }

    public boolean hasTouch() {
        return startScrollingY != NOT_SCROLLING;
    }

    public OnScrollChangedListener getOnScrollChangedListener() {
        return onScrollChangedListener;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.onScrollChangedListener = listener;
    }

    public void setOnScrollingListener(OnScrollingListener listener) {
        this.onScrollingListener = listener;
    }

    public interface OnOverScrolledListener {
        void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
    }

    public interface OnScrollingListener {

        void onScrollingStarted(float startY);

        void onScrollingFinished(float startY);

    }

    public interface OnScrollChangedListener {

        void onScrollChanged(int l, int t, int oldl, int oldt);

    }

    public interface OnSizeChangedListener {

        void onSizeChanged(int w, int h, int oldw, int oldh);

    }
}
