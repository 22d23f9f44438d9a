/*
 * List variant of the saved promo card that picks spacer heights by whether the title view is
 * visible. The top, text-to-button and bottom spacers each take one of two dimension resources,
 * while the image-to-text spacer is fixed at 16 dp.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.View;
import android.widget.LinearLayout;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;

public class ActionPromoListSavedViewHolder extends ActionPromoSavedViewHolder {
    public ActionPromoListSavedViewHolder(View view, Boolean createNew) {
        super(view, createNew);
    }

    @Override
    protected void updateSpacers() {
        // Visibility is read at call time, so the title's visibility must be set before
        // updateSpacers runs for the matching heights to be chosen. INVISIBLE and GONE both count
        // as hidden.
        boolean titleVisible = this.titleView.getVisibility() == View.VISIBLE;
        int topId = titleVisible ? R.dimen.ap_saved_list_top_spacer_visible_title_height : R.dimen.ap_saved_list_top_spacer_height;
        int textId = titleVisible ? R.dimen.ap_saved_list_text_button_spacer_visible_title_height : R.dimen.ap_saved_list_text_button_spacer_height;
        int bottomId = titleVisible ? R.dimen.ap_saved_list_bottom_spacer_visible_title_height : R.dimen.ap_saved_list_bottom_spacer_height;

        // getDimensionPixelSize already returns whole pixels, so storing them as float and casting
        // back leaves the values unchanged.
        float topHeight = getResources().getDimensionPixelSize(topId);
        float textButtonHeight = getResources().getDimensionPixelSize(textId);
        float bottomHeight = getResources().getDimensionPixelSize(bottomId);

        LinearLayout.LayoutParams paramsTop = (LinearLayout.LayoutParams)this.topSpacer.getLayoutParams();
        int heightTop = (int)topHeight;
        updateParamsHeight(paramsTop, heightTop);
        LinearLayout.LayoutParams paramsImageText = (LinearLayout.LayoutParams)this.imageTextSpacer.getLayoutParams();
        updateParamsHeight(paramsImageText, (int)UIUtils.convertDipToPixels(16f));
        LinearLayout.LayoutParams paramsText = (LinearLayout.LayoutParams)this.textButtonSpacer.getLayoutParams();
        int heightText = (int)textButtonHeight;
        updateParamsHeight(paramsText, heightText);
        LinearLayout.LayoutParams paramsBottom = (LinearLayout.LayoutParams)this.bottomSpacer.getLayoutParams();
        int heightBottom = (int)bottomHeight;
        updateParamsHeight(paramsBottom, heightBottom);
    }
}
