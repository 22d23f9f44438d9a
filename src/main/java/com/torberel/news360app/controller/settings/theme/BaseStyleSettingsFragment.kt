/*
 * Base for theme settings screens that keeps the root background and the scroll-content padding in
 * step with the colour scheme and the configuration. Once the view exists it registers for scheme
 * changes, pads the content and paints the background; later scheme changes repaint and
 * configuration changes re-pad.
 */
package com.torberel.news360app.controller.settings.theme

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.torberel.news360app.R
import com.torberel.news360app.controller.BaseFragment
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager

abstract class BaseStyleSettingsFragment : BaseFragment(), ColorSchemeManager.ColorSchemeManagerListener, SettingsScreen {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (root != null) {
            // Swallow clicks on the background.
            root!!.setOnClickListener(View.OnClickListener { })
        }
        // Paired with the removal in onDestroyView so the manager stops calling back once this
        // view is gone.
        colorSchemeManager.addListener(this)
        updateScrollContentLayout()
        updateColorScheme()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        colorSchemeManager.removeListener(this)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Padding dimensions can differ by configuration, such as orientation, so they are reread
        // and reapplied.
        updateScrollContentLayout()
    }

    override fun onColorSchemeChanged() {
        updateColorScheme()
    }

    open fun updateColorScheme() {
        updateBackgroundColor()
    }

    private fun updateBackgroundColor() {
        val backgroundColor = backgroundColor
        if (root != null) {
            root!!.setBackgroundColor(backgroundColor)
        }
    }

    /**
     * Subclasses may override this to paint a different background, and updateColorScheme is open
     * for extra recolouring.
     */
    open val backgroundColor: Int
        get() = mainColorScheme.backgroundColor

    private fun updateScrollContentLayout() {
        val verticalPadding = resources.getDimensionPixelSize(R.dimen.settings_list_vertical_padding)
        val horizontalPadding = resources.getDimensionPixelSize(R.dimen.settings_list_horizontal_padding)
        if (content != null) {
            content!!.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)
        }
    }

    /**
     * Looked up from the fragment view on every access, so it is null before the view exists or
     * after it is destroyed, which is why callers check it.
     */
    val root: ViewGroup?
        get() {
            val view = view
            return view?.findViewById(R.id.settings_root)
        }

    val content: ViewGroup?
        get() {
            val view = view
            return view?.findViewById(com.torberel.news360app.ui.R.id.content)
        }
}
