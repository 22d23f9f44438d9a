package com.torberel.news360app;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.flurry.android.marketing.messaging.FlurryMessagingListener;
import com.torberel.news360app.controller.launcher.IntentLauncher;
import com.torberel.news360app.tools.Constants;

/**
 * Push messaging glue: the listener handed to Flurry's messaging module and the grouped
 * notifications' summary, which is kept only while more than one of the app's notifications shows.
 */
public class MessagingHelper {

    public static final int SUMMARY_NOTIFICATION_ID = 1;

    /**
     * Does nothing before Nougat, where notifications are not grouped under a summary. From
     * Nougat on, the summary is cancelled once at most one article is left beside the summary
     * itself.
     */
    public static void removeSummaryNotificationIfNeeded(Context context) {
        if (Constants.SUPPORT_NOUGAT && !shouldShowSummaryNotification(context)) {
            NotificationManagerCompat.from(context).cancel(SUMMARY_NOTIFICATION_ID);
        }
    }

    @TargetApi(24)
    private static boolean shouldShowSummaryNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The count includes the summary itself: one article plus the summary gives 2.
        return manager.getActiveNotifications().length > 2;
    }

    /**
     * Opens the app through its launcher, where notifications enter: the main screen for a known
     * user, the splash screen for a new one.
     */
    public PendingIntent getAppIntent(Context context) {
        Intent intent = new Intent(context, IntentLauncher.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Replaces the notification with the extras' notificationId by the "saved" notification of the
     * article it names; a bundle without an article is ignored.
     */
    public void onUpdateSavedNotification(Context context, Bundle extras) {
        if (extras == null || extras.getString("articleId") == null) {
            return;
        }
        String title = extras.getString("title");
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, context.getString(R.string.news_channel_id))
                .setSmallIcon(R.drawable.statusbar_notify_icon)
                .setContentTitle(context.getString(R.string.notification_title_saved))
                .setContentText(title == null ? null : Html.fromHtml("<b>" + title + "</b>"))
                .setAutoCancel(true)
                .setContentIntent(getAppIntent(context));
        NotificationManagerCompat.from(context).notify(extras.getInt("notificationId"), builder.build());
    }

    /**
     * Flurry posts its own notifications with the defaults set in the marketing options, so the
     * listener leaves every message to Flurry.
     */
    public FlurryMessagingListener createFlurryListener(Context context) {
        return new FlurryMessagingListener() {
        };
    }
}
