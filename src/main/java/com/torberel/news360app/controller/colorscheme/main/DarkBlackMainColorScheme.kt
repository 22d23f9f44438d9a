package com.torberel.news360app.controller.colorscheme.main

import android.content.Context
import android.graphics.drawable.Drawable

import com.torberel.news360app.R

/**
 * Black variant of the dark main scheme. Values are looked up on every read, and members not
 * overridden come from BaseDarkMainColorScheme.
 */
class DarkBlackMainColorScheme(context: Context) : BaseDarkMainColorScheme(context) {

    override val backgroundColor: Int
        get() = getColor(R.color.main_bg_dark_black)

    override val actionBarColor: Int
        get() = getColor(R.color.main_appbar_dark_black)

    override val settingsSectionBg: Int
        get() = getColor(R.color.settings_section_bg_dark_black)

    override val emailBoxBackgroundColor: Int
        get() = getColor(R.color.email_auth_box_background_dark_black)

    /**
     * Uses divider_pure_black, not a dark_black-named resource.
     */
    override val dividerColor: Int
        get() = getColor(R.color.divider_pure_black)

    override val actionPanelBg: Int
        get() = getColor(R.color.action_panel_bg_dark_black)


    override val audioPlayerBackgroundColor: Int
        get() = getColor(R.color.audio_player_background_dark_black)

    override val popupMenuBgDrawable: Drawable
        get() = getDrawable(R.drawable.popup_menu_bg_dark_black)


    /**
     * Returns a raw drawable resource ID, not a Drawable, so the caller must resolve it.
     */
    override val overflowId: Int
        get() = R.drawable.action_overflow_light
}
