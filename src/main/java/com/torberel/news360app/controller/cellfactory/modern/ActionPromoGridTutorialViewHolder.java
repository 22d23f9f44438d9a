/*
 * Grid tutorial card: after the shared layout update it sets a long or normal background by screen
 * size. It also supplies the title and subtitle font sizes, picks the subtitle string by device
 * type, and sets five spacer weights from integer resources. It keeps rounded corners. The
 * superclass calls the overridden getters, so these values drive its shared text setup.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;

public class ActionPromoGridTutorialViewHolder extends ActionPromoTutorialViewHolder {

    public ActionPromoGridTutorialViewHolder(View itemView, Boolean isDisabledRounded) {
        super(itemView, isDisabledRounded);
    }

    @Override
    public void updateLayout() {
        // The background is set after the shared update finishes.
        super.updateLayout();

        updateCardBackground();
    }

    /**
     * Only SCREENLAYOUT_SIZE_XLARGE selects the long background; every other screen size gets the
     * normal one.
     */
    private void updateCardBackground() {
        Context context = getContext();
        int layoutParam = UIUtils.getScreenLayoutSizeParam(context);

        Drawable backgroundDrawable = null;
        if (layoutParam == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.ap_long_bg);
        } else {
            backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.ap_bg);
        }
        cardBackground.setImageDrawable(backgroundDrawable);
    }

    @Override
    protected float getTitleFontSize() {
        // getDimension returns unrounded pixels, unlike the pixel-size getter that the add-topics
        // cards use.
        return getResources().getDimension(R.dimen.ap_tutorial_title_size);
    }

    @Override
    protected float getSubtitleFontSize() {
        return getResources().getDimension(R.dimen.ap_tutorial_subtitle_size);
    }

    @Override
    protected String getSubtitleString() {
        // Smartphones get the shorter subtitle; any device for which isSmartphone returns false
        // gets the large variant.
        int stringResource = isSmartphone() ? R.string.ap_tutorial_subtitle : R.string.ap_tutorial_subtitle_large;
        return getResources().getString(stringResource);
    }

    @Override
    protected void updateSpacers() {
        // Spacers run top to bottom: above the title, between title and subtitle, between subtitle
        // and cards, around the image, and at the bottom. Each one's parent must be a
        // LinearLayout.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topSpacer.getLayoutParams();
        int weight = getResources().getInteger(R.integer.ap_tutorial_grid_title_top_spacer_weight);
        updateParamsWeight(layoutParams, weight);

        layoutParams = (LinearLayout.LayoutParams) titleSubtitleSpacer.getLayoutParams();
        weight = getResources().getInteger(R.integer.ap_tutorial_grid_title_subtitle_spacer_weight);
        updateParamsWeight(layoutParams, weight);

        layoutParams = (LinearLayout.LayoutParams) subtitleCardsSpacer.getLayoutParams();
        weight = getResources().getInteger(R.integer.ap_tutorial_grid_subtitle_cards_spacer_weight);
        updateParamsWeight(layoutParams, weight);

        layoutParams = (LinearLayout.LayoutParams) imageSpacer.getLayoutParams();
        weight = getResources().getInteger(R.integer.ap_tutorial_grid_image_spacer_weight);
        updateParamsWeight(layoutParams, weight);

        layoutParams = (LinearLayout.LayoutParams) bottomSpacer.getLayoutParams();
        weight = getResources().getInteger(R.integer.ap_tutorial_grid_bottom_spacer_weight);
        updateParamsWeight(layoutParams, weight);
    }

    @Override
    protected boolean needDisableRounded() {
        // Grid cards keep their rounded corners.
        return false;
    }
}
