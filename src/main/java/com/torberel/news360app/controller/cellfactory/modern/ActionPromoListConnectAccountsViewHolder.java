/*
 * List variant of the connect-accounts card. It never shows the swipe strip, never asks to hide
 * the first description, and centers the title on both axes. Its spacers always get fixed dp
 * heights instead of weights, so the card height does not depend on the space available.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;

public class ActionPromoListConnectAccountsViewHolder extends ActionPromoConnectAccountsViewHolder {

    public ActionPromoListConnectAccountsViewHolder(View aView) {
        super(aView);
    }

    @Override
    protected boolean isSwipeVisible() {
        return false;
    }

    @Override
    public boolean shouldHideDescription1() {
        return false;
    }

    @Override
    protected float getTitleFontSize() {
        return getResources().getDimension(R.dimen.ap_connect_accounts_list_title_size);
    }

    @Override
    protected int getTitleGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected float getDescriptionFontSize() {
        return getResources().getDimension(R.dimen.ap_connect_accounts_list_description_size);
    }

    @Override
    protected float getButtonFontSize() {
        return getResources().getDimension(R.dimen.ap_connect_accounts_button_text_size);
    }

    /**
     * Heights are 32dp, 32dp, 36dp and 18dp from top to bottom, each converted to pixels and
     * truncated. At density 2 that gives 64, 64, 72 and 36 px.
     */
    @Override
    protected void updateSpacers() {
        LinearLayout.LayoutParams topSpacerParams = (LinearLayout.LayoutParams) topSpacer.getLayoutParams();
        updateParamsHeight(topSpacerParams, (int) UIUtils.convertDipToPixels(32));

        LinearLayout.LayoutParams buttonsTopSpacerParams = (LinearLayout.LayoutParams) buttonsTopSpacer.getLayoutParams();
        updateParamsHeight(buttonsTopSpacerParams, (int) UIUtils.convertDipToPixels(32));

        LinearLayout.LayoutParams buttonsBottomSpacerParams = (LinearLayout.LayoutParams) buttonsBottomSpacer.getLayoutParams();
        updateParamsHeight(buttonsBottomSpacerParams, (int) UIUtils.convertDipToPixels(36));

        LinearLayout.LayoutParams bottomSpacerParams = (LinearLayout.LayoutParams) bottomSpacer.getLayoutParams();
        updateParamsHeight(bottomSpacerParams, (int) UIUtils.convertDipToPixels(18));
    }
}
