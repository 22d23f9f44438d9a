package com.torberel.news360app.model.holder.soccer;

import static com.torberel.news360app.StubStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.torberel.news360app.StubStart;
import com.torberel.news360app.model.entity.soccer.SoccerMatch;
import com.torberel.news360app.model.entity.soccer.SoccerTeam;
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

/** The match pages the soccer screens load: what the server filters, sorts and bounds for the holder. */
@RunWith(RobolectricTestRunner.class)
public class SoccerMatchesHolderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = StubStart.start(app);

    @SuppressWarnings("unchecked")
    @Test
    public void followedFixturesArePerUser() throws Exception {
        String follower = server.state().createUser().uid;
        ((List<Object>) ((Map<String, Object>) server.state().user(follower).profile().get("home")).get("tags")).add(Soccer.tag(9003));
        String other = server.state().createUser().uid;

        SettingsManager.getInstance(app).setUID(follower);
        assertEquals(List.of("pcl-5", "pcl-7"), eventIds(loaded(new SoccerMatchesHolder(new ArrayList<>(), true))));

        SettingsManager.getInstance(app).setUID(other);
        SoccerMatchesHolder none = loaded(new SoccerMatchesHolder(new ArrayList<>(), true));
        assertEquals(List.of(), eventIds(none));
        assertFalse(none.hasNextResultAvailable());
    }

    @Test
    public void resultsPageBackFromTheLastOneHeld() throws Exception {
        SettingsManager.getInstance(app).setUID(server.state().createUser().uid);
        SoccerTeam harbor = new SoccerTeam();
        harbor.setId("harbor");
        SoccerMatchesHolder first = loaded(new SoccerMatchesHolder(harbor, new ArrayList<>(), false));
        assertEquals(List.of("pcl-4", "pcl-1"), eventIds(first));

        List<SoccerMatch> latest = new ArrayList<>(first.getMatches().subList(0, 1));
        SoccerMatchesHolder older = loaded(new SoccerMatchesHolder(harbor, latest, false));
        assertEquals(List.of("pcl-4", "pcl-1"), eventIds(older));
    }

    private static SoccerMatchesHolder loaded(SoccerMatchesHolder holder) throws Exception {
        holder.loadNext(null);
        waitFor(holder::isLoaded, 10);
        return holder;
    }

    private static List<String> eventIds(SoccerMatchesHolder holder) {
        List<String> ids = new ArrayList<>();
        for (SoccerMatch match : holder.getMatches()) {
            ids.add(match.getEventId());
        }
        return ids;
    }
}
