/*
 * Passes each received broadcast to the shared ConnectivityManager, which reads the network again
 * and notifies listeners only if the online state changed.
 */
package com.torberel.news360app.tools.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by the application for "android.net.conn.CONNECTIVITY_CHANGE".
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager.getInstance().updateConnectivityState(context);
    }
}
