/*
 * Grid variant of the subscription-expiring promo view holder; it differs from its parent only by
 * reporting false from needDisableRounded.
 */
package com.torberel.news360app.controller.cellfactory.modern

import android.view.View

class ActionPromoGridSubscriptionExpiringViewHolder(view: View, darkTheme: Boolean) :
    ActionPromoSubscriptionExpiringViewHolder(view, darkTheme) {
    override fun needDisableRounded(): Boolean {
        return false
    }
}
