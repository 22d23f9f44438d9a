/*
 * Registers this installation's push token by posting {"token": ...} to a URL made of the v3
 * server, the user and the installation id.
 */
package com.torberel.news360app.model.deprecated.model.gcm;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV3Command;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.settings.SettingsManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the FCM push token to the server for this installation: the same request as
 * GCMRegistration, through the Loader.
 */
public class TokenRegistration extends JSONV3Command {

    private static final String TOKEN_REGISTRATION_URL = "%s/%s/service/token/%s";

    private final String token;

    public TokenRegistration(String token) {
        this.token = token;
    }

    @Override
    public String url(Context context) {
        // The installation id is read from settings each time the URL is built.
        return String.format(Locale.US, TOKEN_REGISTRATION_URL, GlobalDefs.getV3Server(), getUser(context),
                SettingsManager.getInstance(context).getInstallationId());
    }

    @Override
    public String postData() {
        try {
            // org.json removes a key put with a null value, so a null token yields the body "{}".
            return new JSONObject().put("token", token).toString();
        } catch (JSONException e) {
            // JSONException is checked and postData declares none, so it is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
