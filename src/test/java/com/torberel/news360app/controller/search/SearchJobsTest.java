/*
 * Robolectric tests that launch the app for a new stub-server user and drive its toolbar search,
 * checking suggestions, the topic and headline result grids, the empty and server-error views,
 * topic paging, and where taps on results lead. Every test calls start() first, which sets main
 * and uid; the helpers then open the search field, type, and submit through the editor action.
 * Results arrive asynchronously, so tests poll with StubStart.waitFor on visible text or on the
 * server's request log. The helpers idle the main looper before reading views so that posted work
 * has run.
 */
package com.torberel.news360app.controller.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListAdapter;

import com.torberel.news360app.R;
import com.torberel.news360app.Start;
import com.torberel.news360app.StubStart;
import com.torberel.news360app.controller.article.ArticlePagerFragment;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.menu.ListMenuAdapter;
import com.torberel.news360app.controller.menu.ListMenuFragment;
import com.torberel.news360app.model.deprecated.ui.News360SearchView;
import com.torberel.news360app.view.theme.ThemeCell;
import com.torberel.news360app.view.toolbar.MainToolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Search from the program's start: the toolbar search, its suggestions, topic and article results. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A server per test instance; start() resets it before each test's user is made.
     */
    private final StubServer server = StubServer.start();
    /**
     * Both stay unset until start() runs; homeTags() needs uid to find this user's profile on the
     * server.
     */
    private MainActivity main;
    private String uid;

    @Test
    public void aWordShowsMatchingTopicsAndArticles() throws Exception {
        start();
        News360SearchView search = openSearch();
        search.getSearchField().setText("space");
        // Typing alone fills the field's suggestion adapter; the wait proves a suggestion request
        // completed before the query is submitted.
        StubStart.waitFor(() -> suggestions(search).contains("Space Exploration"), 30);
        submit(search);
        // Both grids must match at once; texts() returns an empty list while a grid is hidden, so
        // the condition stays false until the results screen is visible.
        StubStart.waitFor(() -> texts(R.id.themes_grid).contains("Space Exploration")
                && texts(R.id.headlines_grid).contains("Astronauts finish a seven-hour spacewalk"), 30);
        System.out.println("topics: " + texts(R.id.themes_grid) + "\narticles: " + texts(R.id.headlines_grid));
        Start.screenshot(main, "search-space");
        // The results stay on the back stack under the name menu_search.
        assertEquals("menu_search", main.getTopBackStackEntryName());
    }

    @Test
    public void aTopicFromTheResultsOpensAndJoinsTheMenuWhenFollowed() throws Exception {
        start();
        search("movies");
        StubStart.waitFor(() -> themeCell("Movies") != null, 30);
        themeCell("Movies").performClick();
        // The theme cell's tap loads that topic's feed, seen as a feed request for id 108, the
        // same id the subscription check below looks for.
        StubStart.waitFor(() -> requested("GET /v5/feed/108?"), 30);
        assertEquals("tag", main.getTopBackStackEntryName());
        // Back returns to the results, because the subscribe button lives on the result cell, not
        // on the topic screen.
        main.onBackPressed();
        StubStart.waitFor(() -> "menu_search".equals(main.getTopBackStackEntryName()), 10);
        themeCell("Movies").getSubscribeButton().performClick();
        // The subscription is checked on the server side, in the profile's home tags, not in the
        // UI.
        StubStart.waitFor(() -> homeTags().contains(108L), 30);
        // Back leaves the results, and the home press then opens the side menu, whose list must
        // now include the followed topic.
        main.onBackPressed();
        main.onHomePress();
        StubStart.waitFor(() -> menuThemes().contains("Movies"), 30);
        assertEquals("menu", main.getTopBackStackEntryName());
    }

    @Test
    public void anArticleFromTheResultsOpensTheArticlePager() throws Exception {
        start();
        search("spacewalk");
        StubStart.waitFor(() -> texts(R.id.headlines_grid).contains("Astronauts finish a seven-hour spacewalk"), 30);
        // Child 0 is the first laid-out headline cell.
        tap(grid(R.id.headlines_grid).getChildAt(0));
        // the pager is in place at once; what it shows is the article reader's part
        assertEquals("article", main.getTopBackStackEntryName());
        assertTrue(main.getCurrentScreenFragment() instanceof ArticlePagerFragment);
    }

    @Test
    public void aQueryWithNoMatchShowsTheEmptyState() throws Exception {
        start();
        search("zebra");
        // The view is looked up once; only its visibility is polled.
        View empty = searchView().findViewById(R.id.empty_result);
        StubStart.waitFor(() -> empty.getVisibility() == View.VISIBLE, 30);
        System.out.println("empty: " + Start.visibleTexts(empty));
        // The message is compared with the string resource, not a literal, so the check follows
        // the resource text.
        assertTrue(Start.visibleTexts(empty).contains(app.getString(R.string.grid_search_empty_error)));
    }

    @Test
    public void anEmptyQueryClearsTheSuggestionsAndIsNotSubmitted() throws Exception {
        start();
        News360SearchView search = openSearch();
        search.getSearchField().setText("spa");
        StubStart.waitFor(() -> !suggestions(search).isEmpty(), 30);
        // An empty field clears the suggestion list, and submitting it sends no article search and
        // leaves the screen unchanged.
        search.getSearchField().setText("");
        submit(search);
        // Runs pending main-thread work so any reaction to the submit has happened before the
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(suggestions(search).isEmpty());
        assertFalse(requested("GET /v5/articles?"));
        assertEquals("main", main.getTopBackStackEntryName());
        // The search fragment must still exist here, only hidden; a null would end the test with
        // an exception rather than a failed assertion.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("search").isHidden());
    }

    @Test
    public void swipingTowardsTheLastTopicsLoadsTheNextPageByOffset() throws Exception {
        start();
        // A one-letter query matches enough topics to need more than one page.
        search("e");
        StubStart.waitFor(() -> themeCell("Technology") != null, 30);
        // Before any swipe, only the first page (offset 0) has been asked for.
        assertFalse(requested("GET /v4/search/tags/?q=e&offset=10"));
        // Four page swipes bring the grid near the end of the first ten topics, which triggers the
        // next request with offset=10.
        for (int page = 0; page < 4; page++) {
            swipeToNextPage(grid(R.id.themes_grid));
        }
        StubStart.waitFor(() -> requested("GET /v4/search/tags/?q=e&offset=10&count=10"), 30);
        // A fifth swipe reveals a topic that exists only on the second page.
        swipeToNextPage(grid(R.id.themes_grid));
        StubStart.waitFor(() -> themeCell("Local News") != null, 30);
    }

    @Test
    public void aServerErrorShowsTheErrorViewAndTryAgainSearchesAgain() throws Exception {
        start();
        // Both search endpoints answer 500, so neither topics nor articles can load.
        server.fail("/v4/search/tags", 500, -1);
        server.fail("/v5/articles", 500, -1);
        search("space");
        View error = searchView().findViewById(R.id.server_error);
        StubStart.waitFor(() -> error.getVisibility() == View.VISIBLE, 30);
        System.out.println("server error: " + Start.visibleTexts(error));
        // Failures are cleared before Try again, so the repeated search succeeds and the error
        // view must hide.
        server.clearFailures();
        error.findViewById(R.id.try_again_button).performClick();
        StubStart.waitFor(() -> texts(R.id.themes_grid).contains("Space Exploration"), 30);
        assertTrue(error.getVisibility() != View.VISIBLE);
    }

    // helpers

    /** A finger drags the grid left by exactly one page and lifts (so no settling scroll is left to animate). */
    private static void swipeToNextPage(ViewGroup grid) {
        // The page width in pixels comes from the grid's own getPageStride method, called by
        // reflection.
        int stride = ReflectionHelpers.callInstanceMethod(grid, "getPageStride");
        float y = grid.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The finger goes down at stride + 5 and four moves each step left by stride / 4; with a
        // stride of 400 the x values are 405, 305, 205, 105 and 5, so the drag covers exactly one
        // stride.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, stride + 5, y, 0));
        for (int step = 1; step <= 4; step++) {
            // step * stride is divided by 4 after multiplying, so step 4 lands exactly on x = 5
            // even when stride is not a multiple of 4.
            grid.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 10, MotionEvent.ACTION_MOVE, stride + 5 - step * stride / 4, y, 0));
        }
        // The lift is at the last move's position, so there is no extra motion after the final
        // move.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, y, 0));
        // Runs what the gesture posted, such as the next-page request.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger's tap on the view (headline cells open on a tap their gesture detector sees). */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point 50 ms apart, with no move between them.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** A known user's start, until the home feed shows. */
    private void start() throws Exception {
        server.reset();
        // uid is kept in the field for homeTags(); main is the activity once the home feed shows.
        uid = server.state().createUser().uid;
        main = StubStart.launchHome(uid);
    }

    /** Taps the toolbar's search button, which expands the search field. */
    private News360SearchView openSearch() {
        MainToolbar toolbar = main.findViewById(R.id.toolbar);
        // Idling before and after the menu action lets pending main-thread work run;
        // performIdentifierAction returns false when no item handles the id, which fails the test.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.menu_search, 0));
        shadowOf(Looper.getMainLooper()).idle();
        News360SearchView search = toolbar.findViewById(R.id.search_view);
        // isShown is true only when the view and all its ancestors are visible.
        assertTrue(search.isShown());
        return search;
    }

    private void search(String word) {
        News360SearchView search = openSearch();
        search.getSearchField().setText(word);
        submit(search);
    }

    /** The keyboard's search key. */
    private static void submit(News360SearchView search) {
        search.getSearchField().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static List<String> suggestions(News360SearchView search) {
        // Each item is turned into text with String.valueOf; an empty adapter gives an empty list.
        ListAdapter adapter = search.getSearchField().getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(String.valueOf(adapter.getItem(i)));
        }
        return items;
    }

    private View searchView() {
        // The results fragment is looked up by its tag; callers expect it to exist.
        return main.getSupportFragmentManager().findFragmentByTag("search").getView();
    }

    private ViewGroup grid(int id) {
        // Idling first makes the lookup see the latest layout.
        shadowOf(Looper.getMainLooper()).idle();
        return searchView().findViewById(id);
    }

    private List<String> texts(int gridId) {
        ViewGroup grid = grid(gridId);
        return grid.isShown() ? Start.visibleTexts(grid) : new ArrayList<>();
    }

    private ThemeCell themeCell(String name) {
        // Only laid-out children are searched, so a topic off screen counts as absent until swiped
        // into view; the first match wins and null means none.
        ViewGroup grid = grid(R.id.themes_grid);
        for (int i = 0; i < grid.getChildCount(); i++) {
            View cell = grid.getChildAt(i);
            if (cell instanceof ThemeCell && Start.visibleTexts(cell).contains(name)) {
                return (ThemeCell) cell;
            }
        }
        return null;
    }

    private boolean requested(String prefix) {
        // Entries are compared by prefix, such as a method, path and the start of a query string.
        for (String request : server.requests()) {
            if (request.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private List<Long> homeTags() {
        List<Long> ids = new ArrayList<>();
        // The profile is read while holding the lock of the user object the server state returns.
        synchronized (server.state().user(uid)) {
            Map<String, Object> profile = server.state().user(uid).profile();
            // The profile nests home.tags as a list of maps with an id; Number.longValue accepts
            // whatever numeric type the JSON parser produced.
            for (Object tag : (List<Object>) ((Map<String, Object>) profile.get("home")).get("tags")) {
                ids.add(((Number) ((Map<String, Object>) tag).get("id")).longValue());
            }
        }
        return ids;
    }

    private List<String> menuThemes() {
        shadowOf(Looper.getMainLooper()).idle();
        // The menu's adapter is read after idling; rows whose getTheme is null are skipped, so
        // only topic names are returned.
        ListMenuAdapter adapter = ((ListMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_fragment_container)).getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (adapter.getTheme(i) != null) {
                names.add(adapter.getTheme(i).getName());
            }
        }
        return names;
    }
}
