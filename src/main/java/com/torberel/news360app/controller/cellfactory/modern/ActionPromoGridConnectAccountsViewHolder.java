/*
 * Grid variant of the connect-accounts card. It takes its font sizes from dimension resources and
 * centers the title horizontally. Its spacers follow one of two schemes: when the promo is shown
 * fullscreen, the outer spacers get "_fs" weights and the two button spacers get fixed heights;
 * otherwise all four use default weights. The same fullscreen check controls the swipe strip. On
 * smartphones, the first description hides whenever the strip does.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.torberel.news360app.R;

public class ActionPromoGridConnectAccountsViewHolder extends ActionPromoConnectAccountsViewHolder {

    public ActionPromoGridConnectAccountsViewHolder(View aView) {
        super(aView);

        // The fullscreen background is applied only on smartphones, once at construction. A later
        // change in device class is not reflected.
        if(isSmartphone())
            setFullScreenBgIfNeeded(cardBackground);
    }

    @Override
    protected boolean needDisableRounded() { return true; }

    protected float getTitleFontSize() {
        return getResources().getDimension(R.dimen.ap_connect_accounts_title_size);
    };

    protected int getTitleGravity() { return Gravity.CENTER_HORIZONTAL; }

    protected float getDescriptionFontSize() {
        return getResources().getDimension(R.dimen.ap_connect_accounts_description_size);
    }

    protected float getButtonFontSize() {
        return getResources().getDimension(R.dimen.ap_connect_accounts_button_text_size);
    }

    /**
     * The branch is re-evaluated on every updateLayout, so a holder can switch between fullscreen
     * and default spacing when it is rebound.
     */
    protected void updateSpacers() {
        if (shouldShowActionPromoFullscreen()) {
            updateSpacersForFS();
        } else {
            updateSpacersDefault();
        }
    }

    /**
     * All four spacers are sized by integer weights from resources. Their space is shared in
     * proportion, e.g. weights 1, 2, 2, 1 give the button spacers twice the room of each outer
     * spacer.
     */
    private void updateSpacersDefault() {
        LinearLayout.LayoutParams topSpacerParams = (LinearLayout.LayoutParams) topSpacer.getLayoutParams();
        int weight = getResources().getInteger(R.integer.ap_connect_accounts_top_spacer_weight);
        updateParamsWeight(topSpacerParams, weight);

        LinearLayout.LayoutParams buttonsTopSpacerParams = (LinearLayout.LayoutParams) buttonsTopSpacer.getLayoutParams();
        weight = getResources().getInteger(R.integer.ap_connect_accounts_top_buttons_spacer_weight);
        updateParamsWeight(buttonsTopSpacerParams, weight);

        LinearLayout.LayoutParams buttonsBottomSpacerParams = (LinearLayout.LayoutParams) buttonsBottomSpacer.getLayoutParams();
        weight = getResources().getInteger(R.integer.ap_connect_accounts_bottom_buttons_spacer_weight);
        updateParamsWeight(buttonsBottomSpacerParams, weight);

        LinearLayout.LayoutParams bottomSpacerParams = (LinearLayout.LayoutParams) bottomSpacer.getLayoutParams();
        weight = getResources().getInteger(R.integer.ap_connect_accounts_bottom_spacer_weight);
        updateParamsWeight(bottomSpacerParams, weight);
    }

    /**
     * Only the outer spacers stay weighted here. The two spacers around the buttons get fixed
     * pixel heights from "_fs" dimensions, so the gap around the buttons stays constant and the
     * leftover height goes to the top and bottom.
     */
    private void updateSpacersForFS() {
        LinearLayout.LayoutParams topSpacerParams = (LinearLayout.LayoutParams) topSpacer.getLayoutParams();
        int weight = getResources().getInteger(R.integer.ap_connect_accounts_top_spacer_weight_fs);
        updateParamsWeight(topSpacerParams, weight);

        LinearLayout.LayoutParams buttonsTopSpacerParams = (LinearLayout.LayoutParams) buttonsTopSpacer.getLayoutParams();
        updateParamsHeight(buttonsTopSpacerParams, getResources().getDimensionPixelSize(
                R.dimen.ap_connect_accounts_top_buttons_spacer_height_fs));


        LinearLayout.LayoutParams buttonsBottomSpacerParams = (LinearLayout.LayoutParams) buttonsBottomSpacer.getLayoutParams();
        updateParamsHeight(buttonsBottomSpacerParams, getResources().getDimensionPixelSize(
                R.dimen.ap_connect_accounts_bottom_buttons_spacer_height_fs));

        LinearLayout.LayoutParams bottomSpacerParams = (LinearLayout.LayoutParams) bottomSpacer.getLayoutParams();
        weight = getResources().getInteger(R.integer.ap_connect_accounts_bottom_spacer_weight_fs);
        updateParamsWeight(bottomSpacerParams, weight);
    }

    /**
     * The swipe strip is shown only when the promo is fullscreen.
     */
    protected boolean isSwipeVisible() {
        return shouldShowActionPromoFullscreen();
    }
    /**
     * True only for a smartphone whose swipe strip is hidden. For example, a smartphone in
     * fullscreen mode shows the strip and keeps the first description.
     */
    @Override
    public boolean shouldHideDescription1() {
        return isSmartphone() && !isSwipeVisible();
    }
}
