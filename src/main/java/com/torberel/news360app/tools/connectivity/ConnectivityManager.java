/*
 * Keeps one process-wide snapshot of whether the device is online, and whether over Wi-Fi or
 * mobile data. Each updateConnectivityState call reads the system's active network again and
 * overwrites all three flags. Only when the online flag flips does it call every registered
 * listener, on the calling thread.
 */
package com.torberel.news360app.tools.connectivity;

import android.content.Context;
import android.net.NetworkInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's view of the network: updated from the system's ConnectivityManager when the app starts
 * and on each connectivity broadcast (ConnectivityReceiver); listeners hear of each change of the
 * online state.
 */
public class ConnectivityManager {

    private static final ConnectivityManager instance = new ConnectivityManager();

    /**
     * Copy-on-write, so a listener can add or remove listeners from inside its callback without
     * breaking the loop.
     */
    private final List<ConnectivityStateChangedListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Volatile, so other threads reading the flags see the latest update.
     */
    private volatile boolean online;
    private volatile boolean wifi;
    private volatile boolean mobile;

    public static ConnectivityManager getInstance() {
        return instance;
    }

    private ConnectivityManager() {
    }

    public void addListener(ConnectivityStateChangedListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ConnectivityStateChangedListener listener) {
        listeners.remove(listener);
    }

    public void updateConnectivityState(Context context) {
        android.net.ConnectivityManager system = (android.net.ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = system == null ? null : system.getActiveNetworkInfo();
        boolean wasOnline = online;
        online = info != null && info.isConnected();
        // Wi-Fi and mobile are false whenever the device is offline. A switch from Wi-Fi to mobile
        // while it stays connected updates them but notifies nobody.
        wifi = online && info.getType() == android.net.ConnectivityManager.TYPE_WIFI;
        mobile = online && info.getType() == android.net.ConnectivityManager.TYPE_MOBILE;
        if (wasOnline != online) {
            for (ConnectivityStateChangedListener listener : listeners) {
                listener.onConnectivityStateChanged(online);
            }
        }
    }

    public boolean isDeviceOnline() {
        return online;
    }

    public boolean isWifiMode() {
        return wifi;
    }

    public boolean is3gMode() {
        return mobile;
    }
}
