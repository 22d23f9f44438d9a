/*
 * Base view holder for the intro promo card: it looks up the card's background, title, subtitle,
 * two buttons and five spacer views, then styles them from resources through FontsManager.
 * Typefaces are set in the constructor after every view lookup, because the typeface helpers
 * dereference those fields. Each updateLayout pass chooses the subtitle typeface again, applies
 * pixel text sizes, and gives both buttons the same width and height. It then hands spacer heights
 * to the subclass. Subclasses must supply the subtitle size and the spacer layout, and they may
 * override the default title size.
 */
package com.torberel.news360app.controller.cellfactory.modern;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.tools.UIUtils;

public abstract class ActionPromoIntroViewHolder extends ActionPromoViewHolder {

    protected ImageView cardBackground;
    protected TextView title;
    protected TextView subtitle;

    public TextView setupButton;
    public TextView signInButton;

    /**
     * Spacer views are only looked up here; the subclass sets their heights in updateSpacers.
     */
    protected View topSpacer;
    protected View subtitleTopSpacer;
    protected View setupButtonTopSpacer;
    protected View signInButtonTopSpacer;
    protected View signInButtonBottomSpacer;

    public ActionPromoIntroViewHolder(View view, Boolean createNew) {
        super(view, createNew);
        this.cardBackground = (ImageView)view.findViewById(R.id.card_background);
        this.title = (TextView)view.findViewById(R.id.title);
        this.subtitle = (TextView)view.findViewById(R.id.subtitle);
        this.setupButton = (TextView)view.findViewById(R.id.setup_button);
        this.signInButton = (TextView)view.findViewById(R.id.sign_in_button);

        this.topSpacer = view.findViewById(R.id.top_spacer);
        this.subtitleTopSpacer = view.findViewById(R.id.subtitle_top_spacer);
        this.setupButtonTopSpacer = view.findViewById(R.id.setup_button_top_spacer);
        this.signInButtonTopSpacer = view.findViewById(R.id.signin_button_top_spacer);
        this.signInButtonBottomSpacer = view.findViewById(R.id.signin_button_bottom_spacer);

        applyTypeface();
    }

    private void applyTypeface(){
        applyTitleTypeface();
        updateSubtitleTypeface();
        applyButtonsTypeface();
    }

    /**
     * Maps the integer resource through FontStyle.fromTypeValue, so the title style is picked per
     * resource configuration rather than fixed in code.
     */
    private void applyTitleTypeface(){
        FontsManager fontsManager = FontsManager.getInstance(this.view.getContext());
        Resources res = getResources();
        int fontTypeValue = res.getInteger(R.integer.ap_intro_title_font_style);
        FontsManager.FontStyle fontStyle = FontsManager.FontStyle.fromTypeValue(fontTypeValue);
        Typeface fontTypeface = fontsManager.getDefaultTypeface(fontStyle);
        this.title.setTypeface(fontTypeface);
    }

    /**
     * The subtitle style comes from the integer resource only when UIUtils.isNormalLayout is true;
     * otherwise it falls back to Regular. Because updateLayout calls this again, the choice is
     * made against the current context on each pass.
     */
    private void updateSubtitleTypeface(){
        Resources res = getResources();
        FontsManager fontsManager = FontsManager.getInstance(this.getContext());
        int fontTypeValue = res.getInteger(R.integer.ap_intro_subtitle_normal_font_style);
        FontsManager.FontStyle fontStyle;
        Context ctx = getContext();
        if(UIUtils.isNormalLayout(ctx)){
            fontStyle = FontsManager.FontStyle.fromTypeValue(fontTypeValue);
        }
        else{
            fontStyle = FontsManager.FontStyle.Regular;
        }
        Typeface fontTypeface = fontsManager.getDefaultTypeface(fontStyle);
        this.subtitle.setTypeface(fontTypeface);
    }

    /**
     * Both buttons share one default typeface with no explicit style.
     */
    private void applyButtonsTypeface(){
        FontsManager fontsManager = FontsManager.getInstance(this.view.getContext());
        Typeface typeface = fontsManager.getDefaultTypeface();
        this.setupButton.setTypeface(typeface);
        this.signInButton.setTypeface(typeface);
    }

    @Override
    public void updateLayout() {
        updateSubtitleTypeface();
        applyIntroCellTextFont();
        updateButtonsSize();
        updateSpacers();
    }

    /**
     * Package-private and overridable; returns a float pixel value from getDimension, which keeps
     * any fractional part.
     */
    float getIntroTitleFontSize(){
        return getResources().getDimension(R.dimen.ap_intro_grid_title_size);
    }

    abstract float getIntroSubtitleFontSize();

    private float getIntroTextFontSize(){
        return getResources().getDimension(R.dimen.ap_intro_grid_text_size);
    }

    /**
     * All sizes come from getDimension already converted to pixels, so they are applied with
     * COMPLEX_UNIT_PX to avoid scaling them by density a second time. Both buttons get the same
     * text size.
     */
    private void applyIntroCellTextFont(){
        float titleFontSize = getIntroTitleFontSize();
        float subTitleFontSize = getIntroSubtitleFontSize();
        float textFontSize = getIntroTextFontSize();
        this.title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleFontSize);
        this.subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, subTitleFontSize);
        this.setupButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFontSize);
        this.signInButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFontSize);
    }

    private int getIntroButtonWidth(){
        return getResources().getDimensionPixelSize(R.dimen.ap_intro_grid_button_width);
    }

    private int getIntroButtonHeight(){
        return getResources().getDimensionPixelSize(R.dimen.ap_intro_grid_button_height);
    }

    /**
     * Width and height come from getDimensionPixelSize, which rounds to whole pixels (for example,
     * 47.6 px becomes 48) and keeps any non-zero size at 1 px or more.
     */
    private void updateButtonsSize(){
        int width = getIntroButtonWidth();
        int height = getIntroButtonHeight();
        updateViewSize(this.setupButton, width, height);
        updateViewSize(this.signInButton, width, height);
    }

    protected abstract void updateSpacers();
}
