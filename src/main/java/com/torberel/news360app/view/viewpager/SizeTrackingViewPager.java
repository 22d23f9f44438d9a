/*
 * Forwards every size change to a single listener after the pager has handled it, and can switch
 * off touch paging. With touch off, both intercept and touch handling return false, so drags
 * neither start a swipe nor are consumed here.
 */
package com.torberel.news360app.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that reports its size changes to one listener and whose swipe paging can be turned
 * off (pages then change only through setCurrentItem).
 */
public class SizeTrackingViewPager extends ViewPager {

    public interface OnSizeChangedListener {
        void onSizeChanged(int w, int h, int oldW, int oldH);
    }

    /**
     * Only one listener is kept; setting another replaces it, and null stops the reports.
     */
    private OnSizeChangedListener listener;

    private boolean touchEnabled = true;

    public SizeTrackingViewPager(Context context) {
        super(context);
    }

    public SizeTrackingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(OnSizeChangedListener listener) {
        this.listener = listener;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        this.touchEnabled = touchEnabled;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The pager runs its own size handling first, so the listener sees the pager already
        // adjusted to the new size.
        super.onSizeChanged(w, h, oldw, oldh);
        if (listener != null) {
            listener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false without calling super when disabled means the pager never claims a drag
        // from its pages.
        return touchEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Also skips super, so a disabled pager consumes no touch events.
        return touchEnabled && super.onTouchEvent(ev);
    }
}
