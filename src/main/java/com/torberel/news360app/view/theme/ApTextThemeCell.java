/*
 * Apart from the constructors, overrides each of the resource hooks that DarkTextThemeCell
 * defines, returning ap-variant selectors for the title colour, background, share icons and
 * subscribe image. Everything else, including how these resources are applied, comes from the
 * superclasses. The resource ids are fixed values, so every instance looks the same. The
 * one-argument constructor calls the parent's one-argument constructor, which passes null
 * attributes on.
 */
package com.torberel.news360app.view.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.torberel.news360app.R;

public class ApTextThemeCell extends DarkTextThemeCell {

    public ApTextThemeCell(Context context) {
        super(context);
    }

    public ApTextThemeCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ColorStateList getTextColor() {
        // A colour state list, so the title colour follows the cell's pressed and selected state.
        return ContextCompat.getColorStateList(getContext(), R.color.theme_text_card_title_ap_selector);
    }

    @Override
    protected int getBackgroundResource() {
        return R.drawable.theme_text_card_background_ap_selector;
    }

    @Override
    public int getEvernoteImageResource() {
        return R.drawable.theme_text_card_evernote_ap_selector;
    }

    @Override
    public int getFacebookImageResource() {
        return R.drawable.theme_text_card_facebook_ap_selector;
    }

    @Override
    public int getGoogleImageResource() {
        return R.drawable.theme_text_card_google_ap_selector;
    }

    @Override
    protected int getSubscribeResource() {
        return R.drawable.theme_text_card_subscribe_ap_selector;
    }

    @Override
    public int getTwitterImageResource() {
        return R.drawable.theme_text_card_twitter_ap_selector;
    }
}
