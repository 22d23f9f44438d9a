/*
 * Turns a user's Profile into the text of the premium section in settings and into a short renewal
 * status line. bind always sets a fixed title, then picks one of three subtitles: expired, active
 * without renewal, or active with renewal naming period, end date and store platform.
 * getAutoRenewingStatus reuses the same period lookup and date formatter but yields text only in
 * the auto-renewing case.
 */
package com.torberel.news360app.controller.settings

import android.content.res.Resources
import android.widget.TextView

import com.torberel.news360app.R
import com.torberel.news360app.model.entity.Premium
import com.torberel.news360app.model.entity.profile.Profile
import com.torberel.news360app.view.settings.SettingsPremiumView

import java.text.DateFormat

import javax.xml.datatype.DatatypeFactory
import javax.xml.datatype.Duration

import org.apache.xerces.jaxp.datatype.DatatypeFactoryImpl

class PremiumBinder {
    /**
     * Short, locale-dependent date style, created once per binder and used for the end date in
     * every message.
     */
    private val dateFormat: DateFormat = DateFormat.getDateInstance(DateFormat.SHORT)

    fun bind(view: SettingsPremiumView, profile: Profile) {
        val resources = view.resources
        val textView: TextView = view.textView
        textView.text = resources.getString(R.string.settings_premium_title)
        var text: String?
        if (profile.isPremiumActive) {
            val premium = profile.premium
            // The !! means an active profile is expected to carry a Premium, and a null one throws
            // here; a null period marks a subscription that will not renew.
            val period = premium!!.autoRenewingPeriod
            val endDate: String = dateFormat.format(premium.endDate)
            if (period == null) {
                text = resources.getString(R.string.settings_premium_subtitle_nonrenewing_premium, endDate)
            } else {
                val platform = premium.autoRenewingPlatform
                val servicePlatform = getPlatformName(platform, resources)
                val renewingText = getAutoRenewingText(period, resources)
                text = resources.getString(R.string.settings_premium_subtitle_autorenewing_premium, renewingText, endDate,
                        servicePlatform)
            }
        } else {
            text = resources.getString(R.string.settings_premium_subtitle_expired_premium)
        }
        val subtitleText = view.textViewHint
        subtitleText.text = text
    }

    /**
     * Returns null when the profile is missing, premium is inactive or there is no renewal period.
     */
    fun getAutoRenewingStatus(profile: Profile?, resources: Resources): String? {
        var status: String? = null
        if (profile != null && profile.isPremiumActive) {
            val premium = profile.premium
            val period = premium!!.autoRenewingPeriod
            val endDate: String = dateFormat.format(premium.endDate)
            if (endDate != null && period != null) {
                val renewingText = getAutoRenewingText(period, resources)
                status = resources.getString(R.string.premium_landing_autorenewing_status, renewingText, endDate)
            }
        }
        return status
    }

    /**
     * Only Apple maps to the iOS label; every other value, including null, gets the Android label.
     */
    private fun getPlatformName(platform: Premium.AutoRenewingPlatform?, resources: Resources): String {
        return resources.getString(
                if (platform == Premium.AutoRenewingPlatform.Apple) R.string.settings_premium_platform_ios else R.string.settings_premium_platform_android)
    }

    private fun getAutoRenewingText(duration: Duration, resources: Resources): String {
        // The reference durations are rebuilt on each call and matched with Duration.compare, so a
        // three-month period picks the quarterly text, while six months matches none and gets the
        // unknown text.
        val datatypeFactory: DatatypeFactory = DatatypeFactoryImpl.newInstance()
        val monthlyDuration: Duration = datatypeFactory.newDurationYearMonth(true, 0, 1)
        val quarterlyDuration: Duration = datatypeFactory.newDurationYearMonth(true, 0, 3)
        val yearlyDuration: Duration = datatypeFactory.newDurationYearMonth(true, 1, 0)
        return resources.getString(
                if (duration.compare(monthlyDuration) == 0) R.string.settings_premium_renewing_monthly else if (duration.compare(quarterlyDuration) == 0) R.string.settings_premium_renewing_quarterly else if (duration.compare(yearlyDuration) == 0) R.string.settings_premium_renewing_yearly else R.string.settings_premium_renewing_unknown)
    }
}
