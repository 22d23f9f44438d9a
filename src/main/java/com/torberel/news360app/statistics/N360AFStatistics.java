/*
 * Reports screen views and article opens to the AppsFlyer SDK as content-view events, and passes
 * the signed-in user id on as the customer user id. The constructor starts AppsFlyer tracking with
 * a key read from string resources. Screen and article reports both build a parameter map and go
 * through logEvent, which catches any exception so a failed report does not reach the caller.
 * Article screens are skipped by trackScreen and reported by openArticle with a topic instead, so
 * an article screen is not sent by both paths.
 */
package com.torberel.news360app.statistics;

import android.app.Activity;
import android.app.Application;

import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AFInAppEventType;
import com.appsflyer.AppsFlyerLib;
import com.torberel.news360app.R;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.DeveloperLog;

import java.util.HashMap;
import java.util.Locale;

public class N360AFStatistics extends N360StatisticsBase {

	private static final String AF_TAG = "AF_news360";

	/**
	 * Last id handed to AppsFlyer; lets updateCustomerId skip repeat calls with the same id.
	 */
	private String lastUserId;

	public N360AFStatistics(Application application) {
		super(application.getApplicationContext());
		String devKey = getContext().getString(R.string.apps_flyer_sdk_key);

		// Registers uninstall tracking with the GCM sender id, then starts tracking for the whole
		// application; SDK debug logging is on only in dev builds.
		AppsFlyerLib.getInstance().enableUninstallTracking(GlobalDefs.GCM_SENDER_ID);
		AppsFlyerLib.getInstance().startTracking(application, devKey);
		AppsFlyerLib.getInstance().setDebugLog(GlobalDefs.isDevVersion);
	}

	@Override
	public void setUserId(String userId) {
		updateCustomerId(userId);
	}

	private void updateCustomerId(String newCustomerId) {
		// A null id is ignored rather than clearing the customer id, and an id equal to the last
		// one sent is not resent: setUserId("42") twice calls setCustomerUserId once.
		if (newCustomerId != null && !newCustomerId.equals(lastUserId)) {
			lastUserId = newCustomerId;
			AppsFlyerLib.getInstance().setCustomerUserId(newCustomerId);
		}
	}

	@Override
	public void trackScreen(Activity activity, String event) {
		trackScreen(activity, event, null);
	}

	@Override
	public void trackScreen(Activity activity, String event, String currentUserId) {
		HashMap<String, Object> params = new HashMap<>();
		params.put(AFInAppEventParameterName.CONTENT_TYPE, event);
		// Article views are reported from openArticle instead
		if (!isArticleScreen(event)) {
			logEvent(AFInAppEventType.CONTENT_VIEW, params);
		}
	}

	private boolean isArticleScreen(String eventType) {
		return "Article".equals(eventType);
	}

	@Override
	public void openArticle(ArticlePlace place, String eventType, ArticleOpenData openData, ArticleViewData viewData) {
		// Only the first topic is reported; an empty topic list reports "undefined".
		String topic = openData.topics.size() > 0 ? openData.topics.get(0) : "undefined";

		HashMap<String, Object> params = new HashMap<>();
		params.put(AFInAppEventParameterName.CONTENT_TYPE, "Article");
		params.put("Topic", topic);

		logEvent(AFInAppEventType.CONTENT_VIEW, params);
	}

	private void logEvent(String event, HashMap<String, Object> eventValue) {
		// Exceptions from the SDK call or from building the log text are caught and logged.
		try {
			AppsFlyerLib.getInstance().trackEvent(getContext(), event, eventValue);
			if (eventValue != null) {
				DeveloperLog.i(AF_TAG, String.format(Locale.US, "Apps Flyer event: %s\n\tparams: %s", event, eventValue.toString()));
			} else {
				DeveloperLog.i(AF_TAG, String.format(Locale.US, "Apps Flyer event: %s", event));
			}
		} catch (Exception e) {
			DeveloperLog.e(AF_TAG, "!!!ACHTUNG!!! !!!ACHTUNG!!! !!!ACHTUNG!!! Statistics exception", e);
		}
	}

}
