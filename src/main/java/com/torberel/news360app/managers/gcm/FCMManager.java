/*
 * Keeps the device's Firebase push token registered with the app's server. updateRegistration
 * exits early on Amazon builds or without a user id. When push is disabled in settings and a token
 * is stored, it registers an empty token instead. Otherwise, if Play Services are available, it
 * fetches the instance id token asynchronously, posts to the main thread, and hands the token to
 * AppsFlyer (when the resource flag allows) and to Flurry. It then calls registerOnServer, which
 * saves the token in settings and posts a TokenRegistration. The stored token also serves as the
 * "push enabled" state, so statistics are sent only when that token switches between empty and
 * non-empty.
 */
package com.torberel.news360app.managers.gcm;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.flurry.android.marketing.messaging.FlurryMessaging;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.torberel.news360app.managers.R;
import com.torberel.news360app.model.deprecated.model.gcm.TokenRegistration;
import com.torberel.news360app.network.loader.Loader;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.DeveloperLog;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.thread.ThreadManager;

public class FCMManager {

    /**
     * volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance to other threads.
     */
    private static volatile FCMManager instance;
    private Context context;
    private Loader loader;

    public static FCMManager getInstance(Context context) {
        if (instance == null) {
            synchronized (FCMManager.class) {
                if (instance == null) {
                    instance = new FCMManager(context);
                }
            }
        }
        return instance;
    }

    private FCMManager(Context context) {
        // The singleton keeps only the application context, because it lives for the whole
        // process.
        this.context = context.getApplicationContext();
        this.loader = new Loader();
    }

    public void onNewToken() {
        // The stored token is kept so that registration still sees push as enabled, and a new
        // fetch and registration is forced.
        updateRegistration(true);
    }

    public void updateRegistration() {
        updateRegistration(false);
    }

    private void updateRegistration(boolean tokenRefreshed) {
        SettingsManager settings = getSettings();
        if (GlobalDefs.MARKET == GlobalDefs.Market.AmazonAppStore ||
                settings.getUID() == null) {
            // No FCM on Amazon builds, and nothing to register without a user id
            return;
        }

        // The stored token is read before the enabled check because both branches depend on it:
        // the disabled branch uses it to decide whether to unregister, and the enabled branch uses
        // it to decide whether to fetch.
        String token = getSettings().getPushToken();
        if (!settings.isPushEnabled()) {
            DeveloperLog.d("FCM is disabled in app settings");

            if (!StringUtil.isNullOrEmpty(token)) {
                // Registering an empty string clears the stored token and tells the server there
                // is no token; with nothing stored, there is nothing to undo.
                registerOnServer("");
            }
            return;
        }

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int result = apiAvailability.isGooglePlayServicesAvailable(context);
        if (result == ConnectionResult.SUCCESS) {
            // A stored token is only re-fetched after a refresh. Otherwise only an empty one leads
            // to a fetch.
            if (tokenRefreshed || StringUtil.isNullOrEmpty(token)) {
                registerToken();
            }
        } else {
            DeveloperLog.d("FCM is not supported on device");
        }
    }

    private void registerToken() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        if (!task.isSuccessful()) {
                            DeveloperLog.w("FCM Registration Failed");
                            return;
                        }

                        // The SDK and server calls are posted to the main thread, so the settings
                        // write and the loader post happen there.
                        final String token = task.getResult().getToken();
                        ThreadManager.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (context.getResources().getBoolean(R.bool.should_support_apps_flyer_statistics)) {
                                    AppsFlyerLib.getInstance().updateServerUninstallToken(context, token);
                                }
                                FlurryMessaging.setToken(token);
                                FCMManager.this.registerOnServer(token);
                            }
                        });
                    }
                });
    }

    private void registerOnServer(String token) {
        DeveloperLog.d("Registering FCM token on server");

        // This comparison must run before setPushToken overwrites the old value. For example,
        // stored "" and new "abc" give false and true, so pushNotificationsEnabled(true) is
        // reported; "abc" to "xyz" reports nothing.
        boolean enabled = !StringUtil.isNullOrEmpty(getSettings().getPushToken());
        boolean willBeEnabled = !StringUtil.isNullOrEmpty(token);
        if (enabled != willBeEnabled) {
            N360StatisticsDispatcher.getProxy(context).pushNotificationsEnabled(willBeEnabled);
        }

        getSettings().setPushToken(token);
        // The post has no callback, so its result is not observed here.
        loader.post(new TokenRegistration(token), null);
    }

    private SettingsManager getSettings() {
        return SettingsManager.getInstance(context);
    }
}
