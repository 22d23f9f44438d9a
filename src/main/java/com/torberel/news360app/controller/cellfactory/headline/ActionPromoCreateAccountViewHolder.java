/*
 * Binds the create-account promo cell. The constructor looks up the texts, the buttons panel, the
 * bottom container and the four sign-in buttons, then sets their typeface once. updateLayout
 * re-reads dimension resources and rewrites text size, margins, padding and button backgrounds in
 * place. It then sets swipe-to-skip and privacy visibility and placement from the screen-size
 * bucket. Every size is read from resources at call time, so calling updateLayout again after a
 * configuration change applies the values that now match.
 */
package com.torberel.news360app.controller.cellfactory.headline;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.tools.UIUtils;
import com.torberel.news360app.tools.font.FontsManager;

public class ActionPromoCreateAccountViewHolder extends ActionPromoViewHolder {

    private TextView title;
    private TextView privacy;
    private TextView swipeToSkip;

    private View buttonsPanel;
    private View bottomContainer;

    /**
     * mailButton is typed as a TextView because applyTypeface sets its font; the other three
     * buttons only receive background drawables in updateCreateAccountCellLayout.
     */
    protected View facebookButton;
    protected View twitterButton;
    protected View googleButton;
    protected TextView mailButton;

    public ActionPromoCreateAccountViewHolder(View aView) {
        super(aView);
        title = (TextView) view.findViewById(R.id.title);
        privacy = (TextView) view.findViewById(R.id.privacy);
        swipeToSkip = (TextView) view.findViewById(R.id.swipe_to_skip);

        buttonsPanel = aView.findViewById(R.id.buttons_panel);
        bottomContainer = aView.findViewById(R.id.bottom_container);

        facebookButton = aView.findViewById(R.id.facebook_button);
        twitterButton = aView.findViewById(R.id.twitter_button);
        googleButton = aView.findViewById(R.id.google_button);
        mailButton = (TextView) view.findViewById(R.id.mail_button);
        applyTypeface();
    }

    private void applyTypeface() {
        FontsManager fontsManager = FontsManager.getInstance(getContext());
        title.setTypeface(fontsManager.getDefaultTypeface());
        privacy.setTypeface(fontsManager.getDefaultTypeface());
        // swipe_to_skip may be missing from the inflated layout, so it is the only view
        // null-checked here and again in the layout update; it gets the italic variant.
        if (swipeToSkip != null) {
            swipeToSkip.setTypeface(fontsManager.getDefaultTypeface(FontsManager.FontStyle.Italic));
        }
        mailButton.setTypeface(fontsManager.getDefaultTypeface());
    }

    @Override
    public void updateLayout() {
        updateCreateAccountCellLayout();
    }

    private void updateCreateAccountCellLayout() {

        Resources res = itemView.getResources();
        // getDimensionPixelSize already returns pixels, so the size is set in PX units; the
        // default SP unit would scale it a second time.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimensionPixelSize(R.dimen.ap_create_account_title_size));
        MarginLayoutParams titleLp = (MarginLayoutParams) title.getLayoutParams();
        titleLp.bottomMargin = res.getDimensionPixelOffset(R.dimen.ap_create_account_title_bottom_margin);

        twitterButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ap_twitter));
        facebookButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ap_facebook));
        // One spacing dimension serves as both facebook's right margin and google's left margin.
        MarginLayoutParams facebookLp = (MarginLayoutParams) facebookButton.getLayoutParams();
        facebookLp.rightMargin = res.getDimensionPixelOffset(R.dimen.ap_create_account_social_button_margin);

        googleButton.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ap_google));
        MarginLayoutParams googleLp = (MarginLayoutParams) googleButton.getLayoutParams();
        googleLp.leftMargin = res.getDimensionPixelOffset(R.dimen.ap_create_account_social_button_margin);

        MarginLayoutParams bottomContainerLp = (MarginLayoutParams) bottomContainer.getLayoutParams();
        bottomContainerLp.topMargin = res.getDimensionPixelOffset(R.dimen.ap_create_account_mail_button_top_margin);
        bottomContainerLp.bottomMargin = res.getDimensionPixelOffset(R.dimen.ap_create_account_swipe_bottom_margin);

        int buttonsPaddingBot = res.getDimensionPixelSize(R.dimen.ap_create_account_buttons_bottom_margin);
        // Only the bottom padding is replaced; the other three sides keep their current values.
        buttonsPanel.setPadding(buttonsPanel.getPaddingLeft(), buttonsPanel.getPaddingTop(), buttonsPanel.getPaddingRight(), buttonsPaddingBot);

        int screenSize = UIUtils.getScreenLayoutSizeParam(getContext());


        // Normal screens show swipe-to-skip and center the privacy text. Any other bucket makes
        // swipe-to-skip INVISIBLE, which keeps its space, and anchors privacy with BOTTOM|CENTER.
        // BOTTOM's vertical bits override CENTER's, so the text sits at the bottom and stays
        // horizontally centered.
        boolean isNormalLayout = screenSize == Configuration.SCREENLAYOUT_SIZE_NORMAL;
        if (swipeToSkip != null) {
            swipeToSkip.setVisibility(isNormalLayout ? View.VISIBLE : View.INVISIBLE);
        }

        FrameLayout.LayoutParams privacyLp = (FrameLayout.LayoutParams) privacy.getLayoutParams();
        privacyLp.gravity = isNormalLayout ? Gravity.CENTER : Gravity.BOTTOM|Gravity.CENTER;

        // Small screens remove the privacy text with GONE, so the bottom gravity it received
        // above, since small is not normal, does not show there.
        int privacyVisibility = screenSize == Configuration.SCREENLAYOUT_SIZE_SMALL ? View.GONE : View.VISIBLE;
        privacy.setVisibility(privacyVisibility);
    }
}
