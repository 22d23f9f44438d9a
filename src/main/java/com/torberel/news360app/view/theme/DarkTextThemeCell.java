/*
 * Provides the dark-variant resources for a TextThemeCell: the title colour, background, subscribe
 * image and the Evernote, Facebook, Google and Twitter icons. Each hook returns a fixed selector
 * resource id, so the look changes with view state but never between instances. ApTextThemeCell
 * extends this class and overrides the same hooks.
 */
package com.torberel.news360app.view.theme;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.torberel.news360app.R;

public class DarkTextThemeCell extends TextThemeCell {

    public DarkTextThemeCell(Context context) {
        // Delegates with null attributes, so both constructors reach TextThemeCell through the
        // same two-argument path.
        this(context, null);
    }

    public DarkTextThemeCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ColorStateList getTextColor() {
        // Looked up through ContextCompat against this cell's context, so the colour follows that
        // context's theme and configuration.
        return ContextCompat.getColorStateList(getContext(), R.color.theme_text_card_title_dark_selector);
    }

    @Override
    protected int getBackgroundResource() {
        return R.drawable.theme_text_card_background_dark_selector;
    }

    @Override
    public int getEvernoteImageResource() {
        return R.drawable.theme_text_card_evernote_dark_selector;
    }

    @Override
    public int getFacebookImageResource() {
        return R.drawable.theme_text_card_facebook_dark_selector;
    }

    @Override
    public int getGoogleImageResource() {
        return R.drawable.theme_text_card_google_dark_selector;
    }

    @Override
    protected int getSubscribeResource() {
        return R.drawable.theme_text_card_subscribe_dark_selector;
    }

    @Override
    public int getTwitterImageResource() {
        return R.drawable.theme_text_card_twitter_dark_selector;
    }
}
