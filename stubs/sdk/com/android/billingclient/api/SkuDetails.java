/*
 * Stand-in for Play Billing product details (see BillingClient): read from the store's JSON
 * ("productId", "type", "price", "price_amount_micros", "price_currency_code", "title").
 * The service returns none here; only tests build them.
 */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final String originalJson;
    private final JSONObject parsed;

    /** Throws IllegalArgumentException when the text is not a JSON object. */
    public SkuDetails(String jsonSkuDetails) {
        this.originalJson = jsonSkuDetails;
        try {
            this.parsed = new JSONObject(jsonSkuDetails);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Not sku details: " + jsonSkuDetails, e);
        }
    }

    public String getSku() {
        return parsed.optString("productId");
    }

    String getType() {
        return parsed.optString("type", null);
    }

    public String getPrice() {
        return parsed.optString("price");
    }

    public long getPriceAmountMicros() {
        return parsed.optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return parsed.optString("price_currency_code");
    }

    public String getTitle() {
        return parsed.optString("title");
    }

    @Override
    public String toString() {
        return "SkuDetails: " + originalJson;
    }
}
