package com.torberel.news360app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Root of the settings screens: its own background is the page colour around the content, and its
 * content (the first child) is painted in the section colour on top of it.
 */
public class FragmentViewContainer extends FrameLayout {

    public FragmentViewContainer(Context context) {
        super(context);
    }

    public FragmentViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FragmentViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColors(int backgroundColor, int foregroundColor) {
        setBackgroundColor(backgroundColor);
        if (getChildCount() > 0) {
            getChildAt(0).setBackgroundColor(foregroundColor);
        }
    }
}
