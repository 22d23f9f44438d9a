/*
 * Requests a password reset for an email address. The constructor builds a JSON body holding the
 * encrypted login. getUrl targets the password-request path under the V3 server and UID.
 * loadFromJSON keeps the RequestAccountRestoreResult code, which isSuccess compares with 1.
 */
package com.torberel.news360app.model.deprecated.model.user;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.LoadableModelObjectBase;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.Cryptography;

import java.util.Locale;

import org.json.JSONObject;

public class UserResetPassword extends LoadableModelObjectBase {
	private static final long serialVersionUID = -4242584562698274554L;

	private static final String USER_PASSWORD_RESET_URL = "%s/%s/user/password/request";
	private static final String USER_PASSWORD_RESET_ROOT = "RequestAccountRestoreResult";
	private static final int USER_PASSWORD_RESET_SUCCESS = 1;

	private String email;
	private int result;

	public UserResetPassword(String email) {
		this.email = email;
        setRequestMethod(2);
        setContentType("application/json");
        setCharset("UTF-8");
        setHttpBody(initHttpBody());
	}

	@Override
	public void loadFromJSON(JSONObject json) {
		// optInt yields 0 for a missing or non-numeric value, which isSuccess reports as false.
		result = json.optInt(USER_PASSWORD_RESET_ROOT);
	}
	
	@Override
	public String getUrl(Context context) {
		return String.format(Locale.US, USER_PASSWORD_RESET_URL, GlobalDefs.getV3Server(), getUID(context));
	}

	public boolean isSuccess() {
		return result == USER_PASSWORD_RESET_SUCCESS;
	}

	public String getEmail() {
		return email;
	}

    /**
     * The email is sent only in encrypted form, and newKey goes out as the string "true" rather
     * than a JSON boolean. Any exception, including one from encryption, makes the constructor set
     * an empty body.
     */
    private String initHttpBody() {
        String result = "";
        try {
            JSONObject root = new JSONObject();

            root.put("login", Cryptography.encryptString(email));
            root.put("newKey", "true");

            result = root.toString();
        } catch (Exception ignored) {
        }

        return result;
    }
}
