// Stand-in for the OneSignal push SDK (com.onesignal).
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public String notificationID;
    public JSONObject additionalData;
}
