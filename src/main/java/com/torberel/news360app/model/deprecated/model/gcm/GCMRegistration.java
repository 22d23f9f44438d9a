/*
 * Sends a push registration token to the server as a JSON body. The constructor fixes the request
 * method, content type and charset, and builds the body immediately. The token therefore cannot
 * change after construction. getUrl ties the request to the user id and the installation id from
 * SettingsManager.
 */
package com.torberel.news360app.model.deprecated.model.gcm;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.settings.SettingsManager;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMRegistration extends AsyncServerCommand {
    private static final long serialVersionUID = 8530635462821470022L;
    private static final String GCM_REGISTRATION_URL = "%s/%s/service/token/%s";
    
    private final String registrationId;
    
    public GCMRegistration(String registrationId) {
        this.registrationId = registrationId;
        
        // The body is set last because it needs registrationId, which is assigned on the first
        // line of the constructor.
        this.setRequestMethod(2);
        this.setContentType("application/json");
        this.setCharset("UTF-8");
        this.setHttpBody(initHttpBody());
    }
    
    public String getRegistrationId() {
        return registrationId;
    }
    
    @Override
    public String getUrl(Context context) {
        return String.format(Locale.US, GCM_REGISTRATION_URL, GlobalDefs.getV3Server(), getUID(context), SettingsManager.getInstance(context).getInstallationId());
    }
    
    private String initHttpBody() {
        JSONObject json = new JSONObject();
        try {
            json.put("token", registrationId);
        } catch(JSONException e) {
            // A JSONException is turned into an unchecked exception, so a failure surfaces from
            // the constructor itself.
            throw new RuntimeException(e);
        }
        
        return json.toString();
    }
}
