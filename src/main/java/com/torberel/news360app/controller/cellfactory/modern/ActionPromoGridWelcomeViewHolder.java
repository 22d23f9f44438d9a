/*
 * Grid welcome card: supplies the subtitle size, and it treats the title as visible only when the
 * title has a non-zero text size. It sets spacer weights from integer resources, except the spacer
 * above the button, which gets a fixed weight of zero. It keeps rounded corners.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.View;
import android.widget.LinearLayout;

import com.torberel.news360app.R;

public class ActionPromoGridWelcomeViewHolder extends ActionPromoWelcomeViewHolder {

    public ActionPromoGridWelcomeViewHolder(View itemView, Boolean isDisabledRounded) {
        super(itemView, isDisabledRounded);
    }

    @Override
    protected float getSubtitleFontSize() {
        return getResources().getDimension(R.dimen.ap_welcome_grid_subtitle_size);
    }

    @Override
    protected boolean isTitleVisible() {
        // Visibility is judged by text size, not View visibility. A title whose size resolves to 0
        // counts as hidden even when the view itself is VISIBLE.
        return title.getTextSize() != 0.0f;
    }

    @Override
    protected void updateSpacers() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topSpacer.getLayoutParams();
        int weight = getResources().getInteger(R.integer.ap_welcome_grid_top_spacer_weight);
        updateParamsWeight(layoutParams, weight);

        layoutParams = (LinearLayout.LayoutParams) topImageSpacer.getLayoutParams();
        weight = getResources().getInteger(R.integer.ap_welcome_grid_top_image_spacer_weight);
        updateParamsWeight(layoutParams, weight);

        layoutParams = (LinearLayout.LayoutParams) bottomImageSpacer.getLayoutParams();
        weight = getResources().getInteger(R.integer.ap_welcome_grid_bottom_image_spacer_weight);
        updateParamsWeight(layoutParams, weight);

        // A weight of 0 gives this spacer no share of the leftover space, so it keeps only its own
        // measured height on every configuration.
        layoutParams = (LinearLayout.LayoutParams) buttonTopSpacer.getLayoutParams();
        weight = 0;
        updateParamsWeight(layoutParams, weight);

        layoutParams = (LinearLayout.LayoutParams) bottomSpacer.getLayoutParams();
        weight = getResources().getInteger(R.integer.ap_welcome_grid_bottom_spacer_weight);
        updateParamsWeight(layoutParams, weight);
    }

    @Override
    protected boolean needDisableRounded() {
        // Grid cards keep their rounded corners.
        return false;
    }
}
