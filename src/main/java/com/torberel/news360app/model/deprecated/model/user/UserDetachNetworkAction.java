package com.torberel.news360app.model.deprecated.model.user;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.LoadableModelObjectBase;
import com.torberel.news360app.settings.GlobalDefs;

import java.util.Locale;

import org.json.JSONObject;

/**
 * Unlinks a social network account from the current user.
 */
public class UserDetachNetworkAction extends LoadableModelObjectBase {

	private static final long serialVersionUID = -5016563374001652733L;

	private static final String DETACH_NETWORK_URL = "%s/%s/user/network/detach";

	public UserDetachNetworkAction(String network) {
		setRequestMethod(POST);
		setContentType("application/json");
		setCharset("UTF-8");
		String body = "";
		try {
			body = new JSONObject().put("network", network).toString();
		} catch (Exception ignored) {
		}
		setHttpBody(body);
	}

	@Override
	public String getUrl(Context context) {
		return String.format(Locale.US, DETACH_NETWORK_URL, GlobalDefs.getV3Server(), getUID(context));
	}

	@Override
	public void loadFromJSON(JSONObject json) {
		// The answer carries nothing the app reads; a failure comes back as an HTTP error.
	}
}
