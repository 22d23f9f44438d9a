/*
 * Handles broadcasts fired by notification actions for one article. A save action stores the
 * article in the saved list unless it is already saved or being saved, records a statistics event,
 * and updates the notification through MessagingHelper. A dislike-push action cancels the posted
 * notification, sends a push dislike through the application object and records a statistics
 * event. Broadcasts without an article id are ignored.
 */
package com.torberel.news360app.controller.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.core.app.NotificationManagerCompat;

import com.torberel.news360app.MessagingHelper;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.ArticleStorage;
import com.torberel.news360app.statistics.N360Statistics;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;

public class NotificationReceiver extends BroadcastReceiver {

    /**
     * The sender must use these action strings and extra keys; the action is matched by exact
     * string equality and the extras are read under these keys.
     */
    public static final String ACTION_SAVE = "com.torberel.news360app.save";
    public static final String ACTION_DISLIKE_PUSH = "com.torberel.news360app.dislikepush";
    public static final String PARAM_ARTICLE_ID = "articleId";
    public static final String PARAM_FROM_WEAR = "fromWear";
    public static final String PARAM_NOTIFICATION_ID = "notificationId";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The article id arrives as a decimal string, not a long extra; a non-numeric value makes
        // Long.parseLong throw NumberFormatException.
        String articleIdStr = intent.getStringExtra(PARAM_ARTICLE_ID);
        if (articleIdStr != null) {
            long articleId = Long.parseLong(articleIdStr);
            boolean isFromWear = intent.getBooleanExtra(PARAM_FROM_WEAR, false);
            // 0 stands for "no notification id supplied", and removeNotification then skips
            // cancelling.
            int notificationId = intent.getIntExtra(PARAM_NOTIFICATION_ID, 0);
            // Any action other than the two constants does nothing.
            if (intent.getAction().equals(ACTION_SAVE)) {
                saveArticle(context, articleId, isFromWear);
                // The full extras bundle is handed to MessagingHelper to update the notification.
                showSavedNotification(context, intent.getExtras());
            } else if (intent.getAction().equals(ACTION_DISLIKE_PUSH)){
                removeNotification(context, notificationId);
                dislikeArticle(context, articleId, isFromWear);
            }
        }
    }

    private void saveArticle(Context context, long articleId, boolean isFromWear){
        // Both flags are checked, so a tap on an article already saved, or one whose save is still
        // running, starts no second save and logs no second statistics event.
        boolean wasSaving = AppStorage.getInstance(context).isSavingArticle(articleId, ArticleStorage.SyncType.Saved);
        boolean wasSaved = AppStorage.getInstance(context).isArticleSaved(articleId, ArticleStorage.SyncType.Saved);
        if (wasSaved == false && wasSaving == false) {
            save(context, articleId, isFromWear);
        }
    }

    private void save(Context context, long articleId, boolean isFromWear){
        AppStorage.ArticleSavingMetadata savingMetadata = new AppStorage.ArticleSavingMetadata(articleId);
        // The save is stamped with the current wall-clock time.
        AppStorage.getInstance(context).saveArticle(this, savingMetadata, false, ArticleStorage.SyncType.Saved, System.currentTimeMillis());
        N360StatisticsDispatcher.getProxy(context).save(true, N360Statistics.ArticlePlace.PUSH, null, articleId);
    }

    private void dislikeArticle(Context context, long articleId, boolean isFromWear) {
        GApp.instance.sendPushDislike(articleId);
        N360StatisticsDispatcher.getProxy(context).dislike(true, N360Statistics.ArticlePlace.PUSH, null, articleId);
    }

    private void removeNotification(Context context, int notificationId) {
        // Zero is the default from onReceive when the extra is missing, so nothing is cancelled
        // then; after a cancel the summary notification may be removed too.
        if (notificationId != 0){
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
            notificationManager.cancel(notificationId);
            MessagingHelper.removeSummaryNotificationIfNeeded(context);
        }
    }

    private void showSavedNotification(Context context, Bundle bundle) {
        MessagingHelper messagingHelper = new MessagingHelper();
        messagingHelper.onUpdateSavedNotification(context, bundle);
    }
}
