/*
 * Checks how UserDataHolder sets up the app's user against a stub server that records requests and
 * user state. One test registers a new install and compares the uid and installation id the server
 * stored. The other starts from a uid the server does not know, and checks that a network attach
 * triggers validation and is then sent again under the validated uid.
 */
package com.torberel.news360app.model.deprecated.model.user;

import static com.torberel.news360app.StubStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torberel.news360app.StubStart;
import com.torberel.news360app.model.deprecated.ValidationHandler;
import com.torberel.news360app.settings.SettingsManager;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class UserStartTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = StubStart.start(app);

    @Test
    public void newInstallRegistersAUserAndGetsItsUid() throws Exception {
        AtomicReference<UserInitialize> done = new AtomicReference<>();
        AtomicReference<Exception> failure = new AtomicReference<>();
        // The listener stores the error before the command, and the wait reads only the command,
        // so the error is in place when the wait ends.
        UserDataHolder holder = new UserDataHolder(uid -> { });
        holder.setUserInitializeListener((source, command, error) -> {
            failure.set(error);
            done.set(command);
        });
        holder.userInitialize();

        waitFor(() -> done.get() != null, 10);
        assertNull(failure.get());
        String uid = done.get().getUid();
        assertNotNull(server.state().user(uid));
        // The server's record for the new uid carries the installation id the app keeps in its
        // settings.
        assertEquals(SettingsManager.getInstance(app).getInstallationId(), server.state().user(uid).installationId);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void conflictValidatesTheUserAndTheRequestIsRetried() throws Exception {
        SettingsManager settings = SettingsManager.getInstance(app);
        settings.setUID("77");  // a uid the server does not know
        // as the application does: a validated uid becomes the app's uid
        ValidationHandler.getInstance(app).setResultListener((uid, error) -> settings.setUID(uid));

        new UserDataHolder(uid -> { }).attachNetwork("twitter", null, "token", "secret", null, null);

        // Exactly three requests are expected: the attach under uid 77, the validate under 77, and
        // the attach again under the uid the validation set.
        waitFor(() -> server.requests().size() == 3, 10);
        String uid = settings.getUID();
        assertEquals(Arrays.asList(
                "POST /v3/smart/77/user/network/attach",
                "POST /v3/smart/77/user/validate",
                "POST /v3/smart/" + uid + "/user/network/attach"), server.requests());
        // The retried attach reached the validated user: the first network in its profile is
        // connected.
        List<Object> networks = (List<Object>) server.state().user(uid).profile().get("network");
        assertEquals("connected", ((Map<String, Object>) networks.get(0)).get("state"));
        // Validation leaves its request queue running afterwards.
        assertTrue(!ValidationHandler.isQueueStopped);
    }
}
