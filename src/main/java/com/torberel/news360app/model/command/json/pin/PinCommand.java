package com.torberel.news360app.model.command.json.pin;

import com.torberel.news360app.model.command.json.JSONV4Command;

import java.util.Locale;

import org.json.JSONObject;

/**
 * GET {server}/v4/pin: a new sign-in PIN for this device (the TV side) to show, read from
 * {"pin": ...}.
 */
public class PinCommand extends JSONV4Command {

    private String pin;

    @Override
    protected String url() {
        return String.format(Locale.US, "%s/v4/pin", getServer());
    }

    @Override
    public boolean processJSON(JSONObject json) {
        pin = json.optString("pin", null);
        return pin != null;
    }

    public String getPin() {
        return pin;
    }
}
