/*
 * Stand-in for the Play Billing client (the served versions, 4.0.0+, lack BillingResponse, setOldSku,
 * getSku and the int callbacks). It answers as the billing service does on a device with no Google
 * account: setup finishes with BILLING_UNAVAILABLE and the client never becomes ready, so no sku
 * details load and queryPurchases lists nothing; the app shows the user as not subscribed.
 * Only a test's own calls to the static setTest... hooks change that. Callbacks are posted to the
 * main looper (run at once when there is none), as the service answers on the main thread.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    /** Response codes passed to the listeners and returned by launchBillingFlow. */
    public @interface BillingResponse {
        int FEATURE_NOT_SUPPORTED = -2;
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    /** Product kinds. */
    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    // Test state: unpaid, no account, unless a test sets otherwise.
    private static volatile int testSetupResponse = BillingResponse.BILLING_UNAVAILABLE;
    private static final List<SkuDetails> testSkuDetails = new ArrayList<>();
    private static final List<Purchase> testPurchases = new ArrayList<>();
    private static volatile int testFlowResponse = BillingResponse.USER_CANCELED;
    private static volatile List<Purchase> testFlowPurchases = null;

    /** Test hook: the code startConnection reports; OK makes the client ready. */
    public static void setTestSetupResponse(int responseCode) {
        testSetupResponse = responseCode;
    }

    /** Test hook: the sku details the store knows (returned when asked for by sku and type). */
    public static synchronized void setTestSkuDetails(List<SkuDetails> skuDetails) {
        testSkuDetails.clear();
        if (skuDetails != null) {
            testSkuDetails.addAll(skuDetails);
        }
    }

    /** Test hook: the purchases the user owns (returned by queryPurchases). */
    public static synchronized void setTestPurchases(List<Purchase> purchases) {
        testPurchases.clear();
        if (purchases != null) {
            testPurchases.addAll(purchases);
        }
    }

    /** Test hook: what the purchase sheet reports once launched; OK also adds the purchases to those owned. */
    public static void setTestPurchaseFlowResult(int responseCode, List<Purchase> purchases) {
        testFlowResponse = responseCode;
        testFlowPurchases = purchases;
    }

    /** Test hook: back to an unavailable service with nothing bought. */
    public static synchronized void resetTestState() {
        testSetupResponse = BillingResponse.BILLING_UNAVAILABLE;
        testSkuDetails.clear();
        testPurchases.clear();
        testFlowResponse = BillingResponse.USER_CANCELED;
        testFlowPurchases = null;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private final PurchasesUpdatedListener purchasesListener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesListener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        final int code = testSetupResponse;
        post(() -> {
            ready = code == BillingResponse.OK;
            listener.onBillingSetupFinished(code);
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        if (!ready) {
            post(() -> listener.onSkuDetailsResponse(BillingResponse.SERVICE_DISCONNECTED, null));
            return;
        }
        final List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (SkuDetails details : testSkuDetails) {
                boolean skuMatches = params.getSkusList() == null || params.getSkusList().contains(details.getSku());
                boolean typeMatches = params.getSkuType() == null || details.getType() == null
                        || params.getSkuType().equals(details.getType());
                if (skuMatches && typeMatches) {
                    found.add(details);
                }
            }
        }
        post(() -> listener.onSkuDetailsResponse(BillingResponse.OK, found));
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) {
            return BillingResponse.SERVICE_DISCONNECTED;
        }
        final int code = testFlowResponse;
        final List<Purchase> purchases = testFlowPurchases == null ? null : new ArrayList<>(testFlowPurchases);
        if (code == BillingResponse.OK && purchases != null) {
            synchronized (BillingClient.class) {
                testPurchases.addAll(purchases);
            }
        }
        if (purchasesListener != null) {
            post(() -> purchasesListener.onPurchasesUpdated(code, purchases));
        }
        return BillingResponse.OK;
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(BillingResponse.SERVICE_DISCONNECTED, null);
        }
        synchronized (BillingClient.class) {
            return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(testPurchases));
        }
    }

    private static void post(Runnable runnable) {
        Looper main = Looper.getMainLooper();
        if (main == null) {
            runnable.run();
        } else {
            new Handler(main).post(runnable);
        }
    }
}
