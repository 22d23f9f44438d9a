package com.torberel.news360app.model.command.json;

import android.content.Context;

import com.torberel.news360app.model.exception.InvalidServerObjectError;
import com.torberel.news360app.network.command.Command;
import com.torberel.news360app.settings.SettingsManager;

import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the v3, v4 and v5 JSON commands share: the response is read as one JSON object (an empty
 * body as an empty object) and handed to processGetJSON, processPostJSON or processDeleteJSON,
 * which all default to processJSON.
 */
public abstract class JSONCommand extends Command {

    @Override
    public boolean processData(byte[] data) {
        return processGetJSON(toJSON(data));
    }

    @Override
    public boolean processPostData(byte[] data) {
        return processPostJSON(toJSON(data));
    }

    @Override
    public boolean processDeleteData(byte[] data) {
        return processDeleteJSON(toJSON(data));
    }

    public boolean processJSON(JSONObject json) {
        return true;
    }

    public boolean processGetJSON(JSONObject json) {
        return processJSON(json);
    }

    public boolean processPostJSON(JSONObject json) {
        return processJSON(json);
    }

    public boolean processDeleteJSON(JSONObject json) {
        return processJSON(json);
    }

    /**
     * The user's uid from the settings.
     */
    protected String getUser(Context context) {
        return SettingsManager.getInstance(context).getUID();
    }

    private JSONObject toJSON(byte[] data) {
        String text = data != null ? new String(data, StandardCharsets.UTF_8).trim() : "";
        if (text.isEmpty()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new InvalidServerObjectError(e);
        }
    }
}
