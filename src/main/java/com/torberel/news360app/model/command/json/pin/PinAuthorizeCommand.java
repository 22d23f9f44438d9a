package com.torberel.news360app.model.command.json.pin;

import com.torberel.news360app.model.command.json.JSONV4Command;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST {server}/v4/pin/authorize with {"pin": ...}: once a signed-in device has confirmed the PIN,
 * the answer {"uid": ...} is the user this device signs in as.
 */
public class PinAuthorizeCommand extends JSONV4Command {

    private final String pin;
    private String uid;

    public PinAuthorizeCommand(String pin) {
        this.pin = pin;
    }

    @Override
    protected String url() {
        return String.format(Locale.US, "%s/v4/pin/authorize", getServer());
    }

    @Override
    public String postData() {
        try {
            return new JSONObject().put("pin", pin).toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public boolean processJSON(JSONObject json) {
        uid = json.optString("uid", null);
        return uid != null;
    }

    public String getUid() {
        return uid;
    }
}
