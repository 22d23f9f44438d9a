package com.torberel.news360app.controller.headline;

import static com.torberel.news360app.controller.headline.HomeFeedTest.feed;
import static com.torberel.news360app.controller.headline.HomeFeedTest.launchAsKnownUser;
import static com.torberel.news360app.controller.headline.HomeFeedTest.scrollThrough;
import static com.torberel.news360app.controller.headline.HomeFeedTest.waitForFeed;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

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

import stubserver.StubServer;

/** The feed's other jobs: cover images, the grid form, a tag's feed, the empty and error views. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    private final StubServer server = StubServer.start();
    private final String uid = server.state().createUser().uid;

    @Test
    public void headlinesShowTheirCoverImages() throws Exception {
        MainActivity main = startHome();

        StubStart.waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("GET /images/article/1001?v=1&")), 30);
        StubStart.waitFor(() -> ((ImageView) firstHeadline(feed(main)).findViewById(R.id.image)).getDrawable() != null, 30);
        Start.screenshot(main, "feed-images");
    }

    @Test
    @Config(qualifiers = "large")
    public void aTabletShowsTheFeedAsAGrid() throws Exception {
        MainActivity main = launchAsKnownUser(uid);

        StubStart.waitFor(() -> main.getCurrentScreenFragment() instanceof GridHeadlineFragment
                && Start.visibleTexts(main.getCurrentScreenFragment().getView().findViewById(R.id.headlines_grid))
                        .contains("Chip makers race to build smaller transistors"), 30);
    }

    @Test
    public void aHeadlinesSourceOpensItsFeed() throws Exception {
        MainActivity main = startHome();
        Fragment home = main.getCurrentScreenFragment();

        firstHeadline(feed(main)).findViewById(R.id.overflow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.source).performClick();

        // The Daily Ledger (201) has "Leaders meet ..." but not Metro Tribune's "New telescope ..."
        StubStart.waitFor(() -> main.getCurrentScreenFragment() != home && feed(main) != null
                && scrollThrough(feed(main)).contains("Leaders meet to discuss trade and security"), 30);
        assertFalse(scrollThrough(feed(main)).contains("New telescope images show a distant galaxy cluster"));
        assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> r.startsWith("GET /v5/feed/201?")));
    }

    @Test
    public void anEmptyThemeShowsTheEmptyView() throws Exception {
        MainActivity main = startHome();
        main.openTag(new Topic(109), N360Statistics.ThemePlace.ThemePlaceFeed);

        StubStart.waitFor(() -> main.getCurrentScreenFragment().getView().findViewById(R.id.empty_result).getVisibility() == View.VISIBLE, 30);
    }

    @Test
    public void aServerErrorShowsTheErrorView() throws Exception {
        MainActivity main = startHome();
        server.fail("/v5/feed/101", 500, 1);
        main.openTag(new Topic(101), N360Statistics.ThemePlace.ThemePlaceFeed);

        StubStart.waitFor(() -> main.getCurrentScreenFragment().getView().findViewById(R.id.server_error).getVisibility() == View.VISIBLE, 30);
    }

    private MainActivity startHome() throws Exception {
        MainActivity main = launchAsKnownUser(uid);
        waitForFeed(main);
        return main;
    }

    private static View firstHeadline(RecyclerView feed) {
        for (int i = 0; i < feed.getChildCount(); i++) {
            if (feed.getChildAt(i).findViewById(R.id.overflow) != null) {
                return feed.getChildAt(i);
            }
        }
        throw new AssertionError("no headline shown");
    }
}
