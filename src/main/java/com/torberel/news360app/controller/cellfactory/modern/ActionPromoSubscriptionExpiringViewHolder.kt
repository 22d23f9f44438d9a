/*
 * Binds a promo cell for an expiring subscription, with a title, a subtitle, a renew button and an
 * invite button. The init block sets their fonts during construction, before any subclass
 * initializer runs. A caller then picks one text state: setDaysLeftText while days remain, or
 * setExpiredText once the subscription has lapsed. Each of these overwrites both the title and the
 * subtitle. updateLayout from the parent holder is passed on to updateSpacers.
 */
package com.torberel.news360app.controller.cellfactory.modern

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.View
import android.widget.TextView

import com.torberel.news360app.R
import com.torberel.news360app.controller.cellfactory.headline.ActionPromoViewHolder
import com.torberel.news360app.settings.FontsManager
import com.torberel.news360app.ui.span.CustomTypefaceSpan

import kotlinx.android.extensions.LayoutContainer

abstract class ActionPromoSubscriptionExpiringViewHolder(override val containerView: View, hasSpacers: Boolean) : ActionPromoViewHolder(containerView, hasSpacers), LayoutContainer

{
    init
    {
        applyTypefaces()
    }

    // Empty by default, so updateLayout does nothing here unless a subclass overrides this.
    protected open fun updateSpacers()
    {

    }

    fun applyTypefaces()
    {
        val fm = FontsManager.getInstance(itemView.context)
        val view = containerView
        view.findViewById<TextView>(R.id.title).typeface = fm.getDefaultTypeface(FontsManager.FontStyle.SemiBold)
        view.findViewById<TextView>(R.id.subtitle).typeface = fm.getDefaultTypeface()
        view.findViewById<TextView>(R.id.renew_button).typeface = fm.getDefaultTypeface()
        view.findViewById<TextView>(R.id.invite_button).typeface = fm.getDefaultTypeface()
    }

    override fun updateLayout()
    {
        updateSpacers()
    }

    fun setDaysLeftText(leftDaysString: String)
    {
        containerView.findViewById<TextView>(R.id.title).setText(R.string.ap_subscription_expiring_title_about_expired)

        val context = itemView.context
        val res = itemView.resources;
        val text = res.getString(R.string.ap_subscription_expiring_subtitle_about_expired, leftDaysString)
        val spannable = SpannableStringBuilder(text)
        // Highlight the days count inside the formatted subtitle
        val start = text.indexOf(leftDaysString)
        val tf = FontsManager.getInstance(context).getDefaultTypeface(FontsManager.FontStyle.SemiBold)
        // The span covers only the first match of leftDaysString in the formatted text. With "3"
        // and a subtitle ending "in 3 days", only that digit turns SemiBold. EXCLUSIVE_EXCLUSIVE
        // stops text inserted at either edge from taking the face.
        spannable.setSpan(CustomTypefaceSpan(tf), start, start + leftDaysString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        containerView.findViewById<TextView>(R.id.subtitle).setText(spannable)
    }

    fun setExpiredText()
    {
        containerView.findViewById<TextView>(R.id.title).setText(R.string.ap_subscription_expiring_title_expired)
        containerView.findViewById<TextView>(R.id.subtitle).setText(R.string.ap_subscription_expiring_subtitle_expired)
    }
}
