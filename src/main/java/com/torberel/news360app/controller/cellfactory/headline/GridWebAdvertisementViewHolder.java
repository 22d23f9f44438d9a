/*
 * Grid variant of the web ad holder. Its setup step adds RelativeLayout rules that put the title
 * to the left of the ad container, aligned with the container's top edge. The same step centres
 * the container in its parent.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.view.View;
import android.widget.RelativeLayout;

public class GridWebAdvertisementViewHolder extends WebAdvertisementViewHolder {

    public GridWebAdvertisementViewHolder(View view) {
        super(view);
    }

    @Override
    protected void initializeViewHolder() {
        initializeRules();
    }

    private void initializeRules() {
        RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
        // Both rules refer to the container by id, so the container must have an id for them to
        // take effect.
        titleLayoutParams.addRule(RelativeLayout.ALIGN_TOP, adContainer.getId());
        titleLayoutParams.addRule(RelativeLayout.LEFT_OF, adContainer.getId());

        RelativeLayout.LayoutParams adContainerLayoutParams = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        // -1 is RelativeLayout.TRUE, the value that switches on a rule with no anchor view.
        adContainerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
    }
}
