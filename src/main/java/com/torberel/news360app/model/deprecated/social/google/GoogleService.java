package com.torberel.news360app.model.deprecated.social.google;

/**
 * The app's Google web-auth client credentials, set from resources at start-up.
 */
public class GoogleService {

	public static String CONSUMER_KEY_WEBAUTH;
	public static String CLIENT_SECRET_WEBAUTH;
}
