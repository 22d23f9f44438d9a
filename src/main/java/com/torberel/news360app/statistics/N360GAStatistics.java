/*
 * Sends screen, timing, event and exception hits to Google Analytics through one Tracker set up in
 * the constructor. Development builds use a test tracking id and INFO logging; other builds use
 * the main id, a sample rate of 5 percent and WARNING logging. Before sending, each hit gets every
 * custom dimension stored under keys 1 to 5, and every sending method catches exceptions and logs
 * them instead of letting them reach the caller.
 */
package com.torberel.news360app.statistics;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;
import com.torberel.news360app.R;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.DeveloperLog;
import com.torberel.news360app.tools.DeviceManager;

import java.util.Locale;

/**
 * Google analytics part
 */
class N360GAStatistics extends N360StatisticsBase {
    private static final String TAG = "GA_news360";

    private GoogleAnalytics analytics;
    private Tracker tracker;

    /**
     * Keys 1 to 5 are custom dimension indexes; applyDimensions reads only this range, so a value
     * stored under any other key is never sent.
     */
    private SparseArray<String> dimensions = new SparseArray<String>(5);

    /**
     * Constructor
     * @param context Application context
     */
    public N360GAStatistics(Context context) {
        super(context);

        analytics = GoogleAnalytics.getInstance(context);

        // Development builds report to a separate test property.
        String id = GlobalDefs.isDevVersion ? context.getString(R.string.google_analytics_id_test) : context.getString(R.string.google_analytics_id);
        tracker = analytics.newTracker(id);

        if (!GlobalDefs.isDevVersion) {
            // Only 5 percent of clients send hits; dimension 1 records the rate as text, "5" here
            // and "100" for unsampled development builds, so reports can tell the two apart.
            tracker.setSampleRate(5);

            dimensions.put(1, "5");
        } else {
            dimensions.put(1, "100");
        }

        // Every hit from this tracker carries the installed app version name.
        tracker.setAppVersion(DeviceManager.getInstance(context).appVersionName);

        analytics.setLocalDispatchPeriod(0);

        // Enable logger
        analytics.getLogger().setLogLevel(GlobalDefs.isDevVersion ? Logger.LogLevel.INFO : Logger.LogLevel.WARNING);
    }

    @Override
    public void dispatch() {
        // Sends hits queued on the device now.
        analytics.dispatchLocalHits();
    }

    /**
     * The screen name is set on the tracker, so it also stays attached to later hits from it.
     */
    public void trackScreen(String title) {
        try {
            HitBuilders.AppViewBuilder builder = new HitBuilders.AppViewBuilder();
            applyDimensions(builder);

            tracker.setScreenName(title);
            tracker.send(builder.build());

            DeveloperLog.i(TAG, String.format(Locale.US, "GoogleAnalytics screen:\n\t%s", title));
        } catch (Exception e) {
            DeveloperLog.e(TAG, "!!!ACHTUNG!!! !!!ACHTUNG!!! !!!ACHTUNG!!! Statistics exception", e);
        }
    }

    @Override
    public void trackTiming(String category, String name, long time) {
        // Timings without a category or name are dropped without sending.
        if (category == null || name == null) {
            return;
        }

        try {
            HitBuilders.TimingBuilder builder = new HitBuilders.TimingBuilder(category, name, time);
            applyDimensions(builder);

            tracker.send(builder.build());

            DeveloperLog.i(TAG, String.format(Locale.US, "GoogleAnalytics timing\n\tcategory: %s\n\tname: %s\n\tduration: %d", category, name, time));
        } catch (Exception e) {
            DeveloperLog.e(TAG, "!!!ACHTUNG!!! !!!ACHTUNG!!! !!!ACHTUNG!!! Statistics exception", e);
        }
    }

    /**
     * Unlike trackTiming, there is no null check here; a failure from the builder or send is
     * caught and logged below.
     */
    void trackEvent(String category, String action, String label, long value) {
        try {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder(category, action)
                    .setLabel(label)
                    .setValue(value);
            applyDimensions(builder);

            tracker.send(builder.build());

            DeveloperLog.i(TAG, String.format(Locale.US, "GoogleAnalytics event: %s\n\taction: %s\n\tlabel: %s", category, action, label));
        } catch (Exception e) {
            DeveloperLog.e(TAG, "!!!ACHTUNG!!! !!!ACHTUNG!!! !!!ACHTUNG!!! Statistics exception", e);
        }
    }

    @Override
    public void logError(String title, String message, Exception e, boolean dstErr) {
        // Nothing is sent when message is null; dstErr becomes the hit's fatal flag.
        if (message != null) {
            try {
                HitBuilders.ExceptionBuilder builder = new HitBuilders.ExceptionBuilder();
                applyDimensions(builder);

                builder.setDescription(message);
                builder.setFatal(dstErr);

                tracker.send(builder.build());

                DeveloperLog.i(TAG, String.format(Locale.US, "GoogleAnalytics track error: %s", message));
            } catch (Exception me) {
                DeveloperLog.e(TAG, "!!!ACHTUNG!!! !!!ACHTUNG!!! !!!ACHTUNG!!! N360GAStatistics: exception while logging error: %s", me);
            }
        }
    }

    /**
     * Copies each stored dimension 1 to 5 onto the hit, skipping unset ones; the four overloads
     * are the same loop because the builder types share no declared parameter type here.
     */
    void applyDimensions(HitBuilders.AppViewBuilder builder) {
        String value;
        for (int i = 1; i <= 5; i++) {
            value = dimensions.get(i);
            if (value != null) {
                builder.setCustomDimension(i, value);
            }
        }
    }

    void applyDimensions(HitBuilders.EventBuilder builder) {
        String value;
        for (int i = 1; i <= 5; i++) {
            value = dimensions.get(i);
            if (value != null) {
                builder.setCustomDimension(i, value);
            }
        }
    }

    void applyDimensions(HitBuilders.TimingBuilder builder) {
        String value;
        for (int i = 1; i <= 5; i++) {
            value = dimensions.get(i);
            if (value != null) {
                builder.setCustomDimension(i, value);
            }
        }
    }

    void applyDimensions(HitBuilders.ExceptionBuilder builder) {
        String value;
        for (int i = 1; i <= 5; i++) {
            value = dimensions.get(i);
            if (value != null) {
                builder.setCustomDimension(i, value);
            }
        }
    }
}
