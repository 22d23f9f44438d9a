/*
 * Stand-in for Facebook in-app notification cards (not served; a push service). No push carries
 * a card here: canPresentCard is false and presentNotification shows nothing.
 */
package com.facebook.notifications;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public final class NotificationsManager {

    private NotificationsManager() {
    }

    public interface NotificationExtender {
        Notification.Builder extendNotification(Notification.Builder notificationBuilder);
    }

    public static boolean canPresentCard(Bundle payload) {
        return false;
    }

    public static void presentNotification(Context context, Bundle payload, Intent presentIntent,
                                           NotificationExtender extender) {
    }
}
