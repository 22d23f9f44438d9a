package com.torberel.news360app.model.deprecated.social.twitter;

/**
 * The app's Twitter OAuth consumer credentials and callback URL, set from resources at start-up
 * and used to sign Twitter requests.
 */
public class TwitterService {

	public static String CONSUMER_KEY;
	public static String CONSUMER_SECRET;
	public static String CALLBACK_URL;
}
