package com.torberel.news360app.analytics;

import android.content.Context;

import com.torberel.news360app.tools.connectivity.ConnectivityManager;
import com.torberel.news360app.tools.connectivity.ConnectivityStateChangedListener;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides a set of methods to send analytics data to the server.
 * Internally it delegates the work to:
 * {@link Dispatcher} used to send data in background;
 * {@link EventBuilder} used to generate the analytics data objects;
 * {@link EventStorage} used to store analytics data locally;
 * {@link EventNetworking} used to perform network request to the server;
 * @see Dispatcher
 * @see EventBuilder
 * @see EventStorage
 * @see EventNetworking
 */

public class Analytics implements ConnectivityStateChangedListener {
    protected static final String TAG = "NEWS360_ANALYTICS";
    protected static final String USER_AGENT = "android-analytics/1.0";
    protected static final String VERSION = "1.0";

    private Dispatcher dispatcher;
    private EventBuilder builder;
    private Context context;

    public Context getContext() {
        return context;
    }


    /**
     * Constructor
     * Initializes an instance with static configuration data
     * @param context used internally to initialize other objects
     * @param endpoint the base url used for network communication
     */
    public Analytics(Context context, String endpoint) {
        // Keeps only the application context, so this long-lived object does not hold the Activity
        // or other short-lived context that was passed in.
        initialize(context.getApplicationContext(), endpoint);
    }

    /**
     * Used internally to initialize other objects
     */
    private void initialize(final Context context, String endpoint) {
        this.context = context;

        ConnectivityManager connectivityManager = ConnectivityManager.getInstance();
        // Registers for connectivity callbacks. Nothing in this class removes the listener, so the
        // connectivity singleton keeps this instance reachable.
        connectivityManager.addListener(this);

        EventStorage storage = new EventStorage(context);
        EventNetworking networking = new EventNetworking(endpoint, USER_AGENT);
        dispatcher = new Dispatcher(storage, networking, connectivityManager);

        builder = new EventBuilder(context);
    }

    /**
     * Called automatically as soon as internet connection comes or loses
     */
    @Override
    public void onConnectivityStateChanged(boolean online) {
        // The online flag is ignored. The dispatcher rechecks connectivity itself on its storage
        // thread.
        dispatcher.onConnectivityChanged();
    }

    /**
     * Sets base parameters that are used to generate the analytics data object
     * @param userId the unique user id if available
     */
    public void setUserId(String userId) {
        builder.setUserId(userId);
    }

    public void setSessionId(String sessionId) {
        builder.setSessionId(sessionId);
    }

    public void setDebug(boolean isDebug) {
        builder.setDebug(isDebug);
    }


    /**
     * The event is built on the caller's thread, so the current user id, session id and debug flag
     * are captured at call time. Storing and sending happen later in the background. A
     * JSONException from building reaches the caller.
     */
    public void trackEvent(String type, Map<String, String> params) throws JSONException {
        JSONObject event = builder.buildEvent(type, params);
        dispatcher.submitEvent(event);
    }


    public String formatDate(Date date) {
        return builder.formatDate(date);
    }

}
