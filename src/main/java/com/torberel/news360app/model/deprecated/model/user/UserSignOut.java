/*
 * Signs the current user out through the v3 JSON command stack. It posts this installation's id
 * and reads back the uid found under SignOutResult. The installation id is captured once in the
 * constructor, so postData needs no Context.
 */
package com.torberel.news360app.model.deprecated.model.user;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV3Command;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.settings.SettingsManager;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Signs the current user out; the server answers with the uid of the anonymous user that this
 * installation continues as.
 */
public class UserSignOut extends JSONV3Command {

    private static final String SIGN_OUT_URL    = "%s/%s/user/signout";
    private static final String SIGN_OUT_ROOT   = "SignOutResult";

    private final String installationId;
    private String uid;

    public UserSignOut(Context context) {
        installationId = SettingsManager.getInstance(context).getInstallationId();
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String url(Context context) {
        return String.format(Locale.US, SIGN_OUT_URL, GlobalDefs.getV3Server(), getUser(context));
    }

    @Override
    public String postData() {
        String data = "";
        try {
            // Builds {"udid": <installation id>}; on a JSON exception the body stays empty.
            data = new JSONObject().put("udid", installationId).toString();
        } catch (Exception ignored) {
        }
        return data;
    }

    @Override
    public boolean processJSON(JSONObject json) {
        JSONObject result = json.optJSONObject(SIGN_OUT_ROOT);
        uid = result != null ? result.optString("Uid", null) : null;
        // The command succeeds only when the answer held a uid, which getUid then returns;
        // otherwise uid stays null.
        return uid != null;
    }
}
