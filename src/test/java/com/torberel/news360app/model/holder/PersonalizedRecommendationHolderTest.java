/*
 * Checks PersonalizedRecommendationHolder against a stub server. It covers which themes come back
 * for the intro and for explore once a theme is picked, and what a failed load leaves behind. The
 * completion callback gets null on success and the error otherwise; load and the failure test both
 * turn this into a non-null value in an AtomicReference that waitFor polls. Each test first makes
 * a server user and sets its uid as the app's.
 */
package com.torberel.news360app.model.holder;

import static com.torberel.news360app.StubStart.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.torberel.news360app.StubStart;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.network.exception.ServerError;
import com.torberel.news360app.settings.SettingsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The recommendations the intro and explore load: what the picked themes change, and a failed load. */
@RunWith(RobolectricTestRunner.class)
public class PersonalizedRecommendationHolderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = StubStart.start(app);

    @Test
    public void aPickedThemeBringsThoseThatShareItsArticlesFirst() throws Exception {
        SettingsManager.getInstance(app).setUID(server.state().createUser().uid);
        // Nothing is picked yet: the intro list must hold Climate, with its tracking code exactly
        // as the server sent it.
        List<Theme> first = load(new PersonalizedRecommendationHolder(PersonalizedRecommendationHolder.Type.INTRO),
                Collections.<Theme>emptyList());
        Theme climate = named(first, "Climate");
        assertEquals("rec-107", climate.getTrackingCode());

        // Loading explore with Climate picked reorders the themes by shared articles; the picked
        // theme itself is left out, and Top Stories must be absent from the first list too.
        List<Theme> picked = load(new PersonalizedRecommendationHolder(PersonalizedRecommendationHolder.Type.EXPLORE),
                Collections.singletonList(climate));
        // Climate shares 7 articles with The Daily Ledger and 3 with Business, fewer with the rest
        assertEquals("The Daily Ledger", picked.get(0).getName());
        assertEquals("Business", picked.get(1).getName());
        assertFalse(names(picked).contains("Climate"));
        assertFalse(names(first).contains("Top Stories"));
    }

    @Test
    public void aFailedLoadReachesTheScreenAndKeepsNothing() throws Exception {
        SettingsManager.getInstance(app).setUID(server.state().createUser().uid);
        // (a kind of query not loaded before, so that no cached answer stands in)
        PersonalizedRecommendationHolder holder = new PersonalizedRecommendationHolder(PersonalizedRecommendationHolder.Type.AP);
        // The stub answers the recommendations path with a 500 status.
        server.fail("/v4/recommendations/", 500, 1);
        AtomicReference<Exception> failure = new AtomicReference<>();
        // A null error, which would mean success, becomes a placeholder exception, so the wait
        // ends either way and the assertion then tells the two apart.
        holder.loadRecommendations(new ArrayList<Theme>(), error -> failure.set(error == null ? new Exception("none") : error));
        waitFor(() -> failure.get() != null, 10);
        assertTrue(failure.get().toString(), failure.get() instanceof ServerError);
        // After the failure the holder keeps no themes and offers no next page.
        assertTrue(holder.getResult().isEmpty());
        assertFalse(holder.isNextPageAvailable());
    }

    private static List<Theme> load(PersonalizedRecommendationHolder holder, List<Theme> selected) throws Exception {
        AtomicReference<Exception> done = new AtomicReference<>();
        // Success is mapped to an exception whose message is "done"; any real error fails the
        // message check below and shows what it was.
        holder.loadRecommendations(selected, error -> done.set(error == null ? new Exception("done") : error));
        waitFor(() -> done.get() != null, 10);
        assertEquals("done", done.get().getMessage());
        return holder.getResult();
    }

    private static Theme named(List<Theme> themes, String name) {
        // The first theme with the name is returned; a missing name fails with the names that were
        // there.
        for (Theme theme : themes) {
            if (name.equals(theme.getName())) {
                return theme;
            }
        }
        throw new AssertionError("no " + name + " in " + names(themes));
    }

    private static List<String> names(List<Theme> themes) {
        List<String> names = new ArrayList<>();
        for (Theme theme : themes) {
            names.add(theme.getName());
        }
        return names;
    }
}
