package com.torberel.news360app.controller.appwidget;

/**
 * Configuration screen of the headlines widget served by WidgetReceiver.
 */
public class WidgetConfigActivity extends WidgetConfigActivityBase {

    @Override
    protected Class<? extends WidgetReceiverBase> getWidgetsReceiverClass() {
        return WidgetReceiver.class;
    }
}
