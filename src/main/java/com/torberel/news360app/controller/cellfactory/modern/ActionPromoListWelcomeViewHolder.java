/*
 * List variant of the welcome promo card: it always reports the title as visible, takes the
 * subtitle size and style from list resources, and sets five spacer heights from dimension
 * resources. applyFullScreenLayout switches the card to a full-screen form. It hides the button,
 * the title and three spacers, shows a separate full-screen title, and resizes the two bottom
 * spacers.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.View;
import android.widget.LinearLayout;

import com.torberel.news360app.R;
import com.torberel.news360app.settings.FontsManager;

public class ActionPromoListWelcomeViewHolder extends ActionPromoWelcomeViewHolder {
    public ActionPromoListWelcomeViewHolder(View view, Boolean createNew) {
        super(view, createNew);
    }

    /**
     * Overrides the base choice so the list card shows its title unconditionally.
     */
    @Override
    protected boolean isTitleVisible() {
        return true;
    }

    /**
     * getDimensionPixelSize rounds to whole pixels, so the float returned has no fraction.
     */
    @Override
    protected float getSubtitleFontSize() {
        return getResources().getDimensionPixelSize(R.dimen.ap_welcome_list_subtitle_size);
    }

    /**
     * The style is stored as an integer resource and mapped through FontStyle.fromTypeValue.
     */
    @Override
    protected FontsManager.FontStyle getSubTitleFontStyle() {
        return FontsManager.FontStyle.fromTypeValue(getResources().getInteger(R.integer.ap_welcome_list_subtitle_style));
    }

    @Override
    protected void updateSpacers() {
        LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams)this.topSpacer.getLayoutParams();
        updateParamsHeight(topParams, getResources().getDimensionPixelOffset(R.dimen.ap_welcome_list_top_spacer_height));
        LinearLayout.LayoutParams topImageParams = (LinearLayout.LayoutParams)this.topImageSpacer.getLayoutParams();
        updateParamsHeight(topImageParams, getResources().getDimensionPixelOffset(R.dimen.ap_welcome_list_image_top_spacer_height));
        LinearLayout.LayoutParams bottomImageParams = (LinearLayout.LayoutParams)this.bottomImageSpacer.getLayoutParams();
        updateParamsHeight(bottomImageParams, getResources().getDimensionPixelOffset(R.dimen.ap_welcome_list_image_bottom_spacer_height));
        LinearLayout.LayoutParams buttonTopParams = (LinearLayout.LayoutParams)this.buttonTopSpacer.getLayoutParams();
        updateParamsHeight(buttonTopParams, getResources().getDimensionPixelOffset(R.dimen.ap_welcome_list_button_top_spacer_height));
        LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams)this.bottomSpacer.getLayoutParams();
        updateParamsHeight(bottomParams, getResources().getDimensionPixelOffset(R.dimen.ap_welcome_list_button_bottom_spacer_height));
    }

    /**
     * Sets visibility as well as heights, while updateSpacers sets heights only. If updateSpacers
     * runs after this, the bottom image and bottom spacers return to their list heights while the
     * hidden views stay gone.
     */
    public void applyFullScreenLayout() {
        this.button.setVisibility(View.GONE);
        this.title.setVisibility(View.GONE);
        this.buttonTopSpacer.setVisibility(View.GONE);
        this.topImageSpacer.setVisibility(View.GONE);
        this.topSpacer.setVisibility(View.GONE);

        this.fullScreenTitle.setVisibility(View.VISIBLE);

        // Both remaining spacers take the same full-screen dimension.
        LinearLayout.LayoutParams bottomImageParams = (LinearLayout.LayoutParams)this.bottomImageSpacer.getLayoutParams();
        updateParamsHeight(bottomImageParams, getResources().getDimensionPixelOffset(R.dimen.ap_welcome_list_fs_button_bottom_spacer_height));
        LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams)this.bottomSpacer.getLayoutParams();
        updateParamsHeight(bottomParams, getResources().getDimensionPixelOffset(R.dimen.ap_welcome_list_fs_button_bottom_spacer_height));
    }
}
