/*
 * Drives the real main screen under Robolectric against a stub server to check sharing an article
 * and sending an invitation. start() registers a fake handler for text/plain ACTION_SEND in the
 * shadow package manager, then launches the home feed for a server user. shareFirstHeadline opens
 * a headline's overflow panel and taps share; pick finds a chooser row by its visible text and
 * clicks it, and choose also captures the intent the main activity then starts. The invitation
 * test seeds preferences and the server user before start, then follows the sent link through
 * IntentLauncher as a second user. The helpers share the fields main and user, so start (or a
 * launch that sets main) must come first.
 */
package com.torberel.news360app.controller.share;

import static com.torberel.news360app.StubStart.feed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.torberel.news360app.R;
import com.torberel.news360app.Start;
import com.torberel.news360app.StubStart;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.cellfactory.headline.HeadlineViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoInvitationViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoInvitedViewHolder;
import com.torberel.news360app.controller.cellfactory.modern.ActionPromoInviteeViewHolder;
import com.torberel.news360app.controller.headline.HeadlineFragment;
import com.torberel.news360app.controller.launcher.IntentLauncher;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.settings.SettingsFragment;
import com.torberel.news360app.managers.BusinessApp;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.view.settings.SettingsInvitationView;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.User;

/**
 * Sharing from the program's start: an article from its headline's action panel, and the
 * invitation from the feed's invite card and the settings, each to a messaging app installed on
 * the device.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    /**
     * Package of the fake messaging activity that start registers; choose asserts that each
     * captured share intent is aimed at it.
     */
    private static final String APP = "com.example.messenger";

    /** Invitations are on for this machine (the remote config's advertisement_enabled), set before the application starts. */
    @BeforeClass
    public static void turnInvitationsOn() throws Exception {
        // Done in @BeforeClass so the config is in place before the application of any test in
        // this class starts.
        StubStart.setRemoteConfig("advertisement_enabled=true\n");
    }

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for every test method, so these initializers run once per test.
     */
    private final StubServer server = StubServer.start();
    private MainActivity main;
    /**
     * Null until start creates a server user, unless a test sets it first; start then reuses the
     * preset user.
     */
    private User user;

    @Test
    public void sharingAnArticleGivesTheChosenAppItsTitleAndLink() throws Exception {
        start();
        // Keeps the title so the expected text and the article id can be derived from it.
        String title = shareFirstHeadline();

        // The chooser is the newest dialog because the share tap inside shareFirstHeadline just
        // opened it.
        Dialog chooser = ShadowDialog.getLatestDialog();
        List<String> texts = Start.visibleTexts(chooser.getWindow().getDecorView());
        System.out.println("share chooser: " + texts);
        // The message is the full list of shown texts, so a failure shows what the chooser offered
        // instead.
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.share_via)) && texts.contains("Messenger"));
        Intent sent = choose(chooser, "Messenger");
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(title + " https://api.app.example:" + StubServer.PORT + "/share/article/" + id(title),
                sent.getStringExtra(Intent.EXTRA_TEXT));
        // the share lands in the user's shared list on the server
        StubStart.waitFor(() -> user.marks.getOrDefault("shared", java.util.Collections.emptySet()).contains(id(title)), 30);
    }

    @Test
    public void theAppsOwnOneNoteTargetShowsThatTheServiceCanNotBeReached() throws Exception {
        start();
        shareFirstHeadline();

        // Picks the target by its localized label, since it is one of the app's own chooser rows
        // and not the registered fake app.
        pick(ShadowDialog.getLatestDialog(), app.getString(R.string.share_onenote));
        StubStart.waitFor(() -> ShadowToast.getLatestToast() != null, 10);
        // The toast must hold exactly one text: the sign-in service error formatted with the
        // service name.
        assertEquals(List.of(app.getString(R.string.signin_service_error, "OneNote")),
                Start.visibleTexts(ShadowToast.getLatestToast().getView()));
    }

    @Test
    public void aSignedUpUserInvitesFromTheFeedsCardAndTheSettingsRowWithALinkCarryingTheToken() throws Exception {
        // invitations on since two days: the feed asks for the invite card
        SettingsManager.getInstance(app).getPreferences().edit()
                .putLong("INVITATION_START_DATE", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(2)).apply();
        // Both preferences are written before start, so the main screen reads a signed-in user
        // with invitations already running.
        SettingsManager.getInstance(app).setUserSignedIn(true);
        // Created before start so start takes the user != null branch and launches as this user,
        // whose email the invitee later sees.
        user = server.state().createUser();
        user.email = "reader@example.com";
        start();
        // Read after start, from the server's copy of the profile, to compare with the token
        // carried in the link.
        String token = (String) user.profile().get("invitationToken");
        // the feed's invite card opens the invite chooser
        StubStart.scrollTo(feed(main), ActionPromoInvitationViewHolder.class).inviteButton.performClick();
        // Idles the main looper so the posted click work opens the chooser before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog fromCard = ShadowDialog.getLatestDialog();
        assertTrue(Start.visibleTexts(fromCard.getWindow().getDecorView()).contains(app.getString(R.string.invite_via)));
        // Closes the card's chooser before the settings row opens a second one.
        fromCard.dismiss();

        // and so does the settings' invite row
        main.onSettingsPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // settings() waits until a visible SettingsFragment exists anywhere in the fragment tree.
        SettingsInvitationView row = settings().getView().findViewById(R.id.invitation_view);
        assertEquals(View.VISIBLE, row.getVisibility());
        row.inviteButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog chooser = ShadowDialog.getLatestDialog();
        System.out.println("invite chooser: " + Start.visibleTexts(chooser.getWindow().getDecorView()));
        Intent sent = choose(chooser, "Messenger");
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        System.out.println("invitation: " + text);
        // The link is whatever follows the last space of the sent text.
        String link = text.substring(text.lastIndexOf(' ') + 1);
        assertEquals("links.app.example", Uri.parse(link).getHost());
        // The link's host is checked first, then its "link" query parameter must be the website
        // address followed by /invitation/ and the first user's token.
        assertEquals(app.getString(R.string.app_website) + "/invitation/" + token, Uri.parse(link).getQueryParameter("link"));

        // a second user, intro not done, opens the link on another device: the system hands it to the app's entry
        User second = server.state().createUser();
        StubStart.switchUser(second.uid, 0);
        // Clears GApp's current activity, as for a start where no screen of the app is open.
        GApp.instance.setCurrentActivity(null);
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // Targets the intent at the activity the package manager resolves for a browsable VIEW of
        // this link, as the system would when handing it over.
        view.setClassName(app, app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        // Start.follow waits for the launcher to hand over to the main screen and returns that
        // activity.
        MainActivity opened = (MainActivity) Start.follow(Robolectric.buildActivity(IntentLauncher.class, view).setup().get(), "MainActivity", 30);
        // with the user's profile loaded (the feed shows), the main screen opens the link's deep link through the launcher
        StubStart.waitForFeed(opened);
        // The first activity the new main screen starts is taken as the deep link it forwards.
        Intent deepLink = shadowOf(opened).getNextStartedActivity();
        MainActivity invitee = (MainActivity) Start.follow(Robolectric.buildActivity(IntentLauncher.class, deepLink).setup().get(), "MainActivity", 30);
        // The server side is polled because accepting the invitation reaches the profile
        // asynchronously.
        StubStart.waitFor(() -> second.profile().get("inviter") != null, 30);
        // The inviter entry of the second profile must name the first user by email.
        assertEquals(user.email, ((java.util.Map<?, ?>) second.profile().get("inviter")).get("email"));
        StubStart.waitForFeed(invitee);
        // its feed, pulled to refresh, shows the invitee's intro card; the first user's the accepted-invitation card
        refreshUntilShown(invitee, ActionPromoInviteeViewHolder.class);
        // once the profile has synced its inviter, the link opened again sends nothing
        StubStart.waitFor(() -> BusinessApp.getProfile(app).getInviter() != null && !BusinessApp.getProfile(app).isUpdatedInviter(), 30);
        Start.follow(Robolectric.buildActivity(IntentLauncher.class, new Intent(deepLink)).setup().get(), "MainActivity", 30);
        // Opening the deep link again must leave the inviter flag unset, so nothing is sent a
        // second time.
        assertFalse(BusinessApp.getProfile(app).isUpdatedInviter());
        // Relaunches home as the first user and waits for the accepted-invitation card there.
        refreshUntilShown(StubStart.launchHome(user.uid), ActionPromoInvitedViewHolder.class);
    }

    /** Pulls the feed to refresh it until it holds a card of the given holder. */
    private static void refreshUntilShown(MainActivity main, Class<?> card) throws InterruptedException {
        ((HeadlineFragment) main.getCurrentScreenFragment()).onSwipedToRefresh();
        StubStart.waitFor(() -> {
            try {
                // scrollTo throws an AssertionError while the card is not in the feed yet, which
                // counts as not shown.
                return StubStart.scrollTo(feed(main), card) != null;
            } catch (AssertionError notYet) {
                return false;
            }
        }, 30);
    }

    /** A known user of the server, with a messaging app on the device, until the home feed shows. */
    private void start() throws Exception {
        ResolveInfo messenger = new ResolveInfo();
        // The label the chooser shows and pick() matches against.
        messenger.nonLocalizedLabel = "Messenger";
        messenger.activityInfo = new ActivityInfo();
        messenger.activityInfo.packageName = APP;
        messenger.activityInfo.name = APP + ".Send";
        // The application info carries the same package, so the chooser and choose() see the fake
        // app under one package name.
        messenger.activityInfo.applicationInfo = new ApplicationInfo();
        messenger.activityInfo.applicationInfo.packageName = APP;
        // Only intents with ACTION_SEND and type text/plain resolve to the fake app, so the share
        // and invite intents must match both.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), messenger);

        user = user != null ? user : server.state().createUser();
        main = StubStart.launchHome(user.uid);
    }

    /** Picks the app in the share dialog; returns the intent the app was started with. */
    private Intent choose(Dialog chooser, String label) throws Exception {
        pick(chooser, label);
        // peek leaves the intent in the queue so the next line can still take it.
        StubStart.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null, 30);
        Intent sent = shadowOf(main).getNextStartedActivity();
        // Fails when the chosen row started anything other than the fake app.
        assertEquals(APP, sent.getComponent().getPackageName());
        return sent;
    }

    private static void pick(Dialog chooser, String label) {
        ListView list = chooser.findViewById(R.id.listview);
        for (int i = 0; i < list.getCount(); i++) {
            // Builds each row from the adapter instead of reading the list's children, so rows not
            // laid out are still checked.
            View row = list.getAdapter().getView(i, null, list);
            if (Start.visibleTexts(row).contains(label)) {
                // Clicks with the adapter's item id, as a real tap on that row would.
                list.performItemClick(row, i, list.getItemIdAtPosition(i));
                return;
            }
        }
        // The message lists every text in the dialog to show what was offered instead.
        throw new AssertionError("no " + label + " in " + Start.visibleTexts(chooser.getWindow().getDecorView()));
    }

    /** The settings tab the main screen shows. */
    private SettingsFragment settings() throws Exception {
        // Polls because the settings tab is attached after onSettingsPressed returns.
        StubStart.waitFor(() -> settings(main.getSupportFragmentManager()) != null, 30);
        return settings(main.getSupportFragmentManager());
    }

    /**
     * Walks fragments depth-first through child managers and returns the first visible
     * SettingsFragment, or null when there is none.
     */
    private static SettingsFragment settings(FragmentManager manager) {
        for (Fragment fragment : manager.getFragments()) {
            SettingsFragment found = fragment instanceof SettingsFragment && fragment.isVisible()
                    ? (SettingsFragment) fragment : settings(fragment.getChildFragmentManager());
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Shares the first headline of the feed from its action panel; returns its title. */
    private String shareFirstHeadline() {
        // Only attached children of the feed are scanned, so only headlines already laid out can
        // be found.
        for (int i = 0; i < feed(main).getChildCount(); i++) {
            // Each cell's view holder is kept as a tag under R.id.cell_holder; only headline cells
            // are tapped.
            if (feed(main).getChildAt(i).getTag(R.id.cell_holder) instanceof HeadlineViewHolder) {
                HeadlineViewHolder holder = (HeadlineViewHolder) feed(main).getChildAt(i).getTag(R.id.cell_holder);
                holder.overflow.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                // The share button sits in the panel that the overflow tap opened, the newest
                // dialog.
                ShadowDialog.getLatestDialog().findViewById(R.id.share).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return holder.title.getText().toString();
            }
        }
        throw new AssertionError("no headline shown");
    }

    @SuppressWarnings("unchecked")
    private static long id(String title) {
        // Walks the "articles" list of the stub's articles.json and returns the id of the first
        // article with this exact title; casting through Number accepts any numeric type the JSON
        // yields; no match fails with the title.
        for (Object article : (List<Object>) ((java.util.Map<String, Object>) StubServer.data("articles.json")).get("articles")) {
            java.util.Map<String, Object> map = (java.util.Map<String, Object>) article;
            if (title.equals(map.get("title"))) {
                return ((Number) map.get("id")).longValue();
            }
        }
        throw new AssertionError(title);
    }
}
