/*
 * Turns incoming push messages into Android notifications, and does nothing while push is switched
 * off in SettingsManager. handleIntent sorts each message by type: send errors and server
 * deletions are only logged, and Facebook-presentable cards go to NotificationsManager. Article
 * messages and saved-notification updates are checked by isValidMessageBundle, then retrieveImage
 * fetches an optional picture before a notification is posted. Article notifications carry save,
 * dislike and share actions plus wearable actions. When Constants.SUPPORT_NOUGAT is set, they
 * share one group whose summary notification appears only while more than one notification is
 * active. The imageLoader field holds the Loader from the latest image request.
 */
package com.torberel.news360app;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import android.text.Html;
import android.util.Log;

import com.facebook.notifications.NotificationsManager;
import com.google.android.gms.gcm.GcmListenerService;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.launcher.IntentLauncher;
import com.torberel.news360app.controller.notification.NotificationReceiver;
import com.torberel.news360app.model.command.binary.ImageCommand;
import com.torberel.news360app.model.deprecated.model.articles.Article;
import com.torberel.news360app.model.deprecated.model.base.AsyncCommandArguments;
import com.torberel.news360app.model.entity.image.Image;
import com.torberel.news360app.model.entity.image.ImageCompletion;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.tools.Constants;

public class GCMIntentService extends GcmListenerService {

    /**
     * Log tag for the error and deletion messages written by handleIntent.
     */
    public static final String TAG = "News360_GCM";

    /**
     * Group key for the summary notification; createNotificationBuilder sets the literal "Article"
     * on article notifications, so both values must change together to keep grouping intact.
     */
    private static final String GROUP_NAME = "Article";

    /**
     * Fixed id, so each call to showSummaryNotification replaces the previous summary instead of
     * adding another one.
     */
    public static final int SUMMARY_NOTIFICATION_ID = 1;

    /**
     * Overwritten by every loadImage call, so it only refers to the most recent request.
     */
    private Loader imageLoader;

    @Override
    public void handleIntent(Intent intent) {
        // The base GcmListenerService handles the intent first; the checks below then run this
        // class's own dispatch.
        super.handleIntent(intent);

        Context context = getApplicationContext();

        // Skip GCM message if notifications are off
        if (!SettingsManager.getInstance(context).isPushEnabled()) {
            return;
        }

        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = gcm.getMessageType(intent);

        // A message without extras has no article data and produces no notification.
        if (extras.isEmpty()) {
            return;
        }

        // The order of the checks matters: Facebook cards are tested before the plain message
        // type, so a card payload is shown as a card and not as an article. The last branch runs
        // only when no earlier branch matched and the intent names a notificationId.
        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
            Log.d(TAG, "Error: " + extras.toString());
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
            Log.d(TAG, "Deleted messages on server: " + extras.toString());
        } else if (NotificationsManager.canPresentCard(extras)) {
            onFBCard(context, extras);
        } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
            onMessage(context, extras);
        } else if (intent.hasExtra("notificationId")) {
            // saved notification has been updated
            onUpdateSavedNotification(context, extras);
        }
    }

    /**
     * Returns true only for a non-null bundle that has an "articleId" key and a non-null "title"
     * string. For example, a bundle with an articleId but no title gives false and nothing is
     * posted. Only the id key's presence is checked; showMessage and showSavedNotification still
     * need its value to parse as a long.
     */
    protected boolean isValidMessageBundle(Bundle bundle) {
        boolean result = false;

        if (bundle != null) {
            String title = null;
            if (bundle.containsKey("title")) {
                title = bundle.getString("title");
            }

            result = bundle.containsKey("articleId") && title != null;
        }

        return result;
    }

    /**
     * Lets Facebook's NotificationsManager build and post the card. The extender adds the news
     * channel when Constants.SUPPORT_OREO is set, and the app's status-bar icon. Tapping the card
     * leads to IntentLauncher.
     */
    protected void onFBCard(final Context context, final Bundle extras) {
        NotificationsManager.NotificationExtender extender = new NotificationsManager.NotificationExtender() {
            @Override
            public Notification.Builder extendNotification(Notification.Builder notificationBuilder) {
                String channelId = getString(R.string.news_channel_id);
                if(Constants.SUPPORT_OREO) {
                    notificationBuilder.setChannelId(channelId);
                }

                int smallIconRes = getIconRes();
                notificationBuilder.setSmallIcon(smallIconRes);

                return notificationBuilder;
            }
        };

        Intent navigateIntent = new Intent(getApplicationContext(), IntentLauncher.class);
        NotificationsManager.presentNotification(context, extras, navigateIntent, extender);
    }

    /**
     * The notification is posted from the image callback even when loading failed, in which case
     * the bitmap is null and the notification simply has no large icon.
     */
    protected void onMessage(final Context context, final Bundle extras) {
        if (isValidMessageBundle(extras)) {
            retrieveImage(extras, new ImageCompletion() {
                @Override
                public void invoke(Bitmap image, Exception exception) {
                    showMessage(context, extras, image);
                }
            });
        }
    }

    /**
     * Same flow as onMessage, except that the result replaces an existing notification instead of
     * posting a new article notification.
     */
    protected void onUpdateSavedNotification(final Context context, final Bundle extras) {
        if (isValidMessageBundle(extras)) {
            retrieveImage(extras, new ImageCompletion() {
                @Override
                public void invoke(Bitmap image, Exception exception) {
                    showSavedNotification(context, extras, image);
                }
            });
        }
    }

    // Put the message into a notification and post it.
    private void showMessage(Context context, Bundle extras, Bitmap image) {
        // Recorded as the last pushed article before anything is posted.
        long articleId = Long.valueOf(extras.getString("articleId"));

        SettingsManager settingsManager = SettingsManager.getInstance(context);
        settingsManager.setLastPushArticleId(articleId);

        String source = extras.getString("source");
        String title = extras.getString("title");
        String body = extras.getString("body");

        // Title in bold above the body, e.g. title "A" and body "B" give "<b>A</b><br>B".
        CharSequence bigTextBody = Html.fromHtml("<b>" + title + "</b><br>" + body);

        Article article = createArticle(articleId, title, extras.getString("sharingUrl"));
        // The same id is passed to the action intents, so NotificationReceiver can address this
        // notification; a later article with an equal hash replaces it.
        int notificationId = article.hashCode();

        // wearable action add intents
        PendingIntent saveIntent = getSaveIntent(context, extras, true, notificationId);
        // Wearable and handset intents differ in their "fromWear" extra and are built as separate
        // Intent objects, each with its own request code.
        PendingIntent dislikePushIntent = getDislikePushIntent(context, extras, true, notificationId);

        NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender();
        extender
            .addAction(new NotificationCompat.Action(
                R.drawable.wear_action_save_dark, getString(R.string.notification_action_save_wearable), saveIntent))
            .addAction(new NotificationCompat.Action(
                R.drawable.wear_action_dislike_dark, getString(R.string.notification_action_dislike_wearable), dislikePushIntent))
            .setBackground(image);

        // action intents
        saveIntent = getSaveIntent(context, extras, false, notificationId);
        dislikePushIntent = getDislikePushIntent(context, extras, false, notificationId);
        PendingIntent shareIntent = getShareIntent(context, article);

        PendingIntent articleIntent = getArticleIntent(context, article, extras);

        // The shared builder already sets the icon, bold title text, auto-cancel, image and group;
        // this call adds the source, big text, actions and wearable extender.
        NotificationCompat.Builder nBuilder = createNotificationBuilder(context, extras, image);
        nBuilder
            .setContentTitle(source)
            .setStyle(new NotificationCompat.BigTextStyle()
                .setBigContentTitle(source)
                .bigText(bigTextBody))
            .setContentIntent(articleIntent)
            .addAction(0, getSaveText(), saveIntent)
            .addAction(0, getDislikeText(), dislikePushIntent)
            .addAction(0, getShareText(), shareIntent)
            .extend(extender);

        // Posting comes before updateSummaryNotification because the summary check counts active
        // notifications, including the one just posted.
        NotificationManagerCompat.from(context).notify(notificationId, nBuilder.build());
        updateSummaryNotification(context);
    }

    private String getSaveText() {
        return getString(getSaveTextResource());
    }

    private String getDislikeText() {
        return getString(getDislikeTextResource());
    }

    private String getShareText() {
        return getString(getShareTextResource());
    }

    /**
     * With Constants.SUPPORT_NOUGAT set, the longer label strings are used for all three action
     * buttons.
     */
    private int getSaveTextResource() {
        return Constants.SUPPORT_NOUGAT ? R.string.notification_action_save_long : R.string.notification_action_save;
    }

    private int getDislikeTextResource() {
        return Constants.SUPPORT_NOUGAT ? R.string.notification_action_dislike_long : R.string.notification_action_dislike;
    }

    private int getShareTextResource() {
        return Constants.SUPPORT_NOUGAT ? R.string.notification_action_share_long : R.string.notification_action_share;
    }

    /**
     * Cancels the summary once at most one notification is still active.
     */
    public static void removeSummaryNotificationIfNeeded(Context context) {
        if (Constants.SUPPORT_NOUGAT && !shouldShowSummaryNotification(context)) {
            NotificationManagerCompat.from(context).cancel(SUMMARY_NOTIFICATION_ID);
        }
    }

    @TargetApi(24)
    private static boolean shouldShowSummaryNotification(Context context) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The count includes the summary itself. The first article alone gives 1, so no summary is
        // shown; a second article gives 2, so the summary appears. One article plus the summary
        // still gives 2, so the summary stays.
        int totalNotificationCount = manager.getActiveNotifications().length;
        return totalNotificationCount > 1;
    }

    /**
     * Only runs when Constants.SUPPORT_NOUGAT is set; otherwise no summary is ever shown or
     * cancelled.
     */
    private void updateSummaryNotification(Context context) {
        if(Constants.SUPPORT_NOUGAT) {
            if(shouldShowSummaryNotification(context)) {
                showSummaryNotification(context);
            } else {
                NotificationManagerCompat.from(context).cancel(SUMMARY_NOTIFICATION_ID);
            }
        }
    }

    /**
     * Posts the group summary under SUMMARY_NOTIFICATION_ID in GROUP_NAME, with the breaking-news
     * summary text and the app's icon.
     */
    private void showSummaryNotification(Context context) {
        NotificationCompat.Builder summaryBuilder = createNotificationBuilder(context);
        NotificationCompat.Builder nBuilder = summaryBuilder.setStyle(new NotificationCompat.InboxStyle())
                .setSmallIcon(getIconRes())
                .setStyle(new NotificationCompat.InboxStyle()
                        .setSummaryText(getString(R.string.push_breaking_news)))
                .setGroupSummary(true)
                .setGroup(GROUP_NAME);

        if(Constants.SUPPORT_NOUGAT) {
            nBuilder.setColor(ContextCompat.getColor(this, R.color.accent_color));
        }

        NotificationManagerCompat.from(context).notify(SUMMARY_NOTIFICATION_ID, nBuilder.build());
    }

    /**
     * Every notification built here, summary included, uses the channel id taken from the
     * news_channel_id string resource.
     */
    private NotificationCompat.Builder createNotificationBuilder(Context context) {
        String channelId = getString(R.string.news_channel_id);

        return new NotificationCompat.Builder(context, channelId);
    }

    /**
     * Reuses the notificationId from the extras so the existing notification is replaced;
     * Bundle.getInt yields 0 if that key holds no int. The article carries only its id, and there
     * are no actions.
     */
    protected void showSavedNotification(Context context, Bundle extras, Bitmap image) {
        int notificationId = extras.getInt("notificationId");
        long articleId = Long.valueOf(extras.getString("articleId"));

        Article article = createArticle(articleId);

        PendingIntent articleIntent = getArticleIntent(context, article, extras);

        NotificationCompat.Builder nBuilder = createNotificationBuilder(context, extras, image);
        nBuilder.setContentTitle(getString(R.string.notification_title_saved))
            .setContentIntent(articleIntent);

        NotificationManagerCompat.from(context).notify(notificationId, nBuilder.build());
    }

    protected NotificationCompat.Builder createNotificationBuilder(Context context, Bundle extras, Bitmap image) {
        String title = extras.getString("title");
        // Only the title is shown, in bold, e.g. "A" becomes "<b>A</b>".
        CharSequence bigTextBody = Html.fromHtml("<b>" + title + "</b>");

        NotificationCompat.Builder nBuilder = createNotificationBuilder(context)
                .setSmallIcon(getIconRes())
                .setContentText(bigTextBody)
                .setAutoCancel(true)
                .setLargeIcon(image);

        // Grouping and accent color apply only when Constants.SUPPORT_NOUGAT is set.
        if (Constants.SUPPORT_NOUGAT) {
            nBuilder.setGroup("Article");
            nBuilder.setColor(ContextCompat.getColor(this, R.color.accent_color));
        }

        return nBuilder;
    }

    private int getIconRes() {
        return R.drawable.statusbar_notify_icon;
    }

    private Article createArticle(final long articleId) {
        return createArticle(articleId, null, null);
    }

    /**
     * Builds an Article from arguments that return articleId for any requested type and no
     * tracking code; title and sharingUrl may be null.
     */
    private Article createArticle(final long articleId, String title, String sharingUrl) {
        AsyncCommandArguments arguments = new AsyncCommandArguments() {
            @Override
            public long getIdArg(Class<?> type) {
                return articleId;
            }

            @Override
            public String getTrackingCode() {
                return null;
            }
        };

        Article article = new Article(arguments);
        article.setTitle(title);
        article.setSharingUrl(sharingUrl);

        return article;
    }

    /**
     * Get intent to open article on app
     */
    private PendingIntent getArticleIntent(Context context, Article article, Bundle extras) {
        // The launch intent carries the article, a from-push flag and every push extra. Its flags
        // start a new task, clear activities above the target and keep it out of recents. Its
        // request code comes from this Intent object's hashCode, and FLAG_UPDATE_CURRENT refreshes
        // the extras of any matching pending intent.
        Intent notifyIntent = new Intent(this, IntentLauncher.class);
        // The cast selects the Parcelable overload of putExtra; it fails at runtime unless Article
        // implements Parcelable.
        notifyIntent.putExtra("PARAM_HEADLINE", (Parcelable) article);
        notifyIntent.putExtra("PARAM_FROM_PUSH_NOTIFICATION", true);
        notifyIntent.putExtras(extras);
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        int requestCode = notifyIntent.hashCode();

        Context appContext = context.getApplicationContext();

        PendingIntent notifyPendingIntent = PendingIntent.getActivity(appContext, requestCode, notifyIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        return notifyPendingIntent;
    }

    private PendingIntent getSaveIntent(Context context, Bundle extras, boolean isWearIntent, int notificationId) {
        return getActionIntent(context, extras, SAVE_PUSH_ACTION, isWearIntent, notificationId);
    }

    private PendingIntent getDislikePushIntent(Context context, Bundle extras, boolean isWearIntent, int notificationId) {
        return getActionIntent(context, extras, DISLIKE_PUSH_ACTION, isWearIntent, notificationId);
    }

    /**
     * Shares the title as subject and the sharing URL as text through a system chooser with no
     * title.
     */
    private PendingIntent getShareIntent(Context context, Article article) {
        // Pending Intent: Allows to pick Action, when notification selected
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, article.getTitle());
        sendIntent.putExtra(Intent.EXTRA_TEXT, article.getSharingUrl());
        sendIntent.setType("text/plain");

        int shareRequestCode = sendIntent.hashCode();
        PendingIntent pendingShareIntent = PendingIntent.getActivity(context, shareRequestCode,
                Intent.createChooser(sendIntent, null), PendingIntent.FLAG_UPDATE_CURRENT);

        return pendingShareIntent;
    }

    /**
     * Broadcasts the given action to NotificationReceiver with all push extras, the notification
     * id to act on and whether the tap came from a wearable.
     */
    private PendingIntent getActionIntent(Context context, Bundle extras, String action, boolean isWearIntent, int notificationId) {
        Intent intent = new Intent(this, NotificationReceiver.class);
        intent.setAction(action);
        intent.putExtras(extras);
        intent.putExtra("notificationId", notificationId);
        intent.putExtra("fromWear", isWearIntent);
        PendingIntent actionIntent = PendingIntent.getBroadcast(context, intent.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        return actionIntent;
    }

    // Constants
    private static final String SAVE_PUSH_ACTION = "com.torberel.news360app.save";
    /**
     * Action strings that tell NotificationReceiver which button was pressed.
     */
    private static final String DISLIKE_PUSH_ACTION = "com.torberel.news360app.dislikepush";

    /**
     * A new Loader is created on each call. On success its bytes are decoded by
     * ApplicationManager, and the bitmap and any decode error are forwarded; on a load error the
     * completion gets a null bitmap.
     */
    protected void loadImage(Image image, ImageCommand.ImageSize size, ImageCompletion completion) {
        ImageCommand command = new ImageCommand(image, size);

        final Loader loader = new Loader();
        imageLoader = loader;
        imageLoader.get(command, new Loader.LoaderCompletion() {
            @Override
            public void invoke(byte[] data, Exception exception) {
                if(exception == null) {
                    ApplicationManager.getInstance().decodeImage(data, new ImageCompletion() {
                        @Override
                        public void invoke(Bitmap object, Exception exception) {
                            completion.invoke(object, exception);
                        }
                    });
                } else {
                    completion.invoke(null, exception);
                }

                // Destroys the captured local loader rather than the field, because a later call
                // may already have replaced imageLoader. This happens right after the callback,
                // whether or not decoding has finished.
                loader.destroy();
            }
        });
    }

    /**
     * Without an "image" key the completion is called at once with nulls, so the notification is
     * posted without a picture. The null-completion check applies only on that path.
     */
    protected void retrieveImage(Bundle extras, ImageCompletion completion) {
        Image image = null;
        if (extras.containsKey("image")) {
            String url = extras.getString("image");
            image = new Image();
            image.setUrl(url);
        }

        if (image != null) {
            loadImage(image, ImageCommand.ImageSize.SMALL, completion);
        } else if(completion != null) {
            completion.invoke(null, null);
        }
    }

}
