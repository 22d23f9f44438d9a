/*
 * Robolectric tests that open settings over the home feed and check settings that change how the
 * app and feed look: the main list, the FAQ link, the dark theme, fonts, image quality and content
 * density. openSettings() launches a new user, keeps the home headline fragment, waits for the
 * first known headline, and then taps the settings menu item. The feed helpers read through that
 * saved fragment, so effects on the feed can be checked while settings are still open. The
 * one-second idle() is package-wide and shared with the account tests.
 */
package com.torberel.news360app.controller.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.torberel.news360app.StubStart.find;
import static com.torberel.news360app.StubStart.tap;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.torberel.news360app.R;
import com.torberel.news360app.Start;
import com.torberel.news360app.StubStart;
import com.torberel.news360app.controller.colorscheme.main.DarkBlueMainColorScheme;
import com.torberel.news360app.controller.colorscheme.main.MainColorScheme;
import com.torberel.news360app.controller.headline.GridHeadlineFragment;
import com.torberel.news360app.controller.headline.HeadlineFragment;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.settings.theme.FontsStylePreviewSettingsFragment;
import com.torberel.news360app.settings.FontSize;
import com.torberel.news360app.settings.FontsManager;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.view.toolbar.MainToolbar;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Settings from the main screen's cog: the look of the app and the feed (theme, fonts, density, images). */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /**
     * The first headline in the stub feed; its presence means the feed has loaded, and its colour
     * shows theme changes.
     */
    private static final String FIRST_TITLE = "Chip makers race to build smaller transistors";

    private final Application app = RuntimeEnvironment.getApplication();
    private final StubServer server = StubServer.start();
    private MainActivity main;
    /**
     * Taken before settings open, since the current screen fragment changes afterwards.
     */
    private HeadlineFragment home;

    @org.junit.After
    public void forgetListeners() {
        // the next test's application starts these anew; screens of this test stay registered
        ReflectionHelpers.setStaticField(com.torberel.news360app.controller.colorscheme.ColorSchemeManager.class, "instance", null);
        ReflectionHelpers.setStaticField(FontsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SettingsManager.class, "instance", null);
        ReflectionHelpers.setStaticField(com.torberel.news360app.controller.application.SettingsManager.class, "instance", null);
    }

    @Test
    public void theCogOpensSettings() throws Exception {
        openSettings();
        List<String> texts = Start.visibleTexts(settings().getView());
        System.out.println("settings: " + texts);
        Start.screenshot(main, "settings");
        // The list of texts is the failure message, so a failure shows what was on screen.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("Sign in", "Editions", "United States", "Theme",
                "Fonts", "Image quality", "Notifications", "Sign in with a PIN", "Version 1.0")));
    }

    @Test
    public void theFaqOpensItsAddressInTheBrowser() throws Exception {
        openSettings();
        tap(settings().getView(), app.getString(R.string.settings_faq));
        // The FAQ row starts an ACTION_VIEW intent whose data is the FAQ address from resources.
        android.content.Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, browser.getAction());
        assertEquals(app.getString(R.string.app_faq), browser.getDataString());
    }

    @Test
    public void aDarkThemeAlwaysRecoloursTheFeed() throws Exception {
        openSettings();
        // The title colour before any theme change, compared after the dark scheme is chosen.
        int before = feedTitle().getCurrentTextColor();
        tap(settings().getView(), "Theme");
        // each row says what it holds
        assertTrue(Start.visibleTexts(screen().getView()).containsAll(Arrays.asList(app.getString(R.string.settings_style_preview_title_light),
                app.getString(R.string.settings_style_preview_title_dark), app.getString(R.string.settings_style_use_dark_theme))));
        // the screen hides the settings beneath: the scheme's background, and its blank part keeps the taps
        View themeScreen = screen().getView();
        // The theme screen's background is the current scheme's main background colour.
        assertEquals(main.getColorSchemeManager().getApplicationColorScheme().getMainColorScheme().getBackgroundColor(),
                ((ColorDrawable) themeScreen.getBackground()).getColor());
        assertTrue(themeScreen.hasOnClickListeners());
        // the dark theme's preview gives the app bar its scheme's colour, and Back the current scheme's again
        MainColorScheme dark = new DarkBlueMainColorScheme(app);
        int lightBar = barColor();
        // Tapping the dark preview recolours the app bar; back restores the light colour.
        tap(themeScreen, app.getString(R.string.settings_style_preview_title_dark));
        assertEquals(dark.getActionBarColor(), barColor());
        back();
        assertEquals(lightBar, barColor());
        tap(screen().getView(), app.getString(R.string.settings_style_dark_popup_option_never));
        // the dark-theme schedule dialog: custom time, always dark, never
        Fragment dialog = screen().getChildFragmentManager().findFragmentByTag("DarkThemeSettings");
        dialog.getView().findViewById(R.id.row2).performClick();
        idle();
        System.out.println("theme screen: " + Start.visibleTexts(screen().getView()));
        assertEquals(SettingsManager.ColorSchemeMode.AlwaysDark, SettingsManager.getInstance(app).getColorSchemeMode());
        // The feed is recoloured while settings are still open.
        assertNotEquals(before, feedTitle().getCurrentTextColor());
        // Two backs leave the theme screen and then settings.
        back();
        back();
        // on the feed the app bar and its title have the dark scheme's colours
        assertEquals(dark.getActionBarColor(), barColor());
        assertEquals(dark.getActionBarTextColor(), ((MainToolbar) main.getToolbar()).getTitleView().getCurrentTextColor());
        Start.screenshot(main, "settings-dark");
    }

    @Test
    public void aFreeFontAndTheLargestSizeAreKept() throws Exception {
        openSettings();
        tap(settings().getView(), "Fonts");
        FontsStylePreviewSettingsFragment fonts = (FontsStylePreviewSettingsFragment) screen();
        assertTrue(Start.visibleTexts(fonts.getView()).containsAll(Arrays.asList(app.getString(R.string.settings_fonts_chooser_title_headline),
                app.getString(R.string.settings_fonts_chooser_title_article))));
        // fontRow1 opens the font chooser; onDonePressed closes it after the choice.
        fonts.getView().findViewById(R.id.fontRow1).performClick();
        idle();
        tap(fonts.getView().findViewById(R.id.fontChooserContainer), app.getString(R.string.settings_fonts_preview_font_open_dyslexic));
        fonts.onDonePressed();
        // a drag of the size slider to its end
        fonts.onProgressChanged(fonts.getView().findViewById(R.id.fontSizeSlider), 99, true);
        idle();
        assertEquals(FontsManager.FontFamily.OpenDyslexic, FontsManager.getInstance(app).getHeadlineFontFamily());
        assertEquals(FontSize.ExtraLarge, SettingsManager.getInstance(app).getFontSize());
        back();
        List<String> texts = Start.visibleTexts(settings().getView());
        System.out.println("settings after fonts: " + texts);
        // The Fonts row sums up the headline and article fonts as headline / article.
        assertTrue(texts.toString(), texts.contains("OpenDyslexic / Proxima Nova"));
    }

    @Test
    public void textOnlyImagesTakeTheImagesOutOfTheFeed() throws Exception {
        openSettings();
        tap(settings().getView(), "Image quality");
        tap(screen().getView(), app.getString(R.string.settings_image_quality_text_only));
        // The first back leaves the image-quality screen and the second closes settings, after
        // which the feed must rebuild without visible images.
        back();
        assertEquals(SettingsManager.ImageQuality.TEXT_ONLY, SettingsManager.getInstance(app).getImageQuality());
        main.onBackPressed();
        StubStart.waitFor(() -> feedTitle() != null && !hasVisibleImage(feed()), 30);
        Start.screenshot(main, "settings-text-only");
    }

    @Test
    @Config(qualifiers = "large")
    public void aLowDensityRebuildsTheGrid() throws Exception {
        openSettings();
        // The large-screen qualifier gives a grid headline fragment, so the cast holds only under
        // this config.
        GridHeadlineFragment grid = (GridHeadlineFragment) home;
        // on a large screen the row is a switch between high and low
        settings().getView().findViewById(R.id.content_density_mode_container).performClick();
        main.onBackPressed();
        idle();
        // The new mode must reach both the stored setting and the grid's private field.
        assertEquals(com.torberel.news360app.controller.application.SettingsManager.ContentDensityMode.LOW,
                com.torberel.news360app.controller.application.SettingsManager.getInstance(app).getContentDensityMode());
        assertEquals(com.torberel.news360app.controller.application.SettingsManager.ContentDensityMode.LOW,
                ReflectionHelpers.getField(grid, "contentDensityMode"));
        StubStart.waitFor(() -> feedTitle() != null, 30);
        Start.screenshot(main, "settings-low-density");
    }

    // --- helpers

    private void openSettings() throws Exception {
        String uid = server.state().createUser().uid;
        main = StubStart.launchAsKnownUser(uid);
        home = (HeadlineFragment) main.getCurrentScreenFragment();
        StubStart.waitFor(() -> feedTitle() != null, 30);
        shadowOf(main).clickMenuItem(R.id.settings);
        idle();
        StubStart.waitFor(() -> settings() != null && settings().getView() != null, 10);
    }

    private SettingsFragment settings() {
        return (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    private Fragment screen() {
        return main.getCurrentScreenFragment();
    }

    private View feed() {
        // Null-safe so waits can poll before the feed's views exist.
        return home == null || home.getView() == null ? null : home.getView().findViewById(R.id.headlines_grid);
    }

    private TextView feedTitle() {
        View feed = feed();
        // Null until the feed shows the first headline.
        return feed == null ? null : find(feed, FIRST_TITLE);
    }

    private static boolean hasVisibleImage(View view) {
        // A view that is not visible hides its whole subtree, so the search stops there.
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Only a visible view with the image id counts; other views are searched through their
        // children.
        if (view.getId() == R.id.image) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasVisibleImage(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    private int barColor() {
        // The app bar's background must be a ColorDrawable, or the cast throws.
        return ((ColorDrawable) main.getAppBar().getBackground()).getColor();
    }

    private void back() {
        main.onBackPressed();
        idle();
    }

    static void idle() {
        // Advances the paused main looper one second, running delayed work due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
