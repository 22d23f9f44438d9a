/*
 * Exercises the topic menu against a stub server that holds a fresh user for each test. openMenu
 * creates the user, launches home for them and opens the menu. Each test then lists, opens,
 * deletes, reorders or restores themes by tapping ThemeCell views or calling the presenter.
 * Assertions read two sides: the visible texts of the categories_grid RecyclerView, and the home
 * tag ids that the server stores in the user's profile, which homeTags returns in order. Checks
 * poll with StubStart.waitFor because syncing to the server does not finish at once. openMenu must
 * run first, since it sets main and uid, which every helper uses.
 */
package com.torberel.news360app.controller.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.Start;
import com.torberel.news360app.StubStart;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.view.theme.ThemeCell;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

/** The topic menu from the program's start: the user's themes, opening, removing, reordering, adding. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = StubServer.start();
    /**
     * main and uid are null until openMenu sets them.
     */
    private MainActivity main;
    private String uid;

    @Test
    public void menuListsTheUsersThemes() throws Exception {
        openMenu();
        List<String> texts = Start.visibleTexts(menu());
        System.out.println("menu: " + texts);
        Start.screenshot(main, "menu");
        // Only these three names are required; other texts in the menu do not fail the test.
        for (String name : Arrays.asList("Technology", "Science", "World News")) {
            assertTrue(name + " in " + texts, texts.contains(name));
        }
    }

    /** A tall screen: the feed's cards (add topics, premium introduction) stand above the articles. */
    @Test
    @Config(qualifiers = "h1000dp")
    public void openingAThemeShowsItsFeed() throws Exception {
        openMenu();
        cell("Technology").performClick();
        // Both must hold in the same poll: a feed request for 101 carrying this user's id, and the
        // title picked by technologyTitle shown in the grid.
        StubStart.waitFor(() -> requested("GET /v5/feed/101?user_id=" + uid) && feedTexts().contains(technologyTitle()), 30);
        System.out.println("Technology feed: " + feedTexts());
        Start.screenshot(main, "menu-technology");
    }

    @Test
    public void removingAThemeSyncsItAway() throws Exception {
        openMenu();
        delete("Science");
        // Tag 102 must leave the server's home list while 401, 101 and 103 remain, so a sync that
        // dropped every theme would not pass.
        StubStart.waitFor(() -> !homeTags().contains(102L) && homeTags().containsAll(Arrays.asList(401L, 101L, 103L)), 30);
        assertFalse(Start.visibleTexts(menu()).contains("Science"));
    }

    @Test
    public void reorderingTwoThemesSyncsTheNewOrder() throws Exception {
        openMenu();
        // Some adapter items carry no theme, so positions are looked up by name rather than
        // assumed.
        ListMenuAdapter adapter = menuFragment().getAdapter();
        // where a drag ends (ItemTouchHelper's onMove): World News dropped on Technology's place
        menuFragment().presenter.onProfileThemesReordered(position(adapter, "World News"), position(adapter, "Technology"));
        // indexOf returns -1 for a missing id, so the first check stops an absent 103 from
        // counting as earlier than 101.
        StubStart.waitFor(() -> homeTags().indexOf(103L) >= 0 && homeTags().indexOf(103L) < homeTags().indexOf(101L), 30);
        List<String> texts = Start.visibleTexts(menu());
        System.out.println("menu after reorder: " + texts);
        // The visible order must match the server's new order.
        assertTrue(texts.toString(), texts.indexOf("World News") < texts.indexOf("Technology"));
    }

    @Test
    public void undoAfterARemoveAddsTheThemeBack() throws Exception {
        openMenu();
        delete("Science");
        // Waiting until the server has dropped 102 makes the undo a re-add that has to sync back,
        // not just a cancelled removal.
        StubStart.waitFor(() -> !homeTags().contains(102L), 30);
        // The undo button is the action view inside the menu's in-app snackbar.
        View undo = menuFragment().getView().findViewById(R.id.menu_in_app_snackbar).findViewById(R.id.action);
        System.out.println("snackbar: " + Start.visibleTexts(menuFragment().getView().findViewById(R.id.menu_in_app_snackbar)));
        undo.performClick();
        StubStart.waitFor(() -> homeTags().contains(102L) && Start.visibleTexts(menu()).contains("Science"), 30);
    }

    @Test
    public void removingTheLastThemesLeavesHomeAndTheMenuButtons() throws Exception {
        openMenu();
        // delete waits for each name to leave the list, so the next delete sees a settled menu.
        for (String name : Arrays.asList("Top Stories", "Technology", "Science", "World News")) {
            delete(name);
        }
        StubStart.waitFor(() -> homeTags().isEmpty(), 30);
        List<String> texts = Start.visibleTexts(menu());
        System.out.println("empty menu: " + texts);
        Start.screenshot(main, "menu-empty");
        assertEquals(Arrays.asList(app.getString(R.string.menu_home_cell_title), "Explore", "Saved stories"),
                texts.subList(0, 3));
        // Exactly one ThemeCell child is left in the grid once every theme is gone.
        assertEquals(1, themeCells().size());
    }

    private ListMenuFragment menuFragment() {
        // The menu sits in its own container, apart from the current screen fragment.
        return (ListMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.menu_fragment_container);
    }

    /** Long-presses a theme to enter edit mode, then taps its delete button. */
    private void delete(String name) throws Exception {
        // The long press happens only while the delete button is hidden, so later deletes in the
        // same edit mode skip it.
        ThemeCell cell = cell(name);
        if (cell.getDeleteButton().getVisibility() != View.VISIBLE) {
            cell.performLongClick();
        }
        // The cell is looked up again on every poll because the RecyclerView can rebind or replace
        // its child views.
        StubStart.waitFor(() -> cell(name).getDeleteButton().getVisibility() == View.VISIBLE, 10);
        cell(name).getDeleteButton().performClick();
        // Returns only after the name has left the visible texts, so a caller can delete the next
        // theme straight away.
        StubStart.waitFor(() -> !Start.visibleTexts(menu()).contains(name), 10);
    }

    /**
     * Returns the first attached ThemeCell whose texts contain the name. A theme that is not laid
     * out is not found and fails with the menu's texts.
     */
    private ThemeCell cell(String name) {
        for (ThemeCell cell : themeCells()) {
            if (Start.visibleTexts(cell).contains(name)) {
                return cell;
            }
        }
        throw new AssertionError("no " + name + " in " + Start.visibleTexts(menu()));
    }

    private static int position(ListMenuAdapter adapter, String name) {
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Items whose getTheme is null are skipped.
            if (adapter.getTheme(i) != null && name.equals(adapter.getTheme(i).getName())) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    private boolean requested(String prefix) {
        for (String request : server.requests()) {
            if (request.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private List<String> feedTexts() {
        RecyclerView feed = main.getCurrentScreenFragment().getView().findViewById(R.id.headlines_grid);
        // A screen without headlines_grid yields an empty list, so a poll keeps waiting instead of
        // throwing.
        return feed == null ? new ArrayList<>() : Start.visibleTexts(feed);
    }

    /** The newest article of the data set that is tagged Technology (101). */
    @SuppressWarnings("unchecked")
    private static String technologyTitle() {
        // Returns the title of the first article in articles.json that has a tag with id 101.
        // Number.longValue accepts whichever numeric type the parsed JSON holds.
        for (Object article : (List<Object>) ((Map<String, Object>) StubServer.data("articles.json")).get("articles")) {
            for (Object tag : (List<Object>) ((Map<String, Object>) article).get("tags")) {
                if (((Number) ((Map<String, Object>) tag).get("id")).longValue() == 101) {
                    return (String) ((Map<String, Object>) article).get("title");
                }
            }
        }
        throw new AssertionError("no Technology article");
    }

    /** The ids of the home themes the server keeps for the user, in order. */
    @SuppressWarnings("unchecked")
    private List<Long> homeTags() {
        List<Long> ids = new ArrayList<>();
        Map<String, Object> profile = server.state().user(uid).profile();
        // The tag list is read while holding the lock on the user object, so it is not read while
        // code that locks the same user is changing it.
        synchronized (server.state().user(uid)) {
            for (Object tag : (List<Object>) ((Map<String, Object>) profile.get("home")).get("tags")) {
                ids.add(((Number) ((Map<String, Object>) tag).get("id")).longValue());
            }
        }
        return ids;
    }

    private void openMenu() throws Exception {
        // A new user per test keeps one test's menu edits out of the next.
        uid = server.state().createUser().uid;
        main = StubStart.launchHome(uid);
        // onHomePress opens the menu. The wait needs more than one ThemeCell, not just the grid,
        // before any test acts on it.
        main.onHomePress();
        StubStart.waitFor(() -> menu() != null && themeCells().size() > 1, 30);
    }

    private RecyclerView menu() {
        // Idles the main looper before every lookup, so each waitFor poll also runs pending UI
        // work.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getWindow().getDecorView().findViewById(R.id.categories_grid);
    }

    private List<ThemeCell> themeCells() {
        List<ThemeCell> cells = new ArrayList<>();
        RecyclerView menu = menu();
        // Only attached children are counted, which are the rows currently laid out.
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof ThemeCell) {
                cells.add((ThemeCell) menu.getChildAt(i));
            }
        }
        return cells;
    }
}
