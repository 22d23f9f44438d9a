package com.torberel.news360app.controller.colorscheme.main

import android.content.Context
import android.graphics.drawable.Drawable

import com.torberel.news360app.R

/**
 * Sepia variant. It overrides colors and the popup background but keeps the base scheme's search
 * drawables, icon IDs and bottom bar color.
 */
class LightSepiaMainColorScheme(context: Context) : BaseLightMainColorScheme(context) {

    override val backgroundColor: Int
        get() = getColor(R.color.main_bg_light_sepia)

    /**
     * The main_appbar_sepia name has no light prefix.
     */
    override val actionBarColor: Int
        get() = getColor(R.color.main_appbar_sepia)

    override val settingsSectionBg: Int
        get() = getColor(R.color.settings_section_bg_light_sepia)

    override val searchHintColor: Int
        get() = getColor(R.color.search_hint_color_sepia)

    override val searchTextColor: Int
        get() = getColor(R.color.search_text_color_sepia)

    override val actionBarTextColor: Int
        get() = getColor(R.color.actionbar_article_text_sepia)

    override val dividerColor: Int
        get() = getColor(R.color.divider_sepia)

    override val audioPlayerBackgroundColor: Int
        get() = getColor(R.color.audio_player_background_sepia)

    override val actionPanelBg: Int
        get() = getColor(R.color.action_panel_bg_sepia)

    override val popupMenuBgDrawable: Drawable
        get() = getDrawable(R.drawable.popup_menu_bg_sepia)
}
