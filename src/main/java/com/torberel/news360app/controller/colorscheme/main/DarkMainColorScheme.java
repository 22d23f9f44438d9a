/*
 * Supplies the dark-theme colors, drawables and color selectors for the app's main screens: the
 * action bar, fragment containers, explorer, settings, dialogs, mute and email sign-in views and
 * generic controls. Most overrides return one fixed resource through the inherited getColor,
 * getDrawable or getColorStateList helpers. The dialog button selector is the exception and is
 * read straight from the context's Resources. Every member has a same-named counterpart in the
 * light scheme that returns the light variant, so a new entry must be added to both.
 */
package com.torberel.news360app.controller.colorscheme.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.torberel.news360app.R;

public class DarkMainColorScheme extends MainColorScheme {

    /**
     * Protected, so instances come from this package or a subclass; the context is kept by the
     * base class and is also read directly below through the inherited context field.
     */
    protected DarkMainColorScheme(Context context) {
        super(context);
    }

    @Override
    public int getActionBarColor() {
        return getColor(R.color.actionbar_bg_dark);
    }

    @Override
    public int getActionBarTextColor() {
        // The action bar text uses the article text colour, not a separate action bar text
        // resource.
        return getColor(R.color.actionbar_article_text_dark);
    }

    @Override
    public int getBackgroundColor() {
        return getColor(R.color.main_bg_dark);
    }

    @Override
    public int getFragmentContainerBackgroundColor() {
        return getColor(R.color.fragment_container_bg_dark);
    }

    @Override
    public int getFragmentContainerForegroundColor() {
        return getColor(R.color.fragment_container_fg_dark);
    }

    @Override
    public int getContainerTextColor() {
        // Container text reuses the explorer title colour.
        return getColor(R.color.explorer_title_dark);
    }

    @Override
    public int getExplorerTextColor() {
        return getColor(R.color.intro_text_color_dark);
    }

    @Override
    public Drawable getExplorerLoveDrawable() {
        return getDrawable(R.drawable.personalized_intro_text_heart_dark);
    }

    /**
     * A flag rather than a resource: the dark scheme asks for dark explorer cells, and the light
     * scheme returns false.
     */
    @Override
    public boolean useDarkExplorerCells() {
        return true;
    }

    /**
     * The empty avatar uses the night variant, and the big avatar below follows the same rule.
     */
    @Override
    public Drawable getAvatarDrawable() {
        return getDrawable(R.drawable.settings_empty_avatar_night);
    }

    @Override
    public Drawable getBigAvatarDrawable() {
        return getDrawable(R.drawable.settings_empty_avatar_big_night);
    }

    @Override
    public int getMenuDotColor() {
        return getColor(R.color.menu_categories_grid_dot_color_dark);
    }

    @Override
    public int getSettingsDividerColor() {
        return getColor(R.color.settings_row_placeholder_dark);
    }

    @Override
    public int getSettingsTextColor() {
        return getColor(R.color.settings_row_text_color_dark);
    }

    @Override
    public int getSettingsSubTextColor() {
        return getColor(R.color.settings_subrow_text_color_dark);
    }

    @Override
    public int getSettingsSectionColor() {
        return getColor(R.color.settings_section_text_dark);
    }

    @Override
    public int getSigninTextColor() {
        return getColor(R.color.signin_highlight_color_dark);
    }

    @Override
    public Drawable getPopupMenuBgDrawable() {
        return getDrawable(R.drawable.popup_menu_bg_dark);
    }

    @Override
    public int getDialogTitleColor() {
        return getColor(R.color.dialog_title_color_dark);
    }

    @Override
    public int getDialogDividerColor() {
        return getColor(R.color.dialog_divider_color_dark);
    }

    @SuppressWarnings("deprecation")
    @Override
    public ColorStateList getDialogButtonTextColor() {
        // Reads the selector through the one-argument Resources.getColorStateList, deprecated on
        // newer API levels and hence the suppression, instead of the inherited helper used by the
        // other selectors.
        return context.getResources().getColorStateList(R.color.dialog_button_text_dark_selector);
    }

    @Override
    public int getDialogTextColor() {
        return getColor(R.color.dialog_text_color_dark);
    }

    @Override
    public int getEditTextHintColor() {
        return getColor(R.color.dialog_edit_text_hint_color_dark);
    }

    @Override
    public int getEditTextHighlightColor() {
        return getColor(R.color.text_selection_dark);
    }

    @Override
    public int getEditTextColor() {
        return getColor(R.color.dialog_edit_text_color_dark);
    }

    @Override
    public int getMuteCheckedTextColor() {
        return getColor(R.color.mute_dialog_text_checked_color_dark);
    }

    @Override
    public int getMuteUnchechedTextColor() {
        return getColor(R.color.mute_dialog_text_unchecked_color_dark);
    }

    @Override
    public int getMuteDividerColor() {
        return getColor(R.color.mute_dialog_divider_dark);
    }

    @Override
    public int getEmailAuthInDividerColor() {
        return getColor(R.color.email_auth_divider_dark);
    }

    @Override
    public ColorStateList getEmailCurrentButtonTextColor() {
        // A ColorStateList lets the button text colour change with view state such as pressed or
        // enabled, instead of one fixed int colour.
        return getColorStateList(R.color.email_auth_current_button_selector_dark);
    }

    @Override
    public ColorStateList getControlForegroundColorList() {
        // Foreground and background selectors for controls are returned as a pair, so they should
        // change together.
        return getColorStateList(R.color.control_foreground_selector_dark);
    }

    @Override
    public ColorStateList getControlBackgroundColorList() {
        return getColorStateList(R.color.control_background_selector_dark);
    }

}
