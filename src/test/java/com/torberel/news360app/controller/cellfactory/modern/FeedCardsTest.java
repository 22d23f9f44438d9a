package com.torberel.news360app.controller.cellfactory.modern;

import static com.torberel.news360app.StubStart.feed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.Start;
import com.torberel.news360app.StubStart;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.headline.ListHeadlineFragment;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.model.deprecated.ui.CollectionView;
import com.torberel.news360app.settings.ColorScheme;
import com.torberel.news360app.controller.recommendations.RecommendationsScreen;
import com.torberel.news360app.controller.settings.SettingsFragment;
import com.torberel.news360app.settings.SettingsManager;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;
import stubserver.User;

/** The promo cards the feed mixes with its articles, their buttons and impressions, and its ad slots. */
@RunWith(RobolectricTestRunner.class)
public class FeedCardsTest {

    private final StubServer server = StubServer.start();
    private final User user = server.state().createUser();

    @Test
    public void theFeedOffersTopicsAndFindMoreOpensTheTopicChoice() throws Exception {
        MainActivity main = startHome();
        GApp.instance.setColorScheme(ColorScheme.DarkBlue);

        // the user follows four themes: the server offers the topics not followed
        ActionPromoAddTopicsViewHolder card = StubStart.scrollTo(feed(main), ActionPromoAddTopicsViewHolder.class);
        assertTrue(Start.visibleTexts(card.itemView).toString(),
                Start.visibleTexts(card.itemView).containsAll(List.of("Add more topics to your feed", "Gardening", "Find more")));
        // on a dark scheme too its words read on the card's own background
        int behind = ((ColorDrawable) card.itemView.findViewById(R.id.rounded).getBackground()).getColor();
        assertTrue(ColorUtils.calculateContrast(StubStart.find(card.itemView, "Add more topics to your feed").getCurrentTextColor(), behind) >= 4.5);
        card.findMoreButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(shown(main.getSupportFragmentManager(), RecommendationsScreen.class));
    }

    @Test
    @Config(qualifiers = "large")
    public void aUserNotSignedUpIsOfferedAnAccountAndItsButtonOpensSignIn() throws Exception {
        MainActivity main = startHome();

        // a phone asks for this card only on starts after the welcome card was shown
        // (GApp.updateCreateCardBlock); a tablet asks from the first. Its grid pages hold the cards.
        CollectionView grid = main.getCurrentScreenFragment().getView().findViewById(R.id.headlines_grid);
        StubStart.waitFor(() -> Start.visibleTexts(grid).contains("Chip makers race to build smaller transistors"), 30);
        ActionPromoCreateAccountViewHolder card = null;
        for (int page = 0; card == null && page < grid.getPageCount(); page++) {
            grid.scrollToPage(page);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            card = find(grid, ActionPromoCreateAccountViewHolder.class);
        }
        card.emailButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the code opens the settings, where the user signs in
        assertNotNull(shown(main.getSupportFragmentManager(), SettingsFragment.class));
    }

    @Test
    public void aCardScrolledIntoViewIsReportedToTheServer() throws Exception {
        MainActivity main = startHome();

        RecyclerView feed = feed(main);
        StubStart.waitFor(() -> {
            feed.scrollBy(0, 40);
            return !user.impressions().isEmpty();
        }, 30);
        Map<String, String> shown = user.impressions().get(0);
        assertEquals("add_topics_card", shown.get("code"));
        // the tokens are the tracking codes of the card's topics
        assertTrue(shown.get("attributes"), shown.get("attributes").matches("Ac:0;Tokens:rec-\\d+(,rec-\\d+)*"));
    }

    @Test
    public void anAdSlotWithNoAdLeavesTheFeedWhole() throws Exception {
        // ads are on while the remote ad experiment is (the served remote config leaves it off)
        SettingsManager.getInstance(RuntimeEnvironment.getApplication()).setServiceSettingsSupportAdvertisement(true);
        MainActivity main = startHome();
        ListHeadlineFragment home = (ListHeadlineFragment) main.getCurrentScreenFragment();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // the feed asked for ads, none came: every headline of the first page shows, no ad cell
        assertNotNull(home.getAdvertisementHolder());
        assertEquals(0, home.getAdvertisementHolder().getAdvertisementCount());
        RecyclerView feed = feed(main);
        int headlines = 0;
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            feed.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = feed.findViewHolderForAdapterPosition(i);
            assertTrue(String.valueOf(holder), !(holder instanceof com.torberel.news360app.controller.cellfactory.headline.AdvertisementViewHolder));
            if (holder instanceof com.torberel.news360app.controller.cellfactory.headline.HeadlineViewHolder) headlines++;
        }
        assertTrue("headlines: " + headlines, headlines >= 20);
    }

    private MainActivity startHome() throws Exception {
        MainActivity main = StubStart.launchAsKnownUser(user.uid);
        // on a large screen the feed is a paged grid
        StubStart.waitFor(() -> main.getCurrentScreenFragment().getView().<ViewGroup>findViewById(R.id.headlines_grid).getChildCount() > 1, 30);
        return main;
    }

    /** The holder of that type of a cell shown under the view, or null. */
    private static <T> T find(View view, Class<T> type) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (type.isInstance(view.getTag(R.id.cell_holder))) return type.cast(view.getTag(R.id.cell_holder));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A fragment of that type added anywhere in the screen's fragments, or null. */
    private static <T> T shown(FragmentManager manager, Class<T> type) {
        for (Fragment fragment : manager.getFragments()) {
            if (type.isInstance(fragment) && fragment.isAdded()) return type.cast(fragment);
            T child = fragment.isAdded() ? shown(fragment.getChildFragmentManager(), type) : null;
            if (child != null) return child;
        }
        return null;
    }
}
