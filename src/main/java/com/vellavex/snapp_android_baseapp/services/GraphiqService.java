/*
 * Asks the backend whether Graphiq is enabled for the current app, user and device, and publishes
 * the answer in the static isEnabled flag. sync only enqueues the request, so isEnabled keeps its
 * previous value, false at start, until the callback sets it.
 */
package com.vellavex.snapp_android_baseapp.services;

import com.vellavex.snapp_android_baseapp.AppConfig;
import com.vellavex.snapp_android_baseapp.models.GraphiqEnabled;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappAdapter;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GraphiqService {

    private static GraphiqService ourInstance = new GraphiqService();

    public static boolean isEnabled = false;

    public static SnappClient apiService = SnappAdapter.getInstance().create(SnappClient.class);

    public static void sync() {
        String userId = UserService.getInstance().getUserId();
        String deviceId = AppConfig.getInstance().getDeviceId();
        int appId = AppConfig.getInstance().getAppId();

        Call<GraphiqEnabled> call = apiService.getGraphiqEnabled(appId, userId, deviceId);
        call.enqueue(new Callback<GraphiqEnabled>() {
            @Override
            public void onResponse(Call<GraphiqEnabled> call, Response<GraphiqEnabled> response) {
                // A non-2xx reply or a network failure sets the flag false, so an error never
                // leaves it true from an earlier sync.
                if (response.isSuccessful()) {
                    GraphiqEnabled graphiqEnabled = response.body();
                    isEnabled = graphiqEnabled.isEnabled();
                } else {
                    isEnabled = false;
                }
            }

            @Override
            public void onFailure(Call<GraphiqEnabled> call, Throwable t) {
                isEnabled = false;
            }
        });
    }

}
