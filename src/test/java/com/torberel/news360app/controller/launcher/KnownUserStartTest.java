/*
 * Starts the app for a user already saved in settings, either straight into the main screen or
 * through launcher shortcuts into the feed each one names. shortcutFeed launches IntentLauncher
 * with a shortcut's intent, follows it to MainActivity and waits until the shown HeadlineFragment
 * has data.
 */
package com.torberel.news360app.controller.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import com.torberel.news360app.Start;
import com.torberel.news360app.StubStart;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.headline.HeadlineFragment;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.settings.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class KnownUserStartTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = StubServer.start();

    @Test
    public void knownUserGoesStraightToTheMainScreen() throws Exception {
        // With a saved UID, the launch must not register again.
        SettingsManager.getInstance(app).setUID(server.state().createUser().uid);

        Activity first = Start.launch("MainActivity", 30);

        assertTrue(first instanceof MainActivity);
        assertTrue(!server.requests().contains("POST /v3/smart/user/initialize"));
    }

    @Test
    public void eachLauncherShortcutOpensTheFeedItNames() throws Exception {
        SettingsManager.getInstance(app).setUID(server.state().createUser().uid);
        SettingsManager.getInstance(app).setLastIntroShowVersion(1);
        // the process start of a user past the intro offers all four shortcuts
        ReflectionHelpers.callInstanceMethod(GApp.instance, "createShortcutsIfNeeded");

        // Each shortcut gets its own launch, checked by the theme id or the saved flag of the feed
        // shown.
        assertEquals(401, shortcutFeed("top_stories").getCurrentTheme().getId());
        assertEquals(402, shortcutFeed("local_news").getCurrentTheme().getId());
        assertTrue(shortcutFeed("saved").isSaved());
    }

    /** Starts the app from the shortcut with this id; returns the feed it shows. */
    private HeadlineFragment shortcutFeed(String id) throws Exception {
        // Only dynamic shortcuts are searched, matched by id.
        for (ShortcutInfo shortcut : app.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if (shortcut.getId().equals(id)) {
                // setup runs the launcher through create, start and resume, then follow picks up
                // the MainActivity it leads to.
                MainActivity main = (MainActivity) Start.follow(
                        Robolectric.buildActivity(IntentLauncher.class, shortcut.getIntent()).setup().get(), "MainActivity", 30);
                // The wait needs both a HeadlineFragment and loaded data, so the theme read after
                // it is the final one.
                StubStart.waitFor(() -> main.getCurrentScreenFragment() instanceof HeadlineFragment
                        && ((HeadlineFragment) main.getCurrentScreenFragment()).hasData(), 30);
                return (HeadlineFragment) main.getCurrentScreenFragment();
            }
        }
        // A missing shortcut fails with its id.
        throw new AssertionError("no shortcut " + id);
    }
}
