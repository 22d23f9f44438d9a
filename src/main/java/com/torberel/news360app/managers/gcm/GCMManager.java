/*
 * Keeps the device's push token in step with settings and the server. updateGCMRegistration
 * decides what to do: with push disabled it clears a stored token by sending an empty one. With
 * Play Services available and no stored token, registerInBackground fetches a token off the main
 * thread, then reports it on the main thread. registerGCMOnServer stores the token, fires a
 * statistics event when the enabled state flips, and sends it through the shared loader.
 */
package com.torberel.news360app.managers.gcm;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.torberel.news360app.managers.R;
import com.torberel.news360app.model.deprecated.model.base.BaseHandler;
import com.torberel.news360app.model.deprecated.model.gcm.GCMRegistration;
import com.torberel.news360app.settings.GlobalDefs;
import com.torberel.news360app.settings.SettingsManager;
import com.torberel.news360app.statistics.N360StatisticsDispatcher;
import com.torberel.news360app.tools.DeveloperLog;
import com.torberel.news360app.tools.StringUtil;
import com.torberel.news360app.tools.thread.ThreadManager;

import java.io.IOException;

public class GCMManager {

	/**
	 * volatile makes double-checked locking publish a fully constructed instance to other threads.
	 */
	private static volatile GCMManager instance = null;
	
	private Context context;

	private BaseHandler loader;
	
	/**
	 * Only the first caller's context is used; contexts passed to later calls are ignored.
	 */
	public static GCMManager getInstance(Context context){
		if(instance == null){
			synchronized (GCMManager.class) {
				if(instance == null){
					instance = new GCMManager(context);
				}
			}
		}
		return instance;
	}
	
	private GCMManager(Context context){
		// The application context is kept so the singleton does not hold on to an activity.
		this.context = context.getApplicationContext();
		this.loader = new BaseHandler(context) {};
	}

	public void updateGCMRegistration(){
		SettingsManager settings = getSettings();
        
        if(GlobalDefs.MARKET == GlobalDefs.Market.AmazonAppStore || settings.getUID() == null){
            return;
        }
        
        String currentPushToken = getSettings().getPushToken();
		
        if(!settings.isPushEnabled()){
            DeveloperLog.d("GCM is disabled in app settings");
            // Sending an empty token clears it on the server and in settings, so later calls with
            // push disabled send nothing more.
            if(!StringUtil.isNullOrEmpty(currentPushToken)){
                registerGCMOnServer("");
            }
            return;
        }
		
		int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
		if (resultCode == ConnectionResult.SUCCESS) {
			
			// An existing stored token is never refreshed here; registration only happens while
			// none is stored.
			if(StringUtil.isNullOrEmpty(currentPushToken)){
				registerInBackground();
            }
		}else{
			DeveloperLog.d("GCM is not supported on device");
		}
	}

    private void registerInBackground() {
        ThreadManager.getAsyncQueue().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
                    // register blocks, which is why this runs on the async queue. On IOException
                    // nothing is stored, so the next updateGCMRegistration call tries again.
                    final String regId = gcm.register(GlobalDefs.GCM_SENDER_ID);

                        ThreadManager.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (context.getResources().getBoolean(R.bool.should_support_apps_flyer_statistics)) {
                                    AppsFlyerLib.getInstance().updateServerUninstallToken(context, regId);
                                }
                                AppEventsLogger.setPushNotificationsRegistrationId(regId);

                                registerGCMOnServer(regId);
                            }
                        });


                } catch (IOException ex) {
                    DeveloperLog.w("GCM registration error", ex);
                }
            }
        });
    }

    private void registerGCMOnServer(String registrationId){
		DeveloperLog.d("Registering CGM token on server: "+registrationId);

		String previousToken = getSettings().getPushToken();
		// For example, stored "" and new "abc" gives false then true, so the event fires with
		// true. Stored "abc" and new "xyz" gives true then true, so no event fires.
		boolean previousEnabled = !StringUtil.isNullOrEmpty(previousToken);
		boolean currentEnabled = !StringUtil.isNullOrEmpty(registrationId);
		
		if(previousEnabled != currentEnabled){
			N360StatisticsDispatcher.getProxy(context).pushNotificationsEnabled(currentEnabled);
		}
		
		// The token is saved before the request is sent, whether or not the request succeeds.
		getSettings().setPushToken(registrationId);
		loader.doLoad(new GCMRegistration(registrationId));
	}
	
	private SettingsManager getSettings() {
		return SettingsManager.getInstance(context);
	}
	
}
