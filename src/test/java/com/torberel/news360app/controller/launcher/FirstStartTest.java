/*
 * Launches the splash with no saved user and follows it to the main screen. It then checks on the
 * stub server that a user was registered and its profile fetched.
 */
package com.torberel.news360app.controller.launcher;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.torberel.news360app.Start;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.settings.SettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = StubServer.start();

    @Test
    public void firstStartRegistersThroughTheSplashAndOpensTheMainScreen() throws Exception {
        Activity splash = Start.launch("SplashActivity", 10);
        // a good start's splash shows no error
        assertTrue(Start.visibleTexts(splash.getWindow().getDecorView()).isEmpty());
        Activity main = Start.follow(splash, "MainActivity", 30);

        assertTrue(main instanceof MainActivity);
        // The UID the app saved must name a user the server now knows.
        String uid = SettingsManager.getInstance(app).getUID();
        assertNotNull(server.state().user(uid));
        // Both request lines must match a log entry exactly, with no query.
        assertTrue(server.requests().contains("POST /v3/smart/user/initialize"));
        assertTrue(server.requests().contains("GET /v4/profile"));
    }
}
