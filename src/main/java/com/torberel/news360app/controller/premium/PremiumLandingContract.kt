/*
 * Defines the presenter and view contract for the premium landing screen. The view forwards user
 * events to the presenter: invites, product taps, retries, sign-up results, dialog dismissals and
 * link clicks. The presenter drives the view through setters for product rows, loading and error
 * states, purchase progress, dialogs and finishing. View is generic over its presenter type, so
 * each view is typed to the presenter it talks to.
 */
package com.torberel.news360app.controller.premium

import android.app.Activity

import com.torberel.news360app.controller.BasePresenter
import com.torberel.news360app.controller.BaseView
import com.torberel.news360app.model.entity.profile.Profile

interface PremiumLandingContract {
    interface Presenter : BasePresenter {
        /**
         * Result codes are carried as plain integers; PREMIUM_ACTIVATED is 1.
         */
        enum class ResultCode constructor(val value: Int) {
            PREMIUM_ACTIVATED(1);
        }

        fun onViewReady()

        fun onClickInvite()
        fun onLoadProductsPressed()
        fun onProductPressed(productPosition: Int)

        fun onTryAgainPressed()
        fun onTryAgainCancelled()

        fun onSignUpComplete(success: Boolean)

        fun onPremiumPopoverDismissed()

        fun onSubscriptionChangedDialogDismissed()

        fun onManageSubscriptionPressed()

        fun onLinkClicked(link: String)
    }

    interface View<T: Presenter> : BaseView<T> {
        fun getViewActivity(): Activity
        fun isViewReady(): Boolean

        fun showPremiumPopover()

        fun openUrl(url: String)

        /**
         * Product rows are addressed by integer position.
         */
        fun setProductVisible(pos: Int, visible: Boolean)
        fun setProductName(pos: Int, name: String, price: String)

        fun setProductsErrorVisible(visible: Boolean)
        fun setProductsLoadingVisible(visible: Boolean)
        fun setProductsVisible(visible: Boolean)
        fun setProductsTitle(title: String?)
        fun setManageSubscriptionVisible(visible: Boolean)
        fun setCurrentProductIsManagedByAnotherPlatform(is_manages_by_another_platform: Boolean)

        fun setPurchaseLoadingVisible(visible: Boolean, pos : Int)
        fun setPurchaseLoaderVisible(visible: Boolean)
        fun showPurchaseError(shouldSkip: Boolean, shouldContact: Boolean)

        fun setCurrentProductDescription(description: String?)
        fun showSubscriptionChangedDialog()

        fun showInvitationView(profile : Profile)
        fun openSignUp()

        fun finish(resultCode: Int)
    }
}
