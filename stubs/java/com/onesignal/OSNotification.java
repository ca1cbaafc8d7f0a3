// Stand-in for the OneSignal push SDK (com.onesignal).
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}
