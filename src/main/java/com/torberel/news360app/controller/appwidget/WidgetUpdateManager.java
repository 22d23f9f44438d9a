package com.torberel.news360app.controller.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.model.appwidget.WidgetModel;
import com.torberel.news360app.model.deprecated.model.base.AsyncServerCommand;
import com.torberel.news360app.model.deprecated.model.images.NewsImage;

/**
 * Update manager of the headlines widget (WidgetReceiver): each widget is a list whose cells
 * WidgetService builds, and whose clicks come back to WidgetReceiver as its custom actions.
 */
public class WidgetUpdateManager extends WidgetUpdateManagerBase {

    private static WidgetUpdateManager instance;

    public static synchronized WidgetUpdateManager getInstance(Context context) {
        if (instance == null) {
            instance = new WidgetUpdateManager(context.getApplicationContext());
        }
        return instance;
    }

    private WidgetUpdateManager(Context context) {
        super(context);
    }

    @Override
    public Class<? extends WidgetConfigActivityBase> getWidgetCategoryActivityClass() {
        return WidgetConfigActivity.class;
    }

    @Override
    public Class<? extends WidgetReceiverBase> getWidgetsReceiverClass() {
        return WidgetReceiver.class;
    }

    @Override
    public void updateWidget(Context context, WidgetModel model) {
        int widgetID = model.getWidgetID();

        Intent serviceIntent = new Intent(context, WidgetService.class);
        serviceIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
        // The data makes the intent unique per widget, so the host keeps one factory per widget.
        serviceIntent.setData(Uri.parse(serviceIntent.toUri(Intent.URI_INTENT_SCHEME)));

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget);
        views.setRemoteAdapter(R.id.list, serviceIntent);

        // The cells' fill-in intents add the action, the headline id and the marker to this one.
        Intent actionIntent = new Intent(context, getWidgetsReceiverClass());
        actionIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetID);
        PendingIntent actionTemplate = PendingIntent.getBroadcast(context, widgetID, actionIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        views.setPendingIntentTemplate(R.id.list, actionTemplate);

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        appWidgetManager.updateAppWidget(widgetID, views);
        appWidgetManager.notifyAppWidgetViewDataChanged(widgetID, R.id.list);
    }

    @Override
    protected void onImageSaved(NewsImage image, boolean error) {
        // The widget id travels in the image's id (see saveWidgetImageAsync).
        if (!error) {
            notifyWidgetChanged((int) image.getId());
        }
    }

    @Override
    protected void notifyWidgetChanged(int widgetID) {
        AppWidgetManager.getInstance(GApp.instance).notifyAppWidgetViewDataChanged(widgetID, R.id.list);
    }

    @Override
    public void onCommandLoaded(WidgetModel model, AsyncServerCommand command, Exception e) {
        notifyWidgetChanged(model.getWidgetID());
    }
}
