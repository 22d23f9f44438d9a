/*
 * Drives the bottom-navigation main screen through its five tabs as a new user and checks what
 * each tab shows. The remote config is written in @BeforeClass so that MainActivity builds the
 * bottom bar. Each switch goes through tab(), which clicks the item inside the
 * BottomNavigationView and then drains the main looper. The stub server's request log shows which
 * feed each tab fetched. The root fragment's blocker flag is checked after the tab switches.
 */
package com.torberel.news360app.controller.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.torberel.news360app.R;
import com.torberel.news360app.Start;
import com.torberel.news360app.StubStart;
import com.torberel.news360app.controller.headline.ListHeadlineFragment;
import com.torberel.news360app.controller.menu.ListMenuFragment;
import com.torberel.news360app.controller.settings.SettingsFragment;
import com.torberel.news360app.view.toolbar.MainToolbar;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The bottom-navigation main screen, which remote config's navigation_option 1 to 3 chooses. */
@RunWith(RobolectricTestRunner.class)
public class BottomNavigationJobsTest {

    /**
     * Each test instance starts its own stub server, which serves the feeds and records the
     * requests that the assertions search.
     */
    private final StubServer server = StubServer.start();

    /** Set for this machine before the application starts, as the README says. */
    @BeforeClass
    public static void setNavigationOption() throws Exception {
        StubStart.setRemoteConfig("navigation_option=1\n");
    }

    @Test
    public void aNewUsersTabsShowTheirScreensAndTheBlockerOnInterestsAndSettings() throws Exception {
        MainActivity main = (MainActivity) Start.launch("MainActivity", 30);
        StubStart.waitForFeed(main);
        // The root fragment is found by its "root" tag; it owns the blocker whose visibility is
        // asserted after the tab switches.
        NewRootFragment root = (NewRootFragment) main.getSupportFragmentManager().findFragmentByTag("root");
        assertFalse(root.isBlockerVisible());

        tab(main, R.id.local);
        StubStart.waitForFeed(main);
        assertEquals("Local News", ((MainToolbar) main.getToolbar()).getTitleView().getText().toString());
        // The request list is the failure message, so a missing GET /v5/feed/402 shows what was
        // fetched instead.
        assertTrue(server.requests().toString(), server.requests().stream().anyMatch(r -> r.startsWith("GET /v5/feed/402")));
        assertFalse(root.isBlockerVisible());

        tab(main, R.id.breaking);
        StubStart.waitForFeed(main);
        assertEquals("Top Stories", ((MainToolbar) main.getToolbar()).getTitleView().getText().toString());
        assertTrue(server.requests().stream().anyMatch(r -> r.startsWith("GET /v5/feed/401")));

        // Interests and Settings open non-feed screens, and the blocker must show on both; going
        // back to Home hides it again.
        tab(main, R.id.interests);
        assertTrue(main.getCurrentScreenFragment() instanceof ListMenuFragment);
        assertTrue(root.isBlockerVisible());

        tab(main, R.id.settings);
        assertTrue(main.getCurrentScreenFragment() instanceof SettingsFragment);
        assertTrue(root.isBlockerVisible());
        // Only printed to the test output; nothing asserts these texts.
        System.out.println("settings tab: " + Start.visibleTexts(main.getWindow().getDecorView()));
        Start.screenshot(main, "tabs");

        tab(main, R.id.home);
        assertTrue(main.getCurrentScreenFragment() instanceof ListHeadlineFragment);
        assertFalse(root.isBlockerVisible());
    }

    /** Taps the bottom bar's own item (the toolbar's settings cog has the Settings tab's id). */
    private static void tab(MainActivity main, int id) {
        // Clicks only inside a BottomNavigationView child of the coordinator layout; a search from
        // the whole window could reach the toolbar's settings cog, which shares the Settings id.
        ViewGroup parent = main.getCoordinatorLayout();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof BottomNavigationView) {
                parent.getChildAt(i).findViewById(id).performClick();
            }
        }
        // Idling the main looper runs the work the click posted, so the next assertion sees the
        // new screen.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
