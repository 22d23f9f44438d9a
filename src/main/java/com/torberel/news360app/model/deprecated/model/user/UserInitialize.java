/*
 * Registers this installation with the v3 server and reads back the uid it assigns. The
 * constructor fixes the method, content type, charset and JSON body (installation id plus device
 * details), so the request is fully configured once the object exists. getUrl supplies the
 * address, and loadFromJSON takes the uid from the InitializeUserResult object of the answer.
 */
package com.torberel.news360app.model.deprecated.model.user;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.LoadableModelObjectBase;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.tools.DeviceManager;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Registers a new (anonymous) user for this installation; the server answers with its uid. There
 * is no uid yet, so the path has none.
 */
public class UserInitialize extends LoadableModelObjectBase {

	private static final long serialVersionUID = 4213981046327853187L;

	private static final String USER_INITIALIZE_URL = "%s/user/initialize";
	private static final String USER_INITIALIZE_ROOT = "InitializeUserResult";

	private String uid;

	public UserInitialize(Context context) {
		setRequestMethod(POST);
		setContentType("application/json");
		setCharset("UTF-8");
		setHttpBody(initHttpBody(context));
	}

	/**
	 * {"udid", "model", "appName", "appVersion", "version"} as UserSignIn sends them.
	 */
	private String initHttpBody(Context context) {
		// Stays empty when any put throws, so a failure to build the JSON yields an empty body
		// rather than an exception.
		String result = "";
		try {
			DeviceManager deviceManager = DeviceManager.getInstance(context);
			JSONObject root = new JSONObject();
			root.put("udid", SettingsManager.getInstance(context).getInstallationId());
			root.put("model", deviceManager.model);
			root.put("appName", deviceManager.os);
			root.put("appVersion", deviceManager.osVersion);
			root.put("version", deviceManager.appVersionName);
			result = root.toString();
		} catch (Exception ignored) {
		}
		return result;
	}

	@Override
	public String getUrl(Context context) {
		return String.format(Locale.US, USER_INITIALIZE_URL, GlobalDefs.getV3Server());
	}

	@Override
	public void loadFromJSON(JSONObject json) {
		JSONObject result = json.optJSONObject(USER_INITIALIZE_ROOT);
		// A missing InitializeUserResult object or a missing Uid key leaves uid null, so getUid
		// callers must allow for null.
		uid = result != null ? result.optString("Uid", null) : null;
	}

	public String getUid() {
		return uid;
	}
}
