package com.torberel.news360app.managers.gcm;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.torberel.news360app.GCMIntentService;

import java.util.Map;

/**
 * Receives FCM's messages and token changes. A message's data are the extras a GCM push carried,
 * so each message goes on to GCMIntentService, which turns it into a notification; a new token is
 * fetched and registered again by FCMManager.
 */
public class FCMService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Intent intent = new Intent(this, GCMIntentService.class);
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            intent.putExtra(entry.getKey(), entry.getValue());
        }
        startService(intent);
    }

    @Override
    public void onNewToken(String token) {
        FCMManager.getInstance(this).onNewToken();
    }
}
