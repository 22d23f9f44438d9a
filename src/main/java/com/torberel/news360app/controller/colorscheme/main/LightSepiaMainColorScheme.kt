/*
 * Sepia variant of the light main-screen palette: ten values are resolved by resource id, nine
 * colors via getColor and the popup background via getDrawable. Bottom bar color, search voice and
 * cross icons and all icon ids are not overridden and come from BaseLightMainColorScheme.
 */
package com.torberel.news360app.controller.colorscheme.main

import android.content.Context
import android.graphics.drawable.Drawable

import com.torberel.news360app.R

class LightSepiaMainColorScheme(context: Context) : BaseLightMainColorScheme(context) {

    override fun getBackgroundColor(): Int
        = getColor(R.color.main_bg_light_sepia)

    override fun getActionBarColor(): Int
        = getColor(R.color.main_appbar_sepia)

    override fun getSettingsSectionBg(): Int
        = getColor(R.color.settings_section_bg_light_sepia)

    override fun getSearchHintColor(): Int
        = getColor(R.color.search_hint_color_sepia)

    /**
     * Hint and typed search text take separate color resources.
     */
    override fun getSearchTextColor(): Int
        = getColor(R.color.search_text_color_sepia)

    override fun getActionBarTextColor(): Int
        = getColor(R.color.actionbar_article_text_sepia)

    override fun getDividerColor(): Int
        = getColor(R.color.divider_sepia)

    override fun getAudioPlayerBackgroundColor(): Int
        = getColor(R.color.audio_player_background_sepia)

    override fun getActionPanelBg(): Int
        = getColor(R.color.action_panel_bg_sepia)

    override fun getPopupMenuBgDrawable(): Drawable
        = getDrawable(R.drawable.popup_menu_bg_sepia)
}
