/*
 * Builds a create-account promo card with a title, a subtitle, four sign-in buttons and four
 * spacers. The constructor binds the views and then sets the fonts: semi-bold for the title,
 * default for the subtitle. updateLayout sets the subtitle size and text and then hands spacer
 * weights to the subclass, which also supplies the subtitle font size. The button fields are
 * public so that code outside the holder can reach them.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;
import com.torberel.news360app.settings.FontsManager;

public abstract class ActionPromoCreateAccountViewHolder extends ActionPromoViewHolder {

    protected ImageView cardBackground;

    private TextView title;
    private TextView subtitle;

    public View facebookButton;
    public View twitterButton;
    public View googleButton;
    public View emailButton;

    protected View topSpacer;
    protected View betweenTitleSpacer;
    protected View subtitleButtonsSpacer;
    protected View bottomSpacer;

    /**
     * Views are bound before applyTypeface, which dereferences title and subtitle.
     */
    public ActionPromoCreateAccountViewHolder(View itemView, Boolean isDisabledRounded) {
        super(itemView, isDisabledRounded);

        bindViews(itemView);
        applyTypeface();
    }

    private void bindViews(View itemView) {
        cardBackground = (ImageView) itemView.findViewById(R.id.card_background);

        // Title and subtitle are found through the inherited view field, while the other views
        // come from the itemView parameter.
        title = (TextView) view.findViewById(R.id.title);
        subtitle = (TextView) view.findViewById(R.id.subtitle);

        facebookButton = itemView.findViewById(R.id.facebook_button);
        twitterButton = itemView.findViewById(R.id.twitter_button);
        googleButton = itemView.findViewById(R.id.google_button);
        emailButton = itemView.findViewById(R.id.email_button);

        topSpacer = itemView.findViewById(R.id.top_spacer);
        betweenTitleSpacer = itemView.findViewById(R.id.between_title_spacer);
        subtitleButtonsSpacer = itemView.findViewById(R.id.subtitle_buttons_spacer);
        bottomSpacer = itemView.findViewById(R.id.bottom_spacer);
    }

    private void applyTypeface() {
        FontsManager settings = FontsManager.getInstance(view.getContext());
        title.setTypeface(settings.getDefaultTypeface(FontsManager.FontStyle.SemiBold));
        subtitle.setTypeface(settings.getDefaultTypeface());
    }

    /**
     * Only the subtitle is resized here; the title keeps the size its layout gives it.
     */
    @Override
    public void updateLayout() {
        updateFontSize();
        updateTexts();
        updateSpacers();
    }

    private void updateFontSize() {
        float subtitleSize = getSubtitleFontSize();
        // PX units apply the subclass's value as a raw pixel size.
        subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleSize);
    }

    private void updateTexts() {
        // The subtitle text is reloaded from resources on each layout update rather than once in
        // the constructor.
        subtitle.setText(getSubtitleString());
    }

    private String getSubtitleString() {
        return getResources().getString(R.string.ap_create_account_subtitle);
    }

    protected abstract float getSubtitleFontSize();

    protected abstract void updateSpacers();
}
