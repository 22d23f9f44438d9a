/*
 * Serves as an entry activity that does launch-time bookkeeping and then forwards its intent's
 * extras and data to the real screen. That screen is the main activity when settings hold a user
 * id and the splash screen otherwise. It finishes right after starting the target, so it does not
 * remain in the back stack.
 */
package com.torberel.news360app.controller.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.torberel.news360app.MessagingHelper;
import com.torberel.news360app.R;
import com.torberel.news360app.controller.application.GApp;
import com.torberel.news360app.controller.application.SettingsManager;
import com.torberel.news360app.controller.main.MainActivity;
import com.torberel.news360app.controller.splash.SplashActivity;

public class IntentLauncher extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Deep-link data goes to AppsFlyer only when the boolean resource enables it.
        trackAppsFlyerDeepLink();
        updateNotificationSummary();
        GApp.instance.retrieveFirebaseDynamicLink(this);

        Bundle extras = getIntent().getExtras();

        Intent activityIntent = new Intent(this, getActivityClass());

        // Extras may be absent on a plain launch. The data URI is copied in every case, so deep
        // links reach the target screen.
        if (extras != null) {
            activityIntent.putExtras(extras);
        }

        activityIntent.setData(getIntent().getData());
        startActivity(activityIntent);
        // Without finish, pressing Back from the target would return to this empty trampoline
        // activity.
        finish();
    }

    private void trackAppsFlyerDeepLink() {
        if (getResources().getBoolean(R.bool.should_support_apps_flyer_statistics)) {
            AppsFlyerLib.getInstance().sendDeepLinkData(this);
        }
    }

    private void updateNotificationSummary() {
        MessagingHelper.removeSummaryNotificationIfNeeded(this);
    }

    private Class<?> getActivityClass() {
        // A null UID routes to the splash screen, and any stored UID goes to the main screen.
        return getSettings().getUID() != null? MainActivity.class : SplashActivity.class;
    }

    private SettingsManager getSettings() {
        return SettingsManager.getInstance(this);
    }

}
