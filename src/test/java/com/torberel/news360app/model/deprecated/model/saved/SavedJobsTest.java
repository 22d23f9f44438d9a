/*
 * Drives the whole app against a stub server through Robolectric to check saved stories end to
 * end. Each test launches MainActivity as a server user via start, then works the UI: panel opens
 * a headline's action panel, its save button saves or deletes, openSaved switches to the saved
 * feed, and feedTexts reads the titles back. idOf maps those titles to article ids. Results are
 * checked on both sides: in the feed shown, and in the marks the stub server holds for the user,
 * which marks reads under a lock. uninstall resets storage and singletons after each test because
 * they outlive it.
 */
package com.torberel.news360app.model.deprecated.model.saved;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.Start;
import com.torberel.news360app.StubStart;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineViewHolder;
import com.torberel.news360app.controller.headline.HeadlineFragment;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.model.deprecated.storage.AppStorage;
import com.torberel.news360app.model.deprecated.storage.ArticleStorage;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.settings.ColorScheme;
import com.torberel.news360app.settings.SettingsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import stubserver.User;

/**
 * Saved stories from the program's start: saving from a headline's action panel, the saved feed
 * (offline too), deleting from it, its signed-out view, and a dislike from the headline's panel.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A stub server is started for each test instance; the offline test stops it and then starts
     * one again.
     */
    private final StubServer server = StubServer.start();
    private MainActivity main;
    /**
     * Null until start creates a server user, unless a test prepares one first, as the Wi-Fi test
     * does with saved marks already on it.
     */
    private User user;

    /** The next test is a new install: the storage and the signed-in cache (they outlive a test) go. */
    @After
    public void uninstall() {
        AppStorage.getInstance(app).getArticleStorage().clear();
        AppStorage.getInstance(app).isArticleSaved(0, ArticleStorage.SyncType.Saved); // waits for the clear
        ReflectionHelpers.setStaticField(AppStorage.class, "instance", null);
        ReflectionHelpers.setStaticField(SettingsManager.class, "isUserSignedIn", null);
    }

    @Test
    public void twoSavedArticlesShowInTheSavedFeedAlsoOfflineAfterARestart() throws Exception {
        start(true);
        List<String> titles = new ArrayList<>();
        save(titles);
        save(titles);
        // Saving reaches the server in the background, so the test waits until the server's saved
        // marks hold both articles before looking at the feed.
        StubStart.waitFor(() -> marks("saved").size() == 2, 30);

        openSaved();
        StubStart.waitFor(() -> feedTexts().containsAll(titles), 30);
        System.out.println("saved feed: " + feedTexts());
        assertEquals(2, feedTexts().size());
        Start.screenshot(main, "saved");

        // With the server stopped, the saved feed after the restart can only come from local
        // storage.
        server.stop();
        try {
            restart();
            openSaved();
            StubStart.waitFor(() -> feedTexts().containsAll(titles), 30);
            System.out.println("saved feed offline: " + feedTexts());
            assertEquals(2, feedTexts().size());
        } finally {
            // Starts a server again even when the offline part fails.
            StubServer.start();
        }
    }

    @Test
    public void deletingASavedArticleRemovesItHereAndOnTheServer() throws Exception {
        start(true);
        List<String> titles = new ArrayList<>();
        String kept = save(titles);
        String deleted = save(titles);
        StubStart.waitFor(() -> marks("saved").size() == 2, 30);
        // The id is taken from the stub data by title, so it can still be looked for in the
        // server's marks after the article has left the feed.
        long deletedId = idOf(deleted);

        openSaved();
        StubStart.waitFor(() -> feedTexts().containsAll(Arrays.asList(kept, deleted)), 30);
        // In the saved feed, the panel's save button of an already saved article removes it.
        panel(cell(deleted)).findViewById(R.id.save).performClick();
        // Idles the main looper so the work the click posted runs before the waits.
        shadowOf(Looper.getMainLooper()).idle();
        StubStart.waitFor(() -> !feedTexts().contains(deleted), 10);
        // once the undo snackbar has gone (3 s), the delete is stored and sent
        StubStart.waitFor(() -> !marks("saved").contains(deletedId), 30);
        assertTrue(feedTexts().contains(kept));
        assertEquals(1, marks("saved").size());
    }

    @Test
    public void onWifiTheStartBringsTheArticlesSavedOnAnotherDevice() throws Exception {
        // The system reports a connected Wi-Fi network through Robolectric's shadow.
        ConnectivityManager system = app.getSystemService(ConnectivityManager.class);
        shadowOf(system).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // what the app read of the network when it started
        com.torberel.news360app.tools.connectivity.ConnectivityManager.getInstance().updateConnectivityState(app);
        // The account is made before start, with articles 1002 and 1003 already saved on the
        // server as if from another device; start reuses it because user is already set.
        User account = server.state().createUser();
        account.marks.put("saved", new TreeSet<>(Arrays.asList(1002L, 1003L)));
        user = account;

        start(true);
        // The start itself must request the user's saved list before the saved feed is opened.
        StubStart.waitFor(() -> server.requests().contains("GET /v3/smart/" + user.uid + "/saved"), 30);
        openSaved();
        StubStart.waitFor(() -> feedTexts().size() == 2, 30);
        // Both sides are compared as sets, so the order of the feed does not matter.
        assertEquals(new TreeSet<>(Arrays.asList(1002L, 1003L)), new TreeSet<>(Arrays.asList(idOf(feedTexts().get(0)), idOf(feedTexts().get(1)))));
    }

    @Test
    public void theSavedFeedBeforeSignInShowsItsUnauthorizedView() throws Exception {
        // Not signed in, so the saved feed shows its unauthorized view instead of articles.
        start(false);
        GApp.instance.setColorScheme(ColorScheme.DarkBlue);
        openSaved();
        View unauthorized = main.getCurrentScreenFragment().getView().findViewById(R.id.unauthorized_saved_empty_result);
        StubStart.waitFor(() -> unauthorized.getVisibility() == View.VISIBLE, 30);
        System.out.println("unauthorized saved: " + Start.visibleTexts(unauthorized));
        Start.screenshot(main, "saved-unauthorized");
        assertTrue(Start.visibleTexts(unauthorized).contains(app.getString(R.string.ap_saved_sync)));
        // on a dark scheme its title reads on the view's own background
        int behind = ((ColorDrawable) unauthorized.findViewById(R.id.content).getBackground()).getColor();
        // 4.5:1 is the WCAG AA minimum contrast for normal text, measured between the title's text
        // color and the content's background; the background must be a ColorDrawable for the cast
        // above.
        assertTrue(ColorUtils.calculateContrast(((TextView) unauthorized.findViewById(R.id.title)).getCurrentTextColor(), behind) >= 4.5);

        // The sign-in button leads to the settings; the wait below passes once their sign-in
        // container is shown.
        unauthorized.findViewById(R.id.sign_in_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the settings, with their sign-in
        StubStart.waitFor(() -> main.findViewById(R.id.sign_in_container) != null && main.findViewById(R.id.sign_in_container).isShown(), 10);
    }

    @Test
    public void aDislikeFromTheHeadlinesPanelRemovesItFromTheFeed() throws Exception {
        start(false);
        // Dislikes the first headline shown, straight from its cell's dislike button.
        View cell = headlines().get(0);
        String title = title(cell);
        ((HeadlineViewHolder) cell.getTag(R.id.cell_holder)).dislike.performClick();
        // The dislike counts as sent once the server's user lists the article's id.
        StubStart.waitFor(() -> user.disliked.contains(idOf(title)), 30);

        ((HeadlineFragment) main.getCurrentScreenFragment()).onSwipedToRefresh();
        // After the pull-to-refresh, the feed must have more than one item and no longer show the
        // title, and the server must have seen at least two feed requests for this user: the
        // start's and the refresh's.
        StubStart.waitFor(() -> feed().getAdapter().getItemCount() > 1 && !feedTexts().contains(title)
                && server.requests().stream().filter(r -> r.startsWith("GET /v5/feed/0?user_id=" + user.uid + "&")).count() >= 2, 30);
        // The dislike is also kept in local storage.
        assertTrue(AppStorage.getInstance(app).isArticleDisliked(idOf(title)));
    }

    /** Starts as a user of the server past the intro (signed in with an e-mail account or not), until the home feed shows. */
    private void start(boolean signedIn) throws Exception {
        // A user prepared by the test is kept, otherwise the server makes a new one; signing in
        // only sets an e-mail on the server's user and the local signed-in flag, before the
        // launch, so the app starts signed in.
        user = user != null ? user : server.state().createUser();
        if (signedIn) {
            user.email = "reader@example.com";
            SettingsManager.getInstance(app).setUserSignedIn(true);
        }
        main = StubStart.launchAsKnownUser(user.uid);
        // Returns only once the feed exists and shows at least one headline cell, which the later
        // steps rely on.
        StubStart.waitFor(() -> feed() != null && !headlines().isEmpty(), 30);
    }

    /** A new process with the same storage: the app's in-memory singletons go. */
    private void restart() throws Exception {
        // The activity ends, and clearing the storage and profile singletons makes the relaunch
        // read them again from storage, as a new process would.
        main.finish();
        ReflectionHelpers.setStaticField(AppStorage.class, "instance", null);
        ReflectionHelpers.setStaticField(ProfileHolder.class, "instance", null);
        main = (MainActivity) Start.launch("MainActivity", 30);
    }

    /** Saves a headline of the feed not in saved yet from its action panel; returns its title. */
    private String save(List<String> saved) throws Exception {
        // Asking for one cell more than there are saved titles scrolls on until at least one
        // candidate shows, unless the feed ends first.
        List<View> cells = headlines(saved.size() + 1);
        for (View cell : cells) {
            if (!saved.contains(title(cell))) {
                panel(cell).findViewById(R.id.save).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // The title is recorded so the next call skips this headline.
                saved.add(title(cell));
                return title(cell);
            }
        }
        // Reached when every cell shown is already saved.
        throw new AssertionError("no other headline than " + saved);
    }

    /** Opens the headline's action panel (its overflow button). */
    private static View panel(View cell) {
        ((HeadlineViewHolder) cell.getTag(R.id.cell_holder)).overflow.performClick();
        // Idling lets the panel dialog show; the save button is looked up in the latest dialog,
        // and its root view is returned so callers can find the panel's other buttons.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().findViewById(R.id.save).getRootView();
    }

    /** The menu's "Saved stories". */
    private void openSaved() throws Exception {
        // Goes home first, then picks Saved stories and waits until the current screen, which must
        // be a HeadlineFragment, shows the saved feed.
        main.onHomePress();
        shadowOf(Looper.getMainLooper()).idle();
        main.onSavedClick();
        StubStart.waitFor(() -> ((HeadlineFragment) main.getCurrentScreenFragment()).isSaved(), 30);
    }

    private RecyclerView feed() {
        // Null before a screen fragment or its view exists, so callers check for null or wait on
        // it.
        View screen = main.getCurrentScreenFragment() == null ? null : main.getCurrentScreenFragment().getView();
        return screen == null ? null : screen.findViewById(R.id.headlines_grid);
    }

    /** The headline cells the feed shows, scrolled on until at least count show (or its end). */
    private List<View> headlines(int count) {
        // Idling first lets pending layout run, so the cells collected are the ones attached now.
        shadowOf(Looper.getMainLooper()).idle();
        List<View> cells = new ArrayList<>();
        if (feed() != null) {
            collect(feed(), cells);
            // Scrolling half a screen and calling again rebuilds the list from the cells attached
            // after the scroll, so cells scrolled off are dropped; it stops once count cells show
            // or the feed cannot scroll further down.
            if (cells.size() < count && feed().canScrollVertically(1)) {
                feed().scrollBy(0, feed().getHeight() / 2);
                return headlines(count);
            }
        }
        return cells;
    }

    private List<View> headlines() {
        return headlines(0);
    }

    private static void collect(View view, List<View> cells) {
        // A view tagged with a HeadlineViewHolder is a cell, and its children are not searched.
        if (view.getTag(R.id.cell_holder) instanceof HeadlineViewHolder) {
            cells.add(view);
        } else if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                collect(((android.view.ViewGroup) view).getChildAt(i), cells);
            }
        }
    }

    private View cell(String title) {
        // Only the cells attached now are searched, without scrolling, so callers scroll or wait
        // first.
        for (View cell : headlines()) {
            if (title.equals(title(cell))) {
                return cell;
            }
        }
        throw new AssertionError("no " + title + " in " + feedTexts());
    }

    private static String title(View cell) {
        return ((HeadlineViewHolder) cell.getTag(R.id.cell_holder)).title.getText().toString();
    }

    /** The titles of the feed's headlines, scrolled through from the top. */
    private List<String> feedTexts() {
        List<String> titles = new ArrayList<>();
        if (feed() == null) {
            return titles;
        }
        // Each position is scrolled into view in turn and each new title is added, so titles come
        // in feed order and a repeated title counts once; the feed goes back to the top
        // afterwards.
        for (int i = 0; i < feed().getAdapter().getItemCount(); i++) {
            feed().scrollToPosition(i);
            for (View cell : headlines()) {
                if (!titles.contains(title(cell))) {
                    titles.add(title(cell));
                }
            }
        }
        feed().scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idle();
        return titles;
    }

    private TreeSet<Long> marks(String type) {
        // The lock on the server state guards the user's marks; copying them into a new set lets
        // the caller read it after the lock is released, and a type with no marks gives an empty
        // set.
        synchronized (server.state()) {
            return new TreeSet<>(user.marks.getOrDefault(type, Set.of()));
        }
    }

    @SuppressWarnings("unchecked")
    private static long idOf(String title) {
        // Looks the title up in the stub server's articles.json data and returns the id of the
        // first article with that title; an unknown title fails the test.
        for (Object article : (List<Object>) ((java.util.Map<String, Object>) StubServer.data("articles.json")).get("articles")) {
            java.util.Map<String, Object> map = (java.util.Map<String, Object>) article;
            if (title.equals(map.get("title"))) {
                return ((Number) map.get("id")).longValue();
            }
        }
        throw new AssertionError(title);
    }
}
