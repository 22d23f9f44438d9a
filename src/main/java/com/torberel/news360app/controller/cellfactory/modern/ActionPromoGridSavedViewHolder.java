/*
 * Grid saved-articles promo card: fixes the text to three lines and chooses between two sets of
 * spacer weights depending on whether the title is visible. Each set gives weights for the top
 * spacer, the image-to-text gap, the text-to-button gap and the bottom spacer, all read from
 * integer resources. It keeps rounded corners.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.View;
import android.widget.LinearLayout;

import com.torberel.news360app.R;

public class ActionPromoGridSavedViewHolder extends ActionPromoSavedViewHolder {
    public ActionPromoGridSavedViewHolder(View itemView, Boolean isDisabledRounded) {
        super(itemView, isDisabledRounded);

        // setLines fixes the text view at exactly three lines high, so cards line up in the grid
        // whatever the text length.
        textView.setLines(3);
    }

    @Override
    protected void updateSpacers() {
       updateSpacersDefault();
    }

    /**
     * Title visibility is read when this runs, so the title must already be shown or hidden by
     * then for the matching weights to apply. For example, a GONE or INVISIBLE title selects the
     * plain weight ids, and only VISIBLE selects the visible_title set.
     */
    private void updateSpacersDefault() {
        int topSpacerWeightId, imageTextSpacerWeightId, textButtonSpacerWeightId, bottomSpacerWeightId;
        boolean isTitleVisible = titleView.getVisibility() == View.VISIBLE;
        if (isTitleVisible) {
            topSpacerWeightId = R.integer.ap_saved_grid_top_spacer_visible_title_weight;
            imageTextSpacerWeightId = R.integer.ap_saved_grid_image_text_spacer_visible_title_weight;
            textButtonSpacerWeightId = R.integer.ap_saved_grid_text_button_spacer_visible_title_weight;
            bottomSpacerWeightId = R.integer.ap_saved_grid_bottom_spacer_visible_title_weight;
        }
        else {
            topSpacerWeightId = R.integer.ap_saved_grid_top_spacer_weight;
            imageTextSpacerWeightId = R.integer.ap_saved_grid_image_text_spacer_weight;
            textButtonSpacerWeightId = R.integer.ap_saved_grid_text_button_spacer_weight;
            bottomSpacerWeightId = R.integer.ap_saved_grid_bottom_spacer_weight;
        }

        int topSpacerWeight = getResources().getInteger(topSpacerWeightId);
        int imageTextSpacerWeight = getResources().getInteger(imageTextSpacerWeightId);
        int textButtonSpacerWeight = getResources().getInteger(textButtonSpacerWeightId);
        int bottomSpacerWeight = getResources().getInteger(bottomSpacerWeightId);

        // All four spacers must sit in a LinearLayout for these casts to hold.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topSpacer.getLayoutParams();
        updateParamsWeight(layoutParams, topSpacerWeight);

        layoutParams = (LinearLayout.LayoutParams) imageTextSpacer.getLayoutParams();
        updateParamsWeight(layoutParams, imageTextSpacerWeight);

        layoutParams = (LinearLayout.LayoutParams) textButtonSpacer.getLayoutParams();
        updateParamsWeight(layoutParams, textButtonSpacerWeight);

        layoutParams = (LinearLayout.LayoutParams) bottomSpacer.getLayoutParams();
        updateParamsWeight(layoutParams, bottomSpacerWeight);
    }

    @Override
    protected boolean needDisableRounded() {
        // Grid cards keep their rounded corners.
        return false;
    }
}
