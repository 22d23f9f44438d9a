/*
 * Exercises the sign-in screen that a new user's onboarding blocker opens, against a stub server
 * reset before each test. After each test, static singletons are nulled through reflection so the
 * next test starts as a fresh install. signInFromBlocker launches MainActivity, waits for a
 * profile and taps the blocker's sign-in button; started then builds SignInActivity from the
 * intent main asked to start for a result. returnResult waits for that screen to finish and passes
 * its result to main by hand. Outcomes are read from TextInputLayout errors, the top back-stack
 * entry, the snackbar text and the server's request log, and the helpers share main, which
 * signInFromBlocker sets.
 */
package com.torberel.news360app.controller.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.torberel.news360app.R;
import com.torberel.news360app.Start;
import com.torberel.news360app.StubStart;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.model.entity.profile.theme.Theme;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.view.theme.ThemeCell;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import stubserver.User;

/**
 * Sign-up, sign-out, sign-in, its errors, password reset and a cancelled social sign-in, from the
 * program's start: a new user's onboarding blocker offers "Sign in".
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

    private static final String EMAIL = "reader@example.com";
    /**
     * Eight characters, above the six-character minimum the short-password test checks.
     */
    private static final String PASSWORD = "secret42";

    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = StubServer.start();
    /**
     * Set by signInFromBlocker; the other helpers read the main screen through it.
     */
    private MainActivity main;

    @Before
    public void newServer() {
        // Clears the stub server's users and request log so no account or request carries over
        // from another test.
        server.reset();
    }

    /** The next test is a new install: the app's process-wide caches go (they outlive a test). */
    @After
    public void uninstall() {
        // Nulls these four static fields of the settings SettingsManager, dropping its instance
        // and cached sign-in state.
        for (String field : new String[] {"instance", "uid", "userSignIn", "isUserSignedIn"}) {
            ReflectionHelpers.setStaticField(SettingsManager.class, field, null);
        }
        // A second class with the same simple name, in the application package, keeps its own
        // static instance.
        ReflectionHelpers.setStaticField(com.torberel.news360app.controller.application.SettingsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(ProfileHolder.class, "instance", null);
    }

    @Test
    public void signUpSignOutAndSignInAgainBringTheAccountsThemesBack() throws Exception {
        // signUpFromBlocker leaves the screen on the sign-up form, so submit creates the account.
        Activity signIn = signUpFromBlocker();
        submit(signIn, EMAIL, PASSWORD);
        returnResult(signIn);
        // The uid after sign-up is the account's; sign-out and sign-in again are checked against
        // it.
        String account = uid();
        assertEquals(EMAIL, server.state().user(account).email);
        // The message dumps the main screen's texts so a failure shows what was shown instead.
        assertTrue(Start.visibleTexts(main.getWindow().getDecorView()).toString(), homeThemes().contains("Science"));

        // Changes the account's themes on the server, so the sign-in again can show they came
        // back.
        removeScienceInTheMenu();

        main.onSettingsPressed();
        click(main, R.id.sign_out_container);
        click(main, R.id.account_sign_out_container);
        // Sign-out is done once a new uid is in use and the default home, which includes Science,
        // has loaded.
        StubStart.waitFor(() -> !account.equals(uid()) && homeThemes().contains("Science"), 30);
        assertFalse(SettingsManager.getInstance(app).isUserSignedIn());

        main.onSettingsPressed();
        click(main, R.id.sign_in_container);
        // The sign-in screen is built again from the for-result intent the settings row started.
        signIn = started();
        click(signIn, R.id.signin_mail);
        submit(signIn, EMAIL, PASSWORD);
        returnResult(signIn);
        // Signing in again must restore the same uid, and with it the account's own themes rather
        // than the defaults.
        assertEquals(account, uid());
        assertFalse(homeThemes().contains("Science"));
        assertTrue(homeThemes().contains("Technology"));
        main.onBackPressed();
        main.onHomePress();
        // The menu grid is read through its views as well, so the removed theme stays out of what
        // is shown.
        StubStart.waitFor(() -> Start.visibleTexts(main.findViewById(R.id.categories_grid)).contains("Technology"), 30);
        System.out.println("menu signed in again: " + Start.visibleTexts(main.findViewById(R.id.categories_grid)));
        Start.screenshot(main, "signed-in-again");
        assertFalse(Start.visibleTexts(main.findViewById(R.id.categories_grid)).contains("Science"));
    }

    @Test
    public void aWrongPasswordShowsTheSignInError() throws Exception {
        // The account exists, so the failure comes from the wrong password and not from an unknown
        // email.
        account();
        Activity signIn = signInFromBlocker();
        // Taken before submitting; a failed sign-in must not change the uid.
        String uid = uid();
        click(signIn, R.id.signin_mail);
        submit(signIn, EMAIL, "not-" + PASSWORD);
        StubStart.waitFor(() -> snackbar(signIn).equals(app.getString(R.string.intro_mail_signin_error)), 30);
        Start.screenshot(signIn, "signin-wrong-password");
        assertFalse(signIn.isFinishing());
        assertEquals(uid, uid());
        assertFalse(SettingsManager.getInstance(app).isUserSignedIn());
    }

    @Test
    public void anEmptyOrMalformedEmailIsRefusedBeforeAnyRequest() throws Exception {
        Activity signIn = signInFromBlocker();
        click(signIn, R.id.signin_mail);
        // An empty address, one whose domain has no dot, and one with a space before the at sign.
        for (String email : new String[] {"", "reader@example", "reader example@example.com"}) {
            submit(signIn, email, PASSWORD);
            TextInputLayout layout = signIn.findViewById(R.id.email_layout);
            // The email is the assertion message, so a failure names the case that slipped
            // through.
            assertEquals(email, app.getString(R.string.signin_error_invalid_email), String.valueOf(layout.getError()));
        }
        Start.screenshot(signIn, "signin-malformed-email");
        // None of the three cases may have reached the server's sign-in endpoint.
        assertFalse(requested("/user/signin"));
        assertNotEquals(View.VISIBLE, signIn.findViewById(R.id.loader_view).getVisibility());
    }

    @Test
    public void signUpRefusesAPasswordShorterThanSixBeforeAnyRequest() throws Exception {
        Activity signIn = signUpFromBlocker();
        // Five characters, one short of the minimum.
        submit(signIn, EMAIL, "12345");
        TextInputLayout layout = signIn.findViewById(R.id.password_layout);
        assertEquals(app.getString(R.string.signin_error_password_short), String.valueOf(layout.getError()));
        assertFalse(requested("/user/signin"));
    }

    @Test
    public void signUpWithATakenEmailShowsTheSignUpError() throws Exception {
        // The email is taken on the server, so sign-up with it must fail.
        account();
        Activity signIn = signUpFromBlocker();
        submit(signIn, EMAIL, PASSWORD);
        StubStart.waitFor(() -> snackbar(signIn).equals(app.getString(R.string.intro_mail_signup_error)), 30);
        assertFalse(signIn.isFinishing());
        assertFalse(SettingsManager.getInstance(app).isUserSignedIn());
    }

    @Test
    public void resetPasswordForAKnownEmail() throws Exception {
        User account = account();
        Activity signIn = signInFromBlocker();
        click(signIn, R.id.signin_mail);
        click(signIn, R.id.mail_forgot_button);
        // The forgot button pushes the reset form as the top back-stack entry "mailReset".
        assertEquals("mailReset", topEntry(signIn));
        ((TextView) signIn.findViewById(R.id.email_input)).setText(EMAIL);
        click(signIn, R.id.mail_current_button);
        StubStart.waitFor(() -> snackbar(signIn).equals(app.getString(R.string.signin_reset_success)), 30);
        Start.screenshot(signIn, "signin-reset");
        // The server counts exactly one reset request for this account.
        assertEquals(1, account.passwordResetRequests);
        // After success the screen pops back to the sign-in form and keeps the typed email.
        assertEquals("mailSignIn", topEntry(signIn));
        assertEquals(EMAIL, ((TextView) signIn.findViewById(R.id.email_input)).getText().toString());
    }

    @Test
    public void aCancelledSocialSignInReturnsToTheSignInScreen() throws Exception {
        Activity signIn = signInFromBlocker();
        click(signIn, R.id.signin_twitter);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The sign-in dialog's web view must already have loaded a page under the provider's API
        // address.
        assertTrue(shadowOf((WebView) dialog.findViewById(R.id.webView)).getLastLoadedUrl().startsWith("https://api.twitter.com/"));
        Start.screenshot(signIn, "signin");

        // The back arrow in the dialog cancels the social sign-in.
        dialog.findViewById(R.id.arrow_image).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNotEquals(View.VISIBLE, signIn.findViewById(R.id.loader_view).getVisibility());
        // An empty string means no snackbar is visible, so cancelling shows no error.
        assertEquals("", snackbar(signIn));
        assertTrue(Start.visibleTexts(signIn.getWindow().getDecorView()).contains(app.getString(R.string.signin_title_signin)));
        assertFalse(signIn.isFinishing());
        assertFalse(requested("/user/signin"));
    }

    /** An account that signed up with EMAIL and PASSWORD on another device. */
    private User account() {
        // A user created straight on the server, with no device having signed in as it.
        User account = server.state().createUser();
        account.email = EMAIL;
        account.password = PASSWORD;
        return account;
    }

    /** A new user's first start, then the onboarding blocker's "Sign in". */
    private Activity signInFromBlocker() throws Exception {
        main = (MainActivity) Start.launch("MainActivity", 30);
        // Waits for the profile, since the blocker is checked only once a profile has loaded.
        StubStart.waitFor(() -> GApp.getProfile(app) != null, 30);
        View blocker = main.findViewById(R.id.blocker);
        assertTrue(Start.visibleTexts(blocker).contains(app.getString(R.string.blocker_title)));
        blocker.findViewById(R.id.sign_in_button).performClick();
        return started();
    }

    /** The blocker's "Sign in", e-mail, then "Sign up" in the toolbar. */
    private Activity signUpFromBlocker() throws Exception {
        Activity signIn = signInFromBlocker();
        click(signIn, R.id.signin_mail);
        clickText(signIn, app.getString(R.string.signin_button_signup));
        assertEquals("mailSignUp", topEntry(signIn));
        return signIn;
    }

    private Activity started() {
        // Peeks so the for-result intent stays queued; returnResult later takes it to deliver the
        // result.
        Intent intent = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(SignInActivity.class.getName(), intent.getComponent().getClassName());
        // The sign-in activity is built directly from the captured intent, then the looper is
        // idled so its first screen is set up.
        Activity signIn = Robolectric.buildActivity(SignInActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return signIn;
    }

    /** Waits for the sign-in screen to finish and hands its result to the main screen. */
    private void returnResult(Activity signIn) throws Exception {
        // Polls because the sign-in screen finishes after the server answers.
        StubStart.waitFor(signIn::isFinishing, 30);
        assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
        // Delivers the sign-in screen's result intent to main for the request that started it,
        // taking that request off the queue.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(signIn).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SettingsManager.getInstance(app).isUserSignedIn());
        // Passes when the blocker is hidden or no longer shows its title.
        assertTrue(main.findViewById(R.id.blocker).getVisibility() != View.VISIBLE
                || !Start.visibleTexts(main.findViewById(R.id.blocker)).contains(app.getString(R.string.blocker_title)));
    }

    /**
     * Fills both fields, replacing any earlier text, then taps the form's current action button,
     * which signs in or signs up depending on the form shown.
     */
    private static void submit(Activity signIn, String email, String password) {
        ((TextView) signIn.findViewById(R.id.email_input)).setText(email);
        ((TextView) signIn.findViewById(R.id.password_input)).setText(password);
        click(signIn, R.id.mail_current_button);
    }

    /** Removes Science from the home themes in the topic menu (long press, delete). */
    private void removeScienceInTheMenu() throws Exception {
        main.onHomePress();
        StubStart.waitFor(() -> science() != null, 30);
        science().performLongClick();
        StubStart.waitFor(() -> science().getDeleteButton().getVisibility() == View.VISIBLE, 10);
        science().getDeleteButton().performClick();
        // Waits until the server's copy of the profile no longer mentions Science, so the removal
        // is stored before the next step.
        StubStart.waitFor(() -> !server.state().user(uid()).profile().toString().contains("Science"), 30);
        main.onBackPressed();
    }

    private ThemeCell science() {
        RecyclerView menu = main.findViewById(R.id.categories_grid);
        // The grid may not exist yet; a null menu yields null, as does a grid without the cell.
        for (int i = 0; menu != null && i < menu.getChildCount(); i++) {
            View cell = menu.getChildAt(i);
            if (cell instanceof ThemeCell && Start.visibleTexts(cell).contains("Science")) {
                return (ThemeCell) cell;
            }
        }
        return null;
    }

    private List<String> homeThemes() {
        List<String> names = new ArrayList<>();
        // No profile yet gives an empty list instead of a null dereference.
        for (Theme theme : GApp.getProfile(app) == null ? new ArrayList<Theme>() : GApp.getProfile(app).getHome().getThemes()) {
            names.add(theme.getName());
        }
        return names;
    }

    private String uid() {
        return SettingsManager.getInstance(app).getUID();
    }

    private boolean requested(String part) {
        for (String request : server.requests()) {
            if (request.contains(part)) {
                return true;
            }
        }
        return false;
    }

    private static String topEntry(Activity activity) {
        androidx.fragment.app.FragmentManager fm = ((SignInActivity) activity).getSupportFragmentManager();
        // The name of the last back-stack entry, which names the form on top; this assumes at
        // least one entry.
        return fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
    }

    private static String snackbar(Activity signIn) {
        View bar = signIn.findViewById(R.id.snackbar);
        // Yields "" when the snackbar is hidden, so callers can compare against a message or
        // against no message.
        return bar.getVisibility() == View.VISIBLE ? ((TextView) bar.findViewById(R.id.text)).getText().toString() : "";
    }

    private static void click(Activity activity, int id) {
        // Idles first so pending layout and posted work are done before the view is looked up and
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        View view = activity.findViewById(id);
        // The message names the activity and the view's resource entry, so a missing or hidden
        // view is easy to find.
        assertTrue(activity.getClass().getSimpleName() + " " + activity.getResources().getResourceEntryName(id),
                view != null && view.isShown());
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown text view with this text (an action in the toolbar). */
    private static void clickText(Activity activity, String text) {
        shadowOf(Looper.getMainLooper()).idle();
        View view = findText(activity.getWindow().getDecorView(), text);
        assertTrue(text + " in " + Start.visibleTexts(activity.getWindow().getDecorView()), view != null);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that skips hidden subtrees and returns the first clickable TextView whose
     * text equals the given one exactly.
     */
    private static View findText(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
