/*
 * Forwards a few app moments to the Facebook App Events logger: new-user registration, profile
 * building as a completed tutorial, article opens as viewed content, some searches and explore
 * opens as searches, and promo revenue as a purchase. A new AppEventsLogger is made from the
 * stored context for each event. startTracking and stopTracking pair up through the context's hash
 * code, so a stop calls onContextStop only when it comes from the context that started tracking
 * last. In dev builds the SDK's app-events logging is switched on.
 */
package com.torberel.news360app.statistics;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.DeveloperLog;

import java.math.BigDecimal;
import java.util.Currency;

public class N360FacebookStatistics extends N360StatisticsBase {

	private static final String TAG = "Fb_news360";

	private boolean isSessionStarted;
	/**
	 * Hash of the context passed to the latest startTracking, compared in stopTracking.
	 */
	private int currentContextHash;

	public N360FacebookStatistics(Context context) {
		super(context);
		if (GlobalDefs.isDevVersion) {
			FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
		}
	}

	private AppEventsLogger getLogger() {
		return AppEventsLogger.newLogger(getContext());
	}

	private void logEvent(String event) {
		getLogger().logEvent(event);
		DeveloperLog.d(TAG, "logEvent: " + event);
	}

	private void logEvent(String event, double value) {
		getLogger().logEvent(event, value);
		DeveloperLog.d(TAG, "logEvent: " + event + ", value: " + value);
	}

	@Override
	public void startTracking(Context context) {
		// A later start from another context replaces the hash, so the earlier context's stop no
		// longer matches.
		currentContextHash = context.hashCode();
		// Set on the first start and never cleared in this class.
		if (!isSessionStarted) {
			isSessionStarted = true;
		}
	}

	@Override
	public void stopTracking(Context context) {
		// Only the context that started tracking last may stop it
		if (isSessionStarted && currentContextHash == context.hashCode()) {
			AppEventsLogger.onContextStop();
		}
	}

	@Override
	public void signIn(boolean newUser) {
		// Returning users send nothing.
		if (newUser) {
			logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);
		}
	}

	@Override
	public void buildProfile(int step) {
		// step is not used; every call logs one completed-tutorial event.
		logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL);
	}

	@Override
	public void openArticle(ArticlePlace place, String eventType, ArticleOpenData openData, ArticleViewData viewData) {
		logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT);
	}

	@Override
	public void searchWithType(SearchType searchType) {
		// Only explorer and menu searches are logged; other search types are dropped.
		if (searchType == SearchType.SearchTypeExplorer || searchType == SearchType.SearchTypeMenu) {
			logEvent(AppEventsConstants.EVENT_NAME_SEARCHED);
		}
	}

	@Override
	public void openExplore() {
		logEvent(AppEventsConstants.EVENT_NAME_SEARCHED);
	}

	@Override
	public void logRevenue(long itemId, double revenue, String promocode) {
		// For example, itemId 17 and revenue 2.5 log a 2.5 USD purchase with content type "Promo"
		// and content id "17"; promocode appears only in the debug line.
		AppEventsLogger logger = getLogger();
		Bundle bundle = new Bundle();
		bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "Promo");
		bundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, Long.toString(itemId));
		// The currency is fixed to USD whatever the device locale.
		logger.logPurchase(BigDecimal.valueOf(revenue), Currency.getInstance("USD"), bundle);
		DeveloperLog.d(TAG, "logRevenue: " + revenue + ", articleId: " + itemId + " promoter: " + promocode);
	}

}
