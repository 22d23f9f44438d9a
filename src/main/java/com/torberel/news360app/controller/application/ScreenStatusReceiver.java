package com.torberel.news360app.controller.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by GApp for ACTION_SCREEN_ON and ACTION_SCREEN_OFF (these are delivered only to
 * receivers registered at run time) and hands the new screen state to GApp, which wakes or stops
 * the widget timers.
 */
public class ScreenStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            GApp.instance.onScreenStatusChanged(true);
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            GApp.instance.onScreenStatusChanged(false);
        }
    }
}
