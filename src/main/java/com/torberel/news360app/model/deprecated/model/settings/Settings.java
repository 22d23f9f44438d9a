/*
 * Fetches service-wide settings from the V3 server with a fixed socket timeout of 5.0 and keeps
 * them in fields read through getters. loadFromJSON takes from GetSettingsResult five URLs, the M,
 * Sigma and log-service-mode numbers, a JavaScript flag, an experiment sample rate and an optional
 * advertisement block, then strips one trailing slash from each URL. Parsing stops at the first
 * missing required key, and fields not yet reached keep their old values.
 */
package com.torberel.news360app.model.deprecated.model.settings;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.LoadableModelObjectBase;
import com.torberel.news360app.settings.GlobalDefs;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings extends LoadableModelObjectBase {

    private static final long serialVersionUID = 3623751045760323848L;

    /**
     * These are the values to compare with getLogServiceMode. The server's LogServiceMode number
     * is stored without being checked against them.
     */
    public static final int lOG_SERVICE_MODE_DEFAULT = 0;
    public static final int lOG_SERVICE_MODE_DEBUG = 1;

    private String iconUrl;
    private String imageUrl;
    private String sourceIconUrl;
    private String sourceGraphicsUrl;
    private String avatarUrl;
    private int m;
    private int sigma;
    private int logServiceMode;
    private boolean isJavaScriptEnabled;
    private float experimentSampleRate;

    /**
     * When the reply has no Advertisement object, these fields keep their previous values, which
     * are false, 0 and null on a new object.
     */
    private boolean isAdvertisementEnabled;
    private int advertisementStart;
    private int advertisementRepeat;
    private String advertisementZone;

    @Override
    public String getUrl(Context context) {
        return String.format(Locale.US, GET_SETTINGS_URL, GlobalDefs.getV3Server());
    }

    @Override
    public float getSoTimeout() {
        return 5.0F;
    }

    @Override
    public void loadFromJSON(JSONObject json) {
        try {
            JSONObject result = json.getJSONObject(GET_SETTINGS_RESULT);
            // valueOf over toCharArray stores a fresh String copy of each value. getString makes
            // all five URL keys required and throws if one is absent.
            this.iconUrl = String.valueOf(result.getString(SETTINGS_ICON_URL).toCharArray());
            this.imageUrl = String.valueOf(result.getString(SETTINGS_IMAGE_URL).toCharArray());
            this.sourceIconUrl = String.valueOf(result.getString(SETTINGS_SOURCE_ICON_URL).toCharArray());
            this.sourceGraphicsUrl = String.valueOf(result.getString(SETTINGS_SOURCE_GRAPHICS_URL).toCharArray());
            this.avatarUrl = String.valueOf(result.getString(SETTINGS_AVATAR_URL).toCharArray());


            // These three numbers are required, unlike the keys read with opt calls below them.
            this.m = result.getInt(SETTINGS_M);
            this.sigma = result.getInt(SETTINGS_SIGMA);
            this.logServiceMode = result.getInt(SETTINGS_LOG_SERVICE_MODE);
            // The server sends a disable flag. A missing key reads as false, so JavaScript counts
            // as enabled by default.
            this.isJavaScriptEnabled = !result.optBoolean(SETTINGS_JAVA_SCRIPT_DISABLED);
            // Defaults to 1.0 when the key is absent or not numeric.
            this.experimentSampleRate = (float) result.optDouble(SETTINGS_EXPERIMENTS_SAMPLE_RATE, 1.0d);

            JSONObject advertisement = result.optJSONObject(SETTINGS_ADVERTISEMENT);
            if(advertisement != null) {
                this.isAdvertisementEnabled = advertisement.optBoolean(SETTINGS_ADVERTISEMENT_IS_ENABLED);
                // A missing Start or Repeat reads as 0, and a missing AdZone reads as an empty
                // string.
                this.advertisementStart = advertisement.optInt(SETTINGS_ADVERTISEMENT_START);
                this.advertisementRepeat = advertisement.optInt(SETTINGS_ADVERTISEMENT_REPEAT);
                this.advertisementZone = advertisement.optString(SETTINGS_ADVERTISEMENT_ZONE);
            }

            // Trimming runs last, so it happens only when every required key parsed. After a
            // JSONException, URL fields that were already assigned keep their trailing slash.
            iconUrl = removeLastSlash(iconUrl);
            imageUrl = removeLastSlash(imageUrl);
            sourceIconUrl = removeLastSlash(sourceIconUrl);
            sourceGraphicsUrl = removeLastSlash(sourceGraphicsUrl);
            avatarUrl = removeLastSlash(avatarUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes at most one trailing slash: "a//" becomes "a/", and "a" is returned unchanged.
     */
    private String removeLastSlash(String url) {
        if (url.endsWith("/"))
            url = url.substring(0, url.length() - 1);

        return url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getSourceIconUrl() {
        return sourceIconUrl;
    }

    public String getSourceGraphicsUrl() {
        return sourceGraphicsUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getM() {
        return m;
    }

    public int getSigma() {
        return sigma;
    }

    public int getLogServiceMode() {
        return logServiceMode;
    }

    public boolean isJavaScriptEnabled() {
        return isJavaScriptEnabled;
    }

    public float getExperimentSampleRate() {
        return experimentSampleRate;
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

    private static final String GET_SETTINGS_URL 			= "%s/service/settings";

    private static final String GET_SETTINGS_RESULT 		= "GetSettingsResult";
    private static final String SETTINGS_ICON_URL 			= "IconUrl";       		// URL string
    private static final String SETTINGS_IMAGE_URL 			= "ImageUrl";      		// URL string
    private static final String SETTINGS_SOURCE_ICON_URL    = "SourceIconUrl"; 		// URL string
    private static final String SETTINGS_SOURCE_GRAPHICS_URL= "SourceGraphicsUrl";  // URL string
    private static final String SETTINGS_AVATAR_URL       	= "AvatarUrl";
    private static final String SETTINGS_M 					= "M";				// Number
    private static final String SETTINGS_SIGMA 				= "Sigma";			// Number
    private static final String SETTINGS_LOG_SERVICE_MODE   = "LogServiceMode"; // Number
    private static final String SETTINGS_JAVA_SCRIPT_DISABLED   = "JavaScriptDisabled"; //Boolean
    private static final String SETTINGS_EXPERIMENTS_SAMPLE_RATE = "ExperimentSampleRate";

    private static final String SETTINGS_ADVERTISEMENT = "Advertisement";
    private static final String SETTINGS_ADVERTISEMENT_IS_ENABLED = "IsEnabled";
    private static final String SETTINGS_ADVERTISEMENT_START = "Start";
    private static final String SETTINGS_ADVERTISEMENT_REPEAT = "Repeat";
    private static final String SETTINGS_ADVERTISEMENT_ZONE = "AdZone";

}
