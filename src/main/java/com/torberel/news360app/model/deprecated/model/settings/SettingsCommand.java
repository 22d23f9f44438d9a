package com.torberel.news360app.model.deprecated.model.settings;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV3Command;
import com.torberel.news360app.settings.GlobalDefs;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Service-wide settings (the icon bases and the advertisement part) from GetSettingsResult, as
 * Settings reads them.
 */
public class SettingsCommand extends JSONV3Command {

    private static final String GET_SETTINGS_URL = "%s/service/settings";

    private static final String GET_SETTINGS_RESULT = "GetSettingsResult";
    private static final String SETTINGS_ADVERTISEMENT = "Advertisement";

    private String iconUrl;
    private String sourceIconUrl;
    private boolean isAdvertisementEnabled;
    private int advertisementStart;
    private int advertisementRepeat;
    private String advertisementZone;

    @Override
    public String url(Context context) {
        return String.format(Locale.US, GET_SETTINGS_URL, GlobalDefs.getV3Server());
    }

    /**
     * Without an Advertisement block advertisement stays disabled.
     */
    @Override
    public boolean processJSON(JSONObject json) {
        JSONObject result = json.optJSONObject(GET_SETTINGS_RESULT);
        if (result == null) {
            return false;
        }
        iconUrl = removeLastSlash(result.optString("IconUrl"));
        sourceIconUrl = removeLastSlash(result.optString("SourceIconUrl"));
        JSONObject advertisement = result.optJSONObject(SETTINGS_ADVERTISEMENT);
        if (advertisement != null) {
            isAdvertisementEnabled = advertisement.optBoolean("IsEnabled");
            advertisementStart = advertisement.optInt("Start");
            advertisementRepeat = advertisement.optInt("Repeat");
            advertisementZone = advertisement.optString("AdZone");
        }
        return true;
    }

    /**
     * Callers append "/path", so a trailing slash is dropped.
     */
    private static String removeLastSlash(String url) {
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getSourceIconUrl() {
        return sourceIconUrl;
    }

    public boolean isAdvertisementEnabled() {
        return isAdvertisementEnabled;
    }

    public int getAdvertisementStart() {
        return advertisementStart;
    }

    public int getAdvertisementRepeat() {
        return advertisementRepeat;
    }

    public String getAdvertisementZone() {
        return advertisementZone;
    }
}
