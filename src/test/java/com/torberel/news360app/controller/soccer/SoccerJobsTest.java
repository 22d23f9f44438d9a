package com.torberel.news360app.controller.soccer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.torberel.news360app.R;
import com.torberel.news360app.Start;
import com.torberel.news360app.StubStart;
import com.torberel.news360app.controller.headline.HeadlineFragment;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.soccer.details.SoccerDetailsFragment;
import com.torberel.news360app.controller.soccer.recommendations.SoccerRecommendationsActivity;
import com.torberel.news360app.model.entity.soccer.SoccerLeague;
import com.torberel.news360app.settings.SettingsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Soccer;
import stubserver.StubServer;

/** Soccer from the program's start: league, match and team details, following teams, an empty league. */
@RunWith(RobolectricTestRunner.class)
public class SoccerJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = StubServer.start();
    private MainActivity main;
    private String uid;

    @Test
    public void leagueDetailsSwitchBetweenMatchesStandingsAndComments() throws Exception {
        startFollowing(9001L);
        openLeagueFromFeed("Premier Coast League");
        page(R.string.soccer_details_tab_fixtures_title);
        List<String> fixtures = texts(pageList(R.id.matches_list));
        System.out.println("fixtures: " + fixtures);
        assertTrue(fixtures.toString(), fixtures.contains("Valley Rovers"));
        page(R.string.soccer_details_tab_results_title);
        System.out.println("results: " + texts(pageList(R.id.matches_list)));
        page(R.string.soccer_details_tab_standings_title);
        RecyclerView standings = pageList(R.id.matches_list);
        System.out.println("standings: " + texts(standings));
        int expanded = standings.getAdapter().getItemCount();
        standings.getChildAt(0).performClick();
        StubStart.waitFor(() -> standings.getAdapter().getItemCount() == 1, 10);
        standings.getChildAt(0).performClick();
        StubStart.waitFor(() -> standings.getAdapter().getItemCount() == expanded, 10);
        Start.screenshot(main, "soccer-standings");
        page(R.string.soccer_details_tab_results_title);
        click(pageList(R.id.matches_list), "2 : 1");
        StubStart.waitFor(() -> details() != null && details().getTabsViewPager() != null
                && title(details().getTabsViewPager(), R.string.soccer_details_tab_comments_title) >= 0, 30);
        page(R.string.soccer_details_tab_comments_title);
        StubStart.waitFor(() -> texts(currentPage().getView().findViewById(R.id.recycler_view)).containsAll(List.of("12'", "Okafor heads in from a corner.")), 30);
        System.out.println("comments: " + texts(pageList(R.id.recycler_view)));
        Start.screenshot(main, "soccer-comments");
    }

    @Test
    public void teamProfileShowsItsSquad() throws Exception {
        startFollowing(9001L);
        openLeagueFromFeed("Premier Coast League");
        page(R.string.soccer_details_tab_standings_title);
        click(pageList(R.id.matches_list), "Summit Athletic");
        StubStart.waitFor(() -> "Summit Athletic".equals(title()), 30);
        assertEquals("Premier Coast League", String.valueOf(main.getToolbar().getSubtitle()));
        page(R.string.soccer_details_tab_squad_title);
        StubStart.waitFor(() -> texts(currentPage().getView().findViewById(R.id.matches_list)).contains("Theo Marchetti"), 30);
        System.out.println("squad: " + texts(pageList(R.id.matches_list)));
        Start.screenshot(main, "soccer-team");
    }

    @Test
    public void followingTwoTeamsFromRecommendationsFillsTheHomeSoccerCard() throws Exception {
        startFollowing();
        main.startActivity(new Intent(main, SoccerRecommendationsActivity.class));
        SoccerRecommendationsActivity recommendations = (SoccerRecommendationsActivity) Start.follow(main, "SoccerRecommendationsActivity", 30);
        RecyclerView list = recommendations.findViewById(R.id.recycler_view);
        StubStart.waitFor(() -> texts(list).contains("Valley Rovers"), 30);
        System.out.println("recommendations: " + texts(list));
        click(list, "Valley Rovers");
        StubStart.waitFor(() -> Soccer.following(server.state().user(uid)).contains("valley"), 30);
        click(list, "Summit Athletic");
        StubStart.waitFor(() -> Soccer.following(server.state().user(uid)).contains("summit"), 30);
        Start.screenshot(recommendations, "soccer-recommendations");
        recommendations.finish();
        // pull to refresh on the home feed: its soccer card holds the matches of both teams
        ((HeadlineFragment) main.getCurrentScreenFragment()).refresh();
        StubStart.waitFor(() -> feedTexts().contains("Summit Athletic") && feedTexts().contains("Valley Rovers"), 30);
        System.out.println("home: " + feedTexts());
        Start.screenshot(main, "soccer-home-card");
    }

    @Test
    public void aLeagueWithNoMatchesShowsTheEmptyState() throws Exception {
        startFollowing();
        SoccerLeague league = new SoccerLeague();
        league.setId("ncup");
        league.setName("Northern Cup");
        main.openLeague(league);
        StubStart.waitFor(() -> details() != null && "Northern Cup".equals(title()), 30);
        page(R.string.soccer_details_tab_fixtures_title);
        View empty = currentPage().getView().findViewById(R.id.empty_result);
        StubStart.waitFor(() -> empty.getVisibility() == View.VISIBLE, 30);
        System.out.println("empty: " + Start.visibleTexts(empty));
        assertTrue(Start.visibleTexts(empty).contains(app.getString(R.string.soccer_fixtures_empty_error)));
    }

    /** A known user whose home holds these soccer themes (besides the usual ones), at the main screen. */
    @SuppressWarnings("unchecked")
    private void startFollowing(long... soccerThemes) throws Exception {
        uid = server.state().createUser().uid;
        for (long theme : soccerThemes) {
            ((List<Object>) ((Map<String, Object>) server.state().user(uid).profile().get("home")).get("tags")).add(Soccer.tag(theme));
        }
        // each start is a new install: no card impressions are left waiting from another test
        SettingsManager.getInstance(app).clearTrackedActionCards();
        main = StubStart.launchAsKnownUser(uid);
        StubStart.waitFor(() -> feedTexts().size() > 1, 30);
    }

    private void openLeagueFromFeed(String league) throws Exception {
        System.out.println("home: " + feedTexts());
        Start.screenshot(main, "soccer-home");
        click(feed(), league);
        StubStart.waitFor(() -> details() != null && league.equals(title()), 30);
    }

    /** The title the toolbar shows. */
    private String title() {
        return String.valueOf(main.getToolbar().getTitle());
    }

    private SoccerDetailsFragment details() {
        Fragment fragment = main.getCurrentScreenFragment();
        return fragment instanceof SoccerDetailsFragment ? (SoccerDetailsFragment) fragment : null;
    }

    /** Switches the details pager to the tab with this title. */
    private void page(int title) throws Exception {
        ViewPager pager = details().getTabsViewPager();
        pager.setCurrentItem(title(pager, title), false);
        StubStart.waitFor(() -> currentPage() != null && currentPage().getView() != null, 10);
    }

    private static int title(ViewPager pager, int title) {
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (RuntimeEnvironment.getApplication().getString(title).equals(pager.getAdapter().getPageTitle(i))) {
                return i;
            }
        }
        return -1;
    }

    private Fragment currentPage() {
        ViewPager pager = details().getTabsViewPager();
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private RecyclerView pageList(int id) throws Exception {
        StubStart.waitFor(() -> {
            RecyclerView list = currentPage().getView().findViewById(id);
            return list != null && list.getVisibility() == View.VISIBLE && list.getChildCount() > 0;
        }, 30);
        return currentPage().getView().findViewById(id);
    }

    /** Clicks the row of the list that shows this text. */
    private static void click(RecyclerView list, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (Start.visibleTexts(row).contains(text)) {
                clickable(row, text).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + text + " in " + texts(list));
    }

    /** The innermost clickable view that shows the text (the row's own when none inside is). */
    private static View clickable(View view, String text) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (Start.visibleTexts(child).contains(text) && (child instanceof ViewGroup || child instanceof TextView)) {
                    View inner = clickable(child, text);
                    if (inner != null) {
                        return inner;
                    }
                }
            }
        }
        return view.hasOnClickListeners() ? view : null;
    }

    private static List<String> texts(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        return view == null ? new ArrayList<>() : Start.visibleTexts(view);
    }

    private RecyclerView feed() {
        return main.getCurrentScreenFragment().getView().findViewById(R.id.headlines_grid);
    }

    private List<String> feedTexts() {
        return texts(feed());
    }
}
