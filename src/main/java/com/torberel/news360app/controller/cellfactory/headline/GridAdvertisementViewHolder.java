/*
 * Lays out a web advertisement cell for grid display: the title is aligned to the top of the ad
 * container and placed to its left, and the container is centered in its parent.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.view.View;
import android.widget.RelativeLayout;

public class GridAdvertisementViewHolder extends WebAdvertisementViewHolder {

    public GridAdvertisementViewHolder(View view) {
        super(view);
    }

    @Override
    protected void initializeViewHolder() {
        initializeRules();
    }

    /**
     * Adds rules to the existing RelativeLayout params, so the title and ad container must both
     * sit directly in a RelativeLayout and the container must have an id.
     */
    private void initializeRules() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) title.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_TOP, adContainer.getId());
        lp.addRule(RelativeLayout.LEFT_OF, adContainer.getId());

        RelativeLayout.LayoutParams adContainerLp = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        adContainerLp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
    }
}
