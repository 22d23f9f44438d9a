/*
 * List variant of the intro promo card: it supplies the subtitle size, adds a title top margin
 * after the base layout pass, and sets four of the five spacer heights, leaving the top spacer as
 * laid out. Two spacer heights come from dimension resources and two are fixed at 20 dp and 16 dp.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;

public class ActionPromoListIntroViewHolder extends ActionPromoIntroViewHolder{
    public ActionPromoListIntroViewHolder(View view, Boolean createNew) {
        super(view, createNew);
    }

    @Override
    protected float getIntroSubtitleFontSize() {
        return getResources().getDimension(R.dimen.ap_intro_grid_subtitle_size);
    }

    @Override
    public void updateLayout() {
        // The base pass runs first, including updateSpacers, so the title margin is applied last;
        // the base pass never touches that margin.
        super.updateLayout();
        updateTitleTopMargin();
    }

    private void updateTitleTopMargin(){
        // The top margin is written into the title's existing params object;
        // getDimensionPixelOffset truncates fractional pixels.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) this.title.getLayoutParams();
        params.topMargin = getResources().getDimensionPixelOffset(R.dimen.ap_intro_list_title_top_margin);
    }

    @Override
    protected void updateSpacers() {
        Resources resources = getResources();
        LinearLayout.LayoutParams paramsSubtitleTop = (LinearLayout.LayoutParams) this.subtitleTopSpacer.getLayoutParams();
        int heightSubtitleTop = resources.getDimensionPixelOffset(R.dimen.ap_intro_list_subtitle_top_spacer_height);
        updateParamsHeight(paramsSubtitleTop, heightSubtitleTop);

        LinearLayout.LayoutParams paramsButtonTop = (LinearLayout.LayoutParams) this.setupButtonTopSpacer.getLayoutParams();
        // The two button spacers use fixed dip values, truncated by the int cast, rather than
        // resources.
        int heightButtonTop = (int)UIUtils.convertDipToPixels(20f);
        updateParamsHeight(paramsButtonTop, heightButtonTop);

        LinearLayout.LayoutParams paramsSignButtonTop = (LinearLayout.LayoutParams) this.signInButtonTopSpacer.getLayoutParams();
        int heightSignButtonTop = (int)UIUtils.convertDipToPixels(16f);
        updateParamsHeight(paramsSignButtonTop, heightSignButtonTop);

        LinearLayout.LayoutParams paramsSignButtonBottom = (LinearLayout.LayoutParams) this.signInButtonBottomSpacer.getLayoutParams();
        int heightSignButtonBottom = resources.getDimensionPixelOffset(R.dimen.ap_intro_list_signin_button_bottom_spacer_height);
        updateParamsHeight(paramsSignButtonBottom, heightSignButtonBottom);
    }
}
