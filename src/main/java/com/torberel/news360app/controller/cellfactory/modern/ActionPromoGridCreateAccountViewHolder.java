/*
 * Grid create-account card: supplies the subtitle size and fixed spacer weights, and keeps rounded
 * corners.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.View;
import android.widget.LinearLayout;

import com.torberel.news360app.R;

public class ActionPromoGridCreateAccountViewHolder extends ActionPromoCreateAccountViewHolder {
    public ActionPromoGridCreateAccountViewHolder(View itemView, Boolean isDisabledRounded) {
        super(itemView, isDisabledRounded);
    }

    @Override
    protected float getSubtitleFontSize() {
        // getDimension keeps the fractional pixel value, unlike getDimensionPixelSize.
        return getResources().getDimension(R.dimen.ap_create_account_list_subtitle_size);
    }

    @Override
    protected void updateSpacers() {
        updateSpacersForDefault();
    }

    /**
     * Weights are literals rather than resources, so they are the same on every configuration. The
     * top and bottom spacers share weight 61, so the gaps above and below match. The gap between
     * the title lines (10) is half the gap before the buttons (20).
     */
    private void updateSpacersForDefault() {
        LinearLayout.LayoutParams layoutParams;

        layoutParams = (LinearLayout.LayoutParams) topSpacer.getLayoutParams();
        updateParamsWeight(layoutParams, 61);

        layoutParams = (LinearLayout.LayoutParams) betweenTitleSpacer.getLayoutParams();
        updateParamsWeight(layoutParams, 10);

        layoutParams = (LinearLayout.LayoutParams) subtitleButtonsSpacer.getLayoutParams();
        updateParamsWeight(layoutParams, 20);

        layoutParams = (LinearLayout.LayoutParams) bottomSpacer.getLayoutParams();
        updateParamsWeight(layoutParams, 61);
    }

    @Override
    protected boolean needDisableRounded() {
        return false;
    }
}
