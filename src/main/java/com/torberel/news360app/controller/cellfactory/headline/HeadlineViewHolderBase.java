/*
 * Root, content and bottom-info views exposed by headline-style cell holders.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.view.View;

public interface HeadlineViewHolderBase {

    View getRootView();
    View getContentView();
    View getBottomInfo();
}
