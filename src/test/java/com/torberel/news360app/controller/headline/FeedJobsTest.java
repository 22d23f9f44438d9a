/*
 * Exercises the home feed's side features under Robolectric against a stub server, with a new user
 * for each test instance. Most tests launch the home screen through startHome and act on its
 * views. They then poll with StubStart.waitFor until the screen or the server's request log shows
 * the expected result. That log also feeds feedRequests, and swipeDown and firstHeadline supply a
 * drag gesture and the first row with an overflow button.
 */
package com.torberel.news360app.controller.headline;

import static com.torberel.news360app.StubStart.feed;
import static com.torberel.news360app.StubStart.launchAsKnownUser;
import static com.torberel.news360app.controller.headline.HomeFeedTest.scrollThrough;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torberel.news360app.R;
import com.torberel.news360app.Start;
import com.torberel.news360app.StubStart;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.model.entity.profile.theme.Topic;
import com.torberel.news360app.statistics.N360Statistics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The feed's other jobs: cover images, the grid form, a tag's feed, pull-to-refresh, the empty and error views. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    /**
     * JUnit builds a new instance for each test, so each test has its own server; fields
     * initialize in order, so the server exists before uid asks it for a user.
     */
    private final StubServer server = StubServer.start();
    private final String uid = server.state().createUser().uid;

    @Test
    public void headlinesShowTheirCoverImages() throws Exception {
        MainActivity main = startHome();

        // The image request is awaited before the drawable, so a failure separates a request that
        // never reached the server from an image that never reached the view.
        StubStart.waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("GET /images/article/1001?v=1&")), 30);
        StubStart.waitFor(() -> ((ImageView) firstHeadline(feed(main)).findViewById(R.id.image)).getDrawable() != null, 30);
        Start.screenshot(main, "feed-images");
    }

    @Test
    @Config(qualifiers = "large")
    public void aTabletShowsTheFeedAsAGrid() throws Exception {
        MainActivity main = launchAsKnownUser(uid);

        // The large qualifier gives a tablet-sized configuration; the test passes only once the
        // current screen is a GridHeadlineFragment whose headlines_grid shows a known title.
        StubStart.waitFor(() -> main.getCurrentScreenFragment() instanceof GridHeadlineFragment
                && Start.visibleTexts(main.getCurrentScreenFragment().getView().findViewById(R.id.headlines_grid))
                        .contains("Chip makers race to build smaller transistors"), 30);
    }

    @Test
    public void aHeadlinesSourceOpensItsFeed() throws Exception {
        MainActivity main = startHome();
        Fragment home = main.getCurrentScreenFragment();

        firstHeadline(feed(main)).findViewById(R.id.overflow).performClick();
        // Idling the main looper lets the overflow dialog show, so getLatestDialog returns it and
        // not an earlier or absent one.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.source).performClick();

        // The Daily Ledger (201) has "Leaders meet ..." but not Metro Tribune's "New telescope ..."
        StubStart.waitFor(() -> main.getCurrentScreenFragment() != home && feed(main) != null
                && scrollThrough(feed(main)).contains("Leaders meet to discuss trade and security"), 30);
        // The negative check comes after the wait, once the source feed has loaded; before it, an
        // empty list would pass it too.
        assertFalse(scrollThrough(feed(main)).contains("New telescope images show a distant galaxy cluster"));
        assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> r.startsWith("GET /v5/feed/201?")));
    }

    @Test
    public void pullingTheFeedDownReloadsIt() throws Exception {
        MainActivity main = startHome();
        SwipeRefreshLayout refresh = main.getCurrentScreenFragment().getView().findViewById(R.id.swipe_refresh);

        swipeDown(refresh);
        assertTrue(refresh.isRefreshing());
        // The spinner's animation ends, and the refresh listener runs, only in a drawn frame: as a
        // host does, each frame draws the window at the frame's time.
        View window = main.getWindow().getDecorView();
        // One bitmap, sized to the decor view, is reused by every frame; the window must already
        // be laid out, since createBitmap rejects a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        BooleanSupplier frame = () -> {
            ReflectionHelpers.setField(ReflectionHelpers.getField(window, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
            window.draw(canvas);
            // Two home feed requests mean the one from the start plus the one the refresh sent.
            return feedRequests() == 2;
        };
        frame.getAsBoolean();
        StubStart.waitFor(frame, 30);
        // The title check runs only after the spinner stops, so it reads the reloaded list.
        StubStart.waitFor(() -> !refresh.isRefreshing(), 30);
        assertTrue(scrollThrough(feed(main)).contains("Chip makers race to build smaller transistors"));
    }

    @Test
    public void anEmptyThemeShowsTheEmptyView() throws Exception {
        MainActivity main = startHome();
        main.openTag(new Topic(109), N360Statistics.ThemePlace.ThemePlaceFeed);

        StubStart.waitFor(() -> main.getCurrentScreenFragment().getView().findViewById(R.id.empty_result).getVisibility() == View.VISIBLE, 30);
    }

    @Test
    public void aServerErrorShowsTheErrorViewAndTryAgainLoadsTheFeed() throws Exception {
        MainActivity main = startHome();
        // The failure is set before openTag, so the first request for theme 101 already meets it.
        server.fail("/v5/feed/101", 500, 1);
        main.openTag(new Topic(101), N360Statistics.ThemePlace.ThemePlaceFeed);

        // The error view is looked up once and reused after the retry, so the test relies on the
        // fragment keeping this same view.
        View error = main.getCurrentScreenFragment().getView().findViewById(R.id.server_error);
        StubStart.waitFor(() -> error.getVisibility() == View.VISIBLE, 30);
        Start.screenshot(main, "feed-server-error");
        assertTrue(Start.visibleTexts(error).toString(), Start.visibleTexts(error).contains(main.getString(R.string.grid_server_error))
                && Start.visibleTexts(error).contains(main.getString(R.string.error_try_again_button)));

        error.findViewById(R.id.try_again_button).performClick();
        // Passes only when the error view is hidden and the retried feed holds at least one item.
        StubStart.waitFor(() -> error.getVisibility() != View.VISIBLE && feed(main).getAdapter().getItemCount() > 0, 30);
    }

    private MainActivity startHome() throws Exception {
        return StubStart.launchHome(uid);
    }

    private long feedRequests() {
        // The & after the uid keeps a longer uid that starts with this one from being counted.
        return server.requests().stream().filter(r -> r.startsWith("GET /v5/feed/0?user_id=" + uid + "&")).count();
    }

    /** A finger drags down the height of the view, each input event in its own turn of the looper. */
    private static void swipeDown(View view) {
        // Every event carries the same down time, which marks them as one gesture.
        long down = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Moves step by 20 pixels: for a view 100 high they go to 30, 50, 70 and 90, then the
        // finger lifts at 100.
        for (int y = 30; y <= view.getHeight(); y += 20) {
            // Advancing the looper 10 ms between events gives each move a later event time and
            // runs what the previous event queued.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, view.getHeight(), 0));
    }

    private static View firstHeadline(RecyclerView feed) {
        for (int i = 0; i < feed.getChildCount(); i++) {
            if (feed.getChildAt(i).findViewById(R.id.overflow) != null) {
                return feed.getChildAt(i);
            }
        }
        // A list with no headline row fails with a message rather than returning a null view.
        throw new AssertionError("no headline shown");
    }
}
