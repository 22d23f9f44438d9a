/*
 * Turns the stored theme and font settings into display strings for the settings screens. Color
 * schemes and font families map to string resources through `when` branches. The combined
 * properties join a light and a dark name, or a headline and an article font name, as "A / B". The
 * two start-time properties read millisecond values from `SettingsManager` through a shared
 * formatter fixed at zero offset. Every property reads the settings again each time it is
 * accessed, so results follow the latest saved values.
 */
package com.torberel.news360app.controller.settings.theme

import android.content.Context
import androidx.annotation.StringRes
import com.torberel.news360app.R
import com.torberel.news360app.settings.ColorScheme
import com.torberel.news360app.settings.FontsManager
import com.torberel.news360app.settings.SettingsManager
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.SimpleTimeZone

class StyleFormatter(val context: Context, val settings: SettingsManager) {
    /**
     * The pattern gives a 12-hour clock with an AM/PM marker. Because the zone is set to offset 0
     * in `init`, a start time of 75,600,000 ms (21 hours) renders as "09:00 PM", whatever the
     * device zone.
     */
    val timeFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())

    init {
        // Start times are formatted without any time zone offset
        timeFormat.timeZone = SimpleTimeZone(0, "")
    }

    val combinedColorSchemeName: String
        get() = String.format(
            Locale.US, "%s / %s", lightColorSchemeName, darkColorSchemeName
        )

    val lightColorSchemeName: String
        get() = getColorSchemeName(settings.lightColorScheme)

    val darkColorSchemeName: String
        get() = getColorSchemeName(settings.darkColorScheme)

    fun getColorSchemeName(scheme: ColorScheme): String {
        return getString(getResForSchemeName(scheme))
    }

    /**
     * The headline font comes first and the article font second, for example "Lora / Nunito".
     */
    val combinedFontName: String
        get() = String.format(
            Locale.US, "%s / %s",
            getFontFamilyName(settings.headlineFontFamily),
            getFontFamilyName(settings.articleTextFontFamily)
        )

    fun getFontFamilyName(fontFamily: FontsManager.FontFamily): String {
        // Any family without its own branch falls back to the Rubik label.
        return when (fontFamily) {
            FontsManager.FontFamily.Rubik -> getString(R.string.settings_fonts_preview_font_rubik)
            FontsManager.FontFamily.Proxima -> getString(R.string.settings_fonts_preview_font_proxima_nova)
            FontsManager.FontFamily.Lora -> getString(R.string.settings_fonts_preview_font_lora)
            FontsManager.FontFamily.Vollkorn -> getString(R.string.settings_fonts_preview_font_vollkrom)
            FontsManager.FontFamily.Nunito -> getString(R.string.settings_fonts_preview_font_nunito)
            FontsManager.FontFamily.Lato -> getString(R.string.settings_fonts_preview_font_lato)
            FontsManager.FontFamily.OpenDyslexic -> getString(R.string.settings_fonts_preview_font_open_dyslexic)
            else -> getString(R.string.settings_fonts_preview_font_rubik)
        }
    }

    @StringRes
    fun getResForSchemeName(scheme: ColorScheme): Int {
        // This `when` is a returned expression with no `else`, so it must cover every
        // `ColorScheme` value, and a new scheme needs a branch here before this compiles.
        return when (scheme) {
            ColorScheme.LightWhite -> R.string.settings_style_theme_light_white
            ColorScheme.LightBlue -> R.string.settings_style_theme_light_blue
            ColorScheme.LightSepia -> R.string.settings_style_theme_light_sepia
            ColorScheme.DarkBlue -> R.string.settings_style_theme_dark_blue
            ColorScheme.DarkGray -> R.string.settings_style_theme_dark_gray
            ColorScheme.DarkBlack -> R.string.settings_style_theme_dark_black
        }
    }

    val darkThemeModeName: String
        get() {
            val colorSchemeMode = settings.colorSchemeMode
            // Any mode other than `CustomTime` and `AlwaysDark`, such as `AlwaysLight`, shows the
            // "never" label.
            val strRes = when (colorSchemeMode) {
                SettingsManager.ColorSchemeMode.CustomTime -> R.string.settings_style_dark_popup_option_custom_time
                SettingsManager.ColorSchemeMode.AlwaysDark -> R.string.settings_style_dark_popup_option_always
                else -> R.string.settings_style_dark_popup_option_never
            }
            return getString(strRes)
        }

    val lightThemeStartString: String
        get() = timeFormat.format(Date(settings.lightColorSchemeStartTime))

    val darkThemeStartString: String
        get() = timeFormat.format(Date(settings.darkColorSchemeStartTime))

    /**
     * Strings resolve against the held context, so they follow that context's locale and
     * configuration.
     */
    fun getString(@StringRes id: Int): String {
        return context.getString(id)
    }
}
