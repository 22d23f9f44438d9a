package com.torberel.news360app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.connectivity.ConnectivityManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts the stub server with empty state and does the application's start-up steps that the
 * server stacks need (server URLs, loaders, connectivity).
 */
public final class StubStart {

    private StubStart() {
    }

    public static StubServer start(Application app) {
        StubServer server = StubServer.start();
        server.reset();
        GlobalDefs.setServer(app.getString(R.string.app_api_server), "/smart");
        Loader.initialize(app);
        BaseDataHolder.initialize(app);
        ConnectivityManager.getInstance().updateConnectivityState(app);
        return server;
    }

    /** Runs the main looper until the condition holds (background work may still be running). */
    public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }
}
