/*
 * Checks the splash screen's offline path under Robolectric. With the stub server stopped, the
 * splash must show its connection-error view with the base error text and the retry label. Once
 * the server runs again, a tap on retry must lead on to MainActivity. The class's server field
 * starts a server when each test instance is built, so the test has to stop it to begin offline.
 */
package com.torberel.news360app.controller.launcher;

import static com.torberel.news360app.StubStart.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.view.View;

import java.util.Arrays;

import com.torberel.news360app.R;
import com.torberel.news360app.Start;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OfflineStartTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = StubServer.start();

    @Test
    public void splashShowsTheConnectionErrorAndRetryReachesTheMainScreen() throws Exception {
        // Stopping the server before launch leaves the splash's first requests unanswered, which
        // is what brings up the connection error.
        server.stop();
        SplashActivity splash = (SplashActivity) Start.launch("SplashActivity", 10);
        View error = splash.findViewById(R.id.connection_error);
        // The error view appears asynchronously, so its visibility is polled rather than asserted
        // at once.
        waitFor(() -> error.getVisibility() == View.VISIBLE, 20);
        Start.screenshot(splash, "splash-connection-error");
        // The texts must be exactly these two, in this order: the error message, then the retry
        // button's label.
        assertEquals(Arrays.asList(app.getString(R.string.base_connection_error), app.getString(R.string.error_try_again_button)),
                Start.visibleTexts(error));

        // The server has to be up before the click; otherwise the retry would fail again and
        // follow would not reach MainActivity.
        StubServer.start();
        error.findViewById(R.id.try_again_button).performClick();

        Activity main = Start.follow(splash, "MainActivity", 30);
        assertEquals(MainActivity.class, main.getClass());
    }
}
