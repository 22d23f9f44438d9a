/*
 * Gray variant of the dark main-screen palette: seven values are looked up by resource id, six
 * colors through getColor and the popup background through getDrawable, while the email box color,
 * overflow icon and others are inherited from BaseDarkMainColorScheme.
 */
package com.torberel.news360app.controller.colorscheme.main

import android.content.Context
import android.graphics.drawable.Drawable

import com.torberel.news360app.R

class DarkGrayMainColorScheme(context: Context) : BaseDarkMainColorScheme(context) {

    override fun getBackgroundColor(): Int
        = getColor(R.color.main_bg_dark_gray)

    override fun getSettingsSectionBg(): Int
        = getColor(R.color.settings_section_bg_dark_gray)

    override fun getActionBarColor(): Int
        = getColor(R.color.main_appbar_dark_gray)

    override fun getDividerColor(): Int
        = getColor(R.color.divider_dark_gray)

    override fun getActionPanelBg(): Int
        = getColor(R.color.action_panel_bg_dark_gray)

    override fun getAudioPlayerBackgroundColor(): Int
        = getColor(R.color.audio_player_background_dark_gray)

    override fun getPopupMenuBgDrawable(): Drawable
        = getDrawable(R.drawable.popup_menu_bg_dark_gray)
}
