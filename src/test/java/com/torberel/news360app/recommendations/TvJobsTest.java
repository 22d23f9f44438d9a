package com.torberel.news360app.recommendations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.session.MediaSession;
import android.net.Uri;
import android.widget.VideoView;

import com.torberel.news360app.R;
import com.torberel.news360app.Start;
import com.torberel.news360app.StubStart;
import com.torberel.news360app.controller.search.GlobalSearchActivity;
import com.torberel.news360app.controller.summary.SummaryFragment;
import com.torberel.news360app.controller.video.PlaybackOverlayActivity;
import com.torberel.news360app.mediaservice.MediaService;
import com.torberel.news360app.model.deprecated.model.headline.Headline;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.settings.SettingsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The TV parts from their host entries: the search provider's query, the search intent, the boot
 * broadcast (recommendations), the playback intent of a recommendation and the media service.
 */
@RunWith(RobolectricTestRunner.class)
public class TvJobsTest {

    private static final Uri SUGGEST = Uri.parse("content://com.torberel.news360app.model/" + SearchManager.SUGGEST_URI_PATH_QUERY);

    private final Application app = RuntimeEnvironment.getApplication();
    private StubServer server;

    @Test
    public void aQueryToTheProviderGivesTheMatchingArticlesAsSuggestions() throws Exception {
        start();
        Cursor cursor = suggest("spacewalk");
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        System.out.println("suggestion: " + text(cursor, SearchManager.SUGGEST_COLUMN_TEXT_1) + " | " + text(cursor, SearchManager.SUGGEST_COLUMN_TEXT_2)
                + " | " + text(cursor, SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE));
        assertEquals("Astronauts finish a seven-hour spacewalk", text(cursor, SearchManager.SUGGEST_COLUMN_TEXT_1));
        assertEquals("1020", text(cursor, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));
        assertTrue(text(cursor, SearchManager.SUGGEST_COLUMN_RESULT_CARD_IMAGE).contains("/images/article/1020"));
    }

    @Test
    public void aSuggestionOpensItsSummaryInTheSearchActivity() throws Exception {
        start();
        Cursor cursor = suggest("spacewalk");
        cursor.moveToFirst();
        Intent search = new Intent(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.EXTRA_DATA_KEY, text(cursor, SearchManager.SUGGEST_COLUMN_INTENT_EXTRA_DATA));
        GlobalSearchActivity activity = Robolectric.buildActivity(GlobalSearchActivity.class, search).setup().get();
        SummaryFragment summary = (SummaryFragment) activity.getFragmentManager().findFragmentById(R.id.summary_fragment);
        StubStart.waitFor(() -> Start.visibleTexts(summary.getView()).contains("Astronauts finish a seven-hour spacewalk"), 30);
        System.out.println("summary: " + Start.visibleTexts(summary.getView()));
        assertTrue(Start.visibleTexts(summary.getView()).contains(app.getString(R.string.summary_full_story)));
        Start.screenshot(activity, "tv-summary");
        assertTrue(summary.isVisible());

        // a typed query carries no suggestion's data: the screen closes instead of staying blank
        Intent typed = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "spacewalk");
        assertTrue(Robolectric.buildActivity(GlobalSearchActivity.class, typed).setup().get().isFinishing());
    }

    @Test
    public void theBootBroadcastSchedulesRecommendationsOfTheHomeVideos() throws Exception {
        start();
        List<Notification> notifications = recommend();
        List<String> titles = new ArrayList<>();
        for (Notification each : notifications) titles.add(each.extras.getString(Notification.EXTRA_TITLE));
        System.out.println("recommendations: " + titles);
        assertTrue(titles.contains("Researchers map how bees share the way to food"));
        assertTrue(titles.contains("Satellite launch puts a weather station into orbit"));
        assertEquals(2, titles.size());
    }

    @Test
    public void aRecommendationPlaysItsVideo() throws Exception {
        start();
        Intent play = shadowOf(recommend().get(0).contentIntent).getSavedIntent();
        PlaybackOverlayActivity activity = Robolectric.buildActivity(PlaybackOverlayActivity.class, play).setup().get();
        VideoView video = activity.findViewById(R.id.videoView);
        StubStart.waitFor(() -> shadowOf(video).getVideoPath() != null, 30);
        Headline movie = (Headline) play.getParcelableArrayListExtra("MOVIES").get(0);
        assertEquals(movie.getVideo().getStreamUrl(), shadowOf(video).getVideoPath());
        System.out.println("playing: " + movie.getTitle() + " " + shadowOf(video).getVideoPath());
    }

    @Test
    public void playingAVideoStartsTheMediaServiceWithItsHeadlineAndPoster() throws Exception {
        start();
        Intent play = shadowOf(recommend().get(0).contentIntent).getSavedIntent();
        Headline movie = (Headline) play.getParcelableArrayListExtra("MOVIES").get(0);
        ActivityController<PlaybackOverlayActivity> playback = Robolectric.buildActivity(PlaybackOverlayActivity.class, play).setup();
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(MediaService.class.getName(), intent.getComponent().getClassName());
        ServiceController<MediaService> service = Robolectric.buildService(MediaService.class, intent).create().startCommand(0, 1);
        MediaService media = service.get();
        MediaSession session = ReflectionHelpers.getField(media, "session");
        Headline shown = ReflectionHelpers.getField(media, "headline");
        StubStart.waitFor(() -> shown.getVideoPoster().getImage() != null, 30);
        assertEquals(movie.getTitle(), shown.getTitle());
        assertTrue(session.isActive());
        Bitmap art = shown.getVideoPoster().getImage();
        assertEquals(app.getResources().getDimensionPixelOffset(R.dimen.recommendation_cell_width), art.getWidth());
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /images/video/")));

        // the playback screen closing ends the media session
        playback.pause().stop().destroy();
        assertEquals(MediaService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    /** A known user whose app has started. */
    private void start() throws Exception {
        server = StubStart.start(app);
        String uid = server.state().createUser().uid;
        SettingsManager.getInstance(app).setUID(uid);
        ReflectionHelpers.setStaticField(ProfileHolder.class, "instance", null);
    }

    /** The system's query for suggestions, from a thread of its own as the search UI makes it. */
    private Cursor suggest(String query) throws Exception {
        FutureTask<Cursor> task = new FutureTask<>(() -> app.getContentResolver().query(SUGGEST, null, null, new String[] {query}, null));
        new Thread(task).start();
        StubStart.waitFor(task::isDone, 30);
        return task.get();
    }

    private static String text(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }

    /** The boot broadcast, then the alarm it sets going off: the recommendation notifications. */
    private List<Notification> recommend() throws Exception {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        StubStart.waitFor(() -> shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm() != null, 10);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_FIFTEEN_MINUTES, alarm.getIntervalMs());
        Intent update = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(RecommendationService.class.getName(), update.getComponent().getClassName());
        RecommendationService service = Robolectric.buildService(RecommendationService.class, update).create().startCommand(0, 1).get();
        StubStart.waitFor(() -> shadowOf(service).isStoppedBySelf(), 60);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notifications = shadowOf(manager).getAllNotifications();
        assertNotNull(notifications);
        return notifications;
    }
}
