/*
 * Lays out the intro promo cell: a title, a separator text, and setup and sign-in buttons. The
 * constructor only looks up the views and sets the default typeface on the title and separator.
 * updateLayout sets pixel text sizes and sizes both buttons from fixed dimensions. It also turns
 * fraction resources into pixel margins measured against the parent's current width or height.
 * Those margins read the parent's laid-out size, so running updateLayout before the parent has
 * been measured gives zero margins.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.font.FontsManager;

public class ActionPromoIntroViewHolder extends ActionPromoViewHolder {
    protected TextView title;
    protected TextView separatorText;
    protected TextView setupButton;
    protected TextView signInButton;

    public ActionPromoIntroViewHolder(View aView) {
        super(aView, false);
        title = (TextView) aView.findViewById(R.id.title);
        separatorText = (TextView) aView.findViewById(R.id.separator_text);
        setupButton = (TextView) aView.findViewById(R.id.setup_button);
        signInButton = (TextView) aView.findViewById(R.id.sign_in_button);
        applyIntroCellTypeface();
    }

    private void applyIntroCellTypeface() {
        FontsManager fontsManager = FontsManager.getInstance(view.getContext());
        title.setTypeface(fontsManager.getDefaultTypeface());
        separatorText.setTypeface(fontsManager.getDefaultTypeface());
    }

    @Override
    public void updateLayout() {
        applyIntroCellTextFont();
        updateIntroTitleMargins();
        updateIntroSetupButtonLayout();
        updateIntroTextLayout();
        upadteIntroSigninButtonLayout();
    }

    private void applyIntroCellTextFont() {
        // getDimension returns pixels as a float, so the sizes are applied in PX units; the setup
        // and sign-in buttons share one text size.
        float titleSize = getResources().getDimension(R.dimen.ap_intro_title_size);
        float textSize = getResources().getDimension(R.dimen.ap_intro_text_size);
        float separatorSize = getResources().getDimension(R.dimen.ap_intro_separator_size);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        separatorText.setTextSize(TypedValue.COMPLEX_UNIT_PX, separatorSize);
        setupButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        signInButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

    }

    private void updateIntroTitleMargins() {
        float marginHorizontal = getFraction(R.fraction.ap_intro_horizontal_margin);
        updatePercentMarginHorizontal(title, marginHorizontal);
    }

    private void updateIntroSetupButtonLayout() {
        float topMargin = getFraction(R.fraction.ap_intro_setup_top_margin);
        // The top margin comes from the fraction and the bottom margin is forced to 0.
        updatePercentMarginVertical(setupButton, topMargin, 0);
        updateButtonSize(setupButton);
    }

    private void updateIntroTextLayout() {
        float margin = getFraction(R.fraction.ap_intro_text_vertical_margin);
        // The same fraction goes above and below the separator, so its two gaps match.
        updatePercentMarginVertical(separatorText, margin, margin);
    }

    private void upadteIntroSigninButtonLayout() {
        updateButtonSize(signInButton);
    }

    /**
     * Both buttons share one width and one height dimension, written into their params in place.
     */
    private void updateButtonSize(View view) {
        int width = getResources().getDimensionPixelSize(R.dimen.ap_intro_button_width);
        int height = getResources().getDimensionPixelSize(R.dimen.ap_intro_button_height);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = width;
        lp.height = height;
    }

    private void updatePercentMarginHorizontal(View view, float margin) {
        updatePercentMarginHorizontal(view, margin, margin);
    }

    private void updatePercentMarginHorizontal(View view, float lefMargin, float rightMargin) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // Margins are a fraction of the parent's current width, truncated by the int cast. A 1080
        // px parent and 0.1 give 108 px on each side; 0.15 of 1001 px gives 150. Relative
        // start/end and absolute left/right are both set, so either resolution path sees the same
        // value.
        int parentWidth = ((View) view.getParent()).getWidth();
        lp.setMarginStart((int) (parentWidth * lefMargin));
        lp.setMarginEnd((int) (parentWidth * rightMargin));
        lp.leftMargin = (int) (parentWidth * lefMargin);
        lp.rightMargin = (int) (parentWidth * rightMargin);
    }

    private void updatePercentMarginVertical(View view, float marginTopPercent, float marginBottomPercent) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        // The vertical case works the same way: a 1920 px tall parent with 0.05 gives a 96 px
        // margin.
        int parentHeight = ((View) view.getParent()).getHeight();
        lp.topMargin = (int) (parentHeight * marginTopPercent);
        lp.bottomMargin = (int) (parentHeight * marginBottomPercent);
    }
}
