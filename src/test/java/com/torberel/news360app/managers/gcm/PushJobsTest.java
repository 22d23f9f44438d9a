/*
 * Robolectric tests of push messages, push tokens, notification actions and the connectivity
 * notice. Each test calls start(), which launches the app as a fresh user of the stub server.
 * deliver() then plays FCM's part: it builds FCMService with an FCM intent, runs its start
 * command, runs any GCMIntentService it started and idles the main looper. push() builds a message
 * event from an article in articles.json and returns the active notification that carries actions.
 * The tests check the resulting server state, storage, notifications and toasts, and
 * noPlayServices resets the static Play-services hooks after every test.
 */
package com.torberel.news360app.managers.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.widget.Toast;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.torberel.news360app.GCMIntentService;
import com.torberel.news360app.R;
import com.torberel.news360app.Start;
import com.torberel.news360app.StubStart;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.launcher.IntentLauncher;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.ArticleStorage;
import com.torberel.news360app.settings.SettingsManager;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import stubserver.User;

/**
 * Push messages and tokens as FCM hands them to the app's messaging service (the host's part:
 * start intents to FCMService, then the services it starts), the notification's tap and save
 * action, and the connectivity notice.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = StubServer.start();
    /**
     * Assigned in start(), so each test works with its own new user.
     */
    private User user;

    @After
    public void noPlayServices() {
        // These test hooks are static and would carry into the next test, so they are turned off
        // after each one.
        GoogleApiAvailability.setTestAvailable(false);
        FirebaseInstanceId.setTestToken(null);
    }

    @Test
    public void aNewTokenReachesTheServer() throws Exception {
        start();
        // Play services and the token are set before delivery, so the token path runs and reads
        // the same token that the event carries.
        GoogleApiAvailability.setTestAvailable(true);
        FirebaseInstanceId.setTestToken("token-2");
        deliver(new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token-2"));
        String installation = SettingsManager.getInstance(app).getInstallationId();
        // The upload happens asynchronously, so the test polls the server's token stored for this
        // installation.
        StubStart.waitFor(() -> "token-2".equals(token(installation)), 30);
        assertEquals("token-2", SettingsManager.getInstance(app).getPushToken());
    }

    @Test
    public void aPushMessageBuildsANotificationWhoseTapOpensTheArticle() throws Exception {
        start();
        Notification notification = push(article(2)).getNotification();
        assertEquals("The Daily Ledger", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(article(2).get("title"), notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(((Number) article(2).get("id")).longValue(), SettingsManager.getInstance(app).getLastPushArticleId());

        // The tap's saved intent targets IntentLauncher; openedArticle resolves which article that
        // intent would show.
        Intent launcher = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(IntentLauncher.class.getName(), launcher.getComponent().getClassName());
        assertEquals(((Number) article(2).get("id")).longValue(), StubStart.openedArticle(launcher).getHeadlines().get(0).getId());
    }

    @Test
    public void theNotificationsSaveActionSavesTheArticle() throws Exception {
        start();
        StatusBarNotification posted = push(article(3));
        long id = ((Number) article(3).get("id")).longValue();
        // Action 0 is save and action 1 is dislike, as the dislike test checks.
        Notification.Action save = posted.getNotification().actions[0];
        assertEquals(app.getString(R.string.notification_action_save_long), save.title.toString());

        save.actionIntent.send();
        // Idling lets the broadcast reach its receiver before the test polls storage.
        shadowOf(Looper.getMainLooper()).idle();
        StubStart.waitFor(() -> AppStorage.getInstance(app).isArticleSaved(id, ArticleStorage.SyncType.Saved), 30);
        // the notification is replaced by one that says the article was saved
        Notification saved = active(posted.getId());
        assertEquals(app.getString(R.string.notification_title_saved), saved.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void theNotificationsDislikeActionRemovesItAndTellsTheServer() throws Exception {
        start();
        Notification notification = push(article(4)).getNotification();
        long id = ((Number) article(4).get("id")).longValue();
        // Action 1 is the dislike action.
        assertEquals(app.getString(R.string.notification_action_dislike_long), notification.actions[1].title.toString());

        notification.actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        StubStart.waitFor(() -> {
            // The user's dislike set is read under the server state's lock.
            synchronized (server.state()) {
                return user.pushDislikes.contains(id);
            }
        }, 30);
        // After a dislike, no active notification carries actions, so no article notification
        // remains.
        for (StatusBarNotification posted : manager().getActiveNotifications()) {
            assertNull(posted.getNotification().actions);
        }
    }

    @Test
    public void dislikingOneOfTwoPushedArticlesTakesTheSummaryAway() throws Exception {
        start();
        StatusBarNotification first = push(article(2));
        push(article(3));
        // Two article pushes bring a summary notification under the summary id.
        assertNotNull(active(GCMIntentService.SUMMARY_NOTIFICATION_ID));

        first.getNotification().actions[1].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // one article is left, alone: no summary stands over it
        assertEquals(1, manager().getActiveNotifications().length);
        // The one left still has its actions, so it is the other article's notification rather
        // than the summary.
        assertNotNull(manager().getActiveNotifications()[0].getNotification().actions);
    }

    @Test
    public void losingTheConnectionShowsTheNoticeAndRegainingItShowsNone() throws Exception {
        start();
        // Losing the network shows the lost-connection toast and makes canUseInternet false.
        setConnected(false);
        assertEquals(app.getString(R.string.internet_connection_is_lost), toastText());
        assertFalse(GApp.instance.canUseInternet());

        ShadowToast.reset();
        setConnected(true);
        // Regaining the network posts no toast at all; reset clears the earlier one so this check
        // sees only new toasts.
        assertNull(ShadowToast.getLatestToast());
        assertTrue(GApp.instance.canUseInternet());
    }

    /** Starts as a known user of the server until the main screen shows. */
    private void start() throws Exception {
        // each start is a new process: no singleton is left from another test's start
        ReflectionHelpers.setStaticField(FCMManager.class, "instance", null);
        user = server.state().createUser();
        StubStart.launchAsKnownUser(user.uid);
    }

    /** FCM delivers an event to the app's messaging service, which may start the push service. */
    private void deliver(Intent event) {
        // Flags 0 and start id 1; the event intent is what FCMService receives on start.
        Robolectric.buildService(FCMService.class, event).create().startCommand(0, 1);
        Intent next = shadowOf(app).getNextStartedService();
        if (next != null) {
            // The only follow-up service accepted is GCMIntentService; any other service fails the
            // test.
            assertEquals(GCMIntentService.class.getName(), next.getComponent().getClassName());
            Robolectric.buildService(GCMIntentService.class, next).create().startCommand(0, 2);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pushes the article as the server's push does and returns the notification it posted. */
    private StatusBarNotification push(Map<String, Object> article) {
        // The extras use the keys of the server's push data, filled from the article and a sharing
        // URL built from its id.
        deliver(new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT)
                .putExtra("articleId", article.get("id").toString())
                .putExtra("title", (String) article.get("title"))
                .putExtra("body", "More on this story")
                .putExtra("source", "The Daily Ledger")
                .putExtra("sharingUrl", "https://news.example/" + article.get("id")));
        // Article notifications carry actions and the summary has none, so the first one with
        // actions is the pushed article's.
        for (StatusBarNotification posted : manager().getActiveNotifications()) {
            if (posted.getNotification().actions != null) {
                return posted;
            }
        }
        throw new AssertionError("no article notification");
    }

    private Notification active(int id) {
        for (StatusBarNotification posted : manager().getActiveNotifications()) {
            if (posted.getId() == id) {
                return posted.getNotification();
            }
        }
        throw new AssertionError("no notification " + id);
    }

    private NotificationManager manager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private String token(String installation) {
        // The token map is read under the server state's lock.
        synchronized (server.state()) {
            return user.pushTokens.get(installation);
        }
    }

    /** The system's connectivity broadcast after the network went away or came back. */
    private void setConnected(boolean connected) {
        ConnectivityManager system = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are detailed state, network type, subtype, availability and state, with
        // Wi-Fi standing for whichever network is active.
        NetworkInfo info = ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(system).setActiveNetworkInfo(info);
        // Idling after the connectivity broadcast lets the app's receivers run and show or skip
        // the notice.
        app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toastText() {
        Toast toast = ShadowToast.getLatestToast();
        assertNotNull("no notice", toast);
        // The toast's text is the first visible text in its view.
        return Start.visibleTexts(toast.getView()).get(0);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> article(int index) {
        // articles.json holds a top-level "articles" list, and index picks one article map from
        // it.
        return (Map<String, Object>) ((List<Object>) ((Map<String, Object>) StubServer.data("articles.json")).get("articles")).get(index);
    }
}
