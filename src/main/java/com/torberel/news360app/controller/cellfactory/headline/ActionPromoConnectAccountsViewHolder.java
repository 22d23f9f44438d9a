/*
 * Lays out the "connect accounts" action-promo cell. The constructor sets typefaces on its text
 * views, skipping the swipe hints when the layout has none. updateLayout picks a horizontal or
 * vertical button panel from screen size and orientation, then reapplies paddings, margins,
 * gravities, text sizes and strings from resources. Because every value is read again on each
 * call, resources for the current configuration take effect after rotation. The swipe hints are
 * shown only on normal-size screens.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;

public class ActionPromoConnectAccountsViewHolder extends ActionPromoViewHolder {
    public ActionPromoConnectAccountsViewHolder(View aView) {
        super(aView, false);

        FontsManager fontsManager = FontsManager.getInstance(aView.getContext());

        // Each lookup assumes the view exists, except for the two swipe hints.
        TextView textView = (TextView)aView.findViewById(R.id.initial_title);
        textView.setTypeface(fontsManager.getDefaultTypeface());

        textView = (TextView)aView.findViewById(R.id.final_title);
        textView.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Light));

        textView = (TextView)aView.findViewById(R.id.final_subtitle);
        textView.setTypeface(fontsManager.getDefaultTypeface());

        textView = (TextView)aView.findViewById(R.id.description);
        textView.setTypeface(fontsManager.getDefaultTypeface());

        TextView button = (TextView)aView.findViewById(R.id.explorer_button);
        button.setTypeface(fontsManager.getDefaultTypeface());

        textView = (TextView)aView.findViewById(R.id.swipe_to_skip);
        // The swipe hints are optional in the layout, so a null lookup is simply skipped.
        if (textView != null)
            textView.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Italic));

        textView = (TextView)aView.findViewById(R.id.swipe_to_continue);
        if (textView != null)
            textView.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Italic));
    }

    @Override
    public void updateLayout() {
        // For example, a large screen in portrait gets a horizontal panel, as does a normal screen
        // in landscape. A normal screen in portrait gets a vertical panel.
        boolean isLandscape = UIUtils.isLandscape(this.getContext());
        int screenSize = UIUtils.getScreenLayoutSizeParam(this.getContext());
        // Larger screens lay buttons out horizontally in portrait, smaller ones in landscape
        boolean useHorizontalFinalLayout = screenSize > Configuration.SCREENLAYOUT_SIZE_NORMAL ?
                !isLandscape : isLandscape;

        Resources resources = this.getResources();

        View finalHeader = this.view.findViewById(R.id.final_header);
        int finalHeaderBottomPadding = resources.getDimensionPixelOffset(R.dimen.ap_connect_final_header_bottom_padding);
        finalHeader.setPadding(finalHeader.getPaddingLeft(), finalHeader.getPaddingTop(), finalHeader.getPaddingRight(), finalHeaderBottomPadding);

        LinearLayout buttonsPanel = (LinearLayout)this.view.findViewById(R.id.buttons_panel);
        buttonsPanel.setOrientation(useHorizontalFinalLayout ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);

        LinearLayout buttonRow1 = (LinearLayout)this.view.findViewById(R.id.button_row_1);
        LinearLayout buttonRow2 = (LinearLayout)this.view.findViewById(R.id.button_row_2);


        // Both rows are asked to lay out again, because the panel's orientation may just have
        // changed.
        buttonRow1.requestLayout();
        buttonRow2.requestLayout();

        int buttonsTopPadding = resources.getDimensionPixelOffset(R.dimen.ap_connect_buttons_top_padding);
        int buttonsBottomPadding = resources.getDimensionPixelOffset(R.dimen.ap_connect_buttons_bottom_padding);
        int buttonsTopmargin = resources.getDimensionPixelOffset(R.dimen.ap_connect_buttons_top_margin);
        int buttonsBottomMargin = resources.getDimensionPixelOffset(R.dimen.ap_connect_buttons_bottom_margin);
        buttonsPanel.setPadding(buttonsPanel.getPaddingLeft(), buttonsTopPadding, buttonsPanel.getPaddingRight(), buttonsBottomPadding);

        // These margins are changed in place. The setPadding calls in this method request a new
        // layout, which picks them up.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)buttonsPanel.getLayoutParams();
        lp.topMargin = buttonsTopmargin;
        lp.bottomMargin = buttonsBottomMargin;

        // All four connect buttons get the same horizontal and vertical margins from resources.
        this.updateConnectButtonMargins(this.view.findViewById(R.id.button1));
        this.updateConnectButtonMargins(this.view.findViewById(R.id.button2));
        this.updateConnectButtonMargins(this.view.findViewById(R.id.button3));
        this.updateConnectButtonMargins(this.view.findViewById(R.id.button4));

        TextView finalTitle = (TextView)this.view.findViewById(R.id.final_title);
        FontsManager fontsManager = FontsManager.getInstance(getContext());
        // The final title is regular in landscape and light in portrait, which replaces the light
        // style set in the constructor.
        finalTitle.setTypeface(isLandscape ?
                fontsManager.getDefaultTypeface() :
                fontsManager.getDefaultTypeface(FontsManager.FontStyle.Light));
        // getDimensionPixelSize rounds the dimension to whole pixels, and COMPLEX_UNIT_PX applies
        // it without any further scaling.
        finalTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.view.getResources().getDimensionPixelSize(R.dimen.ap_connect_final_title_size));

        TextView finalSubtitle = (TextView)this.view.findViewById(R.id.final_subtitle);
        finalSubtitle.setText(R.string.ap_connect_final_subtitle);
        finalSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.view.getResources().getDimensionPixelSize(R.dimen.ap_connect_final_subtitle_size));

        TextView description = (TextView)this.view.findViewById(R.id.description);
        description.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.view.getResources().getDimensionPixelSize(R.dimen.ap_connect_description_size));

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)description.getLayoutParams();
        // The gravity comes from an integer resource so each configuration can position the
        // description differently. The cast needs a FrameLayout parent.
        params.gravity = resources.getInteger(R.integer.ap_connect_description_gravity);

        // Strings are set again so text for the current configuration replaces any earlier text.
        description.setText(R.string.ap_connect_initial_description);

        TextView initialTitle = (TextView)this.view.findViewById(R.id.initial_title);
        initialTitle.setText(R.string.ap_connect_initial_title);
        int initialSize = resources.getDimensionPixelSize(R.dimen.ap_connect_initial_title_size);
        initialTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, initialSize);

        View footer = this.view.findViewById(R.id.footer);
        int footerTopPadding = resources.getDimensionPixelOffset(R.dimen.ap_connect_footer_top_padding);
        int footerBottomPadding = resources.getDimensionPixelOffset(R.dimen.ap_connect_footer_bottom_padding);
        footer.setPadding(footer.getPaddingLeft(), footerTopPadding, footer.getPaddingRight(), footerBottomPadding);

        TextView explore = (TextView)this.view.findViewById(R.id.explorer_button);
        FrameLayout.LayoutParams buttonLayoutParams = (FrameLayout.LayoutParams)explore.getLayoutParams();
        // The explore button's gravity is also read from resources and needs a FrameLayout parent.
        buttonLayoutParams.gravity = resources.getInteger(R.integer.ap_connect_explore_gravity);

        this.setNormalLayoutVisibleOnly(this.view, R.id.swipe_to_skip);
        this.setNormalLayoutVisibleOnly(this.view, R.id.swipe_to_continue);
    }

    /**
     * Shows the view only when the screen layout size is exactly NORMAL, and hides it with GONE
     * otherwise. A layout without the view is left unchanged.
     */
    private void setNormalLayoutVisibleOnly(View aView, int resourceId)
    {
        View view = aView.findViewById(resourceId);
        if (view == null)
            return;
        int screenSize = UIUtils.getScreenLayoutSizeParam(aView.getContext());
        view.setVisibility(screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL ? View.VISIBLE : View.GONE);
    }

    /**
     * Every button gets the same margins. The dimensions are read again on each call, so the
     * current configuration's values apply.
     */
    private void updateConnectButtonMargins(View button) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)button.getLayoutParams();
        int horizontalMargin = button.getResources().getDimensionPixelOffset(R.dimen.ap_connect_button_horizontal_margin);
        int verticalMargin = button.getResources().getDimensionPixelOffset(R.dimen.ap_connect_button_vertical_margin);
        lp.leftMargin = horizontalMargin;
        lp.rightMargin = horizontalMargin;
        lp.topMargin = verticalMargin;
        lp.bottomMargin = verticalMargin;
    }
}
