/*
 * Sends page-view events to a Cxense Insight tracker. App screens become locations under a base
 * URL from resources, and opened articles are reported with their own URL and title. The
 * constructor initialises the SDK and creates one Tracker for the site id, tagging it with the app
 * name and version as custom parameters; every event here goes through that tracker. trackScreen
 * maps the screen name through getLocationSuffix, and a null suffix means no event is sent. Both
 * paths end in logEvent, which sends with a null tag, writes a debug line and catches any
 * exception.
 */
package com.torberel.news360app.statistics;

import android.app.Activity;
import android.content.Context;

import com.cxense.insight.CxenseInsight;
import com.cxense.insight.PageViewEventBuilder;
import com.cxense.insight.Tracker;
import com.torberel.news360app.R;
import com.torberel.news360app.tools.DeveloperLog;
import com.torberel.news360app.tools.DeviceManager;

import java.util.Locale;
import java.util.Map;

public class N360CxenseStatistics extends N360StatisticsBase {

	private static final String CXENSE_TAG = "Cxense_news360";

	private String siteId;
	/**
	 * Single tracker for siteId, created in the constructor; its custom parameters are set once
	 * there rather than per event.
	 */
	private Tracker tracker;

	public N360CxenseStatistics(Context context) {
		super(context);
		siteId = context.getString(R.string.cxense_analytics_sdk_id);
		// The SDK is initialised before the tracker is created from it.
		CxenseInsight.init(context);
		tracker = CxenseInsight.newTracker(siteId);
		tracker.setCustomParameter("tss-app", context.getString(R.string.cxense_analytics_app_name));
		tracker.setCustomParameter("tss-appv", DeviceManager.getInstance(context).appVersionName);
	}

	@Override
	public void trackScreen(Activity activity, String event) {
		trackScreen(activity, event, null);
	}

	@Override
	public void trackScreen(Activity activity, String event, String eventValue) {
		String location = getLocation(event);
		if (null != location) {
			trackLocation(location);
		}
	}

	private void trackLocation(String location) {
		PageViewEventBuilder builder = new PageViewEventBuilder().setLocation(location);
		logEvent(builder.build());
	}

	private String getLocation(String event) {
		String subLocation = getLocationSuffix(event);
		// For example "Saved" gives suffix "saved" and the location base + "/saved"; "Article"
		// gives null, so trackScreen sends nothing.
		return null != subLocation ? createLocation(subLocation) : null;
	}

	private String createLocation(String subLocation) {
		return getContext().getString(R.string.cxense_analytics_location_url) + "/" + subLocation;
	}

	// Screens without a suffix are not tracked as page views
	private String getLocationSuffix(String event) {
		// A null event throws NullPointerException from the string switch, which happens in
		// trackScreen before logEvent's catch.
		switch (event) {
			case "Intro":
				return "intro";
			case "Grid":
				return "grid";
			case "Saved":
				return "saved";
			case "Soccer":
				return "soccer";
			case "Soccer Recommendations":
				return "soccer_recommendations";
			case "Soccer Recommendations Search":
				return "soccer_recommendations_search";
			case "Soccer League Teams":
				return "soccer_league_teams";
			case "Soccer Following":
				return "soccer_following";
			case "Soccer League":
				return "soccer_league";
			case "Soccer Team":
				return "soccer_team";
			case "Soccer Match":
				return "soccer_match";
			case "Menu":
				return "menu";
			case "Explorer":
				return "explore";
			// These screens send no page view from trackScreen; articles are reported by
			// openArticle with their real URL.
			case "Article":
			case "Reader":
			case "Web":
				return null;
			case "Gallery":
				return "gallery";
			case "More Coverage":
				return "more_coverage";
			case "Settings":
				return "settings";
			case "Editions":
				return "editions";
			case "Email Digest":
				return "email_digest";
			case "Digest Email Setup":
				return "digest_email_setup";
			case "Muted":
				return "muted";
			case "Notification":
				return "notifications";
			case "Image Quality":
				return "image_quality";
			case "Content Density":
				return "content_density";
			case "Share with friends":
				return "share_with_friends";
			case "PIN Authorization":
				return "pin";
			case "Menu Search":
				return "search";
			case "Sign In":
				return "sign_in";
			case "Sign In Email":
				return "email_sign_in";
			case "Sign Up Email":
				return "email_sign_up";
			case "Reset Password":
				return "reset_password";
			case "Intro Search":
				return "intro_search";
			case "Explorer Search":
				return "explore_search";
			case "Mute":
				return "mute";
			case "Local":
				return "local";
		}
		// Any screen name not listed falls through to null and is not tracked.
		return null;
	}

	@Override
	public void openArticle(ArticlePlace place, String eventType, ArticleOpenData openData, ArticleViewData viewData) {
		// An article without a URL is skipped, since the URL is the page-view location.
		if (openData.url != null) {
			trackArticleLocation(openData.url, openData.title);
		}
	}

	private void trackArticleLocation(String url, String title) {
		// The title is attached as a custom "title" parameter alongside the URL location.
		PageViewEventBuilder builder = (PageViewEventBuilder) new PageViewEventBuilder()
				.setLocation(url)
				.setCustomParameter("title", title);
		logEvent(builder.build());
	}

	private void logEvent(Map<String, String> eventData) {
		// Sends with a null tag; this is the form every caller in this class uses.
		logEvent(null, eventData);
	}

	private void logEvent(String tag, Map<String, String> eventData) {
		try {
			// The debug line is written only after trackEvent returns, so a failed send is logged
			// only as an error.
			tracker.trackEvent(tag, eventData);
			DeveloperLog.i(CXENSE_TAG, String.format(Locale.US, "Cxense event params: %s", eventData));
		} catch (Exception e) {
			DeveloperLog.e(CXENSE_TAG, "!!!ACHTUNG!!! !!!ACHTUNG!!! !!!ACHTUNG!!! Statistics exception", e);
		}
	}

}
