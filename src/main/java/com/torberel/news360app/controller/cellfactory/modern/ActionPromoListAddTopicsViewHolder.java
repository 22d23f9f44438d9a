/*
 * List variant of the add-topics promo card: it fixes the title font size at 18 dp and sets four
 * spacers, around the title, the recycler and the find area, to 30 dp each.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.View;
import android.widget.LinearLayout;

import com.torberel.news360app.tools.UIUtils;

public class ActionPromoListAddTopicsViewHolder extends ActionPromoAddTopicsViewHolder {
    public ActionPromoListAddTopicsViewHolder(View view, Boolean createNew) {
        super(view, createNew);
    }

    @Override
    protected float getTitleFontSize(){
        return UIUtils.convertDipToPixels(18f);
    }

    @Override
    protected void updateSpacers() {
        // Each cast assumes the spacer sits in a LinearLayout. The int cast truncates the
        // converted value, so a result of 52.5 px becomes 52.
        LinearLayout.LayoutParams titleTopParams = (LinearLayout.LayoutParams)this.titleTopSpacer.getLayoutParams();
        updateParamsHeight(titleTopParams, (int)UIUtils.convertDipToPixels(30f));
        LinearLayout.LayoutParams recyclerTopParams = (LinearLayout.LayoutParams)this.recyclerTopSpacer.getLayoutParams();
        updateParamsHeight(recyclerTopParams, (int)UIUtils.convertDipToPixels(30f));
        LinearLayout.LayoutParams findTopParams = (LinearLayout.LayoutParams)this.findTopSpacer.getLayoutParams();
        updateParamsHeight(findTopParams, (int)UIUtils.convertDipToPixels(30f));
        LinearLayout.LayoutParams findBottomParams = (LinearLayout.LayoutParams)this.findBottomSpacer.getLayoutParams();
        updateParamsHeight(findBottomParams, (int)UIUtils.convertDipToPixels(30f));
    }
}
