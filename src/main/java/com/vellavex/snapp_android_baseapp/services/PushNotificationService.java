/*
 * Sends one record that a push notification was opened, tagged with the user's token and id and
 * the device id. It goes through a client built from the shared Retrofit instance.
 */
package com.vellavex.snapp_android_baseapp.services;

import com.vellavex.snapp_android_baseapp.AppConfig;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappAdapter;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappClient;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PushNotificationService {

    /**
     * Created when the class is first loaded, and that load also builds the shared Retrofit if it
     * does not exist yet.
     */
    public static SnappClient apiService = SnappAdapter.getInstance().create(SnappClient.class);

    /**
     * Reports that the user opened a push notification. Fire and forget: the outcome is ignored.
     */
    public static void notifyOpened(String pushNotificationId, String oneSignalNotificationUuid) {
        Call<ResponseBody> call = apiService.createPushNotificationClick(
                UserService.getInstance().getAuthToken(),
                pushNotificationId,
                oneSignalNotificationUuid,
                AppConfig.getInstance().getDeviceId(),
                UserService.getInstance().getUserId());

        // enqueue returns at once, and the request runs off the calling thread.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });
    }
}
