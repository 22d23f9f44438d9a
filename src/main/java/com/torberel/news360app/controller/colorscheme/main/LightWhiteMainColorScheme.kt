package com.torberel.news360app.controller.colorscheme.main

import android.content.Context
import android.graphics.drawable.Drawable

import com.torberel.news360app.R

/**
 * White variant with the same overridden set as sepia. Its search drawables and action bar icon
 * IDs come from BaseLightMainColorScheme.
 */
class LightWhiteMainColorScheme(context: Context) : BaseLightMainColorScheme(context) {

    override val backgroundColor: Int
        get() = getColor(R.color.main_bg_light)

    /**
     * Takes the shared primary_color rather than a white-specific app bar resource.
     */
    override val actionBarColor: Int
        get() = getColor(R.color.primary_color)

    override val settingsSectionBg: Int
        get() = getColor(R.color.settings_section_bg_light_white)

    override val searchHintColor: Int
        get() = getColor(R.color.search_hint_color_light_white)

    override val searchTextColor: Int
        get() = getColor(R.color.search_text_color_light_white)

    override val actionBarTextColor: Int
        get() = getColor(R.color.actionbar_article_text_light_white)

    override val dividerColor: Int
        get() = getColor(R.color.divider_light_white)

    override val audioPlayerBackgroundColor: Int
        get() = getColor(R.color.audio_player_background_light_white)

    /**
     * The action_panel_bg_light name has no white suffix.
     */
    override val actionPanelBg: Int
        get() = getColor(R.color.action_panel_bg_light)

    override val popupMenuBgDrawable: Drawable
        get() = getDrawable(R.drawable.popup_menu_bg_light)
}
