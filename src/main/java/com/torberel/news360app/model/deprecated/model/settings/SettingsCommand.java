/*
 * Fetches the service settings through the command stack, borrowing the URL and parsing from a
 * private Settings instance. The getters only hold server values after processJSON has returned
 * true; before that they return whatever Settings holds by default.
 */
package com.torberel.news360app.model.deprecated.model.settings;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV3Command;

import org.json.JSONObject;

/**
 * The service-wide settings (icon bases, advertisement) on the new stack; Settings parses them.
 */
public class SettingsCommand extends JSONV3Command {

    /**
     * Used only as the URL source and the parser; all getters read from it.
     */
    private final Settings settings = new Settings();

    @Override
    public String url(Context context) {
        return settings.getUrl(context);
    }

    @Override
    public boolean processJSON(JSONObject json) {
        // Without GetSettingsResult the command fails and the settings are left unloaded.
        if (json.optJSONObject("GetSettingsResult") == null) {
            return false;
        }
        // The whole response is passed on, not just the inner result object.
        settings.loadFromJSON(json);
        return true;
    }

    /**
     * This and the getters below simply delegate, so they are meaningful only after a successful
     * processJSON.
     */
    public String getIconUrl() {
        return settings.getIconUrl();
    }

    public String getSourceIconUrl() {
        return settings.getSourceIconUrl();
    }

    public boolean isAdvertisementEnabled() {
        return settings.isAdvertisementEnabled();
    }

    public int getAdvertisementStart() {
        return settings.getAdvertisementStart();
    }

    public int getAdvertisementRepeat() {
        return settings.getAdvertisementRepeat();
    }

    public String getAdvertisementZone() {
        return settings.getAdvertisementZone();
    }
}
