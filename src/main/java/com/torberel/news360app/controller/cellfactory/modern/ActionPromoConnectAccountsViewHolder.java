/*
 * Shared base for the "connect accounts" promo card. The constructor binds the title, three
 * buttons, two descriptions, the explore button, four spacers and a swipe-to-skip strip.
 * updateLayout applies font sizes, fixed description strings, the explore button's size, spacer
 * sizing and swipe visibility, in that order. Subclasses supply the sizes, gravity, spacer rules,
 * swipe visibility and whether the first description hides.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;
import com.torberel.news360app.tools.font.FontsManager;

public abstract class ActionPromoConnectAccountsViewHolder extends ActionPromoViewHolder {

    protected ImageView cardBackground;
    public TextView title;
    public View button1;
    public View button2;
    public View button3;
    public TextView description1;
    public TextView description2;
    public TextView exploreButton;
    protected View topSpacer;
    protected View buttonsTopSpacer;
    protected View buttonsBottomSpacer;
    protected View bottomSpacer;
    /**
     * Wraps the swipe-to-skip container in its own holder, which manages that strip's typeface and
     * shimmer animation.
     */
    protected ActionPromoSwipeInsertViewHolder swipeHolder;

    public ActionPromoConnectAccountsViewHolder(View aView) {
        super(aView, false);

        cardBackground = (ImageView) aView.findViewById(R.id.card_background);
        title = (TextView) aView.findViewById(R.id.title);
        button1 = aView.findViewById(R.id.button1);
        button2 = aView.findViewById(R.id.button2);
        button3 = aView.findViewById(R.id.button3);
        description1 = (TextView) aView.findViewById(R.id.description1);
        description2 = (TextView) aView.findViewById(R.id.description2);
        exploreButton = (TextView) aView.findViewById(R.id.explorer_button);
        topSpacer = aView.findViewById(R.id.top_spacer);
        buttonsTopSpacer = aView.findViewById(R.id.top_buttons_spacer);
        buttonsBottomSpacer = aView.findViewById((R.id.bottom_buttons_spacer));
        bottomSpacer = aView.findViewById(R.id.bottom_spacer);

        // The swipe container is bound here and only shown or hidden in updateLayout. Its contents
        // stay under ActionPromoSwipeInsertViewHolder's control.
        View swipe = aView.findViewById(R.id.swipe_to_skip_container);
        swipeHolder = new ActionPromoSwipeInsertViewHolder(swipe);

        applyTypeface();
    }

    private void applyTypeface() {
        FontsManager fontsManager = FontsManager.getInstance(view.getContext());

        // The title uses the semi-bold default typeface, while the descriptions and the explore
        // button use the regular default.
        title.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.SemiBold));
        description1.setTypeface(fontsManager.getDefaultTypeface());
        description2.setTypeface(fontsManager.getDefaultTypeface());
        exploreButton.setTypeface(fontsManager.getDefaultTypeface());
    }

    protected abstract boolean isSwipeVisible();

    public abstract boolean shouldHideDescription1();

    @Override
    public void updateLayout() {
        updateTextFontSize();
        updateStrings();
        updateButton();
        updateSpacers();
        updateSwipeToSkipLayout();
    }

    private void updateTextFontSize() {
        float titleSize = getTitleFontSize();
        float descriptionSize = getDescriptionFontSize();
        float buttonSize = getButtonFontSize();

        // Sizes from the subclasses come from getDimension in pixels, hence COMPLEX_UNIT_PX.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        title.setGravity(getTitleGravity());
        description1.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionSize);
        description2.setTextSize(TypedValue.COMPLEX_UNIT_PX, descriptionSize);
        exploreButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonSize);
    }

    protected abstract float getTitleFontSize();

    protected abstract int getTitleGravity();

    protected abstract float getDescriptionFontSize();

    protected abstract float getButtonFontSize();

    /**
     * The descriptions always receive the same two string resources whatever the device. Only
     * their font size varies per subclass.
     */
    private void updateStrings() {
        description1.setText(R.string.ap_connect_initial_description1);
        description2.setText(R.string.ap_connect_initial_description2);
    }

    /**
     * Both dimensions are read with getDimensionPixelSize, which rounds to whole pixels.
     * Subclasses may override them to resize the explore button.
     */
    protected int getButtonWidth() {
        return getResources().getDimensionPixelSize(R.dimen.ap_connect_accounts_button_width);
    }

    protected int getButtonHeight() {
        return getResources().getDimensionPixelSize(R.dimen.ap_connect_accounts_button_height);
    }

    private void updateButton() {
        int width = getButtonWidth();
        int height = getButtonHeight();
        updateViewSize(exploreButton, width, height);
    }

    protected abstract void updateSpacers();

    /**
     * The strip is removed with GONE rather than INVISIBLE, so it takes no space when hidden.
     */
    private void updateSwipeToSkipLayout() {
        boolean isSwipeVisible = isSwipeVisible();
        swipeHolder.root.setVisibility(isSwipeVisible? View.VISIBLE: View.GONE);
    }
}
