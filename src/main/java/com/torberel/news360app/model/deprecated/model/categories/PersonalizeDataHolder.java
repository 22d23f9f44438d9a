package com.torberel.news360app.model.deprecated.model.categories;

import android.content.Context;

import com.torberel.news360app.model.command.json.JSONV3Command;
import com.torberel.news360app.model.deprecated.social.SocialManager;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.Cryptography;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server to build topic suggestions for the user from a connected social network
 * ("touches" the personalization); the personalized recommendations then include them. The
 * answer carries nothing the app reads.
 */
public class PersonalizeDataHolder {

	private static PersonalizeDataHolder instance;

	private Loader loader;

	public static synchronized PersonalizeDataHolder getInstance() {
		if (instance == null) {
			instance = new PersonalizeDataHolder();
		}
		return instance;
	}

	/**
	 * The credentials are sent as sign-in sends them: encrypted, with the md5 of both as a check.
	 * count is how many topics the server should extract.
	 */
	public void touchPersonalization(SocialManager.ServiceType serviceType, String token, String secret, int count) {
		if (loader == null) {
			loader = new Loader();
		}
		loader.post(new PersonalizeCommand(serviceType, token, secret, count), null);
	}

	private static class PersonalizeCommand extends JSONV3Command {

		private static final String PERSONALIZE_URL = "%s/%s/personalize/%s";

		private final String network;
		private final String token;
		private final String secret;
		private final int count;

		PersonalizeCommand(SocialManager.ServiceType serviceType, String token, String secret, int count) {
			this.network = serviceType.name().toLowerCase(Locale.US);
			this.token = token != null ? token : "";
			this.secret = secret != null ? secret : "";
			this.count = count;
		}

		@Override
		public String url(Context context) {
			return String.format(Locale.US, PERSONALIZE_URL, GlobalDefs.getV3Server(), getUser(context), network);
		}

		@Override
		public String postData() {
			try {
				return new JSONObject()
						.put("token", Cryptography.encryptString(token))
						.put("secret", Cryptography.encryptString(secret))
						.put("sum", Cryptography.getMD5Hash(token + secret))
						.put("count", count)
						.toString();
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
	}
}
