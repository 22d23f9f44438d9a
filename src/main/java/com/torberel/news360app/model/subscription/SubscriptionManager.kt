/*
 * Manages Google Play subscriptions. It loads three subscription SKUs, launches purchase or
 * replacement flows, and forwards completed purchases to the app's server through PurchaseCommand.
 * loadProducts and purchase both go through ensureConnection, which calls back once the
 * BillingClient is ready, and every outcome reaches the registered Listeners. Purchase JSON is
 * stored as unsent before each post and removed when the server accepts it or rejects it as
 * invalid. restorePurchases resends whatever is left, and it runs whenever connectivity returns.
 * productPurchasesInProgress blocks duplicate work per SKU until onProductPurchased clears the
 * entry.
 */
package com.torberel.news360app.model.subscription

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponse
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.SkuDetailsResponseListener
import com.flurry.android.FlurryAgent
import com.torberel.news360app.controller.application.SettingsManager
import com.torberel.news360app.model.command.json.premium.PurchaseCommand
import com.torberel.news360app.network.exception.ServerError
import com.torberel.news360app.network.loader.Loader
import com.torberel.news360app.tools.connectivity.ConnectivityManager
import com.torberel.news360app.tools.connectivity.ConnectivityStateChangedListener
import org.json.JSONObject

class SubscriptionManager(val context: Context) : PurchasesUpdatedListener, ConnectivityStateChangedListener {
    interface ConnectionListener {
        fun onConnected()
        fun onError(response: Response)
    }

    interface Listener {
        fun onProductsLoaded(response: Response)
        fun onProductPurchased(productId: String, response: Response)
    }

    enum class Response {
        OK, CANCELLED, PAYMENT_ERROR, SERVER_ERROR, INVALID_RECEIPT
    }

    /**
     * Built with this class as its listener, so results of every billing flow arrive in
     * onPurchasesUpdated.
     */
    private var billingClient: BillingClient = BillingClient.newBuilder(context).setListener(this).build()
    /**
     * Stays null until the first successful query. A failed query leaves any earlier list
     * untouched.
     */
    var products: ArrayList<SkuDetails>? = null
        private set
    /**
     * Only onProductsLoaded clears this flag, so repeated loadProducts calls during a query share
     * a single callback.
     */
    var areProductsLoading: Boolean = false
        private set
    private val listeners: ArrayList<Listener> = ArrayList()
    private val loader: Loader = Loader()

    /**
     * Holds SKUs with a flow or a server send under way. Entries are added in purchase and
     * restorePurchases and removed only in onProductPurchased.
     */
    var productPurchasesInProgress: ArrayList<String> = ArrayList() // productId

    init {
        // Registering here makes onConnectivityStateChanged resend stored purchases on each
        // reconnect.
        ConnectivityManager.getInstance().addListener(this)
    }

    fun hasProducts(): Boolean {
        return products != null
    }

    fun addListener(listener: Listener) {
        listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    fun loadProducts() {
        if (areProductsLoading) {
            return
        }

        areProductsLoading = true

        ensureConnection(object : ConnectionListener {
            override fun onConnected() {
                ensuredLoadProducts()
            }

            override fun onError(response: Response) {
                onProductsLoaded(response)
            }
        })
    }

    private fun ensuredLoadProducts() {
        val params = SkuDetailsParams.newBuilder()
        val skuList = listOf(
            "com.torberel.news360app.premium.onemonth",
            "com.torberel.news360app.premium.threemonths",
            "com.torberel.news360app.premium.oneyear")
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)

        // On OK the list is copied into products. The !! expects a non-null list with OK.
        // Listeners are notified for every response code, mapped through getResponse.
        billingClient.querySkuDetailsAsync(params.build(), object : SkuDetailsResponseListener {
            override fun onSkuDetailsResponse(responseCode: Int, skuDetailsList: MutableList<SkuDetails>?) {
                if (responseCode == BillingResponse.OK) {
                    products = ArrayList(skuDetailsList!!)
                }

                onProductsLoaded(getResponse(responseCode))
            }
        })
    }

    private fun onProductsLoaded(response: Response) {
        areProductsLoading = false
        listeners.forEach { listener ->
            listener.onProductsLoaded(response)
        }
    }

    fun purchase(activity: Activity, product: SkuDetails) {
        // A second purchase of the same SKU is ignored until the first one reports a result.
        if (productPurchasesInProgress.contains(product.sku)) {
            return
        }

        productPurchasesInProgress.add(product.sku)

        ensureConnection(object : ConnectionListener {
            override fun onConnected() {
                ensuredPurchase(activity, product)
            }

            override fun onError(response: Response) {
                onProductPurchased(product.sku, response)
            }
        })
    }

    private fun ensuredPurchase(activity: Activity, product: SkuDetails) {
        // Passing the owned SKU as the old SKU makes the flow replace the current subscription. It
        // is null when nothing is owned.
        val currentPurchaseSku = currentPurchase()?.sku

        val flowParams = BillingFlowParams.newBuilder()
            .setSkuDetails(product)
            .setOldSku(currentPurchaseSku)
            .build()

        val responseCode = billingClient.launchBillingFlow(activity, flowParams)
        // Only a failure to launch is reported here. A launched flow reports later through
        // onPurchasesUpdated.
        if (responseCode != BillingResponse.OK) {
            onProductPurchased(product.sku, getResponse(responseCode))
        }
    }

    fun currentPurchase(): Purchase? {
        val result = billingClient.queryPurchases(BillingClient.SkuType.SUBS)
        // Treats the first owned subscription as the current one. Returns null if the list is null
        // or empty.
        return result.purchasesList?.firstOrNull()
    }

    fun currentProduct(): SkuDetails? {
        // currentPurchase, and so queryPurchases, runs again for each product compared.
        return products?.firstOrNull { product ->
            product.sku == currentPurchase()?.sku
        }
    }

    private fun onProductPurchased(productId: String, response: Response) {
        // Removing the entry before notifying lets a listener start the same purchase again.
        productPurchasesInProgress.remove(productId)

        listeners.forEach { listener ->
            listener.onProductPurchased(productId, response)
        }
    }

    private fun getResponse(cause: Exception): Response {
        // For example, a ServerError with code 403 gives INVALID_RECEIPT, while 404, 500 or a
        // non-server exception give SERVER_ERROR.
        return if (isValidationError(cause)) Response.INVALID_RECEIPT else Response.SERVER_ERROR
    }

    private fun getResponse(responseCode: Int): Response {
        return when (responseCode) {
            BillingResponse.ERROR -> Response.PAYMENT_ERROR
            BillingResponse.OK -> Response.OK
            // An already owned item counts as success.
            BillingResponse.ITEM_ALREADY_OWNED -> Response.OK
            BillingResponse.USER_CANCELED -> Response.CANCELLED
            else -> Response.PAYMENT_ERROR
        }
    }

    /**
     * A failed setup is passed to onError as a mapped code. A disconnect does nothing here, so the
     * next call sees isReady false and connects again.
     */
    private fun ensureConnection(listener: ConnectionListener?) {
        if (billingClient.isReady) {
            listener?.onConnected()
        } else {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(responseCode: Int) {
                    if (responseCode == BillingResponse.OK) {
                        listener?.onConnected()
                    } else {
                        listener?.onError(getResponse(responseCode))
                    }
                }

                override fun onBillingServiceDisconnected() {
                }
            })
        }
    }

    /**
     * With OK and a purchase list, each purchase is logged and sent, and its final result comes
     * after the server replies. A non-OK list marks each purchase failed. A null list settles
     * every pending SKU with the mapped code: USER_CANCELED gives CANCELLED for all of them.
     */
    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?) {
        if (purchases != null) {
            if (responseCode == BillingResponse.OK) {
                purchases.forEach { purchase ->
                    logPurchaseIfNeeded(purchase)

                    sendPurchase(purchase.sku, purchase.originalJson)
                }
            } else {
                purchases.forEach { purchase ->
                    onProductPurchased(purchase.sku, getResponse(responseCode))
                }
            }
        } else {
            // Iterates over a copy because onProductPurchased removes entries from the original.
            ArrayList(productPurchasesInProgress).forEach { productId ->
                onProductPurchased(productId, getResponse(responseCode))
            }
        }
    }

    private fun logPurchaseIfNeeded(purchase: Purchase) {
        logPurchase(purchase)
    }

    private fun logPurchase(purchase: Purchase) {
        // Logs nothing if the products list is missing or lacks this SKU.
        val product = products?.find { product -> product.sku.equals(purchase.sku) }

        if (product != null) {
            val currencyCode = product.priceCurrencyCode
            // Converts micros to currency units: 4990000 micros gives 4.99.
            val currencyAmount: Double = product.priceAmountMicros / 1000000.0
            FlurryAgent.logPayment(
                product.title,
                product.sku,
                1,
                currencyAmount,
                currencyCode,
                purchase.orderId,
                mapOf<String, String>())
        }
    }

    private fun sendPurchase(productId: String, purchaseJson: String) {
        // Storing first keeps the JSON available to restorePurchases if the post fails or never
        // completes.
        storePurchase(purchaseJson)

        val purchaseCommand = PurchaseCommand(JSONObject(purchaseJson))
        loader.post(purchaseCommand, object : Loader.LoaderCompletion {
            override fun invoke(data: ByteArray?, error: Exception?) {
                if (error != null) {
                    val response = getResponse(error)
                    // Only a validation error drops the stored JSON, so it is not resent. Other
                    // server errors keep it for the next restore.
                    if (response == Response.INVALID_RECEIPT) {
                        removePurchase(purchaseJson)
                    }
                    onProductPurchased(productId, response)
                } else {
                    removePurchase(purchaseJson)
                    onProductPurchased(productId, Response.OK)
                }
            }
        })
    }

    private fun isValidationError(error: Exception): Boolean {
        if (error is ServerError) {
            // Any 4xx code except 404 counts as a rejected receipt.
            return error.code in 400..499 && error.code != 404
        } else {
            return false
        }
    }

    /**
     * Resends each stored purchase whose SKU isn't already pending. It then returns SkuDetails for
     * every pending SKU, including ones started by purchase, that appears in products; pending
     * SKUs missing from products are left out.
     */
    fun restorePurchases(): List<SkuDetails> {
        SettingsManager.getInstance(context).unsentPurchases.forEach { purchaseString ->
            val purchase = Purchase(purchaseString, null)

            if (productPurchasesInProgress.contains(purchase.sku)) {
                return@forEach
            }

            productPurchasesInProgress.add(purchase.sku)

            sendPurchase(purchase.sku, purchaseString)
        }

        return productPurchasesInProgress.map { productId ->
            products?.firstOrNull { product ->
                product.sku == productId
            }
        }.filterNotNull()
    }

    private fun storePurchase(purchaseJson: String) {
        SettingsManager.getInstance(context).putUnsentPurchase(purchaseJson)
    }

    private fun removePurchase(purchaseJson: String) {
        SettingsManager.getInstance(context).removeUnsentPurchase(purchaseJson)
    }

    override fun onConnectivityStateChanged(isConnected: Boolean) {
        // Nothing happens on disconnect. Pending sends stay stored until the connection returns.
        if (isConnected) {
            restorePurchases()
        }
    }
}
