/*
 * Hosts the web fragment declared in the activity layout and feeds it the Headline parcelable
 * passed in the launch intent. D-pad up and down keys become fling scrolls of the fragment's web
 * view.
 */
package com.torberel.news360app.controller.fullstory.web;

import android.os.Bundle;
import android.view.KeyEvent;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.BaseActivity;
import com.torberel.news360app.model.deprecated.model.headline.Headline;

/**
 * Base activity for Web View screen
 */
public class WebActivity extends BaseActivity {

    public static final String WEB_ACTIVITY_HEADLINE = "WEB_ACTIVITY_HEADLINE";

    private static final int WEB_SCROLL_VELOCITY = 750;

    WebFragment webFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        webFragment = (WebFragment) getSupportFragmentManager().findFragmentById(R.id.web_fragment);
        // The intent must carry this extra. The headline is set before loadUrl because loadUrl
        // reads it to build the Referer header.
        Headline headline = getIntent().getExtras().getParcelable(WEB_ACTIVITY_HEADLINE);

        webFragment.setHeadline(headline);
        webFragment.loadUrl(headline.getWebViewUrl());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN) {
            // Down flings with +750 and up with -750, so both directions scroll at the same speed.
            if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                webFragment.flingScroll(WEB_SCROLL_VELOCITY);
            }
            else if(keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                webFragment.flingScroll(-WEB_SCROLL_VELOCITY);
            }
        }

        // Falls through to the default handling even after a fling, so the key is not consumed
        // here.
        return super.onKeyDown(keyCode, event);
    }
}
