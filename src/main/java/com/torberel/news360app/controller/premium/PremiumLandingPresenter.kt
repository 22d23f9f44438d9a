/*
 * Drives the premium landing screen by listening to the subscription manager and the profile
 * holder and turning their state into visibility and text calls on the view. start registers the
 * listeners before any callback can arrive, and destroy removes them again. A product press stores
 * the chosen SkuDetails in productForPurchase. That pending product blocks further presses,
 * survives a sign-up detour and is matched against purchase callbacks. A successful purchase
 * triggers a profile refresh, and the profile state callback then shows the popover, the
 * changed-plan dialog or an error. The nested TextFormatter builds the labels, savings text and
 * store URL.
 */
package com.torberel.news360app.controller.premium

import android.content.Context
import com.android.billingclient.api.SkuDetails
import com.torberel.news360app.R
import com.torberel.news360app.controller.application.GApp
import com.torberel.news360app.controller.application.SettingsManager
import com.torberel.news360app.controller.settings.PremiumBinder
import com.torberel.news360app.model.entity.Premium
import com.torberel.news360app.model.entity.profile.Profile
import com.torberel.news360app.model.holder.ProfileHolder
import com.torberel.news360app.model.subscription.SubscriptionManager
import com.torberel.news360app.statistics.N360Statistics
import java.util.Locale

class PremiumLandingPresenter<T: PremiumLandingContract.View<*>>(private val view: T,
                                                                 private val subscriptionManager: SubscriptionManager,
                                                                 private val profileHolder: ProfileHolder,
                                                                 private val formatter: TextFormatter = TextFormatter(GApp.instance),
                                                                 private val statistics: N360Statistics,
                                                                 private val settingsManager: SettingsManager):
    PremiumLandingContract.Presenter,
    ProfileHolder.StateListener,
    SubscriptionManager.Listener {

    /**
     * Non-null while a purchase is pending; it is cleared by cancellation, a declined sign-up or a
     * successful purchase.
     */
    private var productForPurchase: SkuDetails? = null
    /**
     * Captured at press time; when true, a later successful purchase shows the
     * subscription-changed dialog instead of the premium popover.
     */
    private var hasOldSubscription = false

    override fun start() {
        subscriptionManager.addListener(this)
        profileHolder.addStateListener(this)

        // Listeners are registered first, so the onProductsLoaded callback from this load reaches
        // the presenter.
        if (!subscriptionManager.hasProducts()) {
            subscriptionManager.loadProducts()
        }
    }

    override fun destroy() {
        subscriptionManager.removeListener(this)
        profileHolder.removeStateListener(this)
    }

    override fun onViewReady() {
        updateProductsVisibility()
    }

    override fun onLoadProductsPressed() {
        subscriptionManager.loadProducts()

        // Refreshes immediately, so the view can switch to the loading state while the request
        // runs.
        updateProductsVisibility()
    }

    override fun onProductPressed(index: Int) {
        // The index is a position in the price-sorted list, and List.get throws on an out-of-range
        // index rather than returning null.
        val product = products()?.get(index)
        // Presses are ignored while another purchase is pending.
        if (product != null && productForPurchase == null) {
            productForPurchase = product
            hasOldSubscription = subscriptionManager.currentProduct() != null

            if (settingsManager.isUserSignedIn) {
                purchase(product)
            } else {
                // The purchase is deferred; onSignUpComplete resumes it with the stored product.
                view.openSignUp()
            }
            // The press is recorded whether the purchase starts now or waits for sign-up.
            statistics.pressSubscription(product.sku)
        }

    }

    private fun purchase(product: SkuDetails) {
        subscriptionManager.purchase(view.getViewActivity(), product)

        products()?.indexOf(product)?.let { view.setPurchaseLoadingVisible(true, it) }
    }

    override fun onPremiumPopoverDismissed() {
       finish()
    }

    override fun onSubscriptionChangedDialogDismissed() {
        finish()
    }

    private fun finish() {
        view.finish(PremiumLandingContract.Presenter.ResultCode.PREMIUM_ACTIVATED.value)
    }

    /**
     * Retry order: buy the pending product again; else reload the profile if it failed; else adopt
     * the first restored purchase as pending.
     */
    override fun onTryAgainPressed() {
        productForPurchase?.let {
            purchase(it)
        } ?: run {
            if (profileHolder.state == ProfileHolder.State.ERROR) {
                updateProfile()

                view.setPurchaseLoaderVisible(true)
            } else {
                subscriptionManager.restorePurchases().firstOrNull()?.let {
                    // Storing the restored purchase lets onProductPurchased accept a callback for
                    // its sku.
                    productForPurchase = it

                    view.setPurchaseLoaderVisible(true)
                }
            }
        }
    }

    override fun onTryAgainCancelled() {
        onPurchaseCancelled()
    }

    override fun onManageSubscriptionPressed() {
        subscriptionManager.currentProduct()?.let { product ->
            view.openUrl(formatter.getSubscriptionUrl(product.sku!!))
        }
    }

    override fun onLinkClicked(link: String) {
        view.openUrl(link)
    }

    /**
     * Does nothing until the view is ready, which is why onViewReady calls it again.
     */
    private fun updateProductsVisibility() {
        val profile = profileHolder.profile
        val active = profile?.isPremiumActive ?: false

        val platform = profileHolder.profile?.premium?.autoRenewingPlatform
        // A null platform counts as Google, so the products stay visible.
        val activeInAnotherPlatform = active && (platform != null && platform != Premium.AutoRenewingPlatform.Google)

        if (view.isViewReady()) {
            if (activeInAnotherPlatform) {
                showCurrentProductIsManagedByAnotherPlatform()
            } else {
                showProducts()
            }
        }
    }

    private fun showProducts() {
        // With no product list yet, this shows the loading indicator while a load runs, or the
        // error state otherwise.
        products()?.let {
            showProducts(it)
        } ?: run {
            if (subscriptionManager.areProductsLoading) {
                showProductsLoading()
            } else {
                showProductsLoadingError()
            }
        }
    }

    private fun showCurrentProductIsManagedByAnotherPlatform() {
        view.setProductsErrorVisible(false)
        view.setProductsLoadingVisible(false)

        view.setCurrentProductDescription(null)
        view.setManageSubscriptionVisible(false)
        view.setProductsTitle(null)

        view.setProductsVisible(true)
        // Hides each row but keeps the container visible, so the other-platform notice has
        // somewhere to appear.
        for (index in 0 until (products()?.size ?: 0)) {
            view.setProductVisible(index, false)
        }

        view.setCurrentProductIsManagedByAnotherPlatform(true)
    }

    private fun showProducts(products: List<SkuDetails>) {
        view.setCurrentProductIsManagedByAnotherPlatform(false)
        view.setProductsErrorVisible(false)
        view.setProductsLoadingVisible(false)
        view.setProductsVisible(true)

        val product = subscriptionManager.currentProduct()
        view.setProductsTitle(formatter.getProductsTitle(product != null))
        // The renewal description is shown only when a current subscription exists.
        view.setCurrentProductDescription(product?.let {
            formatter.getRenewalState(profileHolder.profile)
        })
        view.setManageSubscriptionVisible(product != null)

        bindProducts(products)
    }

    private fun showProductsLoading() {
        view.setProductsErrorVisible(false)
        view.setProductsVisible(false)
        view.setProductsLoadingVisible(true)
    }

    private fun showProductsLoadingError() {
        view.setProductsVisible(false)
        view.setProductsLoadingVisible(false)
        view.setProductsErrorVisible(true)
    }

    private fun bindProducts(products: List<SkuDetails>) {
        val currentProduct = subscriptionManager.currentProduct()

        for (index in 0 until products.size) {
            // The row for the current subscription is hidden by matching sku, leaving only plans
            // the user could switch to.
            val isCurrentProductModel = currentProduct != null && currentProduct.sku == products[index].sku

            val visible = !isCurrentProductModel
            view.setProductVisible(index, visible)

            if (visible) {
                // Savings are always measured against products.first(), which is the cheapest
                // product after sorting.
                val productSave = formatter.getProductSave(index, products.first(), products[index])

                view.setProductName(index, productName(index, products[index], productSave), productSave)
            }
        }
    }

    private fun products(): List<SkuDetails>? {
        // Products are sorted by micro price, ascending. View rows and TextFormatter's three-entry
        // arrays are indexed in this order, so the cheapest product is labelled as the one-month
        // plan.
        return subscriptionManager.products?.sortedBy { it.priceAmountMicros }
    }

    private fun productName(index: Int, product: SkuDetails, save: String): String {
        // The savings suffix is appended directly after the price and is empty for index 0.
        return String.format(Locale.US, "%s - %s%s",
                formatter.getProductFormat(index),
                product.price,
                save)
    }

    override fun onProfileHolderStateChanged() {
        val profile = profileHolder.profile
        if (profile != null) {
            // Acts only once the profile reports its premium data as updated. It then clears every
            // loader and picks the success dialog or a purchase error.
            if (profile.isUpdatedPremium) {
                view.setPurchaseLoaderVisible(false)
                hidePurchaseLoaders()

                if (profile.isPremiumActive ?: false) {
                    if (hasOldSubscription) {
                        view.showSubscriptionChangedDialog()
                    } else {
                        view.showPremiumPopover()
                    }
                } else {
                    view.showPurchaseError(true, true)
                }
            }
        }
    }

    override fun onProductsLoaded(response: SubscriptionManager.Response) {
        updateProductsVisibility()
    }

    override fun onProductPurchased(productId: String, response: SubscriptionManager.Response) {
        // Callbacks for any other sku, or with nothing pending, are ignored.
        val id = productForPurchase?.sku
        if (id != null && id == productId) {
            handleProductPurchase(response)
        }
    }

    private fun hidePurchaseLoaders() {
        for (index in 0 until (products()?.size ?: 0)) {
            view.setPurchaseLoadingVisible(false, index)
        }
    }

    private fun handleProductPurchase(response: SubscriptionManager.Response) {

        // PAYMENT_ERROR keeps the pending product so Try again can retry it, while every other
        // failure clears it. CANCELLED shows no error. The error flags come out as follows:
        // payment (false, true), invalid receipt (true, false), any other (true, true).
        if (response != SubscriptionManager.Response.OK) {

            val isPaymentError = response == SubscriptionManager.Response.PAYMENT_ERROR

            val isInvalidPurchaseError = response == SubscriptionManager.Response.INVALID_RECEIPT

            val isCancelledError = response == SubscriptionManager.Response.CANCELLED

            if (!isPaymentError) {
                onPurchaseCancelled()
            }

            if (!isCancelledError) {
                view.showPurchaseError(!isPaymentError, !isInvalidPurchaseError)
            }

            hidePurchaseLoaders()
        } else {
            // The outcome arrives later through onProfileHolderStateChanged once the reloaded
            // profile has updated premium data.
            clearProductForPurchase()

            updateProfile()
        }
    }

    private fun updateProfile() {
        // With no profile, only the holder reload runs.
        profileHolder.profile?.updatePremium()

        profileHolder.updateProfile()
    }

    override fun onClickInvite() {
        statistics.invitationSharingOpen(N360Statistics.InvitationSharingOpenPlace.PremiumLanding)

        view.showInvitationView(profileHolder.profile!!)
    }

    override fun onSignUpComplete(signedIn: Boolean) {
        if (signedIn) {
            // When sign-in fails, the pending product is dropped so a new press is accepted again.
            productForPurchase?.let(this::purchase)
        } else {
            clearProductForPurchase()
        }
    }

    private fun onPurchaseCancelled() {
        // Resets both pieces of pending-purchase state together.
        clearHasOldSubscription()
        clearProductForPurchase()
    }

    private fun clearHasOldSubscription() {
        hasOldSubscription = false
    }

    private fun clearProductForPurchase() {
        productForPurchase = null
    }

    /**
     * The names and durationInMonths arrays hold three entries each, so any index above 2 throws.
     */
    class TextFormatter(val context: Context) {
        private val names = intArrayOf(R.string.premium_landing_product_one_month,
                R.string.premium_landing_product_three_months,
                R.string.premium_landing_product_one_year)

        private val durationInMonths = intArrayOf(1, 3, 12)

        fun getProductFormat(index: Int): String {
            return context.getString(names[index])
        }

        fun getProductSave(index: Int, cheapestProduct: SkuDetails, product: SkuDetails): String {
            var productSave = ""
            // Example: cheapest 1,000,000 micros and index 2 at 9,000,000 gives 100 - 900,000,000
            // / 12,000,000 = 25; the Long division truncates.
            if (index != 0) {
                // Percent saved against paying the cheapest product for the same number of months
                val saveMonth = 100 - product.priceAmountMicros * 100 / (durationInMonths[index] * cheapestProduct.priceAmountMicros)
                productSave = context.getString(R.string.premium_landing_product_save_format, saveMonth)
            }
            return productSave
        }

        fun getRenewalState(profile: Profile?): String? {
            // Renewal wording is delegated to PremiumBinder using this context's resources.
            return PremiumBinder().getAutoRenewingStatus(profile, context.resources)
        }

        fun getProductsTitle(hasPremium: Boolean): String {
            return context.getString(if (hasPremium) R.string.premium_landing_change_plan_header else R.string.premium_landing_products_header)
        }

        fun getSubscriptionUrl(productSku: String): String {
            // Builds the Play Store subscription-management link for the sku and this app's
            // package; onManageSubscriptionPressed opens it.
            return String.format(Locale.US, "https://play.google.com/store/account/subscriptions?sku=%s&package=%s", productSku, context.packageName)
        }
    }
}
