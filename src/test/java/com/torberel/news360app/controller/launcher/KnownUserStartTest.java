package com.torberel.news360app.controller.launcher;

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
public class KnownUserStartTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = StubServer.start();

    @Test
    public void knownUserGoesStraightToTheMainScreen() throws Exception {
        SettingsManager.getInstance(app).setUID(server.state().createUser().uid);

        Activity first = Start.launch("MainActivity", 30);

        assertTrue(first instanceof MainActivity);
        assertTrue(!server.requests().contains("POST /v3/smart/user/initialize"));
    }
}
