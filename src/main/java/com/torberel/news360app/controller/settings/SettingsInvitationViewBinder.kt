/*
 * Sets the invitation view's title text only when asked to; otherwise the title is left as it was.
 */
package com.torberel.news360app.controller.settings

import com.torberel.news360app.R
import com.torberel.news360app.view.settings.SettingsInvitationView

class SettingsInvitationViewBinder {
    fun bind(view: SettingsInvitationView, showTitle: Boolean) {
        if (showTitle) {
            view.titleTextView.setText(R.string.premium_landing_invite_title)
        }
    }
}
