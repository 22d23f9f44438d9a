/*
 * Reports each screen as an Effective Measure hit by obtaining an EmTracker for the screen name
 * and calling getTracker on it. The SDK key, top-level domain and application name come from
 * string resources in the constructor, along with a secure flag that is on outside dev builds.
 */
package com.torberel.news360app.statistics;

import android.app.Activity;
import android.content.Context;

import com.torberel.news360app.R;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.DeveloperLog;

import em.app.tracker.EmTracker;

import java.util.Locale;

public class N360EMStatistics extends N360StatisticsBase {

	private static final String EM_TAG = "EM_news360";

	private String sdkKey;
	private String topLevelDomain;
	private String applicationName;
	private boolean isSecure;

	public N360EMStatistics(Context context) {
		super(context);
		// Secure mode is off only for dev builds.
		isSecure = !GlobalDefs.isDevVersion;
		sdkKey = context.getString(R.string.effective_measure_sdk_key);
		topLevelDomain = context.getString(R.string.effective_measure_top_level_domain);
		applicationName = context.getString(R.string.effective_measure_app_name);
	}

	@Override
	public void trackScreen(Activity activity, String event) {
		trackScreen(activity, event, null);
	}

	@Override
	public void trackScreen(Activity activity, String event, String eventValue) {
		// Every screen name is sent, article screens included; eventValue is not used.
		logEvent(event);
	}

	private void logEvent(final String event) {
		try {
			// A tracker is obtained per event with that event's name, and the returned tracker is
			// not kept.
			EmTracker.getInstance(getContext(), topLevelDomain, applicationName, event, sdkKey, isSecure).getTracker();
			DeveloperLog.i(EM_TAG, String.format(Locale.US, "Effective Measure event: %s", event));
		} catch (Exception e) {
			DeveloperLog.e(EM_TAG, "!!!ACHTUNG!!! !!!ACHTUNG!!! !!!ACHTUNG!!! Statistics exception", e);
		}
	}

}
