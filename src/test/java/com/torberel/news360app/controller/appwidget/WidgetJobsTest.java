/*
 * Drives the home-screen widget through Robolectric's AppWidgetManager shadow, playing the host's
 * part. configure launches a known user, clears the widget singletons, binds WIDGET_ID to
 * WidgetReceiver and picks a theme in WidgetConfigActivity. place then sends the host's update
 * broadcast and waits for the update manager's model to hold clusters. The tests read cells from
 * WidgetService's factory on a separate thread, tap a cell by sending the list's template
 * PendingIntent with that cell's fill-in intent, and follow the refresh alarm across screen off
 * and on broadcasts.
 */
package com.torberel.news360app.controller.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import androidx.recyclerview.widget.RecyclerView;

import com.torberel.news360app.R;
import com.torberel.news360app.Start;
import com.torberel.news360app.StubStart;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.model.appwidget.WidgetPreferences;
import com.torberel.news360app.model.deprecated.cache.Cache;
import com.torberel.news360app.view.theme.ThemeCell;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The home-screen widget, placed through Robolectric's AppWidgetManager (the host's part: bind,
 * configure, update, fill the list from the widget's service, tap a cell).
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobsTest {

    /**
     * Any id works here, since the shadow binds it directly. It travels as EXTRA_APPWIDGET_ID to
     * the config screen, the update broadcast and the list service.
     */
    private static final int WIDGET_ID = 7;
    /**
     * The theme id that WidgetPreferences must hold for this widget after "Top Stories" is picked.
     */
    private static final long TOP_STORIES = 401;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so these initialisers run again before every test.
     */
    private final StubServer server = StubServer.start();

    @Test
    public void configScreenPicksTheWidgetsTheme() throws Exception {
        Activity config = configure("Top Stories");
        // The host keeps a configured widget only on RESULT_OK with the widget's id in the result
        // intent, so both are checked.
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(WIDGET_ID, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertEquals(TOP_STORIES, WidgetPreferences.getTheme(WIDGET_ID).getId());
        // the host sends no update for a widget it has just configured: the pick itself fills it
        StubStart.waitFor(() -> manager().getWidgetModel(WIDGET_ID) != null
                && manager().getWidgetModel(WIDGET_ID).getClustersList() != null, 30);
    }

    @Test
    public void widgetShowsTheHomeHeadlinesAndOpensAnArticleOnTap() throws Exception {
        place();

        RemoteViewsService.RemoteViewsFactory factory = factory();
        List<RemoteViews> cells = new ArrayList<>();
        // The factory runs off the main thread while onBinderThread keeps idling the main looper,
        // so main-thread work that the factory waits on can still run.
        onBinderThread(() -> {
            factory.onDataSetChanged();
            for (int i = 0; i < 3; i++) {
                cells.add(factory.getViewAt(i));
            }
        });
        List<String> titles = new ArrayList<>();
        for (RemoteViews cell : cells) {
            // Applying each RemoteViews into a throwaway FrameLayout inflates it as the host
            // would, so its texts and image can be read.
            View shown = cell.apply(app, new FrameLayout(app));
            titles.add(Start.visibleTexts(shown).toString());
            // the host opens the cell's cached image through the app's widget image provider
            assertNotNull(((ImageView) shown.findViewById(R.id.image)).getDrawable());
        }
        System.out.println("widget cells: " + titles);
        for (int i = 0; i < 3; i++) {
            // Cell i must show the title of entry i in the stub's articles.json, which ties the
            // widget's order to that file's first three articles.
            assertTrue(titles.get(i), titles.get(i).contains(article(i).get("title").toString()));
        }

        // a tap on the second cell: the list's template intent filled in by the cell's own
        PendingIntent template = (PendingIntent) widgetView().findViewById(R.id.list).getTag();
        // The fill-in intent is taken from the cell's headline_topcontainer click response and
        // merged into the template as the host does on a tap.
        template.send(app, 0, fillInIntent(cells.get(1), R.id.headline_topcontainer));
        shadowOf(Looper.getMainLooper()).idle();
        Intent launcher = shadowOf(app).getNextStartedActivity();
        // The JSON id is read through Number because the parsed boxed type may not be a Long. The
        // opened article screen's first headline must carry that id.
        assertEquals(((Number) article(1).get("id")).longValue(), StubStart.openedArticle(launcher).getHeadlines().get(0).getId());
    }

    @Test
    public void screenOffStopsTheWidgetsRefreshAndScreenOnSetsItAgain() throws Exception {
        place();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Placing the widget schedules a refresh alarm. SCREEN_OFF must leave no alarm, and
        // SCREEN_ON must set one whose PendingIntent carries ACTION_REFRESH.
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(WidgetUpdateManagerBase.ACTION_REFRESH,
                shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getAction());
    }

    /** Places the widget on Top Stories and sends the host's update, until its headlines are in. */
    private void place() throws Exception {
        configure("Top Stories");
        // An explicit component and the single id stand in for the update the host sends after a
        // widget is placed.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(app, WidgetReceiver.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {WIDGET_ID}));
        StubStart.waitFor(() -> manager().getWidgetModel(WIDGET_ID) != null
                && manager().getWidgetModel(WIDGET_ID).getClustersList() != null, 30);
    }

    /** Starts as a known user, places the widget and picks the named theme in its config screen. */
    private Activity configure(String themeName) throws Exception {
        // each start is a new process: no singleton is left from another test's start
        ReflectionHelpers.setStaticField(WidgetUpdateManager.class, "instance", null);
        // Cache is cleared together with WidgetUpdateManager's instance, so this launch builds
        // both anew rather than reusing a previous test's.
        ReflectionHelpers.setStaticField(Cache.class, "instance", null);
        // A fresh user is created in the server's state for each configure call, so each test
        // starts as a different uid.
        StubStart.launchAsKnownUser(server.state().createUser().uid);

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // The id must be bound to the receiver before the config screen opens, as a real host
        // binds it first.
        widgets.bindAppWidgetId(WIDGET_ID, new ComponentName(app, WidgetReceiver.class));
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClass(app, WidgetConfigActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID);
        Activity config = Robolectric.buildActivity(WidgetConfigActivity.class, intent).setup().get();
        // Theme cells arrive after the screen's own load, so the named cell is awaited before it
        // is clicked. Waiting for isFinishing confirms that the pick closed the screen.
        StubStart.waitFor(() -> cell(config, themeName) != null, 30);
        cell(config, themeName).performClick();
        StubStart.waitFor(config::isFinishing, 10);
        return config;
    }

    private static ThemeCell cell(Activity config, String name) {
        // findViewById may return null before the grid is inflated, which the loop's guard allows
        // for. Only attached children are scanned, so the named cell must be laid out on screen.
        RecyclerView menu = config.getWindow().getDecorView().findViewById(R.id.categories_grid);
        for (int i = 0; menu != null && i < menu.getChildCount(); i++) {
            View child = menu.getChildAt(i);
            if (child instanceof ThemeCell && Start.visibleTexts(child).contains(name)) {
                return (ThemeCell) child;
            }
        }
        return null;
    }

    private WidgetUpdateManagerBase manager() {
        // The manager is looked up per receiver class from the application instance that the
        // launch created.
        return GApp.instance.getWidgetsUpdateManager(WidgetReceiver.class);
    }

    private View widgetView() {
        // The view the shadow built from the RemoteViews last pushed for this id; its list's tag
        // holds the template PendingIntent.
        return shadowOf(AppWidgetManager.getInstance(app)).getViewFor(WIDGET_ID);
    }

    /** The host binds the widget's list service as the widget's remote adapter names it. */
    private RemoteViewsService.RemoteViewsFactory factory() {
        // The same intent is used to build the service and to ask for its factory, so both see the
        // widget id. onCreate is called first, as the host does before onDataSetChanged.
        Intent intent = new Intent(app, WidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID);
        RemoteViewsService service = Robolectric.buildService(WidgetService.class, intent).create().get();
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(intent);
        factory.onCreate();
        return factory;
    }

    /** The host asks for cells on a binder thread while the app's main thread runs. */
    private static void onBinderThread(Runnable work) throws Exception {
        // A Throwable raised on the worker thread is captured and rethrown on the test thread;
        // otherwise a failed cell would go unnoticed.
        AtomicReference<Throwable> failure = new AtomicReference<>();
        Thread thread = new Thread(() -> {
            try {
                work.run();
            } catch (Throwable t) {
                failure.set(t);
            }
        });
        thread.start();
        // StubStart.waitFor idles the main looper in 20 ms steps until the worker thread ends, for
        // up to 60 s.
        StubStart.waitFor(() -> !thread.isAlive(), 60);
        if (failure.get() != null) {
            throw new AssertionError(failure.get());
        }
    }

    /** The fill-in intent a cell sets on one of its views (what the host adds to the template on a tap). */
    private static Intent fillInIntent(RemoteViews cell, int viewId) {
        // Reads the private mActions list of RemoteViews by reflection and matches an action by
        // the simple class name SetOnClickResponse and its mViewId. The fill intent sits inside
        // that action's mResponse.
        for (Object action : (List<?>) ReflectionHelpers.getField(cell, "mActions")) {
            if (action.getClass().getSimpleName().equals("SetOnClickResponse")
                    && (int) ReflectionHelpers.getField(action, "mViewId") == viewId) {
                return ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mFillIntent");
            }
        }
        throw new AssertionError("no fill-in intent on " + viewId);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> article(int index) {
        // StubServer.data returns the parsed file, whose root map holds an "articles" list. Each
        // entry is a map with at least "id" and "title".
        return (Map<String, Object>) ((List<Object>) ((Map<String, Object>) StubServer.data("articles.json")).get("articles")).get(index);
    }
}
