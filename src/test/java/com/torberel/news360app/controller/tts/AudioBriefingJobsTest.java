/*
 * Robolectric tests that drive the article audio briefing against a stub server. Each test
 * launches the home screen, opens the first headline and starts the demo from the audio button's
 * popup, then checks playback state, server requests, the player button's drawable and the media
 * notification. Robolectric links no media session, runs no bound service and decodes no audio.
 * The three shadows therefore route a session's metadata and transport calls to the audio
 * service's session callback, serveAudioService creates the service and registers its binder, and
 * playStreamsFromTheServer gives each stream its WAV length. startHome must run first in every
 * test, because it sets up these pieces and the service that controller() and
 * pressNotificationButton rely on.
 */
package com.torberel.news360app.controller.tts;

import static com.torberel.news360app.StubStart.feed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.media.MediaBrowserService;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.Start;
import com.torberel.news360app.StubStart;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.article.ArticleFragment;
import com.torberel.news360app.controller.main.MainActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import stubserver.StubServer;
import stubserver.User;

/** The audio briefing from an article: the demo period, the player, its service and notification. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AudioBriefingJobsTest.PlatformSession.class, AudioBriefingJobsTest.PlatformController.class, AudioBriefingJobsTest.PlatformTransport.class})
public class AudioBriefingJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = StubServer.start();
    private final User user = server.state().createUser();
    // Replaced on every startHome by serveAudioService; controller() and pressNotificationButton
    // reach the session through it, so neither works before startHome.
    private AudioBriefingService service;
    // Set only by the test that writes its own demo start date, so that startHome keeps that date
    // instead of removing it.
    private boolean demoStoredByTest;

    @Test
    public void theDemoPlaysTheArticlesAudioBriefing() throws Exception {
        MainActivity main = startHome();
        ArticleFragment article = playFirstArticle(main);

        assertTrue(GApp.instance.isTTSActive());
        // The service is started as well as bound, which is what lets it outlive the player's
        // connection.
        assertEquals(new Intent(app, AudioBriefingService.class).getComponent(), shadowOf(app).getNextStartedService().getComponent());
        assertTrue(server.requests().contains("GET /audio/article/1001?include_summary=true&include_text=true"));
        View player = article.getAudioPlayerFragment().getView();
        // While audio plays, the button shows the pause drawable; the pause test below checks that
        // it switches to play.
        assertEquals(R.drawable.tts_pause, shadowOf(((ImageView) player.findViewById(R.id.pauseplay)).getDrawable()).getCreatedFromResId());
        Notification notification = notification();
        System.out.println("notification: " + notification.extras.get(Notification.EXTRA_TITLE) + " " + actions(notification));
        assertEquals("Chip makers race to build smaller transistors", String.valueOf(notification.extras.get(Notification.EXTRA_TITLE)));
        assertNotNull(notificationManager().getNotificationChannel(notification.getChannelId()));
        assertEquals(app.getString(R.string.tts_channel_id), notification.getChannelId());
        // On the first article the list holds exactly pause and skip-to-next; after a skip,
        // skip-to-previous leads the list (see the forward test).
        assertEquals(List.of(app.getString(R.string.audio_player_audio_action_pause), app.getString(R.string.audio_player_audio_action_skip_to_next)), actions(notification));
        Start.screenshot(main, "audio-briefing");
    }

    @Test
    public void thePlayersButtonPausesAndResumes() throws Exception {
        MainActivity main = startHome();
        ArticleFragment article = playFirstArticle(main);
        View pausePlay = article.getAudioPlayerFragment().getView().findViewById(R.id.pauseplay);

        pausePlay.performClick();
        // The click goes through the session asynchronously, so the state is polled before the
        // drawable and the notification are read.
        waitForState(PlaybackStateCompat.STATE_PAUSED);
        assertEquals(R.drawable.tts_play, shadowOf(((ImageView) pausePlay).getDrawable()).getCreatedFromResId());
        // The notification's first action follows the state: start while paused, pause while
        // playing.
        assertEquals(app.getString(R.string.audio_player_audio_action_start), actions(notification()).get(0));

        pausePlay.performClick();
        waitForState(PlaybackStateCompat.STATE_PLAYING);
        assertEquals(R.drawable.tts_pause, shadowOf(((ImageView) pausePlay).getDrawable()).getCreatedFromResId());
        assertEquals(app.getString(R.string.audio_player_audio_action_pause), actions(notification()).get(0));
    }

    @Test
    public void theNotificationsButtonsPauseAndResume() throws Exception {
        MainActivity main = startHome();
        playFirstArticle(main);

        // Each press goes through MediaButtonReceiver and the service's onStartCommand, not
        // through the fragment.
        pressNotificationButton(app.getString(R.string.audio_player_audio_action_pause));
        waitForState(PlaybackStateCompat.STATE_PAUSED);
        pressNotificationButton(app.getString(R.string.audio_player_audio_action_start));
        waitForState(PlaybackStateCompat.STATE_PLAYING);
    }

    @Test
    public void forwardSkipsToTheNextArticleOfTheBriefing() throws Exception {
        MainActivity main = startHome();
        ArticleFragment article = playFirstArticle(main);

        article.getAudioPlayerFragment().getView().findViewById(R.id.forward).performClick();
        // All three conditions are waited for together because the fragment change, the new
        // metadata and the playing state can arrive at different times; reading the notification
        // after only one of them could see the previous article.
        StubStart.waitFor(() -> main.getCurrentArticleFragment() != article && audioUrl().endsWith("/audio/article/1002")
                && controller().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING, 30);
        assertEquals(1002, main.getCurrentArticleFragment().getHeadline().getId());
        assertTrue(server.requests().contains("GET /audio/article/1002?include_summary=true&include_text=true"));
        Notification notification = notification();
        System.out.println("notification: " + notification.extras.get(Notification.EXTRA_TITLE) + " " + actions(notification));
        assertEquals(main.getCurrentArticleFragment().getHeadline().getTitle(), String.valueOf(notification.extras.get(Notification.EXTRA_TITLE)));
        assertEquals(app.getString(R.string.audio_player_audio_action_skip_to_previous), actions(notification).get(0));
    }

    @Test
    public void whenAnArticlesAudioEndsTheBriefingGoesOnWithTheNext() throws Exception {
        MainActivity main = startHome();
        ArticleFragment article = playFirstArticle(main);

        // the stream plays to its end (a few seconds of the looper's clock)
        StubStart.waitFor(() -> main.getCurrentArticleFragment() != article && audioUrl().endsWith("/audio/article/1002")
                && controller().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING, 60);
        // The next article comes from the briefing's order, so it is the same one that forward
        // reaches.
        assertEquals(1002, main.getCurrentArticleFragment().getHeadline().getId());
    }

    @Test
    public void afterTheDemoPeriodTheGateOpensThePremiumLanding() throws Exception {
        // the demo started 25 hours ago, stored as the app stores it
        SettingsManager settings = SettingsManager.getInstance(app);
        settings.setTTSDemoStartDate();
        // setTTSDemoStartDate stores the current time, and the stored value is then moved back 25
        // × 3600 × 1000 = 90,000,000 ms; the L suffix keeps the multiplication in long.
        settings.getPreferences().edit().putLong("TTS_DEMO_START_DATE", settings.ttsDemoStartDate() - 25L * 3600 * 1000).commit();
        demoStoredByTest = true;
        MainActivity main = startHome();
        ArticleFragment article = openFirstHeadline(main);
        // The request count before the tap lets the final check look only at requests made after
        // it.
        int requests = server.requests().size();

        article.getTTSButton().performClick();
        // Once the demo period is over, the popup hides the try button and offers only the
        // learn-more one.
        assertEquals(View.GONE, popupButton(R.id.try_tts_button).getVisibility());
        popupButton(R.id.learn_more_button).performClick();
        Start.follow(main, "PremiumLandingActivity", 30);
        // The service was created by startHome but never asked to play, so its session still
        // reports stopped.
        assertEquals(PlaybackStateCompat.STATE_STOPPED, controller().getPlaybackState().getState());
        assertTrue(server.requests().subList(requests, server.requests().size()).stream().noneMatch(r -> r.startsWith("GET /audio/")));
    }

    // region helpers

    /** Opens the first headline and starts the demo from its audio button's popup. */
    private ArticleFragment playFirstArticle(MainActivity main) throws Exception {
        ArticleFragment article = openFirstHeadline(main);
        article.getTTSButton().performClick();
        View tryIt = popupButton(R.id.try_tts_button);
        // The demo date was removed in startHome, so the demo is still open and the try button
        // must be visible.
        assertEquals(View.VISIBLE, tryIt.getVisibility());
        tryIt.performClick();
        // Playback starts only after the audio is fetched and prepared, so the test waits for the
        // playing state before returning.
        waitForState(PlaybackStateCompat.STATE_PLAYING);
        return article;
    }

    /**
     * Sends the notification button's intent to MediaButtonReceiver; the host's part is to run the
     * service start that the receiver asks for.
     */
    private void pressNotificationButton(String title) throws Exception {
        for (Notification.Action action : notification().actions) {
            if (title.equals(String.valueOf(action.title))) {
                action.actionIntent.send();
                // Idling the main looper delivers the broadcast, which lets the receiver request
                // its service start.
                shadowOf(Looper.getMainLooper()).idle();
                // Started-service intents are drained in order; earlier starts, such as the
                // service start made when play began, are skipped until the media-button one
                // appears.
                for (Intent start = shadowOf(app).getNextStartedService(); start != null; start = shadowOf(app).getNextStartedService()) {
                    if (Intent.ACTION_MEDIA_BUTTON.equals(start.getAction())) {
                        // The intent goes to the service instance that serveAudioService created,
                        // which is the one the session belongs to, because Robolectric would not
                        // route it there.
                        service.onStartCommand(start, 0, 1);
                        return;
                    }
                }
                throw new AssertionError("the media button did not start the service");
            }
        }
        throw new AssertionError("no button " + title + " in " + actions(notification()));
    }

    private String audioUrl() {
        MediaMetadataCompat metadata = controller().getMetadata();
        // With no metadata yet, an empty string is returned, so the endsWith checks in the waits
        // simply stay false.
        return metadata == null ? "" : String.valueOf(metadata.getString(AudioBriefingService.getMETADATA_AUDIO_URL()));
    }

    private MainActivity startHome() throws Exception {
        // the settings outlive a test here: a demo started by another test is forgotten, unless this one stored its own
        if (!demoStoredByTest) {
            // Without a stored start date, the demo counts as not yet begun and its popup offers
            // the try button.
            SettingsManager.getInstance(app).getPreferences().edit().remove("TTS_DEMO_START_DATE").commit();
        }
        // The stream and service hosts are installed before launch, so any bind or stream the app
        // makes finds them.
        playStreamsFromTheServer();
        serveAudioService();
        return StubStart.launchHome(user.uid);
    }

    /**
     * The host's part of a bind: Robolectric runs no service on bindService, so the audio service
     * that the article's player connects to is created as the system would and hands its binder.
     */
    private void serveAudioService() {
        // The shadow's metadata is static and outlives a test, so it is cleared before the new
        // service's session sets its own.
        PlatformSession.metadata = null;
        // This is the action a media browser binds with, so onBind answers just as it would for
        // the player's connection.
        Intent bind = new Intent(MediaBrowserService.SERVICE_INTERFACE).setClass(app, AudioBriefingService.class);
        service = Robolectric.buildService(AudioBriefingService.class, bind).create().get();
        // Later bindService calls for this component connect to this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), service.onBind(bind));
    }

    /**
     * The host's part of media sessions, which Robolectric leaves unlinked: the platform's session
     * service hands a session's metadata to its controllers and their transport controls to the
     * session's callback (one session here: the audio service's).
     */
    @Implements(MediaSession.class)
    public static class PlatformSession extends ShadowMediaSession {
        /**
         * These are static because the controller and transport shadows reach them with no session
         * instance; the last session to set them wins.
         */
        static MediaMetadata metadata;
        static MediaSession.Callback callback;
        @RealObject
        private MediaSession real;

        @Implementation
        protected void setMetadata(MediaMetadata value) {
            // The value is only recorded; the real session does not receive it.
            metadata = value;
        }

        @Implementation
        protected void setCallback(MediaSession.Callback value, Handler handler) {
            callback = value;
            // The real setCallback still runs through the reflector, so the session keeps its own
            // handling of the callback.
            reflector(SessionReflector.class, real).setCallback(value, handler);
        }
    }

    // The @Direct method calls the real MediaSession method, bypassing PlatformSession, so
    // setCallback does not recurse into its own shadow.
    @ForType(MediaSession.class)
    public interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback value, Handler handler);
    }

    @Implements(MediaController.class)
    public static class PlatformController extends ShadowMediaController {
        @Implementation
        protected MediaMetadata getMetadata() {
            return PlatformSession.metadata;
        }

        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent event) {
            // The key event is wrapped in an ACTION_MEDIA_BUTTON intent, the form
            // onMediaButtonEvent receives; a session must have set its callback first.
            return PlatformSession.callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event));
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class PlatformTransport {
        @Implementation
        protected void play() {
            PlatformSession.callback.onPlay();
        }

        @Implementation
        protected void pause() {
            PlatformSession.callback.onPause();
        }

        @Implementation
        protected void skipToNext() {
            PlatformSession.callback.onSkipToNext();
        }

        @Implementation
        protected void seekTo(long position) {
            PlatformSession.callback.onSeekTo(position);
        }
    }

    /**
     * The host's part of playing: Robolectric's MediaPlayer decodes nothing, so each stream it is
     * given is read (from the server, or the app's raw resource) and its length handed to it.
     */
    private void playStreamsFromTheServer() {
        // The provider is asked once for each data source a MediaPlayer is given, and the duration
        // it returns is what the player reports and plays for.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            // The source's private dataSource field holds the URI string.
            String uri = ReflectionHelpers.getField(source, "dataSource");
            // A resource URI ends in the numeric resource id after its last slash, which is parsed
            // and opened as a raw resource; any other URI is fetched over the network.
            try (InputStream in = uri.startsWith("android.resource://")
                    ? app.getResources().openRawResource(Integer.parseInt(uri.substring(uri.lastIndexOf('/') + 1)))
                    : new URL(uri).openStream()) {
                // The second argument is the preparation delay, so the player becomes ready at
                // once.
                return new ShadowMediaPlayer.MediaInfo(wavMillis(in.readAllBytes()), 0);
            } catch (IOException e) {
                // An unreadable stream fails the test with its URI as the message.
                throw new AssertionError(uri, e);
            }
        });
    }

    /** The length of a PCM WAV: its data chunk's bytes over its byte rate. */
    private static int wavMillis(byte[] wav) {
        ByteBuffer buffer = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        // The byte rate sits at offset 28, inside the fmt chunk that directly follows the 12-byte
        // RIFF/WAVE header.
        int byteRate = buffer.getInt(28);
        // Chunks start after the 12-byte RIFF header; each has a 4-byte id and a 4-byte
        // little-endian size, and the loop skips 8 plus that size to reach the next chunk.
        for (int at = 12; at + 8 <= wav.length; at += 8 + buffer.getInt(at + 4)) {
            if (new String(wav, at, 4).equals("data")) {
                // For example, 88,200 data bytes at a byte rate of 44,100 give 88,200 × 1000 /
                // 44,100 = 2000 ms; the 1000L keeps the product in long for data over about 2 MB.
                return (int) (buffer.getInt(at + 4) * 1000L / byteRate);
            }
        }
        throw new AssertionError("no data in the stream");
    }

    private MediaControllerCompat controller() {
        // A fresh controller is built from the current service's token on every call, so it always
        // follows the session of this test.
        return new MediaControllerCompat(app, service.getSessionToken());
    }

    private void waitForState(int state) throws InterruptedException {
        // The state is null until the session first sets one, hence the null check.
        StubStart.waitFor(() -> controller().getPlaybackState() != null && controller().getPlaybackState().getState() == state, 30);
    }

    private Notification notification() {
        // The service posts its notification under id 100.
        return shadowOf(notificationManager()).getNotification(100);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static List<String> actions(Notification notification) {
        List<String> titles = new ArrayList<>();
        for (Notification.Action action : notification.actions) {
            titles.add(String.valueOf(action.title));
        }
        return titles;
    }

    private View popupButton(int id) throws InterruptedException {
        // The popup can appear after the click returns, so the test waits for it before reading
        // its buttons.
        StubStart.waitFor(() -> shadowOf(app).getLatestPopupWindow() != null, 10);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    private static ArticleFragment openFirstHeadline(MainActivity main) throws InterruptedException {
        RecyclerView feed = feed(main);
        for (int i = 0; i < feed.getChildCount(); i++) {
            // Only rows with an overflow view count as headlines; all other feed rows are skipped.
            if (feed.getChildAt(i).findViewById(R.id.overflow) != null) {
                // A real touch sequence is used instead of performClick, so the row's touch
                // handling runs.
                tap(feed.getChildAt(i));
                // The article is ready only when its fragment has a view and its audio button is
                // shown.
                StubStart.waitFor(() -> main.getCurrentArticleFragment() != null && main.getCurrentArticleFragment().getView() != null
                        && main.getCurrentArticleFragment().getTTSButton().isShown(), 30);
                return main.getCurrentArticleFragment();
            }
        }
        throw new AssertionError("no headline shown");
    }

    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        // A down event followed by an up event 50 ms later, both at the view's centre, makes a
        // tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idling runs the click that the up event posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // endregion
}
