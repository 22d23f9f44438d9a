/*
 * Material TabLayout that remembers the ViewPager it was last bound to and rebinds only when given
 * a different one, so repeated calls with the same pager do not rebuild the tabs.
 */
package com.torberel.news360app.view.toolbar;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

public class TabLayout extends com.google.android.material.tabs.TabLayout {

    private ViewPager viewPager;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupWithViewPagerIfNeeded(ViewPager viewPager) {
        if (this.viewPager != viewPager) {
            this.viewPager = viewPager;
            setupWithViewPager(viewPager);
        }
    }
}
