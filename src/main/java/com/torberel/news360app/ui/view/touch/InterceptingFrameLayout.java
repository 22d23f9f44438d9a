package com.torberel.news360app.ui.view.touch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * A FrameLayout that, while intercepting is enabled, keeps touches from its children (an ad view)
 * so that a scrolling parent gets them.
 */
public class InterceptingFrameLayout extends FrameLayout {

    private boolean interceptingEnabled;

    public InterceptingFrameLayout(Context context) {
        super(context);
    }

    public InterceptingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setInterceptingEnabled(boolean interceptingEnabled) {
        this.interceptingEnabled = interceptingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return interceptingEnabled || super.onInterceptTouchEvent(ev);
    }
}
