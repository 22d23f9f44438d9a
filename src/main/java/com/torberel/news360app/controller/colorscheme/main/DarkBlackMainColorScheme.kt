/*
 * Black variant of the dark main-screen palette: colors and the popup background go through
 * getColor and getDrawable, and anything not overridden comes from BaseDarkMainColorScheme.
 */
package com.torberel.news360app.controller.colorscheme.main

import android.content.Context
import android.graphics.drawable.Drawable

import com.torberel.news360app.R

class DarkBlackMainColorScheme(context: Context) : BaseDarkMainColorScheme(context) {

    override fun getBackgroundColor(): Int
        = getColor(R.color.main_bg_dark_black)

    override fun getActionBarColor(): Int
        = getColor(R.color.main_appbar_dark_black)

    override fun getSettingsSectionBg(): Int
        = getColor(R.color.settings_section_bg_dark_black)

    override fun getEmailBoxBackgroundColor(): Int
        = getColor(R.color.email_auth_box_background_dark_black)

    override fun getDividerColor(): Int
        = getColor(R.color.divider_pure_black)

    override fun getActionPanelBg(): Int
        = getColor(R.color.action_panel_bg_dark_black)


    override fun getAudioPlayerBackgroundColor(): Int
        = getColor(R.color.audio_player_background_dark_black)

    override fun getPopupMenuBgDrawable(): Drawable
        = getDrawable(R.drawable.popup_menu_bg_dark_black)


    /**
     * Returns the drawable resource id itself, not a loaded Drawable, so the caller must resolve
     * it; the blue and gray dark schemes inherit this value instead.
     */
    override fun getOverflowId(): Int
        = R.drawable.action_overflow_light
}
