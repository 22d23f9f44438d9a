package com.torberel.news360app.controller.headline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.Start;
import com.torberel.news360app.StubStart;
import com.torberel.news360app.controller.main.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The main screen of a known user shows the home feed (v5 feed of the profile's Home, theme 0). */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = StubServer.start();
    private MainActivity main;

    @Test
    public void knownUserSeesTheFirstPageOfTheHomeFeed() throws Exception {
        String uid = startAsKnownUser();

        assertEquals(server.requests().toString(), Arrays.asList(""), feedCursors(uid));
        Set<String> texts = scrollThrough(StubStart.feed(main));
        System.out.println("home feed: " + texts);
        // the home holds Top Stories, which holds every article of the data set
        for (String title : titles(20)) {
            assertTrue(title, texts.contains(title));
        }
        assertFalse(Start.visibleTexts(main.getWindow().getDecorView()).contains(app.getString(R.string.blocker_title)));
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPagesUntilTheLast() throws Exception {
        String uid = startAsKnownUser();
        List<String> all = titles(Integer.MAX_VALUE);
        Set<String> texts = new LinkedHashSet<>();

        StubStart.waitFor(() -> {
            texts.addAll(scrollThrough(StubStart.feed(main)));
            return texts.containsAll(all);
        }, 60);

        assertEquals(Arrays.asList("", "20", "40"), feedCursors(uid));
    }

    /** Starts as a user of the server who has finished the intro, until the home feed shows. */
    private String startAsKnownUser() throws Exception {
        String uid = server.state().createUser().uid;
        main = StubStart.launchHome(uid);
        return uid;
    }

    /** The cursor of each home feed request of the user, in order ("" for the first page). */
    private static List<String> feedCursors(String uid) {
        List<String> cursors = new ArrayList<>();
        for (String request : StubServer.get().requests()) {
            if (request.startsWith("GET /v5/feed/0?user_id=" + uid + "&count=20&")) {
                int at = request.indexOf("&cursor=");
                cursors.add(at < 0 ? "" : request.substring(at + "&cursor=".length()));
            }
        }
        return cursors;
    }

    /** Scrolls the list one item at a time to its end and collects the texts it showed. */
    static Set<String> scrollThrough(RecyclerView list) {
        Set<String> texts = new LinkedHashSet<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            texts.addAll(Start.visibleTexts(list));
        }
        return texts;
    }

    @SuppressWarnings("unchecked")
    private static List<String> titles(int count) {
        List<String> titles = new ArrayList<>();
        for (Object article : (List<Object>) ((Map<String, Object>) StubServer.data("articles.json")).get("articles")) {
            if (titles.size() < count) {
                titles.add((String) ((Map<String, Object>) article).get("title"));
            }
        }
        return titles;
    }
}
