/*
 * Builds the request that opens a user session and reads the session data sent back. The
 * constructor fixes the request method, the JSON content type and a body taken from stored
 * installation and push settings. getUrl targets the session-start path under the V3 server and
 * the user UID. loadFromJSON copies the star count and edition id from the reply into fields that
 * the getters return. The body is built once, so settings changed after construction are not sent.
 */
package com.torberel.news360app.model.deprecated.model.normreading;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.LoadableModelObjectBase;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.DeveloperLog;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionStart extends LoadableModelObjectBase {

    private static final long serialVersionUID = 3070951651606053491L;

    private long editionId;
    private int stars;

    public SessionStart(Context context) {
        setRequestMethod(2);
        setContentType("application/json");
        setCharset("UTF-8");

        setHttpBody(initHttpBody(context));
    }

    /**
     * Produces {"data":{...}} with the installation id and, when present, the push fields. On any
     * exception the partial JSON is dropped and an empty string becomes the body.
     */
    private String initHttpBody(Context context) {
        String result = "";
        try {
            JSONObject root = new JSONObject();

            JSONObject data = new JSONObject();

            data.put("InstallationId", SettingsManager.getInstance(context).getInstallationId());

            String pushToken = SettingsManager.getInstance(context).getPushToken();

            // Push fields are sent only when a token is stored. LastPushArticleId is added only if
            // it is positive, so 0 means there is none to report.
            if(pushToken != null) {
                data.put("PushToken", pushToken);
                data.put("ReliablePushStat", true);
                if(SettingsManager.getInstance(context).getLastPushArticleId() > 0) {
                    data.put("LastPushArticleId", SettingsManager.getInstance(context).getLastPushArticleId());
                }
            }

            root.put("data", data);
            DeveloperLog.d("SessionStart", root.toString());

            result = root.toString();
        } catch (Exception ignored) {
        }

        return result;
    }

    @Override
    public String getUrl(Context context) {
        return String.format(Locale.US, GET_SESSION_START_URL, GlobalDefs.getV3Server(), getUID(context));
    }

    @Override
    public void loadFromJSON(JSONObject json) {
        try {
            // StarCount is required, while EditionId falls back to 0. If the result object or
            // StarCount is missing, the exception stops parsing before either field is assigned,
            // so both keep their previous values.
            JSONObject startSessionResult = json.getJSONObject(START_USER_SESSION_RESULT);
            stars = startSessionResult.getInt(START_USER_SESSION_STAR_COUNT);
            editionId = startSessionResult.optLong(START_USER_SESSION_EDITION_ID);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getStars() {
        return stars;
    }

    public long getEditionId() {
        return editionId;
    }

    private static final String GET_SESSION_START_URL       = "%s/%s/user/session/start";

    private static final String START_USER_SESSION_RESULT   = "StartUserSessionResult";
    private static final String START_USER_SESSION_STAR_COUNT = "StarCount";
    private static final String START_USER_SESSION_EDITION_ID = "EditionId";

}
