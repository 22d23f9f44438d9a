package com.torberel.news360app.model.command.json.pin;

import com.torberel.news360app.model.command.json.JSONV4Command;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * POST {server}/v4/pin/confirm with {"pin": ...}: the signed-in user (N360-USER header) confirms
 * the PIN another device shows, so that device can sign in as this user. A wrong PIN is answered
 * with 400 or 464, too many attempts with 429.
 */
public class PinConfirmCommand extends JSONV4Command {

    private final String pin;

    public PinConfirmCommand(String pin) {
        this.pin = pin;
    }

    @Override
    protected String url() {
        return String.format(Locale.US, "%s/v4/pin/confirm", getServer());
    }

    @Override
    public String postData() {
        try {
            return new JSONObject().put("pin", pin).toString();
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
