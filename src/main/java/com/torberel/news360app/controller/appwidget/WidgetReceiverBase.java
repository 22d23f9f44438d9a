/*
 * Receives widget broadcasts and hands each lifecycle event to the WidgetUpdateManagerBase that
 * GApp returns for the concrete subclass's class. Keying by getClass() gives each widget type its
 * own manager. onReceive routes intents first: a vendor resize broadcast, the app's refresh
 * broadcast, intents marked as custom actions, and other intents carrying a widget id. Anything
 * left falls through to AppWidgetProvider's default dispatch, which calls onUpdate, onDeleted,
 * onDisabled and onEnabled here. Subclasses supply the custom-action and extra system-action
 * handling.
 */
package com.torberel.news360app.controller.appwidget;

import android.annotation.TargetApi;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.tools.UIUtils;

/**
 * It is a class to catch WidgetAppPack's broadcasts, update interfaces and manage reload process.
 * <p>
 * For correct using this, we need to add receiver tag to Manifest android part and meta-data tag,
 * where will be located widget's metadata: xml tag is "appwidget-provider".
 *
 * @see com.torberel.news360app.controller.appwidget
 */

public abstract class WidgetReceiverBase extends AppWidgetProvider {

    /**
     * This static field reads GApp.instance when the class is first loaded, so the application
     * instance must already exist by then.
     */
    protected static final String TAG = GApp.instance.getClass().getSimpleName() + "_" + WidgetReceiverBase.class.getSimpleName();
    public static final String PARAM_CUSTOM_ACTION_MARKER = "customActionMarker";

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        // The platform reports widget sizes in dp; the minimum width and height are forwarded as
        // the size.
        int minWidth = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
        int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);

        onAppWidgetResize(context, appWidgetId, minWidth, minHeight);
    }

    /**
     * Both dp values are converted to pixels here, so the update manager always receives pixel
     * sizes, whatever the source of the resize.
     */
    protected void onAppWidgetResize(Context context, int appWidgetId, int width, int height) {
        Log.d(TAG, "onAppWidgetResize id: " + appWidgetId + ", size: " + width + "x" + height + " dp");

        int widthInPixels = (int) UIUtils.convertDipToPixels(width);
        int heightInPixels = (int) UIUtils.convertDipToPixels(height);
        GApp.instance.getWidgetsUpdateManager(getClass()).onAppWidgetResize(context,
            appWidgetId, widthInPixels, heightInPixels);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "onUpdate");
        GApp.instance.getWidgetsUpdateManager(getClass()).onUpdate(context, appWidgetIds);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Log.d(TAG, "onDelete");
        GApp.instance.getWidgetsUpdateManager(getClass()).onDeleted(context, appWidgetIds);
    }

    @Override
    public void onDisabled(Context context) {
        Log.d(TAG, "onDisabled");
        // The platform calls onDisabled once the last widget of this provider is removed, so the
        // manager for this type is shut down then.
        GApp.instance.getWidgetsUpdateManager(getClass()).shutdown(context);
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        Log.d(TAG, "Handling action " + intent.getAction());
        WidgetUpdateManagerBase updateManager = GApp.instance.getWidgetsUpdateManager(getClass());

        // Re-size action for Samsung's widgets
        if ("com.sec.android.widgetapp.APPWIDGET_RESIZE".equals(intent.getAction())) {
            // Get extras
            Bundle extras = intent.getExtras();
            int widgetId = extras.getInt("widgetId");

            // Spans are converted to dp
            int spanX = extras.getInt("widgetspanx") * 70; // 70 - MIN cell size
            int spanY = extras.getInt("widgetspany") * 70; // 70 - MIN cell size

            onAppWidgetResize(context, widgetId, spanX, spanY);

        } else if ("com.torberel.news360app.widget.refresh".equals(intent.getAction())) {
            // A refresh broadcast with no placed widgets of this type is ignored.
            if (updateManager.getWidgetsCount() > 0) {
                updateManager.performReload(context);
            }
        } else if (intent.hasExtra(PARAM_CUSTOM_ACTION_MARKER)) {
            int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
            handleCustomAction(context, updateManager, appWidgetId, intent);
        } else if (intent != null && intent.getExtras() != null &&
            intent.getExtras().containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
            int appWidgetId = intent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);
            // If the subclass does not claim the intent, the default dispatch still runs, so
            // standard update and delete broadcasts keep working.
            if (!handleOtherSystemAction(context, updateManager, appWidgetId, intent)) {
                super.onReceive(context, intent);
            }
        }
        else {
            // Intents without a widget id, such as enable and disable, reach the default dispatch
            // here.
            super.onReceive(context, intent);
        }
    }

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
    }

    protected abstract void handleCustomAction(Context context, WidgetUpdateManagerBase updateManager, int appWidgetId, Intent intent);

    protected abstract boolean handleOtherSystemAction(Context context, WidgetUpdateManagerBase updateManager, int appWidgetId, Intent intent);

}
