/*
 * Requests an account-restore mail for one email address over the v3 JSON command stack. url()
 * builds the user-scoped address, postData() sends the encrypted email, and processJSON() stores
 * the integer result code that isSuccess() compares with 1.
 */
package com.torberel.news360app.model.deprecated.model.user;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV3Command;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.Cryptography;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Requests account restore (a password reset mail) for an email, sent encrypted; the request
 * UserResetPassword makes, on the new stack.
 */
public class UserResetPasswordCommand extends JSONV3Command {

    private static final String USER_PASSWORD_RESET_URL = "%s/%s/user/password/request";
    private static final String USER_PASSWORD_RESET_ROOT = "RequestAccountRestoreResult";
    /**
     * Any other value counts as failure, including the 0 that optInt returns when the key is
     * missing.
     */
    private static final int USER_PASSWORD_RESET_SUCCESS = 1;

    private final String email;
    private int result;

    public UserResetPasswordCommand(String email) {
        this.email = email;
    }

    public boolean isSuccess() {
        return result == USER_PASSWORD_RESET_SUCCESS;
    }

    public String getEmail() {
        return email;
    }

    @Override
    public String url(Context context) {
        // The path is the server base, then the current user segment from getUser, then the route,
        // e.g. <server>/<user>/user/password/request.
        return String.format(Locale.US, USER_PASSWORD_RESET_URL, GlobalDefs.getV3Server(), getUser(context));
    }

    /**
     * {"login": <encrypted email>, "newKey": "true"}.
     */
    @Override
    public String postData() {
        String data = "";
        try {
            JSONObject root = new JSONObject();
            // The email is encrypted before sending; if encryption or put throws, postData returns
            // an empty string.
            root.put("login", Cryptography.encryptString(email));
            root.put("newKey", "true");
            data = root.toString();
        } catch (Exception ignored) {
        }
        return data;
    }

    @Override
    public boolean processJSON(JSONObject json) {
        result = json.optInt(USER_PASSWORD_RESET_ROOT);
        // Returns true even when the reset was refused; the outcome is read only through
        // isSuccess.
        return true;
    }
}
