/*
 * Settings screen for the app's colour themes: it opens the light and dark theme previews, shows
 * the dark-mode dialog and edits the light and dark start times. onViewCreated sets up the router,
 * click listeners and row visibility. The dialog reports back through onDismissed, and the time
 * picker reports back through onTimeUpdated. Both write to settings and then ask
 * colorSchemeManager to resolve the scheme again. Most methods dereference view with !!, so they
 * must only run while the fragment's view exists.
 */
package com.torberel.news360app.controller.settings.theme

import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.torberel.news360app.R
import com.torberel.news360app.model.entity.profile.Profile
import com.torberel.news360app.model.holder.ProfileHolder
import com.torberel.news360app.settings.SettingsManager
import com.torberel.news360app.view.settings.SettingsRowView

/**
 * Each getter calls findViewById on every access, so row lookups are not cached.
 */
private val View.lightTheme get() = findViewById<SettingsRowView>(R.id.lightTheme)
private val View.darkTheme get() = findViewById<SettingsRowView>(R.id.darkTheme)
private val View.useDarkTheme get() = findViewById<SettingsRowView>(R.id.useDarkTheme)
private val View.lightStartTime get() = findViewById<SettingsRowView>(R.id.lightStartTime)
private val View.darkStartTime get() = findViewById<SettingsRowView>(R.id.darkStartTime)

class ThemeStyleSettingsFragment : BaseStyleSettingsFragment(), ThemeDarkSettingsDialog.Listener {

    interface Router {
        fun showPremiumLanding()
        fun onSettingsOpenFragment(fr: Fragment, title: String)
    }

    // Set only if the hosting activity implements Router; otherwise the premium landing and
    // preview navigation silently do nothing.
    private var router: Router? = null

    override fun getScreenName(): String = "Theme Style"

    override fun getViewTitle(): String = resources.getString(R.string.settings_style_themes_title)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_theme_style, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The router is restored before the listeners are bound, and visibility is set last from
        // the stored mode.
        restoreRouter()
        bindViews()
        updateRowVisibility()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDismissed(mode: SettingsManager.ColorSchemeMode?) {
        // Statistics record the chosen mode before the premium check, so a rejected CustomTime
        // choice is still tracked.
        statisticsDispatcher.trackScreen(activity, screenName)
        mode?.let {
            statisticsDispatcher.updateColorSchemeUpdateMode(it)
            // CustomTime without premium is never saved: the user is sent to the premium landing
            // and the old mode stays.
            if (mode == SettingsManager.ColorSchemeMode.CustomTime && !isPremiumActive) {
                router?.showPremiumLanding()
            } else {
                settings.colorSchemeMode = it
                updateRowVisibility()
                updateColorSchemeManager()
            }
        }
    }

    private val isPremiumActive: Boolean
        get() = profile?.isPremiumActive ?: false

    private val profile: Profile?
        get() = ProfileHolder.getInstance(context).profile

    private fun onTimeUpdated(minute: Int, hour: Int, isDark: Boolean) {
        // Stores milliseconds since midnight, for example hour 7 and minute 30 give 30*60000 +
        // 7*3600000 = 27,000,000.
        val timeStamp = minute * 60000L + hour * 3600000L
        if (isDark) {
            settings.darkColorSchemeStartTime = timeStamp
        } else {
            settings.lightColorSchemeStartTime = timeStamp
        }
        // The scheme is resolved again before the subtitles refresh, so the manager sees the new
        // start time.
        updateColorSchemeManager()
        updateSubtitles()
    }

    private fun restoreRouter() {
        (activity as? Router)?.let { router = it }
    }

    private fun updateRowVisibility() {
        // The start-time rows are shown only in CustomTime mode, because the times matter only
        // there.
        val visibility = if (settings.getColorSchemeMode() == SettingsManager.ColorSchemeMode.CustomTime) View.VISIBLE else View.GONE
        view!!.lightStartTime!!.visibility = visibility
        view!!.darkStartTime!!.visibility = visibility
    }

    private fun updateSubtitles() {
        // The formatter reads the current settings, so this runs after each settings change to
        // keep the hints current.
        val formatter = StyleFormatter(context!!, settings)
        view!!.lightTheme!!.textViewHint!!.text = formatter.lightColorSchemeName
        view!!.darkTheme!!.textViewHint!!.text = formatter.darkColorSchemeName
        view!!.useDarkTheme!!.textViewHint!!.text = formatter.darkThemeModeName
        view!!.lightStartTime!!.textViewHint!!.text = formatter.lightThemeStartString
        view!!.darkStartTime!!.textViewHint!!.text = formatter.darkThemeStartString
    }

    private fun bindViews() {
        view!!.lightTheme!!.setOnClickListener { openLightThemeScreen() }
        view!!.darkTheme!!.setOnClickListener { openDarkThemeScreen() }
        view!!.useDarkTheme!!.setOnClickListener { showDarkThemeUsePopup() }

        view!!.lightStartTime!!.setOnClickListener {
            val time = settings.lightColorSchemeStartTime
            showDatePickerDialog(false, time)
        }

        view!!.darkStartTime!!.setOnClickListener {
            val time = settings.darkColorSchemeStartTime
            showDatePickerDialog(true, time)
        }
    }

    // Besides the base recolouring, this refreshes every hint and repaints each row for the new
    // scheme.
    override fun updateColorScheme() {
        super.updateColorScheme()
        updateSubtitles()
        view!!.lightTheme!!.updateColors()
        view!!.darkTheme!!.updateColors()
        view!!.useDarkTheme!!.updateColors()
        view!!.lightStartTime!!.updateColors()
        view!!.darkStartTime!!.updateColors()
    }

    private fun showDarkSettingsDialog() {
        val dialog = ThemeDarkSettingsDialog.createDialog()
        dialog.show(childFragmentManager, "DarkThemeSettings")
        statisticsDispatcher.trackScreen(activity, "Dark Theme Settings")
    }

    private fun showDatePickerDialog(isDark: Boolean, storedTime : Long) {
        // The picker dialog's style follows whichever scheme is active now.
        val style = if (colorSchemeManager.isDarkScheme) R.style.time_picker_dialog_dark else R.style.time_picker_dialog_light
        // This is the inverse of onTimeUpdated: 27,000,000 ms / 1000 = 27000 s, giving 27000/3600
        // = 7 hours and 27000%3600/60 = 30 minutes. The final false argument selects the 12-hour
        // picker.
        val hours = (storedTime / 1000 / 3600).toInt()
        val minutes = (storedTime / 1000 % 3600 / 60).toInt()
        val timePickerDialog = TimePickerDialog(context, style,
                { _, hour, minute -> onTimeUpdated(minute, hour, isDark) }, hours, minutes, false)
        timePickerDialog.show()
    }

    private fun updateColorSchemeManager() {
        colorSchemeManager.requestResolveScheme()
    }

    private fun openLightThemeScreen() {
        openThemeScreen(false)
    }

    private fun openDarkThemeScreen() {
        openThemeScreen(true)
    }

    private fun openThemeScreen(isDark : Boolean) {
        val args = Bundle()
        args.putBoolean(ThemeStylePreviewSettingsFragment.IsDarkArgument, isDark)
        val nextFragment = ThemeStylePreviewSettingsFragment()
        nextFragment.arguments = args
        // The preview is targeted at this fragment with PreviewRequestCode so it can send a result
        // back here.
        nextFragment.setTargetFragment(this, PreviewRequestCode)
        router?.onSettingsOpenFragment(nextFragment, "theme_style_preview")
    }

    private fun showDarkThemeUsePopup() {
        showDarkSettingsDialog()
    }

    companion object {
        private var PreviewRequestCode : Int = 10006

        @JvmStatic
        fun getPreviewRequestCode() = PreviewRequestCode
    }
}
