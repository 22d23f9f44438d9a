/*
 * Lays out a web advertisement cell for list display. The title is forced horizontal and aligned
 * with the ad container's left edge. The container goes below the title and is centered
 * horizontally, and the whole item gets fixed vertical padding.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.view.View;
import android.widget.RelativeLayout;

import com.torberel.news360app.tools.UIUtils;

public class ListAdvertisementViewHolder extends WebAdvertisementViewHolder {

    public ListAdvertisementViewHolder(View view) {
        super(view);
    }

    @Override
    protected void initializeViewHolder() {
        disableVerticalTitle();
        initializeRules();
        initializePaddings();
    }

    /**
     * The title may otherwise be drawn vertically. The list variant always turns that off so the
     * title can sit above the ad.
     */
    private void disableVerticalTitle() {
        title.setVertical(false);
    }

    private void initializeRules() {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) title.getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_LEFT, adContainer.getId());

        RelativeLayout.LayoutParams adContainerLp = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        // Placing the container BELOW the title requires the title to have an id. Without one, the
        // rule cannot resolve a target.
        adContainerLp.addRule(RelativeLayout.BELOW, title.getId());
        adContainerLp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
    }

    private void initializePaddings() {
        // Pads the item with 6dp at the top and 18dp at the bottom, converted to pixels and
        // truncated to int. At density 2 that is 12 px and 36 px. Horizontal padding is cleared to
        // 0.
        int topPadding = (int) UIUtils.convertDipToPixels(6);
        int bottomPadding = (int) UIUtils.convertDipToPixels(18);

        itemView.setPadding(0, topPadding, 0, bottomPadding);
    }
}
