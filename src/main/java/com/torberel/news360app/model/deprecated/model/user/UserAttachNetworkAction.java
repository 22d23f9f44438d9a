/*
 * Posts a network-attach request for the current user. The JSON body is built once in the
 * constructor, with the token and secret encrypted and a checksum added. When a view name is
 * given, the request also carries an extra NView header. The response body is ignored.
 */
package com.torberel.news360app.model.deprecated.model.user;

import android.content.Context;

import com.torberel.news360app.model.deprecated.model.base.LoadableModelObjectBase;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.Cryptography;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;

/**
 * Links a social network account to the current user; the credentials are sent as UserSignIn
 * sends them.
 */
public class UserAttachNetworkAction extends LoadableModelObjectBase {

	private static final long serialVersionUID = 2280766735326071411L;

	private static final String ATTACH_NETWORK_URL = "%s/%s/user/network/attach";

	/**
	 * Optional; when null, no NView header is added.
	 */
	private final String viewName;
	public UserAttachNetworkAction(String network, String userName, String token, String secret, String refreshToken,
								   String viewName) {
		this.viewName = viewName;
		setRequestMethod(POST);
		setContentType("application/json");
		setCharset("UTF-8");
		setHttpBody(initHttpBody(network, userName, token, secret, refreshToken));
	}

	private String initHttpBody(String network, String userName, String token, String secret, String refreshToken) {
		// Any exception while building the JSON leaves this empty body in place.
		String body = "";
		try {
			JSONObject root = new JSONObject();
			root.put("network", network);
			root.put("token", Cryptography.encryptString(token));
			root.put("secret", Cryptography.encryptString(secret));
			// The checksum is taken over the plain token and secret joined together, before
			// encryption.
			root.put("sum", Cryptography.getMD5Hash(token + secret));
			root.put("newKey", "true");
			// The user name is sent trimmed and only when present; the refresh token below follows
			// the same presence rule, without trimming.
			if (userName != null) {
				root.put("userName", userName.trim());
			}
			if (refreshToken != null) {
				root.put("refreshToken", refreshToken);
			}
			body = root.toString();
		} catch (Exception ignored) {
		}
		return body;
	}

	@Override
	public String getUrl(Context context) {
		return String.format(Locale.US, ATTACH_NETWORK_URL, GlobalDefs.getV3Server(), getUID(context));
	}

	@Override
	public Header[] getHttpHeaders(Context context) {
		// With no view name, the parent's headers are returned unchanged.
		if (viewName == null) {
			return super.getHttpHeaders(context);
		}
		// Arrays.asList gives a fixed-size list, so the headers are copied into an ArrayList
		// before one is added.
		List<Header> headers = new ArrayList<>(Arrays.asList(super.getHttpHeaders(context)));
		headers.add(new BasicHeader("NView", viewName));
		return headers.toArray(new Header[headers.size()]);
	}

	@Override
	public void loadFromJSON(JSONObject json) {
		// The answer carries nothing the app reads; a failure comes back as an HTTP error.
	}
}
