/*
 * Supplies the dark-background values for the main app screens: action bar, search, settings,
 * dialogs, sign-in, blocker, soccer and error views. Most overrides resolve one fixed dark-variant
 * color, drawable or color state list through helpers inherited from MainColorScheme. The Id
 * methods at the end return raw drawable resource ids for callers to resolve. Several methods
 * delegate to other overridable getters instead of naming a resource, so a subclass that overrides
 * the target, such as getActionBarMuteIconId or getActionBarColor, changes the delegating value
 * too.
 */
package com.torberel.news360app.controller.colorscheme.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.torberel.news360app.R;

/**
 * Left abstract; values this class reads but does not define, such as getBackgroundColor,
 * getSettingsSectionBg and getActionBarColor, come from elsewhere in the hierarchy.
 */
public abstract class BaseDarkMainColorScheme extends MainColorScheme {

    public BaseDarkMainColorScheme(Context context) {
        super(context);
    }

    @Override
    public int getActionBarTextColor() {
        return getColor(R.color.actionbar_article_text_dark);
    }

    @Override
    public int getActionBarIconColor() {
        return getColor(R.color.actionbar_icon_dark);
    }

    @Override
    public int getFragmentContainerBackgroundColor() {
        // Reuses the scheme's main background rather than a separate dark resource, so the
        // fragment container always matches whatever getBackgroundColor returns.
        return getBackgroundColor();
    }

    @Override
    public int getFragmentContainerForegroundColor() {
        // The container foreground takes the settings section background, so changing that color
        // also changes this one.
        return getSettingsSectionBg();
    }

    @Override
    public int getContainerTextColor() {
        return getColor(R.color.explorer_title_dark);
    }

    @Override
    public int getExplorerTextColor() {
        return getColor(R.color.intro_text_color_dark);
    }

    @Override
    public Drawable getAvatarDrawable() {
        // Both avatar sizes use the night variants of the empty-avatar drawable.
        return getDrawable(R.drawable.settings_empty_avatar_night);
    }

    @Override
    public Drawable getBigAvatarDrawable() {
        return getDrawable(R.drawable.settings_empty_avatar_big_night);
    }

    @Override
    public int getActionPanelTextColor() {
        return getColor(R.color.actionpanel_text_dark);
    }

    @Override
    public boolean useDarkExplorerCells() {
        // A fixed flag rather than a color: every dark main scheme reports true unless a subclass
        // overrides it.
        return true;
    }

    @Override
    public int getSearchTextColor() {
        return getColor(R.color.search_text_color_dark);
    }

    @Override
    public int getSearchHintColor() {
        return getColor(R.color.search_hint_color_dark);
    }

    @Override
    public Drawable getSearchBackground() {
        return getDrawable(R.drawable.search_background_dark);
    }

    @Override
    public Drawable getSearchIcon() {
        // Resolves the same resource that getSearchIconId returns as an id, so the two agree only
        // while both name that drawable.
        return getDrawable(R.drawable.actionbar_search_dark);
    }

    @Override
    public int getActionPanelMuteIconId() {
        // The action panel shares the action bar's mute selector; because the call is virtual, a
        // subclass overriding getActionBarMuteIconId changes both.
        return getActionBarMuteIconId();
    }

    @Override
    public int getActionBarOverflowId() {
        // Likewise delegates to getOverflowId, so the action bar overflow icon follows any
        // override of that method.
        return getOverflowId();
    }

    @Override
    public int getBlockerBackgroundColor() {
        return getColor(R.color.blocker_background_dark);
    }

    @Override
    public int getBlockerTextColor() {
        return getColor(R.color.blocker_text_dark);
    }

    @Override
    public int getBlockerSigninButtonBgColor() {
        return getColor(R.color.blocker_signin_bg_dark);
    }

    @Override
    public Drawable getSearchCross() {
        return getDrawable(R.drawable.actionbar_search_cross_dark);
    }

    @Override
    public Drawable getSearchVoice() {
        return getDrawable(R.drawable.actionbar_search_mic_dark);
    }

    @Override
    public Drawable getActionBarSearchBackground() {
        return getDrawable(R.drawable.actionbar_search_bg_dark);
    }

    @Override
    public int getMenuDotColor() {
        return getColor(R.color.menu_categories_grid_dot_color_dark);
    }

    @Override
    public int getBottomBarColor() {
        // The bottom bar takes the action bar color rather than its own resource, so both bars
        // stay identical in every dark scheme that does not override this method.
        return getActionBarColor();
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
    public int getSettingsInvitationTitleColor() {
        return getColor(R.color.settings_invitation_title_dark);
    }

    @Override
    public int getSettingsInvitationDescriptionColor() {
        return getColor(R.color.settings_invitation_description_dark);
    }

    @Override
    public int getPremiumLandingTextColor() {
        return getColor(R.color.premium_landing_text_dark);
    }

    @Override
    public int getAudioPlayerSpeedTextColor() {
        // Uses the light accent variant, the same color the dark headline scheme gives its tag
        // labels.
        return getColor(R.color.accent_color_light);
    }

    @Override
    public int getPopupMenuTextColor() {
        return getColor(R.color.popup_menu_text_dark);
    }

    @Override
    public int getDialogTitleColor() {
        return getColor(R.color.dialog_title_color_dark);
    }

    @Override
    public ColorStateList getDialogButtonTextColor() {
        // Reads the selector straight from the inherited context's resources to get a
        // ColorStateList, so the button text color can differ with the view's state as the
        // selector defines.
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
    public int getMuteTitleTextColor() {
        return getColor(R.color.mute_dialog_title_color_dark);
    }

    @Override
    public int getMuteSubtitleTextColor() {
        return getColor(R.color.mute_dialog_subtitle_color_dark);
    }

    @Override
    public ColorStateList getEmailPasswordToggleColorList() {
        // These return state lists rather than single ints; the field, link and hint colors vary
        // with view state as defined in each selector resource.
        return getColorStateList(R.color.sign_mail_field_password_toggle_dark);
    }

    @Override
    public ColorStateList getEmailLinkTextColorList() {
        return getColorStateList(R.color.sign_mail_link_selector_dark);
    }

    @Override
    public ColorStateList getEmailHintColorList() {
        return getColorStateList(R.color.sign_mail_field_line_selector_dark);
    }

    @Override
    public Drawable getSignDialogBg() {
        return getDrawable(R.drawable.sign_dialog_bg_dark);
    }

    @Override
    public int getEmailBoxBackgroundColor() {
        return getColor(R.color.email_auth_box_background_dark_base);
    }

    @Override
    public int getEmailTextColor() {
        return getColor(R.color.signin_mail_field_text_dark);
    }

    @Override
    public ColorStateList getControlForegroundColorList() {
        return getColorStateList(R.color.control_foreground_selector_dark);
    }

    @Override
    public ColorStateList getControlBackgroundColorList() {
        return getColorStateList(R.color.control_background_selector_dark);
    }

    @Override
    public int getSoccerCellTitleColor() {
        return getColor(R.color.soccer_cell_title_dark);
    }

    @Override
    public int getSoccerCellSubtitleColor() {
        return getColor(R.color.soccer_cell_subtitle_dark);
    }

    @Override
    public int getSoccerCellBackground() {
        return getColor(R.color.soccer_cell_background_dark);
    }

    @Override
    public int getSoccerHintHeaderColor() {
        return getColor(R.color.soccer_recommendations_hint_dark);
    }

    @Override
    public int getSoccerPopularHeaderColor() {
        return getColor(R.color.soccer_recommendations_popular_dark);
    }

    @Override
    public Drawable getSoccerRecommendationsBallDrawable() {
        return getDrawable(R.drawable.soccer_recommendations_ball_dark);
    }

    @Override
    public int getSoccerRecommendationsDividerColor() {
        return getColor(R.color.soccer_recommendations_divider_dark);
    }

    @Override
    public Drawable getSoccerPlaceholderDrawable() {
        return getDrawable(R.drawable.soccer_image_placeholder_dark);
    }

    @Override
    public int getSoccerLeagueCellBackground() {
        return getColor(R.color.soccer_league_cell_background_dark);
    }

    @Override
    public int getSoccerLeagueCellTitleColor() {
        return getColor(R.color.soccer_league_cell_title_dark);
    }

    @Override
    public int getSoccerRankingCellHighlightBackground() {
        return getColor(R.color.soccer_league_cell_ranking_highlight_dark);
    }

    @Override
    public int getSoccerRankingCellDividerColor() {
        return getColor(R.color.soccer_league_cell_ranking_divider_dark);
    }

    @Override
    public int getSoccerCommentBackgroundColor() {
        return getColor(R.color.soccer_comment_background_dark);
    }

    @Override
    public StateListDrawable getSoccerProfileManagerButtonBg() {
        // The cast requires this resource to inflate to a StateListDrawable; any other Drawable
        // type makes the call throw ClassCastException.
        return (StateListDrawable) context.getResources().getDrawable(R.drawable.soccer_profile_manager_button_selector_dark);
    }

    @Override
    public int getErrorTextColor() {
        return getColor(R.color.error_text_color_dark);
    }

    @Override
    public int getActionBarAddIconId() {
        // From here down each method returns a drawable resource id, not a Drawable, leaving
        // inflation to the caller; the add and mute ids name selector resources, while the rest
        // name single images.
        return R.drawable.actionbar_add_dark_selector;
    }

    @Override
    public int getActionBarBackIconId() {
        return R.drawable.actionbar_back_dark;
    }

    @Override
    public int getActionBarMenuIconId() {
        return R.drawable.actionbar_menu_dark;
    }

    @Override
    public int getActionBarMuteIconId() {
        return R.drawable.actionbar_mute_dark_selector;
    }

    @Override
    public int getActionBarRefreshIconId() {
        return R.drawable.actionbar_refresh_dark;
    }

    @Override
    public int getActionBarSettingsIconId() {
        return R.drawable.actionbar_cog_dark;
    }

    @Override
    public int getActionBarTTSIconId() {
        return R.drawable.actionbar_tts_dark;
    }

    @Override
    public int getConnectionErrorImage() {
        // The connection, empty and server error images are all dark-variant ids for the caller to
        // resolve.
        return R.drawable.error_connection_dark;
    }

    @Override
    public int getEmptyErrorImage() {
        return R.drawable.error_empty_dark;
    }

    @Override
    public int getOverflowId() {
        return R.drawable.action_overflow_dark;
    }

    @Override
    public int getSearchIconId() {
        return R.drawable.actionbar_search_dark;
    }

    @Override
    public int getServerErrorImage() {
        return R.drawable.error_server_dark;
    }
}
