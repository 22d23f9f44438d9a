/*
 * Supplies the light-theme values shared by the light main color schemes. Most getters resolve a
 * color, a color state list or a drawable from a light resource through the MainColorScheme
 * helpers, while the icon and error-image getters return drawable resource ids for callers to
 * resolve. Several getters forward to other getters instead of naming a resource, so overriding
 * the target in a subclass changes both results. The class stays abstract because it leaves
 * getBackgroundColor, getSettingsSectionBg, getActionBarTextColor, getDividerColor,
 * getActionPanelBg, getSearchHintColor, getSearchTextColor, getPopupMenuBgDrawable and
 * getAudioPlayerBackgroundColor to concrete subclasses.
 */
package com.torberel.news360app.controller.colorscheme.main;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

import com.torberel.news360app.R;

/**
 * Holds no state of its own beyond the application context kept by the parent; each resource-based
 * getter looks its resource up again on every call, so nothing here is cached.
 */
public abstract class BaseLightMainColorScheme extends MainColorScheme {

    /**
     * Passes the context up unchanged; the parent keeps only its application context, so the
     * argument must not be null.
     */
    protected BaseLightMainColorScheme(Context context) {
        super(context);
    }

    @Override
    public int getActionBarColor(){
        return getColor(R.color.actionbar_bg_light);
    }

    @Override
    public int getBottomBarColor() {
        // The bottom bar reuses the action bar color, so a subclass that overrides
        // getActionBarColor recolors both bars at once.
        return getActionBarColor();
    }

    @Override
    public int getActionBarIconColor() {
        return getColor(R.color.actionbar_icon_light);
    }

    @Override
    public int getFragmentContainerBackgroundColor() {
        // Forwards to getBackgroundColor, which this class leaves abstract, so the container
        // background always comes from the concrete subclass.
        return getBackgroundColor();
    }

    @Override
    public int getFragmentContainerForegroundColor() {
        // The container foreground is the settings section background, which is also supplied by
        // the subclass rather than by this class.
        return getSettingsSectionBg();
    }

    @Override
    public int getContainerTextColor() {
        return getColor(R.color.explorer_title_light);
    }

    @Override
    public int getExplorerTextColor() {
        return getColor(R.color.intro_text_color_light);
    }

    @Override
    public Drawable getAvatarDrawable() {
        return getDrawable(R.drawable.settings_empty_avatar);
    }

    @Override
    public Drawable getBigAvatarDrawable() {
        return getDrawable(R.drawable.settings_empty_avatar_big);
    }

    @Override
    public int getActionPanelTextColor() {
        return getColor(R.color.actionpanel_text_light);
    }

    @Override
    public Drawable getSearchBackground() {
        return getDrawable(R.drawable.search_background_light);
    }

    @Override
    public Drawable getSearchIcon() {
        // Builds the drawable from getSearchIconId instead of a fixed resource, so the drawable
        // and the id handed to id-based callers stay the same image, even if a subclass overrides
        // the id.
        return getDrawable(getSearchIconId());
    }

    @Override
    public int getActionPanelMuteIconId() {
        // The action panel and the action bar share one mute selector id, so changing
        // getActionBarMuteIconId changes both.
        return getActionBarMuteIconId();
    }

    @Override
    public int getActionBarOverflowId() {
        // Returns whatever getOverflowId returns; the two names always yield one id unless a
        // subclass overrides only one of them.
        return getOverflowId();
    }

    @Override
    public int getBlockerBackgroundColor() {
        return getColor(R.color.blocker_background_light);
    }

    @Override
    public int getBlockerTextColor() {
        return getColor(R.color.blocker_text_light);
    }

    @Override
    public int getBlockerSigninButtonBgColor() {
        return getColor(R.color.blocker_signin_bg_light);
    }

    @Override
    public Drawable getSearchCross() {
        return getDrawable(R.drawable.actionbar_search_cross_light);
    }

    @Override
    public Drawable getSearchVoice() {
        return getDrawable(R.drawable.actionbar_search_mic_light);
    }

    @Override
    public Drawable getActionBarSearchBackground() {
        return getDrawable(R.drawable.actionbar_search_bg_light);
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
    public int getSettingsInvitationTitleColor() {
        return getColor(R.color.settings_invitation_title_light);
    }

    @Override
    public int getSettingsInvitationDescriptionColor() {
        return getColor(R.color.settings_invitation_description_light);
    }

    @Override
    public int getPremiumLandingTextColor() {
        return getColor(R.color.premium_landing_text_light);
    }

    @Override
    public int getAudioPlayerSpeedTextColor() {
        // Uses the app accent color rather than a light-specific resource, unlike the neighbouring
        // getters.
        return getColor(R.color.accent_color);
    }

    @Override
    public int getPopupMenuTextColor() {
        return getColor(R.color.popup_menu_text_light);
    }

    @Override
    public int getDialogTitleColor() {
        return getColor(R.color.dialog_title_color_light);
    }

    @Override
    public ColorStateList getDialogButtonTextColor() {
        // Reads the selector through Resources directly; this gives the same state list the
        // getColorStateList helper would return for this id.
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
    public int getMuteTitleTextColor() {
        return getColor(R.color.mute_dialog_title_color_light);
    }

    @Override
    public int getMuteSubtitleTextColor() {
        return getColor(R.color.mute_dialog_subtitle_color_light);
    }

    @Override
    public ColorStateList getEmailLinkTextColorList() {
        return getColorStateList(R.color.sign_mail_link_selector_light);
    }

    @Override
    public ColorStateList getEmailPasswordToggleColorList() {
        return getColorStateList(R.color.sign_mail_field_password_toggle_light);
    }

    @Override
    public ColorStateList getEmailHintColorList() {
        return getColorStateList(R.color.sign_mail_field_line_selector_light);
    }

    @Override
    public Drawable getSignDialogBg() {
        return getDrawable(R.drawable.sign_dialog_bg_light);
    }

    @Override
    public int getEmailBoxBackgroundColor() {
        return getColor(R.color.email_auth_box_background_light_base);
    }

    @Override
    public int getEmailTextColor() {
        return getColor(R.color.signin_mail_field_text_light);
    }

    @Override
    public ColorStateList getControlForegroundColorList() {
        return getColorStateList(R.color.control_foreground_selector_light);
    }

    @Override
    public ColorStateList getControlBackgroundColorList() {
        return getColorStateList(R.color.control_background_selector_light);
    }

    @Override
    public int getSoccerCellTitleColor() {
        return getColor(R.color.soccer_cell_title_light);
    }

    @Override
    public int getSoccerCellSubtitleColor() {
        return getColor(R.color.soccer_cell_subtitle_light);
    }

    @Override
    public int getSoccerCellBackground() {
        return getColor(R.color.soccer_cell_background_light);
    }

    @Override
    public int getSoccerHintHeaderColor() {
        return getColor(R.color.soccer_recommendations_hint_light);
    }

    @Override
    public int getSoccerPopularHeaderColor() {
        return getColor(R.color.soccer_recommendations_popular_light);
    }

    @Override
    public Drawable getSoccerRecommendationsBallDrawable() {
        return getDrawable(R.drawable.soccer_recommendations_ball_light);
    }

    @Override
    public int getSoccerRecommendationsDividerColor() {
        return getColor(R.color.soccer_recommendations_divider_light);
    }

    @Override
    public Drawable getSoccerPlaceholderDrawable() {
        return getDrawable(R.drawable.soccer_image_placeholder_light);
    }

    @Override
    public int getSoccerLeagueCellBackground() {
        return getColor(R.color.soccer_league_cell_background_light);
    }

    @Override
    public int getSoccerLeagueCellTitleColor() {
        return getColor(R.color.soccer_league_cell_title_light);
    }

    @Override
    public int getSoccerRankingCellHighlightBackground() {
        return getColor(R.color.soccer_league_cell_ranking_highlight_light);
    }

    @Override
    public int getSoccerRankingCellDividerColor() {
        return getColor(R.color.soccer_league_cell_ranking_divider_light);
    }

    @Override
    public int getSoccerCommentBackgroundColor() {
        return getColor(R.color.soccer_comment_background_light);
    }

    @Override
    public StateListDrawable getSoccerProfileManagerButtonBg() {
        // The cast requires the resource to inflate as a StateListDrawable, that is a selector;
        // any other drawable type throws ClassCastException here.
        return (StateListDrawable) context.getResources().getDrawable(R.drawable.soccer_profile_manager_button_selector_light);
    }

    @Override
    public int getErrorTextColor() {
        return getColor(R.color.error_text_color_light);
    }

    @Override
    public int getActionBarAddIconId() {
        // From here down, the getters return drawable resource ids rather than resolved objects,
        // so the caller loads the image itself.
        return R.drawable.actionbar_add_light_selector;
    }

    @Override
    public int getActionBarBackIconId() {
        return R.drawable.actionbar_back_light;
    }

    @Override
    public int getActionBarMenuIconId() {
        return R.drawable.actionbar_menu_light;
    }

    @Override
    public int getActionBarMuteIconId() {
        return R.drawable.actionbar_mute_light_selector;
    }

    @Override
    public int getActionBarRefreshIconId() {
        return R.drawable.actionbar_refresh_light;
    }

    @Override
    public int getActionBarSettingsIconId() {
        return R.drawable.actionbar_cog_light;
    }

    @Override
    public int getActionBarTTSIconId() {
        return R.drawable.actionbar_tts_light;
    }

    /**
     * The error images are returned as ids in the same way as the icons, one per error kind:
     * connection, empty and server.
     */
    @Override
    public int getConnectionErrorImage() {
        return R.drawable.error_connection_light;
    }

    @Override
    public int getEmptyErrorImage() {
        return R.drawable.error_empty_light;
    }

    @Override
    public int getOverflowId() {
        return R.drawable.action_overflow_light;
    }

    @Override
    public int getSearchIconId() {
        return R.drawable.actionbar_search_light;
    }

    @Override
    public int getServerErrorImage() {
        return R.drawable.error_server_light;
    }

    @Override
    public boolean useDarkExplorerCells() {
        // False keeps explorer cells in their non-dark style for any light scheme built on this
        // base, unless a subclass overrides this.
        return false;
    }
}
