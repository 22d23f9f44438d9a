/*
 * Asks the v3 server to validate a user by POSTing the user name, sum, device name, phone number
 * and installation id. The user name also goes into the URL path. loadFromJSON reads the uid under
 * ValidateUserResult and derives isSuccessful from it, so getUid and isSuccessful mean something
 * only after an answer has been loaded.
 */
package com.torberel.news360app.model.deprecated.model.user;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.LoadableModelObjectBase;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.settings.SettingsManager;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Asks the server for a valid uid for userName (a uid the server no longer knows, or a fresh
 * token): it answers with that user, or with a new one.
 */
public class UserValidate extends LoadableModelObjectBase {

	private static final long serialVersionUID = -1733917012449512190L;

	private static final String USER_VALIDATE_URL = "%s/%s/user/validate";
	private static final String USER_VALIDATE_ROOT = "ValidateUserResult";

	private final String userName;
	private String uid;
	private boolean isSuccessful;

	public UserValidate(Context context, String userName, String sum, String deviceName, String phoneNumber) {
		// Must be assigned before initHttpBody runs, because that method reads the field rather
		// than taking the name as a parameter.
		this.userName = userName;
		setRequestMethod(POST);
		setContentType("application/json");
		setCharset("UTF-8");
		setHttpBody(initHttpBody(context, sum, deviceName, phoneNumber));
	}

	private String initHttpBody(Context context, String sum, String deviceName, String phoneNumber) {
		String result = "";
		try {
			JSONObject root = new JSONObject();
			root.put("userName", userName);
			root.put("sum", sum);
			root.put("deviceName", deviceName);
			root.put("phoneNumber", phoneNumber);
			root.put("udid", SettingsManager.getInstance(context).getInstallationId());
			result = root.toString();
		} catch (Exception ignored) {
		}
		return result;
	}

	@Override
	public String getUrl(Context context) {
		// For example a user name "alice" gives <server>/alice/user/validate; the name is inserted
		// as given, with no URL encoding.
		return String.format(Locale.US, USER_VALIDATE_URL, GlobalDefs.getV3Server(), userName);
	}

	@Override
	public void loadFromJSON(JSONObject json) {
		JSONObject result = json.optJSONObject(USER_VALIDATE_ROOT);
		uid = result != null ? result.optString("Uid", null) : null;
		// An empty Uid counts as a failure just like a missing one, while getUid still returns the
		// empty string.
		isSuccessful = uid != null && uid.length() > 0;
	}

	public String getUid() {
		return uid;
	}

	public boolean isSuccessful() {
		return isSuccessful;
	}
}
