/*
 * Holds the views of an introduction card: a title, a subtitle and a setup button, each given a
 * typeface once in the constructor, plus four spacer views. Each updateLayout call resets the
 * spacers to fixed heights. The top and bottom spacers are the largest (32) and the gap above the
 * subtitle is the smallest (12).
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.media.R;

import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.tools.UIUtils;

public class ActionPromoSoccerIntroViewHolder extends ActionPromoViewHolder {

    protected TextView title;
    protected TextView subtitle;
    public TextView setupButton;

    protected View topSpacer;
    protected View subtitleTopSpacer;
    protected View setupTopSpacer;
    protected View bottomSpacer;

    /**
     * All views are found by id in the given view. The typeface step dereferences the title,
     * subtitle and button, so a layout missing any of them fails here.
     */
    public ActionPromoSoccerIntroViewHolder(View view, Boolean useCacheIndicators) {
        super(view, useCacheIndicators);

        title = (TextView)view.findViewById(R.id.title);
        subtitle = (TextView)view.findViewById(com.torberel.news360app.R.id.subtitle);
        setupButton = (TextView)view.findViewById(com.torberel.news360app.R.id.setup_button);

        topSpacer = view.findViewById(com.torberel.news360app.R.id.top_spacer);
        subtitleTopSpacer = view.findViewById(com.torberel.news360app.R.id.subtitle_top_spacer);
        setupTopSpacer = view.findViewById(com.torberel.news360app.R.id.setup_button_top_spacer);
        bottomSpacer = view.findViewById(com.torberel.news360app.R.id.bottom_spacer);

        applyTypefaces();
    }

    private void applyTypefaces() {
        FontsManager fontsManager = FontsManager.getInstance(getContext());
        title.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.SemiBold));
        subtitle.setTypeface(fontsManager.getDefaultTypeface());
        setupButton.setTypeface(fontsManager.getDefaultTypeface());
    }

    @Override
    public void updateLayout() {
        updateSpacers();
    }

    /**
     * The casts require every spacer to sit directly in a LinearLayout. Heights of 32, 12, 24 and
     * 32 pass through UIUtils.convertDipToPixels, and the int cast drops any fraction, so the
     * card's vertical spacing is fixed in code rather than read from resources.
     */
    protected void updateSpacers() {
        LinearLayout.LayoutParams params;
        int height = (int) UIUtils.convertDipToPixels(32);
        params = (LinearLayout.LayoutParams) topSpacer.getLayoutParams();
        updateParamsHeight(params, height);

        height = (int)UIUtils.convertDipToPixels(12);
        params = (LinearLayout.LayoutParams)subtitleTopSpacer.getLayoutParams();
        updateParamsHeight(params, height);

        height = (int)UIUtils.convertDipToPixels(24);
        params = (LinearLayout.LayoutParams)setupTopSpacer.getLayoutParams();
        updateParamsHeight(params, height);

        height = (int)UIUtils.convertDipToPixels(32);
        params = (LinearLayout.LayoutParams)bottomSpacer.getLayoutParams();
        updateParamsHeight(params, height);
    }
}
