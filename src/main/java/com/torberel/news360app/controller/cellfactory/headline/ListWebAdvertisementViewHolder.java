/*
 * Adapts the web advertisement holder for list display: the title is made horizontal and placed
 * above the ad container, the container is centred below it, and the whole cell gets top and
 * bottom padding.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.view.View;
import android.widget.RelativeLayout;

import com.torberel.news360app.tools.UIUtils;

public class ListWebAdvertisementViewHolder extends WebAdvertisementViewHolder {

    public ListWebAdvertisementViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    protected void initializeViewHolder() {
        // Runs the three setup steps the base holder requests through initializeViewHolder.
        disableVerticalTitle();
        initializeRules();
        initializePaddings();
    }

    private void disableVerticalTitle() {
        title.setVertical(false);
    }

    /**
     * Title and adContainer must sit in a RelativeLayout and have ids, since the rules refer to
     * each other by id.
     */
    private void initializeRules() {
        RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
        titleLayoutParams.addRule(RelativeLayout.ALIGN_LEFT, adContainer.getId());

        RelativeLayout.LayoutParams adContainerLayoutParams = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        adContainerLayoutParams.addRule(RelativeLayout.BELOW, title.getId());
        adContainerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    }

    private void initializePaddings() {
        // 6 dp on top and 18 dp below, converted to pixels and truncated to int.
        int topPadding = ((int) UIUtils.convertDipToPixels(6.0f));
        int bottomPadding = ((int) UIUtils.convertDipToPixels(18.0f));

        itemView.setPadding(0, topPadding, 0, bottomPadding);
    }
}
