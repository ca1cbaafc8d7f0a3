/*
 * Registers this device's push token with the backend. registerToken gathers locale, language,
 * time zone, device tags and app identifiers. It sends them with the user's auth token, the
 * registration id and the push player id, and only logs the outcome.
 */
package com.vellavex.snapp_android_baseapp.services;

import android.os.Build;
import android.util.Log;

import com.vellavex.snapp_android_baseapp.AppConfig;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappAdapter;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappClient;

import java.util.Locale;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushRegistrationService {

    private static final String TAG = "PushRegistrationService";

    public static SnappClient apiService = SnappAdapter.getInstance().create(SnappClient.class);

    public static void registerToken(String playerId, String registrationId) {

        String locale = Locale.getDefault().toString();
        String language = Locale.getDefault().getLanguage();
        String timezone = TimeZone.getDefault().getID();

        // Tags take forms such as "sdk 30", "release 11" and the device model, read from the
        // running device's build info.
        String[] tags = new String[]{"sdk " + Build.VERSION.SDK_INT,
                "release " + Build.VERSION.RELEASE, Build.MODEL};

        String platform = "google";
        String deviceId = AppConfig.getInstance().getDeviceId();
        int appId = AppConfig.getInstance().getAppId();
        String oneSignalAppId = AppConfig.getInstance().getOneSignalAppUuid();

        Call<ResponseBody> call = PushRegistrationService.apiService.createPushNotificationDevice(
                UserService.getInstance().getAuthToken(),
                registrationId,
                platform,
                timezone,
                language,
                locale,
                tags,
                appId,
                deviceId,
                oneSignalAppId,
                playerId
        );

        // Sent asynchronously, so the method returns at once; a failed registration is not retried
        // here.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call <ResponseBody> call, final Response<ResponseBody> response) {
                // Retrofit calls onResponse for any HTTP reply, including error statuses, so this
                // message also logs for rejected requests.
                Log.d(TAG, "Successfully sent push token to server");
            }
            @Override
            public void onFailure(final Call <ResponseBody> call, final Throwable t) {
                Log.d(TAG, "Failed to send token to server");
            }
        });
    }
}
