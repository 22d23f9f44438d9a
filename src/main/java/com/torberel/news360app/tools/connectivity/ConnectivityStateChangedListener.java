/*
 * Receives the new online state each time it flips.
 */
package com.torberel.news360app.tools.connectivity;

public interface ConnectivityStateChangedListener {

    void onConnectivityStateChanged(boolean online);
}
