package com.torberel.news360app.view.headline;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import net.simonvt.menudrawer.SlidingDrawer;

/**
 * The sliding drawer of the grid (tablet) main screen, whose menu drag can be switched off while
 * a screen on top of it takes the touches.
 */
public class MainGridMenuDrawer extends SlidingDrawer {

    private boolean menuTouchEnabled = true;

    public MainGridMenuDrawer(Context context) {
        super(context);
    }

    public MainGridMenuDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainGridMenuDrawer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMenuTouchEnabled(boolean menuTouchEnabled) {
        this.menuTouchEnabled = menuTouchEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With touch off, events go straight to the children and never start a drag.
        return menuTouchEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return menuTouchEnabled && super.onTouchEvent(ev);
    }
}
