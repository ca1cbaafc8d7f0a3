/*
 * Handles a tapped push notification by passing the payload's custom push_notification_id, when
 * present, and the notification's own id to PushNotificationService.notifyOpened.
 */
package com.vellavex.snapp_android_baseapp.services;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

public class PushNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler  {

    public void notificationOpened(OSNotificationOpenResult result) {
        JSONObject data = result.notification.payload.additionalData;

        String pushNotificationId = null;

        if (data != null) {
            // The null fallback keeps the id null when the key is absent.
            pushNotificationId = data.optString("push_notification_id", null);
        }

        String oneSignalNotificationUuid = result.notification.payload.notificationID;

        PushNotificationService.notifyOpened(pushNotificationId, oneSignalNotificationUuid);
    }

}
