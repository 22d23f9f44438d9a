/*
 * Sends a purchase receipt to the server's v5 purchase endpoint for the current user; the post
 * body wraps the receipt with a fixed platform field.
 */
package com.torberel.news360app.model.command.json.premium

import android.content.Context
import com.torberel.news360app.model.command.json.JSONV5Command
import java.util.Locale
import org.json.JSONObject

class PurchaseCommand(val receipt: JSONObject) : JSONV5Command() {

    override fun url(context: Context): String {
        return String.format(Locale.US, "%s/v5/purchase?user_id=%s", server, getUser(context))
    }

    override fun postData(): String {
        val purchaseJSON = JSONObject()
        purchaseJSON.put("platform", "google")
        purchaseJSON.put("receipt", receipt)
        return purchaseJSON.toString()
    }

    /**
     * Ignores result, so even a null response reports success.
     */
    override fun processPostData(result: ByteArray?): Boolean {
        // Nothing to do here
        return true
    }
}
