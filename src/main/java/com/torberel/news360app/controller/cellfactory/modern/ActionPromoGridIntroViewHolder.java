/*
 * Grid intro card: supplies the subtitle font size from a dimension resource and sets five spacer
 * weights from integer resources. It keeps rounded corners. All other binding and layout work is
 * done by the superclass.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.View;
import android.widget.LinearLayout;

import com.torberel.news360app.R;

public class ActionPromoGridIntroViewHolder extends ActionPromoIntroViewHolder {

    public ActionPromoGridIntroViewHolder(View itemView, Boolean isDisabledRounded) {
        super(itemView, isDisabledRounded);
    }

    @Override
    protected float getIntroSubtitleFontSize() {
        // getDimension returns the unrounded pixel value for the subtitle.
        return getResources().getDimension(R.dimen.ap_intro_grid_subtitle_size);
    }

    /**
     * The spacer fields are declared in the superclass. Each spacer's parent must be a
     * LinearLayout for the casts to hold. Weights run top to bottom: above the card, above the
     * subtitle, above the setup button, and above and below the sign-in button.
     */
    @Override
    protected void updateSpacers() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topSpacer.getLayoutParams();
        int weight = getResources().getInteger(R.integer.ap_intro_grid_top_spacer_weight);
        updateParamsWeight(layoutParams, weight);

        layoutParams = (LinearLayout.LayoutParams) subtitleTopSpacer.getLayoutParams();
        weight = getResources().getInteger(R.integer.ap_intro_grid_subtitle_top_spacer_weight);
        updateParamsWeight(layoutParams, weight);

        layoutParams = (LinearLayout.LayoutParams) setupButtonTopSpacer.getLayoutParams();
        weight = getResources().getInteger(R.integer.ap_intro_grid_setup_button_top_spacer_weight);
        updateParamsWeight(layoutParams, weight);

        layoutParams = (LinearLayout.LayoutParams) signInButtonTopSpacer.getLayoutParams();
        weight = getResources().getInteger(R.integer.ap_intro_grid_signin_button_top_spacer_weight);
        updateParamsWeight(layoutParams, weight);

        layoutParams = (LinearLayout.LayoutParams) signInButtonBottomSpacer.getLayoutParams();
        weight = getResources().getInteger(R.integer.ap_intro_grid_signin_button_bottom_spacer_weight);
        updateParamsWeight(layoutParams, weight);
    }

    @Override
    protected boolean needDisableRounded() {
        // Grid cards keep their rounded corners.
        return false;
    }
}
