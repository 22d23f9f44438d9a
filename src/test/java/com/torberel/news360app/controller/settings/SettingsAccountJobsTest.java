/*
 * Robolectric tests that launch the app as a stub-server user, open settings from the menu and
 * change settings stored in the user's server profile, then check the server copy after the app's
 * delayed sync. openSettings() creates a user unless the test made one first, can flag the user as
 * signed in, and waits for the profile to be current before opening settings. The PIN tests play a
 * second user as a TV through direct HTTP requests to the same API host. After each test the four
 * managers' static instances are cleared.
 */
package com.torberel.news360app.controller.settings;

import static com.torberel.news360app.StubStart.find;
import static com.torberel.news360app.controller.settings.SettingsJobsTest.idle;
import static com.torberel.news360app.StubStart.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.torberel.news360app.R;
import com.torberel.news360app.Start;
import com.torberel.news360app.StubStart;
import com.torberel.news360app.controller.colorscheme.ColorSchemeManager;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.view.toolbar.MainToolbar;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import stubserver.User;

/** Settings that the server keeps in the user's profile, the PIN for another device, and signing out. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAccountJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = StubServer.start();
    private MainActivity main;
    /**
     * Left null until openSettings() or the test itself creates a user; openSettings() reuses one
     * that already exists.
     */
    private User user;

    @After
    public void forgetListeners() {
        // Each manager is a static singleton; setting instance to null makes the next test's
        // application build fresh ones. Two different classes are both named SettingsManager.
        ReflectionHelpers.setStaticField(ColorSchemeManager.class, "instance", null);
        ReflectionHelpers.setStaticField(FontsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(com.torberel.news360app.controller.application.SettingsManager.class, "instance", null);
    }

    @Test
    public void anotherEditionIsKept() throws Exception {
        openSettings(false);
        tap(settings(), "Editions");
        // Tapping the Editions row changes the toolbar title to the screen's name.
        assertEquals("Editions", ((MainToolbar) main.getToolbar()).getTitleView().getText().toString());
        StubStart.waitFor(() -> find(screen(), "United Kingdom") != null, 10);
        tap(screen(), "United Kingdom");
        // The chosen edition reaches the server profile as edition.name.
        syncs(() -> ((Map<?, ?>) profile().get("edition")).get("name"), "United Kingdom");
        back();
        // After going back, the settings row shows the new edition.
        assertTrue(Start.visibleTexts(settings()).contains("United Kingdom"));
    }

    @Test
    public void aNotificationGroupSetToNever() throws Exception {
        openSettings(false);
        tap(settings(), "Notifications");
        // the push switch, then the groups' rows by name; a tap on a state opens the popup of states
        assertTrue(Start.visibleTexts(screen()).containsAll(Arrays.asList(app.getString(R.string.settings_notifications_push), "Breaking news", "Daily digest")));
        tap(screen(), "Auto");
        // The popup is read from the current screen's private popupWindow field by reflection.
        PopupWindow popup = ReflectionHelpers.getField(main.getCurrentScreenFragment(), "popupWindow");
        popup.getContentView().findViewById(R.id.never).performClick();
        // The first entry of the profile's push list must now hold never as its current state.
        syncs(() -> ((Map<?, ?>) ((List<?>) profile().get("push")).get(0)).get("current"), "never");
        System.out.println("notifications: " + Start.visibleTexts(screen()));
        assertTrue(Start.visibleTexts(screen()).contains("Never"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void unmutingATopic() throws Exception {
        // The user is made before openSettings() so its muted list holds catalog topic 106 before
        // the app fetches the profile.
        user = server.state().createUser();
        ((List<Object>) user.profile().get("muted")).add(catalogTheme(106));
        openSettings(false);
        tap(settings(), "Muted");
        tap(screen(), "Space Exploration");
        // A tap on a muted topic unmutes it; the server list becomes empty.
        syncs(() -> ((List<?>) profile().get("muted")).size(), 0);
    }

    @Test
    public void aDigestEmailShowsTheWeeklyDigestThenDaily() throws Exception {
        openSettings(true);
        Activity email = enterDigestEmail("reader@example.com");
        // A finishing activity means the address was accepted.
        StubStart.waitFor(() -> email.isFinishing(), 30);
        assertEquals("reader@example.com", profile().get("digestEmail"));
        // the digest row shows once an address is set, with the server's frequency
        StubStart.waitFor(() -> find(settings(), "Weekly") != null, 10);
        tap(settings(), "Email digest");
        tap(screen(), app.getString(R.string.settings_digest_daily));
        syncs(() -> profile().get("digest"), "daily");
    }

    @Test
    public void anInvalidDigestEmailIsRefused() throws Exception {
        openSettings(true);
        // An address without an at sign is rejected; the activity stays open with the server error
        // text, and the profile gets no address.
        Activity email = enterDigestEmail("reader.example.com");
        String error = app.getString(R.string.settings_digest_email_server_error);
        StubStart.waitFor(() -> find(email.getWindow().getDecorView(), error) != null, 30);
        assertFalse(email.isFinishing());
        assertEquals(null, profile().get("digestEmail"));
    }

    @Test
    public void aPinFromTheTvSignsItInAsThisUser() throws Exception {
        openSettings(false);
        User tv = server.state().createUser();
        // The TV user asks the server for a PIN using its own uid.
        String pin = (String) tv("GET", "/v4/pin", tv.uid, null).get("pin");

        tap(settings(), "Sign in with a PIN");
        Activity pinScreen = Start.follow(main, "PinSigninActivity", 10);
        ((EditText) pinScreen.findViewById(R.id.pin_field)).setText(pin);
        pinScreen.findViewById(R.id.signin_button).performClick();
        StubStart.waitFor(() -> pinScreen.findViewById(R.id.signin_success_text).isShown(), 30);
        System.out.println("pin screen: " + Start.visibleTexts(pinScreen.getWindow().getDecorView()));

        // Once the phone enters the PIN, the TV's authorize call returns the phone user's uid,
        // meaning the TV is now signed in as that user.
        assertEquals(user.uid, tv("POST", "/v4/pin/authorize", tv.uid, "{\"pin\":\"" + pin + "\"}").get("uid"));
    }

    @Test
    public void aPinNoDeviceShowsIsRefused() throws Exception {
        openSettings(false);
        tap(settings(), "Sign in with a PIN");
        Activity pinScreen = Start.follow(main, "PinSigninActivity", 10);
        ((EditText) pinScreen.findViewById(R.id.pin_field)).setText("000000");
        pinScreen.findViewById(R.id.signin_button).performClick();
        StubStart.waitFor(() -> pinScreen.findViewById(R.id.invalid_pin_text).isShown(), 30);
        assertFalse(pinScreen.findViewById(R.id.signin_success_text).isShown());
    }

    @Test
    public void signingOutFromTheProfileScreen() throws Exception {
        openSettings(true);
        // The first tap opens the profile screen; the second is its own Sign out.
        tap(settings(), "Sign out");
        System.out.println("profile screen: " + Start.visibleTexts(screen()));
        tap(screen(), "Sign out");
        StubStart.waitFor(() -> !SettingsManager.getInstance(app).isUserSignedIn(), 30);
        // After signing out the app holds a uid other than the old user's.
        assertNotEquals(user.uid, SettingsManager.getInstance(app).getUID());
        // back on the main screen; settings now offer an account again
        StubStart.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.settings_container) == null, 10);
        shadowOf(main).clickMenuItem(R.id.settings);
        idle();
        assertTrue(find(settings(), "Create an account") != null);
        assertTrue(find(settings(), "Sign out") == null);
    }

    // --- helpers

    /** A known user (signed in with an account when asked) starts the app and taps the cog. */
    private void openSettings(boolean signedIn) throws Exception {
        if (user == null) {
            user = server.state().createUser();
        }
        if (signedIn) {
            // The account email is set on the server user and the local signed-in flag before
            // launch, so the app starts as signed in.
            user.email = "reader@example.com";
            SettingsManager.getInstance(app).setUserSignedIn(true);
        }
        main = StubStart.launchAsKnownUser(user.uid);
        // Settings are opened only after the profile is current, so their rows show the server's
        // values.
        StubStart.waitFor(() -> ProfileHolder.getInstance(app).getState() == ProfileHolder.State.ACTUAL, 30);
        shadowOf(main).clickMenuItem(R.id.settings);
        idle();
    }

    private Activity enterDigestEmail(String address) throws Exception {
        tap(settings(), app.getString(R.string.settings_digest_email_change_social));
        // Follows the activity started by the tap, waiting up to 10.
        Activity email = Start.follow(main, "DigestEmailActivity", 10);
        ((EditText) email.findViewById(R.id.email_input)).setText(address);
        email.findViewById(R.id.done_button).performClick();
        return email;
    }

    private View settings() {
        // Expects the settings fragment to be present; otherwise this throws.
        return main.getSupportFragmentManager().findFragmentById(R.id.settings_container).getView();
    }

    private View screen() {
        return main.getCurrentScreenFragment().getView();
    }

    private void back() {
        main.onBackPressed();
        idle();
    }

    private Map<String, Object> profile() {
        // The profile is read while holding the user object's lock, as homeTags() does in the
        // search tests.
        synchronized (user) {
            return user.profile();
        }
    }

    /** Waits out the profile's debounced sync until the server keeps the value. */
    private void syncs(Supplier<Object> serverValue, Object expected) throws InterruptedException {
        // Advances the paused main looper 11 seconds so any delayed work posted within that span
        // runs, then polls the server value.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        StubStart.waitFor(() -> expected.equals(serverValue.get()), 30);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> catalogTheme(long id) {
        // Searches the stub catalog for the topic with this id; a missing id fails the test with
        // that id.
        for (Object theme : (List<Object>) ((Map<String, Object>) StubServer.data("catalog.json")).get("themes")) {
            if (((Number) ((Map<String, Object>) theme).get("id")).longValue() == id) {
                return (Map<String, Object>) theme;
            }
        }
        throw new AssertionError(id);
    }

    /** The TV's side: a request to the server as the TV's user. */
    @SuppressWarnings("unchecked")
    private Map<String, Object> tv(String method, String path, String uid, String body) throws Exception {
        // The request goes to the API host named in the app's own resources, which the stub server
        // answers; N360-USER carries the uid the request acts as.
        HttpURLConnection connection = (HttpURLConnection) new URL("https://" + app.getString(R.string.app_api_server) + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("N360-USER", uid);
        // Only a request with a body opens the output stream; the stream is closed before the
        // response code is read.
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Any status other than 200 fails the test; the body is parsed as a JSON object.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return (Map<String, Object>) stubserver.Json.parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
