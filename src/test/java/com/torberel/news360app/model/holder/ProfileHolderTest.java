package com.torberel.news360app.model.holder;

import static com.torberel.news360app.StubStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torberel.news360app.StubStart;
import com.torberel.news360app.model.entity.profile.Profile;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.helper.V4ParseHelper;
import com.torberel.news360app.network.exception.ConnectionError;
import com.torberel.news360app.network.exception.ServerError;
import com.torberel.news360app.settings.SettingsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileHolderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = StubStart.start(app);

    private ProfileHolder signedInHolder() {
        SettingsManager.getInstance(app).setUID(server.state().createUser().uid);
        return ProfileHolder.getInstance(app);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void profileLoadsAndASyncComesBackApplied() throws Exception {
        ProfileHolder holder = signedInHolder();
        holder.loadProfile();
        waitFor(() -> holder.getState() == ProfileHolder.State.ACTUAL, 10);
        Profile profile = holder.getProfile();
        assertEquals(4, profile.getHome().getThemes().size());

        Theme space = new V4ParseHelper().theme(new JSONObject("{\"id\":106,\"type\":\"topic\",\"name\":\"Space Exploration\"}"));
        Theme science = profile.getHome().getThemes().get(2);
        profile.addTheme(space);
        profile.addMutedTheme(science);
        AtomicBoolean synced = new AtomicBoolean();
        AtomicReference<Exception> failure = new AtomicReference<>();
        holder.syncProfile(0, error -> {
            failure.set(error);
            synced.set(true);
        });
        waitFor(synced::get, 10);

        assertNull(failure.get());
        Map<String, Object> onServer = server.state().user(SettingsManager.getInstance(app).getUID()).profile();
        List<Object> tags = (List<Object>) ((Map<String, Object>) onServer.get("home")).get("tags");
        assertEquals(106L, ((Map<String, Object>) tags.get(tags.size() - 1)).get("id"));
        assertEquals(102L, ((Map<String, Object>) ((List<Object>) onServer.get("muted")).get(0)).get("id"));
        Profile applied = holder.getProfile();
        assertTrue(applied.getHome().getThemes().contains(space));
        assertEquals(1, applied.getMuted().size());
        assertEquals(science, applied.getMuted().get(0));
        assertTrue(!applied.hasWaitUpdates());
    }

    @Test
    public void serverErrorAndRefusedConnectionReachTheCaller() throws Exception {
        ProfileHolder holder = signedInHolder();
        server.failNext(500);
        holder.loadProfile();
        waitFor(() -> holder.getState() == ProfileHolder.State.ERROR, 10);
        assertTrue(holder.getLastError() instanceof ServerError);
        assertEquals(500, ((ServerError) holder.getLastError()).getCode());

        server.stop();
        try {
            holder.loadProfile();
            waitFor(() -> holder.getLastError() instanceof ConnectionError, 10);
        } finally {
            StubServer.start();
        }
        List<String> requests = new ArrayList<>(server.requests());
        assertEquals(1, requests.size());
    }
}
