/*
 * Supplies the light-theme colors, drawables and color selectors for the app's main screens: the
 * action bar, fragment containers, explorer, settings, dialogs, mute and email sign-in views and
 * generic controls. Most overrides return one fixed resource through the inherited getColor,
 * getDrawable or getColorStateList helpers. The dialog button selector is the exception and is
 * read straight from the context's Resources. Every member mirrors the dark scheme, so a new entry
 * must be added to both.
 */
package com.torberel.news360app.controller.colorscheme.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.torberel.news360app.R;

public class LightMainColorScheme extends MainColorScheme {

    /**
     * Protected, so instances come from this package or a subclass; the context is kept by the
     * base class and is also read directly below through the inherited context field.
     */
    protected LightMainColorScheme(Context context) {
        super(context);
    }

    @Override
    public int getActionBarColor() {
        return getColor(R.color.actionbar_bg_light);
    }

    @Override
    public int getActionBarTextColor() {
        // The light action bar text uses the "normal" article text colour, the counterpart of the
        // dark article text colour.
        return getColor(R.color.actionbar_article_text_normal);
    }

    @Override
    public int getBackgroundColor() {
        return getColor(R.color.main_bg_light);
    }

    @Override
    public int getFragmentContainerBackgroundColor() {
        return getColor(R.color.fragment_container_bg_light);
    }

    @Override
    public int getFragmentContainerForegroundColor() {
        return getColor(R.color.fragment_container_fg_light);
    }

    @Override
    public int getContainerTextColor() {
        // Container text reuses the explorer title colour.
        return getColor(R.color.explorer_title_light);
    }

    @Override
    public int getExplorerTextColor() {
        return getColor(R.color.intro_text_color_light);
    }

    @Override
    public Drawable getExplorerLoveDrawable() {
        // The light heart drawable has no suffix, while the dark scheme uses its dark variant.
        return getDrawable(R.drawable.personalized_intro_text_heart);
    }

    @Override
    public boolean useDarkExplorerCells() {
        // A flag rather than a resource: light explorer cells are requested here, and the dark
        // scheme returns true.
        return false;
    }

    @Override
    public Drawable getAvatarDrawable() {
        // The plain empty avatar is used here, and the big avatar below follows the same rule; the
        // dark scheme uses the night variants.
        return getDrawable(R.drawable.settings_empty_avatar);
    }

    @Override
    public Drawable getBigAvatarDrawable() {
        return getDrawable(R.drawable.settings_empty_avatar_big);
    }

    @Override
    public int getMenuDotColor() {
        return getColor(R.color.menu_categories_grid_dot_color_light);
    }

    @Override
    public int getSettingsDividerColor() {
        return getColor(R.color.settings_row_placeholder_light);
    }

    @Override
    public int getSettingsTextColor() {
        return getColor(R.color.settings_row_text_color_light);
    }

    @Override
    public int getSettingsSubTextColor() {
        return getColor(R.color.settings_subrow_text_color_light);
    }

    @Override
    public int getSettingsSectionColor() {
        return getColor(R.color.settings_section_text_light);
    }

    @Override
    public int getSigninTextColor() {
        return getColor(R.color.signin_highlight_color_light);
    }

    @Override
    public Drawable getPopupMenuBgDrawable() {
        return getDrawable(R.drawable.popup_menu_bg_light);
    }

    @Override
    public int getDialogTitleColor() {
        return getColor(R.color.dialog_title_color_light);
    }

    @Override
    public int getDialogDividerColor() {
        return getColor(R.color.dialog_divider_color_light);
    }

    @SuppressWarnings("deprecation")
    @Override
    public ColorStateList getDialogButtonTextColor() {
        // Reads the selector through the one-argument Resources.getColorStateList, deprecated on
        // newer API levels and hence the suppression, instead of the inherited helper used by the
        // other selectors.
        return context.getResources().getColorStateList(R.color.dialog_button_text_light_selector);
    }

    @Override
    public int getDialogTextColor() {
        return getColor(R.color.dialog_text_color_light);
    }

    @Override
    public int getEditTextHintColor() {
        return getColor(R.color.dialog_edit_text_hint_color_light);
    }

    @Override
    public int getEditTextHighlightColor() {
        return getColor(R.color.text_selection_light);
    }

    @Override
    public int getEditTextColor() {
        return getColor(R.color.dialog_edit_text_color_light);
    }

    @Override
    public int getMuteCheckedTextColor() {
        return getColor(R.color.mute_dialog_text_checked_color_light);
    }

    @Override
    public int getMuteUnchechedTextColor() {
        return getColor(R.color.mute_dialog_text_unchecked_color_light);
    }

    @Override
    public int getMuteDividerColor() {
        return getColor(R.color.mute_dialog_divider_light);
    }

    @Override
    public int getEmailAuthInDividerColor() {
        return getColor(R.color.email_auth_divider_light);
    }

    @Override
    public ColorStateList getEmailCurrentButtonTextColor() {
        // A ColorStateList lets the button text colour change with view state such as pressed or
        // enabled, instead of one fixed int colour.
        return getColorStateList(R.color.email_auth_current_button_selector_light);
    }

    @Override
    public ColorStateList getControlForegroundColorList() {
        // Foreground and background selectors for controls are returned as a pair, so they should
        // change together.
        return getColorStateList(R.color.control_foreground_selector_light);
    }

    @Override
    public ColorStateList getControlBackgroundColorList() {
        return getColorStateList(R.color.control_background_selector_light);
    }

}
