/*
 * Welcome promo card that binds its title, subtitle, image, bottom text, button and spacers, and
 * applies typefaces in the constructor. updateLayout then sets the font sizes, the texts and the
 * image, and finally calls the subclass's spacer sizing. Subclasses decide the subtitle size,
 * whether the title shows, the spacer sizes and, optionally, the subtitle font style.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;
import com.torberel.news360app.settings.FontsManager;

public abstract class ActionPromoWelcomeViewHolder extends ActionPromoViewHolder {

    public ActionPromoWelcomeViewHolder(View view, Boolean isFullLayout) {
        super(view, isFullLayout);

        cardBackground = (ImageView)view.findViewById(R.id.card_background);
        title = (TextView)view.findViewById(androidx.media.R.id.title);
        fullScreenTitle = (TextView)view.findViewById(R.id.fs_title);
        subTitle = (TextView)view.findViewById(R.id.subtitle);
        imageView = (ImageView)view.findViewById(R.id.image);
        bottomText = (TextView)view.findViewById(R.id.bottom_text);
        button = (TextView)view.findViewById(R.id.button);

        topSpacer = view.findViewById(R.id.top_spacer);
        topImageSpacer = view.findViewById(R.id.top_image_spacer);
        bottomImageSpacer = view.findViewById(R.id.bottom_image_spacer);
        buttonTopSpacer = view.findViewById(R.id.button_top_spacer);
        bottomSpacer = view.findViewById(R.id.bottom_spacer);

        // Runs inside the constructor, so an override of getSubTitleFontStyle runs before the
        // subclass's own constructor body.
        applyTypeface();
    }

    private void applyTypeface() {
        FontsManager manager = FontsManager.getInstance(getContext());
        title.setTypeface(manager.getDefaultTypeface(FontsManager.FontStyle.SemiBold));
        subTitle.setTypeface(manager.getDefaultTypeface(getSubTitleFontStyle()));
        bottomText.setTypeface(manager.getDefaultTypeface());
        button.setTypeface(manager.getDefaultTypeface());
    }

    /**
     * Override hook for the subtitle style; it defaults to SemiBold.
     */
    protected FontsManager.FontStyle getSubTitleFontStyle() {
        return FontsManager.FontStyle.SemiBold;
    }

    /**
     * Spacers come last so subclasses size them after the text and image have been updated.
     */
    @Override
    public void updateLayout() {
        updateFontSize();
        updateTexts();
        updateImageLayout();
        updateSpacers();
    }

    private void updateTexts() {
        title.setText(getTitleString());

        subTitle.setText(getSubtitleString());
        // The subtitle is hidden with GONE when the resource text is empty, so it takes no space
        // at all.
        int visibility = (subTitle.getText().length() > 0) ? View.VISIBLE : View.GONE;
        subTitle.setVisibility(visibility);

        int titleVisibility = isTitleVisible() ? View.VISIBLE : View.GONE;
        title.setVisibility(titleVisibility);
    }

    private String getTitleString() {
        return getResources().getString(R.string.ap_welcome_title);
    }

    private String getSubtitleString() {
        return getResources().getString(R.string.ap_welcome_subtitle);
    }

    /**
     * The sizes are in pixels, from getDimension or the subclass, so they are applied with
     * COMPLEX_UNIT_PX to avoid being scaled again.
     */
    private void updateFontSize() {
        float titleSize = getResources().getDimension(R.dimen.ap_welcome_title_size);
        float subTitleSize = getSubtitleFontSize();
        float bottomTextSize = getResources().getDimension(R.dimen.ap_welcome_bottom_text_size);

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
        subTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleSize);
        bottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bottomTextSize);
    }

    protected abstract float getSubtitleFontSize();

    private void updateImageLayout() {
        imageView.setImageResource(R.drawable.ap_intro_card_welcome);
    }

    protected abstract boolean isTitleVisible();

    protected abstract void updateSpacers();

    protected ImageView cardBackground;

    protected TextView title;
    protected TextView fullScreenTitle;
    public TextView subTitle;
    protected ImageView imageView;
    protected TextView bottomText;
    public TextView button;

    protected View topSpacer;
    protected View topImageSpacer;
    protected View bottomImageSpacer;

    public View buttonTopSpacer;
    protected View bottomSpacer;
}
