/*
 * Checks that analytics events reach the stub server's stats endpoint and then leave the local
 * EventStorage. setUp starts and resets the stub server, points GlobalDefs at the app's API server
 * and refreshes the connectivity state, as the application's own start does, so Analytics and
 * Dispatcher send to the stub. The first test goes through Analytics and its normal 30 s dispatch
 * delay. The second builds a Dispatcher by hand with an executor that drops the delay, then uses
 * the server's failNext to make a single request fail with a chosen status. Both tests poll with
 * waitFor while the sends run.
 */
package com.torberel.news360app.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.torberel.news360app.R;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.tools.connectivity.ConnectivityManager;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private Application app;
    private StubServer server;

    @Before
    public void setUp() {
        // reset clears the events and requests left by earlier tests, so counts such as
        // events().size() == 2 start from zero.
        server = StubServer.start();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        // as the application does at its start
        GlobalDefs.setServer(app.getString(R.string.app_api_server), "/smart");
        // The Dispatcher in the second test is handed this same ConnectivityManager instance, so
        // its state is read from the application before any event is submitted.
        ConnectivityManager.getInstance().updateConnectivityState(app);
    }

    @After
    public void tearDown() {
        // Resetting again leaves no stored events or pending failNext for the next test class that
        // shares the server.
        server.reset();
    }

    @Test
    public void trackedEventsReachTheServerInOneBatchAndLeaveTheStore() throws Exception {
        // getAnalyticsServer is only asked for after setUp's setServer call, so the URL it returns
        // points at the stub.
        Analytics analytics = new Analytics(app, GlobalDefs.getAnalyticsServer());
        analytics.setUserId("u1");
        analytics.trackEvent("open_article", Collections.singletonMap("article_id", "42"));
        analytics.trackEvent("share", null);

        // the dispatcher sends 30 s after the first event
        waitFor(() -> server.events().size() == 2, 45);
        List<Map<String, Object>> events = server.events();
        assertEquals("open_article", events.get(0).get("type"));
        assertEquals("42", events.get(0).get("article_id"));
        assertEquals("u1", events.get(0).get("user_id"));
        assertEquals("share", events.get(1).get("type"));
        // A single request line for two events shows that both went out in one batch.
        assertEquals(Collections.singletonList("POST /stats/v1/events"), server.requests());
        EventStorage storage = new EventStorage(app);
        // Storage is emptied once the send has succeeded, which may come after the server has
        // recorded the events, so it is polled rather than checked at once.
        waitFor(() -> storage.readEvents().isEmpty(), 5);
    }

    @Test
    public void refusedBatchIsKeptForTheNextSendAndRejectedDataIsDropped() throws Exception {
        EventStorage storage = new EventStorage(app);
        Dispatcher dispatcher = new Dispatcher(storage,
                new EventNetworking(GlobalDefs.getAnalyticsServer(), Analytics.USER_AGENT),
                ConnectivityManager.getInstance());
        // The executor is swapped in before any submit, so every scheduled send runs at once.
        dispatcher.setNetworkExecutor(new NoDelayExecutor());
        EventBuilder builder = new EventBuilder(app);

        // With the request refused by a 500, the batch holding "first" must stay in storage (one
        // event) and nothing may reach the server.
        server.failNext(500);
        dispatcher.submitEvent(builder.buildEvent("first", null));
        waitFor(() -> server.requests().size() == 1, 10);
        waitFor(() -> storage.readEvents().size() == 1, 5);
        assertTrue(server.events().isEmpty());

        // The next send carries the kept "first" together with "second", in submit order, after
        // which the store is empty.
        dispatcher.submitEvent(builder.buildEvent("second", null));
        waitFor(() -> server.events().size() == 2, 10);
        assertEquals("first", server.events().get(0).get("type"));
        assertEquals("second", server.events().get(1).get("type"));
        waitFor(() -> storage.readEvents().isEmpty(), 5);

        // a 400 means the server will never take this batch: it is not sent again
        server.failNext(400);
        dispatcher.submitEvent(builder.buildEvent("malformed", null));
        // Three requests: the refused one, the accepted one and this one. The store being empty
        // while the server still holds 2 events shows that the 400 batch was dropped, not kept.
        waitFor(() -> server.requests().size() == 3, 10);
        waitFor(() -> storage.readEvents().isEmpty(), 5);
        assertEquals(2, server.events().size());
    }

    /** Runs scheduled sends at once instead of after the dispatcher's 30 s. */
    private static class NoDelayExecutor extends ScheduledThreadPoolExecutor {
        NoDelayExecutor() {
            super(1);
        }

        @Override
        public ScheduledFuture<?> schedule(Runnable command, long delay, TimeUnit unit) {
            // The delay is replaced by 0 but keeps its unit, so each scheduled send is queued on
            // the single worker thread and runs as soon as that thread is free.
            return super.schedule(command, 0, unit);
        }
    }

    /**
     * Only sleeps between checks and never idles the main looper. seconds * 1000L is computed as a
     * long, so the deadline cannot overflow an int.
     */
    private static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }
}
