/*
 * Drives the intro, the menu's explore entry and the local city dialog from a fresh MainActivity
 * launch against the stub server. Each test first prepares a user and the intro setting. Then
 * start points the settings at that user, clears the cached profile and launches; the helpers
 * after that read uid and main. Effects are checked on both sides. On screen, recursive searches
 * cover views, theme cells and fragments, including child fragments; on the server, the checks
 * read the stored profile and the request log.
 */
package com.torberel.news360app.controller.intro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.Start;
import com.torberel.news360app.StubStart;
import com.torberel.news360app.controller.localsettings.LocalSettingsDialog;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.managers.BusinessApp;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.view.theme.ThemeCell;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The intro (topics, edition), explore from the menu and the local city, from the program's start
 * against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("unchecked")
public class IntroJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = StubServer.start();
    private MainActivity main;
    /**
     * Null until a test or start helper sets it; startKnownUser creates a user only while it is
     * still null, so a test can prepare the profile first.
     */
    private String uid;

    @Test
    public void aNewUserPicksTopicsAndAnEditionAndTheFeedFollowsThem() throws Exception {
        startNewUserOfEdition(2);
        openIntro();
        Start.screenshot(main, "intro");
        // the edition is offered to a user outside the first edition
        assertTrue(Start.visibleTexts(fragmentView(IntroFragment.class)).contains("Popular in United Kingdom"));
        // This button opens the edition dialog that pickEdition waits for.
        fragmentView(IntroFragment.class).findViewById(R.id.button).performClick();
        pickEdition("Australia");
        for (String name : Arrays.asList("Space Exploration", "Climate", "Movies")) {
            cell(fragmentView(IntroFragment.class), name).performClick();
        }
        // Counted before the build button, so the wait needs a feed request sent after the intro
        // rather than the one from start.
        int feeds = requests("GET /v5/feed/0?");
        fragmentView(IntroFragment.class).findViewById(R.id.intro_build_button).performClick();
        StubStart.waitFor(() -> !introShown() && requests("GET /v5/feed/0?") > feeds
                && feedTexts().contains("Chip makers race to build smaller transistors"), 30);
        System.out.println("feed after the intro: " + feedTexts());
        Start.screenshot(main, "intro-feed");
        // Checked on the server's stored home, not on screen; the failure message lists the ids
        // found.
        assertTrue(homeTags().toString(), homeTags().containsAll(Arrays.asList(106L, 107L, 108L)));
        assertEquals(3L, ((Number) ((Map<?, ?>) profile().get("edition")).get("id")).longValue());
        assertFalse(blockerShown());
    }

    @Test
    public void finishingTheIntroWithNoTopicKeepsTheHome() throws Exception {
        startNewUserOfEdition(1);
        // The home is read before the intro so an empty intro can be shown to leave it unchanged.
        List<Long> home = homeTags();
        openIntro();
        assertFalse(Start.visibleTexts(fragmentView(IntroFragment.class)).contains("Popular in United States"));
        int syncs = requests("POST /v4/profile/sync");
        fragmentView(IntroFragment.class).findViewById(R.id.intro_build_button).performClick();
        StubStart.waitFor(() -> !introShown() && requests("POST /v4/profile/sync") == syncs + 1
                && feedTexts().contains("Chip makers race to build smaller transistors"), 30);
        System.out.println("after an empty intro: " + Start.visibleTexts(main.getWindow().getDecorView()));
        Start.screenshot(main, "intro-empty");
        assertEquals(home, homeTags());
        assertFalse(blockerShown());
        assertTrue(com.torberel.news360app.controller.application.GApp.instance.isIntroFinished());
    }

    /** The menu's explore entry (issue 7): a recommended tag followed there joins the menu. */
    @Test
    public void exploreFromTheMenuFollowsARecommendedTag() throws Exception {
        startKnownUser();
        openMenu();
        click(menu(), "Explore");
        // The wait needs more than two theme cells in the intro fragment before any cell is
        // tapped.
        StubStart.waitFor(() -> fragmentView(IntroFragment.class) != null
                && themeCells(fragmentView(IntroFragment.class)).size() > 2, 30);
        System.out.println("explore: " + Start.visibleTexts(fragmentView(IntroFragment.class)));
        Start.screenshot(main, "explore");
        cell(fragmentView(IntroFragment.class), "Space Exploration").performClick();
        // Advancing the looper 10 seconds runs tasks posted with delays up to that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Following is confirmed on the server's home before leaving explore.
        StubStart.waitFor(() -> homeTags().contains(106L), 30);
        main.onBackPressed();
        // Back must return to a shown menu with no intro fragment left.
        StubStart.waitFor(() -> menu() != null && menu().isShown() && fragmentView(IntroFragment.class) == null, 30);
        ((RecyclerView) menu()).scrollToPosition(((RecyclerView) menu()).getAdapter().getItemCount() - 1);
        // The menu was scrolled to its last item, where the followed tag is looked for.
        StubStart.waitFor(() -> Start.visibleTexts(menu()).contains("Space Exploration"), 30);
        System.out.println("menu after explore: " + Start.visibleTexts(menu()));
    }

    @Test
    public void choosingACityInTheLocalDialogChangesTheProfilesLocation() throws Exception {
        // The user is created here, before start, so its profile can be edited and startKnownUser
        // keeps this uid.
        uid = server.state().createUser().uid;
        // The same lock homeTags takes guards this edit of the stored tag list.
        synchronized (server.state().user(uid)) {
            ((List<Object>) ((Map<String, Object>) profile().get("home")).get("tags")).add(0, Map.of("id", 402L, "type", "geo", "name", "Local News"));
        }
        startKnownUser();
        openMenu();
        // The settings button of the Local News cell opens the dialog tagged LocalSettings.
        cell(menu(), "Local News").getSettingsButton().performClick();
        StubStart.waitFor(() -> dialogView("LocalSettings") != null, 30);
        // no location here: the user denies the location permission the dialog asks for
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = denyLastPermission();
        AutoCompleteTextView search = dialogView("LocalSettings").findViewById(R.id.search);
        StubStart.waitFor(search::isShown, 30);
        // With location denied, the dialog shows exactly these three texts, in this order.
        assertEquals(Arrays.asList(app.getString(R.string.local_dialog_title), app.getString(R.string.done), app.getString(R.string.local_set_up_manually)),
                Start.visibleTexts(dialogView("LocalSettings")));
        search.setText("Spri");
        StubStart.waitFor(() -> search.getAdapter().getCount() == 3, 30);
        // a tap on the first suggestion: its text goes into the field, then the list tells the dialog
        search.setText(search.getAdapter().getItem(0).toString());
        // The listener is called directly with position 0 and null views, so it works from the
        // position alone.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        idle();
        LocalSettingsDialog dialog = (LocalSettingsDialog) main.getSupportFragmentManager().findFragmentByTag("LocalSettings");
        // The picked location is read from the dialog before confirming.
        System.out.println("local: " + Start.visibleTexts(dialog.getView()) + ", picked " + dialog.getSelectedLocation().getName());
        dialogView("LocalSettings").findViewById(R.id.search_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // Both the name and the id of the location are checked on the server's profile after the
        // confirm.
        StubStart.waitFor(() -> profile().get("location") instanceof Map
                && "Springfield, Illinois, United States".equals(((Map<?, ?>) profile().get("location")).get("name")), 30);
        assertEquals(5001L, ((Number) ((Map<?, ?>) profile().get("location")).get("id")).longValue());

        // another city picked, then Back: the location stays
        cell(menu(), "Springfield, Illinois, United States").getSettingsButton().performClick();
        // Compared by identity with the first request, so the denial below answers the second
        // dialog's ask, not the old one.
        StubStart.waitFor(() -> dialogView("LocalSettings") != null && shadowOf(main).getLastRequestedPermission() != request, 30);
        denyLastPermission();
        AutoCompleteTextView another = dialogView("LocalSettings").findViewById(R.id.search);
        another.setText("Portl");
        StubStart.waitFor(() -> another.getAdapter().getCount() == 1, 30);
        // The new city is picked but never confirmed before Back.
        another.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ((LocalSettingsDialog) main.getSupportFragmentManager().findFragmentByTag("LocalSettings")).getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // An empty copy of the profile's pending updates means nothing is left queued that could
        // still carry the second city.
        StubStart.waitFor(() -> BusinessApp.getProfile(main).getUpdatesCopy().isEmpty(), 30);
        assertEquals(5001L, ((Number) ((Map<?, ?>) profile().get("location")).get("id")).longValue());
    }

    /** Denies the permission the main screen asked for last. */
    private org.robolectric.shadows.ShadowActivity.PermissionsRequest denyLastPermission() {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // A single PERMISSION_DENIED entry answers the request; the request is returned so a
        // caller can tell a later ask from it.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {android.content.pm.PackageManager.PERMISSION_DENIED});
        return request;
    }

    private int requests(String prefix) {
        int count = 0;
        for (String request : server.requests()) {
            // Counts log lines that start with the prefix, such as a method plus a path, over the
            // whole server log.
            if (request.startsWith(prefix)) {
                count++;
            }
        }
        return count;
    }

    private void startKnownUser() throws Exception {
        if (uid == null) {
            uid = server.state().createUser().uid;
        }
        // Intro show version 1, where a new user gets 0 and sees the blocker.
        SettingsManager.getInstance(app).setLastIntroShowVersion(1);
        start();
    }

    private void openMenu() throws Exception {
        // The menu counts as open only once categories_grid holds more than one theme cell.
        main.onHomePress();
        StubStart.waitFor(() -> menu() != null && themeCells(menu()).size() > 1, 30);
    }

    private View menu() {
        // Idling first lets pending fragment and layout work finish; null comes back while no
        // categories_grid exists.
        idle();
        return main.getWindow().getDecorView().findViewById(R.id.categories_grid);
    }

    /** Taps the view that shows this text (or the clickable view around it). */
    private static void click(View root, String text) {
        View view = find(root, text);
        if (view == null) {
            throw new AssertionError("no " + text + " in " + Start.visibleTexts(root));
        }
        // Climbs from the matched text to the nearest ancestor with a click listener; at the top
        // of the hierarchy it stops and clicks the top view.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View root, String text) {
        // Depth-first in child order with exact text equality; the first match wins.
        if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void startNewUserOfEdition(long editionId) throws Exception {
        uid = server.state().createUser().uid;
        SettingsManager.getInstance(app).setLastIntroShowVersion(0);
        // Copies the catalog's edition with this id into the stored profile; with no match the
        // profile keeps its edition.
        for (Object edition : (List<?>) ((Map<?, ?>) StubServer.data("catalog.json")).get("editions")) {
            if (((Number) ((Map<?, ?>) edition).get("id")).longValue() == editionId) {
                profile().put("edition", edition);
            }
        }
        start();
    }

    private void start() throws Exception {
        if (uid != null) {
            SettingsManager.getInstance(app).setUID(uid);
        }
        // each start is a new process: no profile is left from another test's user
        ReflectionHelpers.setStaticField(ProfileHolder.class, "instance", null);
        main = (MainActivity) Start.launch("MainActivity", 30);
        // Start returns only once the current screen's headlines_grid holds more than one item.
        StubStart.waitFor(() -> {
            RecyclerView feed = main.getCurrentScreenFragment().getView().findViewById(R.id.headlines_grid);
            return feed != null && feed.getAdapter().getItemCount() > 1;
        }, 30);
    }

    /** The blocker's "Set up my interests", then the recommended topics. */
    private void openIntro() throws Exception {
        // The blocker must be up, and its button must carry the setup text, before it is tapped.
        assertTrue(blockerShown());
        View setup = main.findViewById(R.id.interest_button);
        assertEquals(app.getString(R.string.blocker_setup), ((android.widget.TextView) setup).getText().toString());
        setup.performClick();
        StubStart.waitFor(() -> introShown() && themeCells(fragmentView(IntroFragment.class)).size() > 2, 30);
        System.out.println("intro: " + Start.visibleTexts(fragmentView(IntroFragment.class)));
    }

    private void pickEdition(String name) throws Exception {
        StubStart.waitFor(() -> dialogView("editionDialog") != null
                && ((ListView) dialogView("editionDialog").findViewById(R.id.list_view)).getChildCount() > 0, 30);
        ListView list = dialogView("editionDialog").findViewById(R.id.list_view);
        System.out.println("editions: " + Start.visibleTexts(list));
        // Every row that contains the name is clicked, not just the first.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Start.visibleTexts(list.getChildAt(i)).contains(name)) {
                list.getChildAt(i).performClick();
            }
        }
        // Done is pressed after the rows, and the looper is idled so its work runs before the
        // caller goes on.
        dialogView("editionDialog").findViewById(R.id.done_button).performClick();
        idle();
    }

    private View dialogView(String tag) {
        for (Fragment fragment : allFragments()) {
            // Only a DialogFragment with this tag counts; null comes back when none is found or it
            // has no view.
            if (fragment instanceof DialogFragment && tag.equals(fragment.getTag())) {
                return fragment.getView();
            }
        }
        return null;
    }

    private boolean introShown() {
        return fragmentView(IntroFragment.class) != null;
    }

    private boolean blockerShown() {
        View blocker = main.findViewById(R.id.interest_button);
        // isShown needs the button and all its ancestors visible, so a hidden blocker counts as
        // not shown.
        return blocker != null && blocker.isShown();
    }

    private View fragmentView(Class<? extends Fragment> type) {
        idle();
        for (Fragment fragment : allFragments()) {
            // Returns the first added fragment of the type that has a view; idling before the
            // search lets pending transactions land.
            if (type.isInstance(fragment) && fragment.isAdded() && fragment.getView() != null) {
                return fragment.getView();
            }
        }
        return null;
    }

    private List<Fragment> allFragments() {
        List<Fragment> all = new ArrayList<>();
        collect(main.getSupportFragmentManager().getFragments(), all);
        return all;
    }

    private static void collect(List<Fragment> fragments, List<Fragment> all) {
        for (Fragment fragment : fragments) {
            all.add(fragment);
            // Parents are listed before their children, and only added fragments are descended
            // into, since asking a detached fragment for its child manager throws.
            if (fragment.isAdded()) {
                collect(fragment.getChildFragmentManager().getFragments(), all);
            }
        }
    }

    private ThemeCell cell(View root, String name) {
        for (ThemeCell cell : themeCells(root)) {
            // Returns the first cell whose visible texts include the name exactly; a missing name
            // fails with what is on screen.
            if (Start.visibleTexts(cell).contains(name)) {
                return cell;
            }
        }
        throw new AssertionError("no " + name + " in " + Start.visibleTexts(root));
    }

    private static List<ThemeCell> themeCells(View root) {
        List<ThemeCell> cells = new ArrayList<>();
        // A ThemeCell is collected whole, and its own children are not searched.
        if (root instanceof ThemeCell) {
            cells.add((ThemeCell) root);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                cells.addAll(themeCells(((ViewGroup) root).getChildAt(i)));
            }
        }
        return cells;
    }

    private List<String> feedTexts() {
        Fragment screen = main.getCurrentScreenFragment();
        // Returns an empty list while there is no view or no grid, so it can be polled during
        // screen changes.
        RecyclerView feed = screen.getView() == null ? null : screen.getView().findViewById(R.id.headlines_grid);
        return feed == null ? new ArrayList<>() : Start.visibleTexts(feed);
    }

    private Map<String, Object> profile() {
        return server.state().user(uid).profile();
    }

    /** The ids of the home themes the server keeps for the user, in order. */
    private List<Long> homeTags() {
        List<Long> ids = new ArrayList<>();
        // Read under the user's lock, the same one the local city test takes when it edits the
        // tags.
        synchronized (server.state().user(uid)) {
            for (Object tag : (List<?>) ((Map<?, ?>) profile().get("home")).get("tags")) {
                ids.add(((Number) ((Map<?, ?>) tag).get("id")).longValue());
            }
        }
        return ids;
    }

    private static void idle() {
        // Runs every task due now on the main looper without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
