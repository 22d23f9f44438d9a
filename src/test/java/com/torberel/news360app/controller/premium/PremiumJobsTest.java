/*
 * Runs the premium flows end to end. start() creates a stub-server user, sets whether they are
 * signed in, and launches MainActivity; the helpers then open settings, the landing activity or
 * the dark-theme schedule picker by tapping views. Where a test configures the store, it calls
 * storeSells before start, which puts three products and the purchase flow's answer into
 * BillingClient's test state; the @After method clears that state. Results are read on three
 * sides: the landing's views, the server's per-user purchases, premium block and request log, and
 * the local ProfileHolder and SettingsManager. Asynchronous steps are polled with
 * StubStart.waitFor.
 */
package com.torberel.news360app.controller.premium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.torberel.news360app.R;
import com.torberel.news360app.Start;
import com.torberel.news360app.StubStart;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.settings.theme.ThemeStyleSettingsFragment;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The premium subscription from the program's start: the landing opened from settings and from a
 * gated feature (the dark theme's custom schedule), the store's products, a purchase that the
 * unpaid store or the server refuses, and a purchase that a test sets in the billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PremiumJobsTest {

    /**
     * The product id is used both in the product list and in the receipts, so a purchase matches a
     * listed product.
     */
    private static final String ONE_MONTH = "com.torberel.news360app.premium.onemonth";

    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = StubServer.start();
    private MainActivity main;
    private String uid;

    /** The app is made before a test runs: the store is put back after each test, not before. */
    @After
    public void unpaidStore() {
        // Clears BillingClient's static test setup, so products and purchases set by one test do
        // not reach the next.
        BillingClient.resetTestState();
    }

    @Test
    public void landingFromSettingsShowsTheUnpaidStore() throws Exception {
        start(false);
        // With no purchase on record for the new user, the row must read the expired-premium
        // subtitle.
        View premiumRow = openSettings().findViewById(R.id.premium_view);
        System.out.println("premium row: " + Start.visibleTexts(premiumRow));
        assertTrue(Start.visibleTexts(premiumRow).contains(app.getString(R.string.settings_premium_subtitle_expired_premium)));
        premiumRow.performClick();
        Activity landing = Start.follow(main, "PremiumLandingActivity", 30);
        View view = landingView(landing);
        System.out.println("landing: " + Start.visibleTexts(view));
        // Scrolls so that the screenshot covers the products area.
        scrollTo(view, R.id.productsTitle);
        Start.screenshot(landing, "premium-landing-unpaid");
        // billing unavailable: no products, the error with its retry instead
        assertEquals(View.VISIBLE, view.findViewById(R.id.productsError).getVisibility());
        assertNotEquals(View.VISIBLE, view.findViewById(R.id.products).getVisibility());
    }

    @Test
    public void thePremiumIntroductionCardOpensTheLanding() throws Exception {
        // the settings outlive a test here: the card shows until it has been shown once
        settings().setHintDisplayCount(SettingsManager.HintType.PREMIUM_INTRODUCTION_FEATURE_CARD, 0);
        start(false);
        View learnMore = findInFeed(R.id.learnMoreButton);
        System.out.println("card: " + Start.visibleTexts((View) learnMore.getParent()));
        // The button must show its label and nothing else.
        assertEquals(List.of(app.getString(R.string.ap_premium_introduction_button)), Start.visibleTexts(learnMore));
        // the button's shape, which the card tints
        assertNotNull(learnMore.getBackground());
        // the card has a background of its own, and its title reads on it whatever the colour scheme
        View card = (View) learnMore.getParent().getParent();
        TextView title = card.findViewById(R.id.title);
        // The contrast ratio must be at least 4.5. The cast requires the card's background to be a
        // plain ColorDrawable.
        assertTrue(ColorUtils.calculateContrast(title.getCurrentTextColor(), ((ColorDrawable) card.getBackground()).getColor()) >= 4.5);
        Start.screenshot(main, "premium-card");
        learnMore.performClick();
        assertTrue(Start.follow(main, "PremiumLandingActivity", 30) instanceof PremiumLandingActivity);
    }

    @Test
    public void aGatedThemeOpensTheLandingAndStaysLocked() throws Exception {
        start(false);
        // The scheme is kept from before the tap, so the final assertion shows that the gated
        // choice changed nothing.
        SettingsManager.ColorSchemeMode before = settings().getColorSchemeMode();
        chooseCustomDarkTime();
        Activity landing = Start.follow(main, "PremiumLandingActivity", 30);
        assertTrue(landing instanceof PremiumLandingActivity);
        assertEquals(before, settings().getColorSchemeMode());
    }

    @Test
    public void aPurchaseAttemptFailsAsTheUnpaidStoreAnswers() throws Exception {
        start(true);
        openSettings().findViewById(R.id.premium_view).performClick();
        Activity landing = Start.follow(main, "PremiumLandingActivity", 30);
        View view = landingView(landing);
        // Retry asks the reset store for products again. A tap on product1 must then reach neither
        // the purchases list nor the server.
        view.findViewById(R.id.productsTryAgainButton).performClick();
        view.findViewById(R.id.product1).performClick();
        // Waits until the subscription manager has stopped loading products before the error view
        // is checked.
        StubStart.waitFor(() -> !GApp.instance.getSubscriptionManager().getAreProductsLoading(), 10);
        assertEquals(View.VISIBLE, view.findViewById(R.id.productsError).getVisibility());
        assertTrue(server.state().user(uid).purchases.isEmpty());
        assertFalse(requested("POST /v5/purchase?user_id=" + uid));
        // Closing the landing returns to MainActivity, where the locked check starts.
        landing.finish();
        assertCustomDarkTimeLocked();
    }

    @Test
    public void aPurchaseSetByTheTestUnlocksTheFeature() throws Exception {
        // A one-minute-old receipt with a token unique to this run, so the server sees a purchase
        // it has not met before.
        storeSells(BillingClient.BillingResponse.OK, receipt(ONE_MONTH, System.currentTimeMillis() - 60000L, "token-" + System.nanoTime()));
        start(true);
        Activity landing = openLanding();
        View view = landingView(landing);
        List<String> texts = Start.visibleTexts(view.findViewById(R.id.products));
        System.out.println("products: " + texts);
        scrollTo(view, R.id.productsTitle);
        Start.screenshot(landing, "premium-landing-products");
        // Expects the one-month label joined to the price that sku gave, "$4.99".
        assertTrue(texts.toString(), texts.contains(app.getString(R.string.premium_landing_product_one_month) + " - $4.99"));
        view.findViewById(R.id.product1).performClick();
        // The popover appears once the purchase has gone through, and only then are the request
        // log and profile checked.
        StubStart.waitFor(() -> popover(landing) != null, 30);
        assertTrue(requested("POST /v5/purchase?user_id=" + uid));
        assertEquals("subscribed", premium().get("status"));
        // The local profile must agree with the server's premium status.
        assertTrue(ProfileHolder.getInstance(app).getProfile().isPremiumActive());
        popover(landing).dismiss();
        // Dismissing the popover finishes the landing.
        StubStart.waitFor(landing::isFinishing, 10);

        String row = Start.visibleTexts(openSettings().findViewById(R.id.premium_view)).toString();
        System.out.println("premium row: " + row);
        // The row must show both the monthly-renewal text and the Android platform text.
        assertTrue(row, row.contains(app.getString(R.string.settings_premium_renewing_monthly))
                && row.contains(app.getString(R.string.settings_premium_platform_android)));
        chooseCustomDarkTime();
        // This time no landing is started, and the custom schedule is taken.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(SettingsManager.ColorSchemeMode.CustomTime, settings().getColorSchemeMode());
    }

    @Test
    public void aSubscriptionThatDoesNotRenewBringsTheExpiringCard() throws Exception {
        // a month's subscription, bought 25 days ago, that does not renew
        storeSells(BillingClient.BillingResponse.OK, receipt(ONE_MONTH, System.currentTimeMillis() - 25L * 24 * 3600 * 1000, "token-ending", false));
        // The 25-day offset above is 2,160,000,000 ms, past int's maximum of 2,147,483,647, which
        // is why its first factor is a long.
        start(true);
        Activity landing = openLanding();
        landingView(landing).findViewById(R.id.product1).performClick();
        StubStart.waitFor(() -> popover(landing) != null, 30);
        popover(landing).dismiss();

        StubStart.waitFor(landing::isFinishing, 10);
        // the user pulls the home feed to refresh it
        SwipeRefreshLayout refresh = findSwipeRefresh(main.getCurrentScreenFragment().getView());
        // The refresh listener is read by reflection and called directly, as a pull on the feed
        // would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        View learnMore = findInFeed(R.id.subscription_learn_more_button);
        List<String> card = Start.visibleTexts((View) learnMore.getParent());
        System.out.println("expiring card: " + card);
        // After the refresh, the feed must offer the card for a subscription about to expire.
        assertTrue(card.toString(), card.contains(app.getString(R.string.ap_subscription_expiring_title_about_expired)));
        learnMore.performClick();
        assertTrue(Start.follow(main, "PremiumLandingActivity", 30) instanceof PremiumLandingActivity);
    }

    @Test
    public void aReceiptTheServerCannotVerifyIsRefusedAndTheFeatureStaysLocked() throws Exception {
        // a month's subscription bought two months ago has ended
        storeSells(BillingClient.BillingResponse.OK, receipt(ONE_MONTH, System.currentTimeMillis() - 61L * 24 * 3600 * 1000, "token-old"));
        // The offset is 61 × 86,400,000 = 5,270,400,000 ms, so the receipt is dated two months
        // back.
        start(true);
        Activity landing = openLanding();
        landingView(landing).findViewById(R.id.product1).performClick();
        // The refusal shows as an alert dialog, read as the latest one Robolectric recorded.
        StubStart.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("purchase error: " + shadowOf(error).getMessage());
        // a refused receipt is not offered again
        assertFalse(error.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.VISIBLE);
        // The server keeps the attempt with a result beginning "refused". No premium block is set,
        // and nothing is queued locally to resend.
        assertTrue(String.valueOf(server.state().user(uid).purchases.get(0).get("result")).startsWith("refused"));
        assertNull(premium());
        assertTrue(SettingsManager.getInstance(app).getUnsentPurchases().isEmpty());
        error.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        landing.finish();
        assertCustomDarkTimeLocked();
    }

    @Test
    public void aPurchaseTheServerMissedIsRestoredByTryAgain() throws Exception {
        storeSells(BillingClient.BillingResponse.OK, receipt(ONE_MONTH, System.currentTimeMillis() - 60000L, "token-retry"));
        start(true);
        Activity landing = openLanding();
        // The server answers /v5/purchase with status 500; the last argument is 1, and the
        // Try-again sync below goes through.
        server.fail("/v5/purchase", 500, 1);
        landingView(landing).findViewById(R.id.product1).performClick();
        StubStart.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 30);
        // The purchase the server missed is held in SettingsManager's unsent list until the server
        // accepts it.
        assertEquals(1, SettingsManager.getInstance(app).getUnsentPurchases().size());
        assertNull(premium());
        // The positive button is the retry, which sends the held purchase again.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        StubStart.waitFor(() -> popover(landing) != null, 30);
        assertEquals("subscribed", premium().get("status"));
        // Once the server has accepted it, the unsent list is empty.
        assertTrue(SettingsManager.getInstance(app).getUnsentPurchases().isEmpty());
    }

    // region helpers

    /** The store the test sets: available, selling the three plans, and the sheet's answer. */
    private static void storeSells(int flowResponse, Purchase purchase) throws Exception {
        // A setup answer of OK makes billing count as available.
        BillingClient.setTestSetupResponse(BillingClient.BillingResponse.OK);
        BillingClient.setTestSkuDetails(Arrays.asList(
                sku(ONE_MONTH, "$4.99", 4990000L),
                sku("com.torberel.news360app.premium.threemonths", "$12.99", 12990000L),
                sku("com.torberel.news360app.premium.oneyear", "$39.99", 39990000L)));
        // The purchase flow answers with the given code and this single purchase.
        BillingClient.setTestPurchaseFlowResult(flowResponse, Arrays.asList(purchase));
    }

    /**
     * price_amount_micros is the price times one million: $4.99 gives 4,990,000.
     */
    private static SkuDetails sku(String id, String price, long micros) throws Exception {
        return new SkuDetails(new JSONObject().put("productId", id).put("type", "subs").put("price", price)
                .put("price_amount_micros", micros).put("price_currency_code", "USD").put("title", "Premium").toString());
    }

    private static Purchase receipt(String productId, long time, String token) throws Exception {
        return receipt(productId, time, token, true);
    }

    private static Purchase receipt(String productId, long time, String token, boolean autoRenewing) throws Exception {
        // orderId and purchaseToken both come from the token, so the token tells receipts apart.
        return new Purchase(new JSONObject().put("orderId", "GPA.0000-" + token).put("packageName", "com.torberel.news360app")
                .put("productId", productId).put("purchaseTime", time).put("purchaseState", 0)
                .put("purchaseToken", token).put("autoRenewing", autoRenewing).toString(), "signature");
    }

    private void start(boolean signedIn) throws Exception {
        uid = server.state().createUser().uid;
        // The signed-in flag is written before launch, so the activity starts with it.
        SettingsManager.getInstance(app).setUserSignedIn(signedIn);
        main = StubStart.launchAsKnownUser(uid);
        // Later steps read the profile, so the wait holds them until the profile has loaded.
        StubStart.waitFor(() -> ProfileHolder.getInstance(app).getProfile() != null, 30);
    }

    private Activity openLanding() throws Exception {
        openSettings().findViewById(R.id.premium_view).performClick();
        Activity landing = Start.follow(main, "PremiumLandingActivity", 30);
        // The landing is returned only once its products show, so callers can tap product1
        // straight away.
        StubStart.waitFor(() -> landingView(landing).findViewById(R.id.products).getVisibility() == View.VISIBLE, 30);
        return landing;
    }

    private View openSettings() throws Exception {
        main.onSettingsPressed();
        // The premium row must exist and be shown. The decor view is returned so that callers
        // search the whole window.
        StubStart.waitFor(() -> main.findViewById(R.id.premium_view) != null && main.findViewById(R.id.premium_view).isShown(), 30);
        return main.getWindow().getDecorView();
    }

    /** Settings, Themes, "use dark theme": the custom schedule, which premium unlocks. */
    private void chooseCustomDarkTime() throws Exception {
        openSettings().findViewById(R.id.themes_container).performClick();
        StubStart.waitFor(() -> main.getCurrentScreenFragment() instanceof ThemeStyleSettingsFragment, 10);
        Fragment themes = main.getCurrentScreenFragment();
        themes.getView().findViewById(R.id.useDarkTheme).performClick();
        // The schedule picker is a dialog fragment in the themes screen's child manager, found by
        // its tag.
        StubStart.waitFor(() -> themes.getChildFragmentManager().findFragmentByTag("DarkThemeSettings") != null, 10);
        ((androidx.fragment.app.DialogFragment) themes.getChildFragmentManager().findFragmentByTag("DarkThemeSettings"))
                .getDialog().findViewById(R.id.row1).performClick();
        // Idling lets row1's click either start the landing or change the scheme before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void assertCustomDarkTimeLocked() throws Exception {
        // The landing must start, and the colour scheme must stay as it was before the choice.
        SettingsManager.ColorSchemeMode before = settings().getColorSchemeMode();
        chooseCustomDarkTime();
        Start.follow(main, "PremiumLandingActivity", 30);
        assertEquals(before, settings().getColorSchemeMode());
    }

    /** Waits for the home feed and scrolls through it until a view with this id shows. */
    private View findInFeed(int id) throws Exception {
        // A one-element array lets the lambda hand back what it found.
        View[] found = new View[1];
        StubStart.waitFor(() -> {
            // Each poll scrolls position by position from the top and stops at the first bound
            // view with the id. feed() is looked up anew because the screen can change between
            // polls.
            for (int i = 0; feed() != null && i < feed().getAdapter().getItemCount() && found[0] == null; i++) {
                feed().scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                found[0] = feed().findViewById(id);
            }
            return found[0] != null;
        }, 30);
        return found[0];
    }

    private static SwipeRefreshLayout findSwipeRefresh(View view) {
        if (view instanceof SwipeRefreshLayout) {
            return (SwipeRefreshLayout) view;
        }
        // Depth-first search that returns the first SwipeRefreshLayout found, or null.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SwipeRefreshLayout found = findSwipeRefresh(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private RecyclerView feed() {
        return main.getCurrentScreenFragment().getView().findViewById(R.id.headlines_grid);
    }

    private SettingsManager settings() {
        return SettingsManager.getInstance(app);
    }

    private static View landingView(Activity landing) {
        // The landing's content is the view of the fragment in its premiumLanding container.
        return ((PremiumLandingActivity) landing).getSupportFragmentManager().findFragmentById(R.id.premiumLanding).getView();
    }

    /** Scrolls the landing so that the view with this id is at the top. */
    private static void scrollTo(View landing, int id) {
        ((View) landing.findViewById(R.id.root).getParent()).scrollTo(0, landing.findViewById(id).getTop());
        // Idling applies the scroll before the screenshot.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PremiumSubscriptionDialog popover(Activity landing) {
        // Null until the landing adds the fragment tagged "PremiumPopover".
        return (PremiumSubscriptionDialog) ((PremiumLandingActivity) landing).getSupportFragmentManager().findFragmentByTag("PremiumPopover");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> premium() {
        // Null while the server holds no premium block for the user.
        return (Map<String, Object>) server.state().user(uid).profile().get("premium");
    }

    private boolean requested(String prefix) {
        // The request log is copied before the scan, so requests added meanwhile do not disturb
        // the loop.
        for (String request : new ArrayList<>(server.requests())) {
            if (request.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    // endregion
}
