/*
 * Shows a three-row dialog for choosing when the dark color scheme applies. Once the view exists,
 * `onViewCreated` sets fonts and colors, removes the first row's badge for premium profiles, and
 * wires each row to a click handler. A row click records the matching mode and dismisses the
 * dialog. `onDismiss` then passes that mode, or null if no row was chosen, to the parent fragment
 * when it implements `Listener`.
 */
package com.torberel.news360app.controller.settings.theme

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.torberel.news360app.R
import com.torberel.news360app.controller.BaseDialogFragment
import com.torberel.news360app.model.entity.profile.Profile
import com.torberel.news360app.model.holder.ProfileHolder
import com.torberel.news360app.settings.FontsManager
import com.torberel.news360app.settings.SettingsManager

class ThemeDarkSettingsDialog : BaseDialogFragment() {
    private var resultMode: SettingsManager.ColorSchemeMode? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A tap outside dismisses without a choice, so `onDismiss` reports a null mode.
        dialog?.setCanceledOnTouchOutside(true)
        return View.inflate(activity, R.layout.fragment_dark_settings_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each of these steps uses `requireView()`, so they can only run here after the view
        // exists, not in `onCreateView`.
        applyTypefaces()
        updateColors()
        bindPromoBadge()
        bindListeners()
    }

    private fun onRowClicked(rowIndex: Int) {
        // The mode is stored before `dismiss()` so that `onDismiss` can read it.
        resultMode = getColorSchemeMode(rowIndex)
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        val parent: Fragment? = parentFragment
        // Only a parent fragment is notified. If the dialog is shown from an activity, or from a
        // fragment without `Listener`, the choice is dropped.
        if (parent is Listener) {
            parent.onDismissed(resultMode)
        }
    }

    private fun applyTypefaces() {
        (requireView().findViewById<View>(R.id.title) as TextView)
            .typeface = fontsManager().getDefaultTypeface(FontsManager.FontStyle.SemiBold)

        arrayOf(
            requireView().findViewById<TextView>(R.id.text1),
            requireView().findViewById<TextView>(R.id.text2),
            requireView().findViewById<TextView>(R.id.text3)
        ).forEach {
            it.typeface = fontsManager().getDefaultTypeface()
        }
    }

    private fun updateColors() {
        val mainColorScheme = mainColorScheme
        val containerView = requireView().findViewById<LinearLayout>(R.id.containerView)
        // The background comes from the main scheme, while the title and the three labels take
        // their text color from the article scheme.
        containerView.setBackgroundColor(mainColorScheme.backgroundColor)

        val articleColorScheme = articleColorScheme
        val textColor = articleColorScheme.textColor

        arrayOf(
            requireView().findViewById<TextView>(R.id.title),
            requireView().findViewById<TextView>(R.id.text1),
            requireView().findViewById<TextView>(R.id.text2),
            requireView().findViewById<TextView>(R.id.text3)
        ).forEach {
            it.setTextColor(textColor)
        }
    }

    private fun bindPromoBadge() {
        // For premium profiles the first row's (custom time) compound drawables are cleared. Other
        // profiles keep whatever drawables the layout defines.
        if (isPremiumActive) {
            (requireView().findViewById<View>(R.id.text1) as TextView)
                .setCompoundDrawables(null, null, null, null)
        }
    }

    private fun bindListeners() {
        // The array index becomes the row index passed to `getColorSchemeMode`, so `row1` through
        // `row3` must stay in the same order as its branches.
        arrayOf(
            requireView().findViewById<FrameLayout>(R.id.row1),
            requireView().findViewById<FrameLayout>(R.id.row2),
            requireView().findViewById<FrameLayout>(R.id.row3)
        ).forEachIndexed { index, row ->
            row.setOnClickListener { onRowClicked(index) }
        }
    }

   // Rows are ordered: custom time, always dark, never
   private fun getColorSchemeMode(rowIndex: Int): SettingsManager.ColorSchemeMode = when (rowIndex) {
       0 -> SettingsManager.ColorSchemeMode.CustomTime
       1 -> SettingsManager.ColorSchemeMode.AlwaysDark
       else -> SettingsManager.ColorSchemeMode.AlwaysLight
   }

    private fun fontsManager() = FontsManager.getInstance(context)
    /**
     * A missing profile counts as not premium.
     */
    private val isPremiumActive get() = profile?.isPremiumActive ?: false
    private val profile: Profile? get() = ProfileHolder.getInstance(context).profile

    interface Listener {
        /**
         * `mode` is null when the dialog closed without a row being picked.
         */
        fun onDismissed(mode: SettingsManager.ColorSchemeMode?)
    }

    companion object {
        @JvmStatic
        fun createDialog() = ThemeDarkSettingsDialog().apply {
            setStyle(STYLE_NO_TITLE, R.style.DialogNoTitleDimmedTheme)
        }
    }
}
