package com.torberel.news360app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.service.media.MediaBrowserService;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.controller.article.ArticlePagerFragment;
import com.torberel.news360app.controller.launcher.IntentLauncher;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.tts.AudioBriefingService;
import com.torberel.news360app.model.deprecated.model.base.BaseDataHolder;
import com.torberel.news360app.model.holder.ProfileHolder;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.utils.ExclusiveActionManager;
import com.torberel.news360app.tools.connectivity.ConnectivityManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * Starts the stub server with empty state and does the application's start-up steps that the
 * server stacks need (server URLs, loaders, connectivity).
 */
public final class StubStart {

    private StubStart() {
    }

    public static StubServer start(Application app) {
        StubServer server = StubServer.start();
        server.reset();
        GlobalDefs.setServer(app.getString(R.string.app_api_server), "/smart");
        Loader.initialize(app);
        BaseDataHolder.initialize(app);
        ConnectivityManager.getInstance().updateConnectivityState(app);
        return server;
    }

    /**
     * Sets this machine's remote-config values ("key=value" lines) for the application starts that
     * follow: a file of its own that the remote-config stand-in reads instead of stubs/'s. Call it
     * before the application starts (a @BeforeClass), as its start fetches the values.
     */
    public static void setRemoteConfig(String values) throws IOException {
        File config = File.createTempFile("remote-config", ".properties");
        config.deleteOnExit();
        Files.write(config.toPath(), values.getBytes(StandardCharsets.UTF_8));
        System.setProperty("stubs.remote-config", config.getPath());
    }

    /** Runs the main looper until the condition holds (background work may still be running). */
    public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /**
     * Starts as this user of the server, past the intro, until the main screen shows. A start is a
     * new process: no profile and no last action are left from another test's user.
     */
    public static MainActivity launchAsKnownUser(String uid) throws InterruptedException {
        switchUser(uid, 1);
        return (MainActivity) Start.launch("MainActivity", 30);
    }

    /** Makes this user of the server the device's user, as a new process would find it (intro shown up to the version). */
    public static void switchUser(String uid, int lastIntroShowVersion) {
        Application app = RuntimeEnvironment.getApplication();
        SettingsManager.getInstance(app).setUID(uid);
        SettingsManager.getInstance(app).setLastIntroShowVersion(lastIntroShowVersion);
        ReflectionHelpers.setStaticField(ProfileHolder.class, "instance", null);
        ReflectionHelpers.setStaticField(ExclusiveActionManager.class, "lastActionTime", 0L);
    }

    /** Starts as this user of the server until the home feed shows headlines. */
    public static MainActivity launchHome(String uid) throws InterruptedException {
        MainActivity main = launchAsKnownUser(uid);
        waitForFeed(main);
        return main;
    }

    /** Waits until the feed on top of the main screen shows headlines. */
    public static void waitForFeed(MainActivity main) throws InterruptedException {
        waitFor(() -> feed(main) != null && feed(main).getAdapter().getItemCount() > 1, 30);
    }

    /** The feed on top of the main screen, or null while none shows. */
    public static RecyclerView feed(MainActivity main) {
        Fragment screen = main.getCurrentScreenFragment();
        return screen == null || screen.getView() == null ? null : screen.getView().findViewById(R.id.headlines_grid);
    }

    /** Scrolls the list item by item to the first card held by a holder of the given type. */
    public static <T> T scrollTo(RecyclerView list, Class<T> type) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (type.isInstance(holder)) return type.cast(holder);
        }
        throw new AssertionError("no " + type.getSimpleName() + " in the feed");
    }

    /**
     * The host's part of a bind: Robolectric runs no service on bindService, so the audio service
     * that the article's player connects to is created as the system would and hands its binder.
     */
    public static void serveAudioService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(MediaBrowserService.SERVICE_INTERFACE).setClass(app, AudioBriefingService.class);
        Service service = Robolectric.buildService(AudioBriefingService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), service.onBind(bind));
    }

    /**
     * Follows the launcher to the main screen and returns the article screen it opened. The main
     * screen is created without a layout pass: the reader's own views are not drawn.
     */
    public static ArticlePagerFragment openedArticle(Intent launcherIntent) {
        Activity launcher = Robolectric.buildActivity(IntentLauncher.class, launcherIntent).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).create().start().postCreate(null).get();
        shadowOf(Looper.getMainLooper()).idle();
        return (ArticlePagerFragment) main.getCurrentScreenFragment();
    }

    /** Taps the row showing this text: the nearest clickable view around it. */
    public static void tap(View root, String text) {
        View view = find(root, text);
        assertTrue("no " + text + " in " + Start.visibleTexts(root), view != null);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            if (view.getParent() instanceof android.widget.ListView) {
                android.widget.ListView list = (android.widget.ListView) view.getParent();
                list.performItemClick(view, list.getPositionForView(view), 0);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static TextView find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
