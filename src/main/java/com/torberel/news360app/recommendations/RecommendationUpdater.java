/*
 * Starts the periodic refresh of recommendations. On boot completion or on the app's own schedule
 * action, it sets a repeating alarm that starts RecommendationService about every fifteen minutes.
 */
package com.torberel.news360app.recommendations;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class RecommendationUpdater extends BroadcastReceiver {

    private static final long INITIAL_DELAY = 5000;

    private static final String TAG = "RecommendationUpdater";

    public static final String ACTION_SCHEDULE = "com.torberel.news360app.ACTION_SCHEDULE";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "RecommendationUpdater initiated");
        // Compares by suffix, so any action ending in either string triggers scheduling.
        if (intent.getAction().endsWith(Intent.ACTION_BOOT_COMPLETED) || intent.getAction().endsWith(ACTION_SCHEDULE)) {
            scheduleRecommendationUpdate(context);
        }
    }

    private void scheduleRecommendationUpdate(Context context) {
        Log.d(TAG, "Scheduling recommendations update");
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        final Intent recommendationIntent = new Intent(context, RecommendationService.class);
        final PendingIntent alarmIntent = PendingIntent.getService(context, 0, recommendationIntent, 0);

        // Cancelling first clears any alarm set earlier for an equal PendingIntent, so repeated
        // broadcasts leave a single schedule.
        alarmManager.cancel(alarmIntent);
        // The 5000 ms is a trigger time on the elapsed-since-boot clock, and the wakeup type lets
        // the alarm wake the device. Inexact repetition lets the system batch this alarm with
        // others.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, INITIAL_DELAY, AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarmIntent);
    }
}
