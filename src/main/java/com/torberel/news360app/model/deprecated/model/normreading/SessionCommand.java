/*
 * Builds the JSON body of a session-start request once, from the stored installation id and push
 * settings, and posts it to the v3 server under the current user. The body is computed in the
 * constructor, so settings that change later are not reflected in an existing command. A response
 * counts as success only when it holds the StartUserSessionResult key.
 */
package com.torberel.news360app.model.deprecated.model.normreading;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV3Command;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.settings.SettingsManager;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Starts a user session, with the body SessionStart sends: the installation id and, when a push
 * token exists, the push fields.
 */
public class SessionCommand extends JSONV3Command {

    private static final String SESSION_START_URL = "%s/%s/user/session/start";
    private static final String START_USER_SESSION_RESULT = "StartUserSessionResult";

    /**
     * Fixed at construction; postData returns this same string on every call.
     */
    private final String body;

    public SessionCommand(Context context) {
        body = initBody(context);
    }

    private static String initBody(Context context) {
        // Any exception while reading settings or building JSON leaves the body as this empty
        // string.
        String result = "";
        try {
            SettingsManager settings = SettingsManager.getInstance(context);
            JSONObject data = new JSONObject();
            data.put("InstallationId", settings.getInstallationId());
            String pushToken = settings.getPushToken();
            // The push fields are added only when a token exists, and LastPushArticleId only when
            // it is above 0, so 0 or a negative value is never sent.
            if (pushToken != null) {
                data.put("PushToken", pushToken);
                data.put("ReliablePushStat", true);
                if (settings.getLastPushArticleId() > 0) {
                    data.put("LastPushArticleId", settings.getLastPushArticleId());
                }
            }
            // The fields are nested under "data", for example
            // {"data":{"InstallationId":…,"PushToken":…,"ReliablePushStat":true}}.
            result = new JSONObject().put("data", data).toString();
        } catch (Exception ignored) {
        }
        return result;
    }

    @Override
    public String url(Context context) {
        // Locale.US keeps the format independent of the device locale; the result is "<v3
        // server>/<user>/user/session/start".
        return String.format(Locale.US, SESSION_START_URL, GlobalDefs.getV3Server(), getUser(context));
    }

    @Override
    public String postData() {
        return body;
    }

    @Override
    public boolean processJSON(JSONObject json) {
        // Only the key's presence is checked; its value is never read.
        return json.has(START_USER_SESSION_RESULT);
    }
}
