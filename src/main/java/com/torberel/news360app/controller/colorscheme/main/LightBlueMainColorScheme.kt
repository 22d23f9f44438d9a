/*
 * Blue variant of the light main-screen palette and the one with the most overrides: besides the
 * colors and drawables loaded through getColor and getDrawable, it returns raw drawable resource
 * ids for action-bar and search icons, which callers must resolve themselves. Anything it does not
 * override is inherited from BaseLightMainColorScheme.
 */
package com.torberel.news360app.controller.colorscheme.main

import android.content.Context
import android.graphics.drawable.Drawable

import com.torberel.news360app.R

class LightBlueMainColorScheme(context: Context) : BaseLightMainColorScheme(context) {

    override fun getBackgroundColor(): Int
        = getColor(R.color.main_bg_light_blue)

    override fun getActionBarColor(): Int
        = getColor(R.color.main_appbar_light_blue)

    override fun getBottomBarColor(): Int
        = getColor(R.color.main_bottom_bar_light_blue)

    override fun getSearchHintColor(): Int
        = getColor(R.color.search_hint_color_light_blue)

    override fun getSearchTextColor(): Int
        = getColor(R.color.search_text_color_light_blue)

    /**
     * The search voice and cross icons are loaded Drawables, unlike the Int icon ids further down.
     */
    override fun getSearchVoice(): Drawable
        = getDrawable(R.drawable.actionbar_search_mic_light_blue)

    override fun getSearchCross(): Drawable
        = getDrawable(R.drawable.actionbar_search_cross_light_blue)

    override fun getSettingsSectionBg(): Int
        = getColor(R.color.settings_section_bg_light_blue)

    override fun getActionBarTextColor(): Int
        = getColor(R.color.actionbar_article_text_light_blue)

    override fun getDividerColor(): Int
        = getColor(R.color.divider_light_blue)

    override fun getAudioPlayerBackgroundColor(): Int
        = getColor(R.color.audio_player_background_light_blue)

    override fun getActionPanelBg(): Int
        = getColor(R.color.action_panel_bg_light_blue)

    override fun getPopupMenuBgDrawable(): Drawable
        = getDrawable(R.drawable.popup_menu_bg_light_blue)

    /**
     * From here on each getter returns an R.drawable id unresolved, so no resource lookup happens
     * until a caller uses it.
     */
    override fun getActionBarAddIconId(): Int
        = R.drawable.actionbar_add_light_blue_selector

    override fun getActionBarBackIconId(): Int
        = R.drawable.actionbar_back_light_blue

    override fun getActionBarMuteIconId(): Int
        = R.drawable.actionbar_mute_light_blue_selector

    override fun getActionBarOverflowId(): Int
        = R.drawable.action_overflow_light_blue

    override fun getActionBarTTSIconId(): Int
        = R.drawable.actionbar_tts_light_blue

    /**
     * The action panel's mute icon reuses the generic light icon rather than a blue-specific one.
     */
    override fun getActionPanelMuteIconId(): Int
        = R.drawable.actionbar_mute_light

    override fun getSearchIconId(): Int
        = R.drawable.actionbar_search_light_blue
}
