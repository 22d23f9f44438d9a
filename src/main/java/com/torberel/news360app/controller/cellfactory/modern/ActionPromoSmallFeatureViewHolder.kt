/*
 * Wraps one inflated feature row and styles its text as soon as it is constructed: a semi-bold
 * title and a default-face subtitle.
 */
package com.torberel.news360app.controller.cellfactory.modern

import android.view.View
import android.widget.TextView

import com.torberel.news360app.R
import com.torberel.news360app.settings.FontsManager

import kotlinx.android.extensions.LayoutContainer

open class ActionPromoSmallFeatureViewHolder(override val containerView: View) : LayoutContainer {

    init {
        applyTypefaces()
    }

    /**
     * The `init` block runs before this initializer, so `applyTypefaces` reads
     * `containerView.context` rather than this property.
     */
    val context = containerView.context

    fun applyTypefaces() {
        val fontsManager = FontsManager.getInstance(containerView.context)
        containerView.findViewById<TextView>(R.id.title).apply {
            typeface = fontsManager.getDefaultTextTypeface(FontsManager.FontStyle.SemiBold)
        }
        containerView.findViewById<TextView>(R.id.subtitle).typeface = fontsManager.defaultTypeface
    }
}
