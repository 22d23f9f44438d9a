/*
 * White variant of the light main-screen palette, built the same way as the sepia one: ten
 * resource lookups, with everything else, including icon ids and bottom bar color, inherited from
 * BaseLightMainColorScheme.
 */
package com.torberel.news360app.controller.colorscheme.main

import android.content.Context
import android.graphics.drawable.Drawable

import com.torberel.news360app.R

class LightWhiteMainColorScheme(context: Context) : BaseLightMainColorScheme(context) {

    override fun getBackgroundColor(): Int
        = getColor(R.color.main_bg_light)

    /**
     * The action bar takes the app-wide primary color rather than a white-specific resource.
     */
    override fun getActionBarColor(): Int
        = getColor(R.color.primary_color)

    override fun getSettingsSectionBg(): Int
        = getColor(R.color.settings_section_bg_light_white)

    override fun getSearchHintColor(): Int
        = getColor(R.color.search_hint_color_light_white)

    override fun getSearchTextColor(): Int
        = getColor(R.color.search_text_color_light_white)

    override fun getActionBarTextColor(): Int
        = getColor(R.color.actionbar_article_text_light_white)

    override fun getDividerColor(): Int
        = getColor(R.color.divider_light_white)

    override fun getAudioPlayerBackgroundColor(): Int
        = getColor(R.color.audio_player_background_light_white)

    /**
     * Action panel and popup menu use resources named only light.
     */
    override fun getActionPanelBg(): Int
        = getColor(R.color.action_panel_bg_light)

    override fun getPopupMenuBgDrawable(): Drawable
        = getDrawable(R.drawable.popup_menu_bg_light)
}
