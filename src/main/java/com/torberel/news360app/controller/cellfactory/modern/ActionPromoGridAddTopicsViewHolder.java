/*
 * Grid add-topics card: after the shared layout update it picks a long or normal background image
 * by screen size. It also sets the title size and the weights of the five weighted children from
 * integer resources, and it keeps rounded corners.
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

public class ActionPromoGridAddTopicsViewHolder extends ActionPromoAddTopicsViewHolder {
    public ActionPromoGridAddTopicsViewHolder(View itemView, Boolean isDisabledRounded) {
        super(itemView, isDisabledRounded);
    }

    /**
     * The background is set after the shared update, so the shared layout steps run first.
     */
    @Override
    public void updateLayout() {
        super.updateLayout();

        updateCardBackground();
    }

    /**
     * Only a screen layout of SCREENLAYOUT_SIZE_XLARGE gets the long background; every other size,
     * such as LARGE, takes the else branch and gets the normal one.
     */
    private void updateCardBackground() {
        Context context = getContext();
        int layoutParam = UIUtils.getScreenLayoutSizeParam(context);

        Drawable backgroundDrawable = null;
        if (layoutParam == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.ap_addtopics_long_bg);
        } else {
            backgroundDrawable = ContextCompat.getDrawable(context, R.drawable.ap_addtopics_bg);
        }
        cardBackground.setImageDrawable(backgroundDrawable);
    }


    @Override
    protected float getTitleFontSize() {
        // Pixel size that the base class applies to the title with PX units.
        return getResources().getDimensionPixelSize(R.dimen.ap_add_topics_grid_title_size);
    }

    @Override
    protected void updateSpacers() {
        updateSpacersForDefault();
    }

    /**
     * Each view's parent must be a LinearLayout, or the casts throw ClassCastException. Weights
     * come from integer resources, so resource qualifiers can vary them per configuration. The
     * recycler view is weighted along with the spacers, so its height shares the leftover space
     * with them.
     */
    private void updateSpacersForDefault() {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleTopSpacer.getLayoutParams();
        int weight = getResources().getInteger(R.integer.ap_add_topics_grid_title_top_spacer_weight);
        updateParamsWeight(layoutParams, weight);

        layoutParams = (LinearLayout.LayoutParams) recyclerTopSpacer.getLayoutParams();
        weight = getResources().getInteger(R.integer.ap_add_topics_grid_recycler_top_spacer_weight);
        updateParamsWeight(layoutParams, weight);

        layoutParams = (LinearLayout.LayoutParams) recyclerView.getLayoutParams();
        weight = getResources().getInteger(R.integer.ap_add_topics_grid_recycler_weight);
        updateParamsWeight(layoutParams, weight);

        layoutParams = (LinearLayout.LayoutParams) findTopSpacer.getLayoutParams();
        weight = getResources().getInteger(R.integer.ap_add_topics_grid_find_more_top_spacer_weight);
        updateParamsWeight(layoutParams, weight);

        layoutParams = (LinearLayout.LayoutParams) findBottomSpacer.getLayoutParams();
        weight = getResources().getInteger(R.integer.ap_add_topics_grid_find_more_bottom_spacer_weight);
        updateParamsWeight(layoutParams, weight);
        // After its weight is set, the bottom spacer's bottom margin is cleared to 0.
        updateMarginBottom(layoutParams, 0);
    }

    /**
     * Grid cards keep their rounded corners.
     */
    @Override
    protected boolean needDisableRounded() {
        return false;
    }
}
