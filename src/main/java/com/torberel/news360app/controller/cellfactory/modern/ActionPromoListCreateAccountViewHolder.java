/*
 * List variant of the create-account promo card: the subtitle size comes from a list-specific
 * dimension, and the four spacers get fixed heights of 30, 10, 20 and 40 dp from top to bottom.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.View;
import android.widget.LinearLayout;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;

public class ActionPromoListCreateAccountViewHolder extends ActionPromoCreateAccountViewHolder {

    public ActionPromoListCreateAccountViewHolder(View view, Boolean createNew) {
        super(view, createNew);
    }

    /**
     * getDimension returns a float in pixels, keeping any fraction for the text size.
     */
    @Override
    protected float getSubtitleFontSize() {
        return getResources().getDimension(R.dimen.ap_create_account_list_subtitle_size);
    }

    @Override
    protected void updateSpacers() {
        // Heights are converted from dip and truncated by the int cast; each spacer must sit in a
        // LinearLayout for the cast to succeed.
        LinearLayout.LayoutParams topParams = (LinearLayout.LayoutParams)this.topSpacer.getLayoutParams();
        updateParamsHeight(topParams, (int)UIUtils.convertDipToPixels(30f));
        LinearLayout.LayoutParams betweenParams = (LinearLayout.LayoutParams)this.betweenTitleSpacer.getLayoutParams();
        updateParamsHeight(betweenParams, (int)UIUtils.convertDipToPixels(10f));
        LinearLayout.LayoutParams subtitleButtonsParams = (LinearLayout.LayoutParams)this.subtitleButtonsSpacer.getLayoutParams();
        updateParamsHeight(subtitleButtonsParams, (int)UIUtils.convertDipToPixels(20f));
        LinearLayout.LayoutParams bottomParams = (LinearLayout.LayoutParams)this.bottomSpacer.getLayoutParams();
        updateParamsHeight(bottomParams, (int)UIUtils.convertDipToPixels(40f));
    }
}
