/*
 * Builds one JSON analytics event from a caller's string map plus fixed fields: a random UUID id,
 * the stored user and session ids and debug flag, the current ISO 8601 time, screen size, locale
 * and device details. The setters only store values, so they affect only events built after them.
 * The protected helpers for the id, screen size, device data and date formatter can be replaced to
 * give fixed values.
 */
package com.torberel.news360app.analytics;

import android.content.Context;
import android.graphics.Point;

import com.torberel.news360app.tools.DeviceManager;
import com.torberel.news360app.tools.UIUtils;

import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

class EventBuilder {

    private Context context;
    private DateFormatter dateFormatter = new DateFormatter();

    private String userId;
    private String sessionId;
    private boolean debug;

    public EventBuilder(Context context) {
        this.context = context;
    }

    /*
    * Sets basic params that are automatically applied to every generated analytics data object
    * Usually IDs
    * */
    public void setUserId(String id) {
        userId = id;
    }


    public void setSessionId(String id) {
        sessionId = id;
    }


    public void setDebug(boolean debug) {
        this.debug = debug;
    }


    /*
     * Called from {@link Analytics#trackEvent}
     */
    public JSONObject buildEvent(String type, Map<String, String> params) throws JSONException {


        // Fixed fields are put after the caller's params, so a caller key such as type or id is
        // overwritten by the builder's value.
        JSONObject jsonParams = wrapParams(params);

        //basic params applied to any event
        jsonParams.put("type", type);
        jsonParams.put("id", generateId());
        // If userId or sessionId was never set, JSONObject.put with a null value removes the key,
        // so user_id and session_id are left out of the event.
        jsonParams.put("user_id", userId);
        jsonParams.put("platform", "android");
        jsonParams.put("log_time", dateFormatter.formatCurrentTime());
        jsonParams.put("debug", debug);
        jsonParams.put("session_id", sessionId);

        jsonParams.put("screen_resolution", getScreenResolution());
        jsonParams.put("locale", Locale.getDefault().toLanguageTag());

        jsonParams.put("os_version", "Android " + getDeviceManager().osVersion);
        jsonParams.put("app_version", getDeviceManager().appVersionName);
        jsonParams.put("analytics_version", Analytics.VERSION);
        jsonParams.put("device_type", getDeviceManager().analyticsDeviceType);
        jsonParams.put("device_model", getDeviceManager().getFullModelName());

        return jsonParams;
    }

    private JSONObject wrapParams(Map<String, String> params) {
        // A null map yields an empty object, so an event without params still gets all the fixed
        // fields.
        return (params == null)? new JSONObject() : new JSONObject(params);
    }

    private String getScreenResolution() {
        Point point = getWindowRawSize(context);
        // Width comes first: a raw size of 1080 by 1920 gives "1080x1920".
        return String.format("%sx%s", point.x, point.y);
    }

    public String formatDate(Date date) {
        return dateFormatter.formatDate(date);
    }

    protected Point getWindowRawSize(Context context) {
        return UIUtils.getWindowRawSize(context);
    }

    protected String generateId() {
        return UUID.randomUUID().toString();
    }

    protected DeviceManager getDeviceManager() {
        return DeviceManager.getInstance(context);
    }

    protected void setDateFormatter(DateFormatter dateFormatter) {
        this.dateFormatter = dateFormatter;
    }

}
