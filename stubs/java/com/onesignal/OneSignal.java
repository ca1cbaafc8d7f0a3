// Stand-in for the OneSignal push SDK (com.onesignal): no push service is reached. It keeps the sent tags,
// hands out one player id and push token for this process, and openNotification plays the push service
// delivering an opened notification to the registered handler.
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class OneSignal {

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public interface IdsAvailableHandler {
        void idsAvailable(String userId, String registrationId);
    }

    public static final class Builder {
        private NotificationOpenedHandler openedHandler;

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public void init() {
            notificationOpenedHandler = openedHandler;
        }
    }

    private static final String playerId = UUID.randomUUID().toString();
    private static final String pushToken = UUID.randomUUID().toString();
    private static final Map<String, String> tags = new HashMap<>();
    private static NotificationOpenedHandler notificationOpenedHandler;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void idsAvailable(IdsAvailableHandler handler) {
        handler.idsAvailable(playerId, pushToken);
    }

    public static void sendTag(String key, String value) {
        tags.put(key, value);
    }

    public static Map<String, String> getSentTags() {
        return new HashMap<>(tags);
    }

    /** The user opens a notification with this id and data. */
    public static void openNotification(String notificationId, JSONObject additionalData) {
        OSNotificationPayload payload = new OSNotificationPayload();
        payload.notificationID = notificationId;
        payload.additionalData = additionalData;
        OSNotification notification = new OSNotification();
        notification.payload = payload;
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = notification;
        if (notificationOpenedHandler != null) {
            notificationOpenedHandler.notificationOpened(result);
        }
    }
}
