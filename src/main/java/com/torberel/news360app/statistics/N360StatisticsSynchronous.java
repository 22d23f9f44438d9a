/*
 * Methods the dispatcher runs on the caller's thread instead of queuing them; package-private, and
 * reached publicly through N360Statistics.
 */
package com.torberel.news360app.statistics;

import android.app.Activity;

interface N360StatisticsSynchronous {
    void trackScreen(Activity activity, String id, String subscreen);
    void trackScreen(Activity activity, String id);
    void logError(String tag, String message, Exception throwable, boolean isFatal);
}
