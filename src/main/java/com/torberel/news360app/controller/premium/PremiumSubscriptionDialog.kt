/*
 * Shows a premium subscription dialog whose texts get the app's fonts and the main color scheme
 * once the view exists. Every dismissal, whether from the continue button, a touch outside or
 * cancellation, is reported to an optional listener. Build it through createDialog so the no-title
 * dimmed style is applied.
 */
package com.torberel.news360app.controller.premium

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.torberel.news360app.R
import com.torberel.news360app.controller.BaseDialogFragment
import com.torberel.news360app.settings.FontsManager

class PremiumSubscriptionDialog: BaseDialogFragment() {

    var listener: Listener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // A touch outside dismisses the dialog, and that dismissal still reaches the listener
        // through onDismiss.
        dialog?.setCanceledOnTouchOutside(true)

        return View.inflate(activity, R.layout.fragment_premium_subscription_dialog, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        applyTypefaces()
        updateColors()
        bindButton()
    }

    private fun applyTypefaces() {
        val fonts = FontsManager.getInstance(context)
        val defaultFont = fonts.getDefaultTypeface()
        val medium = fonts.getDefaultTypeface(FontsManager.FontStyle.SemiBold)

        requireView().findViewById<TextView>(R.id.title).apply { typeface = medium }
        requireView().findViewById<TextView>(R.id.bottomText).apply { typeface = medium }

        requireView().findViewById<TextView>(R.id.text1).apply { typeface = defaultFont }
        requireView().findViewById<TextView>(R.id.text2).apply { typeface = defaultFont }

        requireView().findViewById<TextView>(R.id.continueButton).apply { typeface = defaultFont }
    }

    private fun updateColors() {
        val scheme = mainColorScheme

        requireView().findViewById<LinearLayout>(R.id.containerView).apply { setBackgroundColor(scheme.backgroundColor) }

        // The title and bottom text share one color, while the two body texts use the landing text
        // color.
        val textColor = scheme.settingsInvitationTitleColor
        val descriptionColor = scheme.premiumLandingTextColor

        requireView().findViewById<TextView>(R.id.title).apply { setTextColor(textColor) }
        requireView().findViewById<TextView>(R.id.bottomText).apply { setTextColor(textColor) }

        requireView().findViewById<TextView>(R.id.text1).apply { setTextColor(descriptionColor) }
        requireView().findViewById<TextView>(R.id.text2).apply { setTextColor(descriptionColor) }
    }

    private fun bindButton() {
        requireView().findViewById<TextView>(R.id.continueButton).apply {
            // The continue button only dismisses the dialog; the listener learns of it through
            // onDismiss.
            setOnClickListener { dismiss() }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)

        // Called after the base handling, and skipped when no listener has been set.
        listener?.onDismiss()
    }

    companion object {
       @JvmStatic
       fun createDialog(): PremiumSubscriptionDialog {
            return PremiumSubscriptionDialog().also {
                // The style must be set before the dialog is created, which is why it is applied
                // here on the new instance.
                it.setStyle(STYLE_NO_TITLE, R.style.DialogNoTitleDimmedTheme)
            }
       }
    }

    interface Listener {
        fun onDismiss()
    }
}
