package com.torberel.news360app.controller.colorscheme.main

import android.content.Context
import android.graphics.drawable.Drawable

import com.torberel.news360app.R

/**
 * Of the light schemes, this one overrides the most. It adds search colors and drawables, action
 * bar icons and a bottom bar color to the shared background and panel values.
 */
class LightBlueMainColorScheme(context: Context) : BaseLightMainColorScheme(context) {

    override val backgroundColor: Int
        get() = getColor(R.color.main_bg_light_blue)

    override val actionBarColor: Int
        get() = getColor(R.color.main_appbar_light_blue)

    override val bottomBarColor: Int
        get() = getColor(R.color.main_bottom_bar_light_blue)

    override val searchHintColor: Int
        get() = getColor(R.color.search_hint_color_light_blue)

    override val searchTextColor: Int
        get() = getColor(R.color.search_text_color_light_blue)

    override val searchVoice: Drawable
        get() = getDrawable(R.drawable.actionbar_search_mic_light_blue)

    override val searchCross: Drawable
        get() = getDrawable(R.drawable.actionbar_search_cross_light_blue)

    override val settingsSectionBg: Int
        get() = getColor(R.color.settings_section_bg_light_blue)

    override val actionBarTextColor: Int
        get() = getColor(R.color.actionbar_article_text_light_blue)

    override val dividerColor: Int
        get() = getColor(R.color.divider_light_blue)

    override val audioPlayerBackgroundColor: Int
        get() = getColor(R.color.audio_player_background_light_blue)

    override val actionPanelBg: Int
        get() = getColor(R.color.action_panel_bg_light_blue)

    override val popupMenuBgDrawable: Drawable
        get() = getDrawable(R.drawable.popup_menu_bg_light_blue)

    /**
     * The Id members return resource IDs rather than loaded drawables, so the caller decides when
     * to load them.
     */
    override val actionBarAddIconId: Int
        get() = R.drawable.actionbar_add_light_blue_selector

    override val actionBarBackIconId: Int
        get() = R.drawable.actionbar_back_light_blue

    override val actionBarMuteIconId: Int
        get() = R.drawable.actionbar_mute_light_blue_selector

    override val actionBarOverflowId: Int
        get() = R.drawable.action_overflow_light_blue

    override val actionBarTTSIconId: Int
        get() = R.drawable.actionbar_tts_light_blue

    /**
     * Uses the plain actionbar_mute_light icon rather than a light-blue one, unlike
     * actionBarMuteIconId above.
     */
    override val actionPanelMuteIconId: Int
        get() = R.drawable.actionbar_mute_light

    override val searchIconId: Int
        get() = R.drawable.actionbar_search_light_blue
}
