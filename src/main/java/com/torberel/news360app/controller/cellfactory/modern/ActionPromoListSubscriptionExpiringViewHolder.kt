/*
 * List variant of the subscription-expiring promo view holder. It overrides updateSpacers to give
 * the top and bottom spacer views a fixed 32dp height, converted to pixels.
 */
package com.torberel.news360app.controller.cellfactory.modern

import android.view.View
import android.widget.LinearLayout
import com.torberel.news360app.R
import com.torberel.news360app.tools.UIUtils

open class ActionPromoListSubscriptionExpiringViewHolder(view: View, darkTheme: Boolean) :
        ActionPromoSubscriptionExpiringViewHolder(view, darkTheme) {

    override fun updateSpacers() {
        var param: LinearLayout.LayoutParams
        var height: Int
        containerView.findViewById<View>(R.id.top_spacer).let {
            // The cast needs each spacer's parent to be a LinearLayout; any other layout params
            // type throws ClassCastException.
            param = it.layoutParams as LinearLayout.LayoutParams
            // At a density of 2.0, 32dp becomes 64 pixels; toInt drops any fraction.
            height = UIUtils.convertDipToPixels(32f).toInt()
            updateParamsHeight(param, height)
        }

        containerView.findViewById<View>(R.id.bottom_spacer).let {
            param = it.layoutParams as LinearLayout.LayoutParams
            height = UIUtils.convertDipToPixels(32f).toInt()
            updateParamsHeight(param, height)
        }
    }
}
