/*
 * Walks the soccer screens of the real main activity against a stub server whose soccer data the
 * tests find by team and league names. Most helpers read main's current screen fragment: details()
 * is non-null only while soccer details are shown, page selects a tab by its title and waits for
 * the pager's fragment, pageList waits until that page's list has rows. click and clickable find a
 * row by visible text and click the innermost clickable view that shows it. texts idles the main
 * looper before reading so queued work is on screen. Each test sets main (and the intro test uid)
 * first, and the helpers share them.
 */
package com.torberel.news360app.controller.soccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torberel.news360app.StubStart.tap;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.torberel.news360app.R;
import com.torberel.news360app.Start;
import com.torberel.news360app.StubStart;
import com.torberel.news360app.controller.intro.IntroFragment;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.recommendations.RecommendationsFragment;
import com.torberel.news360app.controller.soccer.details.SoccerDetailsFragment;
import com.torberel.news360app.controller.soccer.profile.SoccerProfileFragment;
import com.torberel.news360app.controller.soccer.recommendations.SoccerRecommendationsActivity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.utils.ExclusiveActionManager;
import com.torberel.news360app.view.toolbar.MainToolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Soccer;
import stubserver.StubServer;

/** Soccer from the program's start: the soccer home, following teams, team and match details, an empty league, a league's teams. */
@RunWith(RobolectricTestRunner.class)
public class SoccerJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = StubServer.start();
    private MainActivity main;
    /**
     * Set only by startNewUserPickingSports; homeIds and the following checks read the server user
     * by it.
     */
    private String uid;

    /**
     * A new user picks Sports in the intro: the menu's football cell opens the soccer home, explore
     * from there follows two teams, the menu lists them, a team's details show its squad and
     * standings, a team from the standings its results, a match its comments; the home feed then
     * opens with the followed teams' matches.
     */
    @Test
    @Config(qualifiers = "h1000dp")
    public void fromTheIntroToFollowedTeamsTheirDetailsAndTheHomeSoccerCard() throws Exception {
        startNewUserPickingSports();
        // The football cell's text is its title and its subtitle joined by a newline.
        openFromMenu("Football\n" + app.getString(R.string.menu_football_cell_subtitle));
        // The soccer home opens as a details screen titled "Following", with the tabs showing.
        StubStart.waitFor(() -> details() != null && "Following".equals(title()) && main.isTabsVisible(), 30);
        System.out.println("soccer home: " + tabTitles());
        Start.screenshot(main, "soccer-home");

        main.onHomePress();
        StubStart.waitFor(() -> texts(menu()).contains("Explore"), 30);
        tap(menu(), "Explore");
        StubStart.waitFor(() -> recommendations() != null && texts(recommendations()).contains("Valley Rovers"), 30);
        System.out.println("explore: " + tabTitles() + " " + texts(recommendations()));
        click(recommendations(), "Valley Rovers");
        // Each follow is awaited on the server, by the team's id in the user's following set,
        // before the next one.
        StubStart.waitFor(() -> Soccer.following(server.state().user(uid)).contains("valley"), 30);
        click(recommendations(), "Summit Athletic");
        StubStart.waitFor(() -> Soccer.following(server.state().user(uid)).contains("summit"), 30);
        Start.screenshot(main, "soccer-recommendations");
        main.onBackPressed();
        // Back from explore, the menu must list both followed teams.
        StubStart.waitFor(() -> texts(menu()).containsAll(List.of("Valley Rovers", "Summit Athletic")), 30);
        System.out.println("menu: " + texts(menu()));

        tap(menu(), "Valley Rovers");
        StubStart.waitFor(() -> details() != null && "Valley Rovers".equals(title()), 30);
        page(R.string.soccer_details_tab_squad_title);
        StubStart.waitFor(() -> texts(currentPage().getView().findViewById(R.id.matches_list)).contains("Niall Grady"), 30);
        System.out.println("squad: " + texts(pageList(R.id.matches_list)));
        page(R.string.soccer_details_tab_fixtures_title);
        System.out.println("fixtures: " + texts(pageList(R.id.matches_list)));
        page(R.string.soccer_details_tab_standings_title);
        RecyclerView standings = pageList(R.id.matches_list);
        System.out.println("standings: " + texts(standings));
        // Row count of the expanded standings, used to check that a second tap restores it.
        int expanded = standings.getAdapter().getItemCount();
        // The first row's tap collapses the table to one row and a second tap expands it again;
        // with 8 rows the counts go 8, 1, 8.
        standings.getChildAt(0).performClick();
        StubStart.waitFor(() -> standings.getAdapter().getItemCount() == 1, 10);
        standings.getChildAt(0).performClick();
        StubStart.waitFor(() -> standings.getAdapter().getItemCount() == expanded, 10);
        click(standings, "Harbor City FC");
        StubStart.waitFor(() -> "Harbor City FC".equals(title()), 30);
        // A team opened from the standings shows its league as the toolbar subtitle and its logo.
        assertEquals("Premier Coast League", String.valueOf(toolbar().getSubtitleView().getText()));
        assertTrue(toolbar().getLogoView().isShown() && toolbar().getLogoView().getDrawable() != null);
        page(R.string.soccer_details_tab_squad_title);
        assertTrue(belowTabs(pageList(R.id.matches_list)));
        Start.screenshot(main, "soccer-team");
        page(R.string.soccer_details_tab_results_title);
        StubStart.waitFor(() -> texts(currentPage().getView().findViewById(R.id.matches_list)).contains("2 : 1"), 30);
        TextView score = StubStart.find(pageList(R.id.matches_list), "2 : 1");
        // The score's grandparent is the result row that holds the two team views.
        View result = (View) score.getParent().getParent();
        assertTrue("a result row's score and teams have height", score.getHeight() > 0
                && result.findViewById(R.id.left_team).getHeight() > 0 && result.findViewById(R.id.right_team).getHeight() > 0);
        Start.screenshot(main, "soccer-results");
        click(pageList(R.id.matches_list), "2 : 1");
        // A match opens details whose tabs include comments.
        StubStart.waitFor(() -> details() != null && tabTitles().contains(app.getString(R.string.soccer_details_tab_comments_title)), 30);
        page(R.string.soccer_details_tab_comments_title);
        StubStart.waitFor(() -> texts(currentPage().getView().findViewById(R.id.recycler_view)).containsAll(List.of("12'", "Okafor heads in from a corner.")), 30);
        System.out.println("comments: " + texts(pageList(R.id.recycler_view)));
        // The match score also shows in the toolbar's custom area.
        assertTrue(texts(toolbar().getCustomContainer()).contains("2 : 1"));
        assertTrue(belowTabs(pageList(R.id.recycler_view)));
        Start.screenshot(main, "soccer-comments");

        // the soccer home's title menu: its cog opens the followed teams, whose last row follows more
        main.onBackToHomeClick();
        openFromMenu("Football\n" + app.getString(R.string.menu_football_cell_subtitle));
        StubStart.waitFor(() -> details() != null && "Following".equals(title()), 30);
        // Tapping the toolbar on the soccer home opens its title menu as a popup window.
        main.getToolbar().performClick();
        PopupWindow titleMenu = shadowOf(app).getLatestPopupWindow();
        StubStart.waitFor(() -> texts(titleMenu.getContentView()).contains("Valley Rovers"), 30);
        System.out.println("title menu: " + texts(titleMenu.getContentView()));
        titleMenu.getContentView().findViewById(R.id.soccer_cog).performClick();
        StubStart.waitFor(() -> main.getCurrentScreenFragment() instanceof SoccerProfileFragment
                && texts(main.getCurrentScreenFragment().getView()).containsAll(List.of("Valley Rovers", "Summit Athletic")), 30);
        assertEquals("My teams", title());
        // Opening the followed teams screen must close the title menu.
        assertFalse(titleMenu.isShowing());
        tap(main.getCurrentScreenFragment().getView(), app.getString(R.string.soccer_recommendations_title));
        // Following more teams opens a separate activity, checked only by the class of the started
        // intent.
        assertEquals(SoccerRecommendationsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.onBackToHomeClick();
        openFromMenu(app.getString(R.string.menu_home_cell_title));
        StubStart.waitFor(() -> feedTexts().contains("Summit Athletic") && feedTexts().contains("Valley Rovers"), 30);
        // The home feed shows no tabs, unlike the soccer screens.
        assertFalse(main.isTabsVisible());
        System.out.println("home: " + feedTexts());
        Start.screenshot(main, "soccer-home-card");
    }

    @Test
    public void aLeagueWithNoMatchesShowsTheEmptyState() throws Exception {
        main = StubStart.launchHome(server.state().createUser().uid);
        // A league built on the device with only an id and a name; the fixtures page loads its
        // matches by that id.
        SoccerLeague league = new SoccerLeague();
        league.setId("ncup");
        league.setName("Northern Cup");
        main.openLeague(league);
        StubStart.waitFor(() -> details() != null && "Northern Cup".equals(title()), 30);
        page(R.string.soccer_details_tab_fixtures_title);
        View empty = currentPage().getView().findViewById(R.id.empty_result);
        // Polls until the empty view shows, since it appears only after the fixtures request
        // finishes.
        StubStart.waitFor(() -> empty.getVisibility() == View.VISIBLE, 30);
        System.out.println("empty: " + Start.visibleTexts(empty));
        assertTrue(Start.visibleTexts(empty).contains(app.getString(R.string.soccer_fixtures_empty_error)));
    }

    /** The more row under a league in the follow-teams screen opens its teams under a row with its name. */
    @Test
    @Config(qualifiers = "h1000dp")
    public void aLeaguesMoreRowOpensItsTeamsUnderItsName() throws Exception {
        main = StubStart.launchHome(server.state().createUser().uid);
        // The follow-teams screen is built as its own activity rather than started from main.
        SoccerRecommendationsActivity follow = Robolectric.buildActivity(SoccerRecommendationsActivity.class).setup().get();
        RecyclerView list = follow.findViewById(R.id.recycler_view);
        StubStart.waitFor(() -> texts(list).contains("Premier Coast League"), 30);
        View more = null;
        // The first clickable TextView among the list's rows is taken as the league's more row;
        // the loop stops once one is found.
        for (int i = 0; more == null && i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row instanceof TextView && row.hasOnClickListeners()) {
                more = row;
            }
        }
        more.performClick();
        // The league's teams open in a list with id R.id.list inside the same activity.
        StubStart.waitFor(() -> follow.findViewById(R.id.list) != null && texts(follow.findViewById(R.id.list)).contains("Harbor City FC"), 30);
        RecyclerView teams = follow.findViewById(R.id.list);
        System.out.println("league: " + texts(teams));
        // The first row of the teams list must show the league name and its subtitle, in that
        // order.
        assertEquals(List.of("Premier Coast League", app.getString(R.string.soccer_recommendations_league_subtitle)),
                texts(teams.getChildAt(0)));
    }

    /** From the launcher as a new user: the blocker's set-up, Sports in the intro, its build button. */
    private void startNewUserPickingSports() throws Exception {
        // a start is a new process: no profile and no last action are left from another test
        ReflectionHelpers.setStaticField(ProfileHolder.class, "instance", null);
        // Zeroes ExclusiveActionManager's last action time, as in a new process.
        ReflectionHelpers.setStaticField(ExclusiveActionManager.class, "lastActionTime", 0L);
        main = (MainActivity) Start.launch("MainActivity", 30);
        // Read after launch, once the new user's uid exists.
        uid = SettingsManager.getInstance(app).getUID();
        StubStart.waitForFeed(main);
        main.findViewById(R.id.interest_button).performClick();
        StubStart.waitFor(() -> intro() != null && texts(intro()).contains("Sports"), 30);
        tap(intro(), "Sports");
        intro().findViewById(R.id.intro_build_button).performClick();
        // Waits until the intro fragment is gone and the server-side home tags include id 105.
        StubStart.waitFor(() -> intro() == null && homeIds().contains(105L), 30);
        StubStart.waitForFeed(main);
    }

    /** The ids of the themes on the user's home, as the server keeps them. */
    private List<Long> homeIds() {
        List<Long> ids = new ArrayList<>();
        // Holds the server user object's monitor while walking its profile.
        synchronized (server.state().user(uid)) {
            // The profile's "home" map holds a "tags" list; each tag's "id" is read as a long.
            for (Object tag : (List<?>) ((Map<?, ?>) server.state().user(uid).profile().get("home")).get("tags")) {
                ids.add(((Number) ((Map<?, ?>) tag).get("id")).longValue());
            }
        }
        return ids;
    }

    /** Opens the menu and taps the cell that shows this text. */
    private void openFromMenu(String cell) throws Exception {
        main.onHomePress();
        // The menu fills asynchronously, so the cell's text is awaited before tapping.
        StubStart.waitFor(() -> texts(menu()).contains(cell), 30);
        tap(menu(), cell);
    }

    private View menu() {
        return main.findViewById(R.id.categories_grid);
    }

    private View intro() {
        Fragment fragment = main.getCurrentScreenFragment();
        return fragment instanceof IntroFragment ? fragment.getView() : null;
    }

    /** The soccer page of explore's pager. */
    private RecyclerView recommendations() {
        // Explore sits in R.id.explorer_container; anything else there, or no view yet, yields
        // null.
        Fragment explore = main.getSupportFragmentManager().findFragmentById(R.id.explorer_container);
        View view = explore instanceof RecommendationsFragment ? explore.getView() : null;
        return view == null ? null : view.findViewById(R.id.recycler_view);
    }

    /** The titles of the tabs under the toolbar. */
    private List<String> tabTitles() {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < main.getTabs().getTabCount(); i++) {
            titles.add(String.valueOf(main.getTabs().getTabAt(i).getText()));
        }
        return titles;
    }

    /** The title the toolbar shows. */
    private String title() {
        // String.valueOf turns a null title into "null", so comparisons fail instead of throwing.
        return String.valueOf(toolbar().getTitleView().getText());
    }

    private MainToolbar toolbar() {
        return (MainToolbar) main.getToolbar();
    }

    /** Whether the list's first row starts below the tabs. */
    private boolean belowTabs(RecyclerView list) {
        int[] row = new int[2];
        int[] tabs = new int[2];
        list.getChildAt(0).getLocationInWindow(row);
        main.getTabs().getLocationInWindow(tabs);
        // True when the row's top is at or below the tabs' bottom in window coordinates; with tabs
        // at y 200 and height 48 the row must start at 248 or lower.
        return row[1] >= tabs[1] + main.getTabs().getHeight();
    }

    private SoccerDetailsFragment details() {
        Fragment fragment = main.getCurrentScreenFragment();
        return fragment instanceof SoccerDetailsFragment ? (SoccerDetailsFragment) fragment : null;
    }

    /** Selects the tab with this title under the toolbar. */
    private void page(int title) throws Exception {
        // The tab is found by its localized title among the current tab titles.
        main.getTabs().getTabAt(tabTitles().indexOf(app.getString(title))).select();
        StubStart.waitFor(() -> currentPage() != null && currentPage().getView() != null, 10);
    }

    private Fragment currentPage() {
        ViewPager pager = details().getTabsViewPager();
        // Asks the pager's adapter for the page at the current position, taken as the fragment
        // shown there.
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private RecyclerView pageList(int id) throws Exception {
        StubStart.waitFor(() -> {
            RecyclerView list = currentPage().getView().findViewById(id);
            // Ready only once the list exists, is visible and has at least one row laid out.
            return list != null && list.getVisibility() == View.VISIBLE && list.getChildCount() > 0;
        }, 30);
        return currentPage().getView().findViewById(id);
    }

    /** Clicks the row of the list that shows this text. */
    private static void click(RecyclerView list, String text) {
        // Idles first so the list's rows reflect any pending updates.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Start.visibleTexts(row).contains(text)) {
                clickable(row, text).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // The message lists every text in the list, showing what was there instead.
        throw new AssertionError("no " + text + " in " + texts(list));
    }

    /** The innermost clickable view that shows the text (the row's own when none inside is). */
    private static View clickable(View view, String text) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                // Descends only into children that show the text and are groups or text views, so
                // the deepest clickable view wins.
                if (Start.visibleTexts(child).contains(text) && (child instanceof ViewGroup || child instanceof TextView)) {
                    View inner = clickable(child, text);
                    if (inner != null) {
                        return inner;
                    }
                }
            }
        }
        // With no clickable view inside, the view itself is returned if it has a listener, else
        // null.
        return view.hasOnClickListeners() ? view : null;
    }

    private static List<String> texts(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        // A null view gives an empty list, so polling callers can wait for a view that is not
        // there yet.
        return view == null ? new ArrayList<>() : Start.visibleTexts(view);
    }

    private RecyclerView feed() {
        // The headlines grid of the current screen fragment, which is the home feed in the intro
        // test.
        return main.getCurrentScreenFragment().getView().findViewById(R.id.headlines_grid);
    }

    private List<String> feedTexts() {
        return texts(feed());
    }
}
