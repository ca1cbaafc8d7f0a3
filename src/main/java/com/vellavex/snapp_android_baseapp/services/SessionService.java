/*
 * Reports an app session to the backend: create fills an AppSession with the user, app, device and
 * locale details and posts it asynchronously, ignoring the reply.
 */
package com.vellavex.snapp_android_baseapp.services;

import android.os.Build;

import com.vellavex.snapp_android_baseapp.AppConfig;
import com.vellavex.snapp_android_baseapp.models.AppSession;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappAdapter;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappClient;

import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SessionService {

    public static SnappClient apiService = SnappAdapter.getInstance().create(SnappClient.class);

    public void create() {
        String locale = Locale.getDefault().toString();
        String language = Locale.getDefault().getLanguage();
        String timezone = TimeZone.getDefault().getID();
        String deviceType = Build.MODEL;
        // For example "Android 11" on a device whose release string is 11.
        String deviceOs = "Android " + Build.VERSION.RELEASE;
        int appId = AppConfig.getInstance().getAppId();
        String deviceIdentifier = AppConfig.getInstance().getDeviceId();
        // Read when create runs, so the session carries whatever user id UserService holds at that
        // moment.
        String userId = UserService.getInstance().getUserId();

        AppSession appSession = new AppSession();

        appSession.setUserId(userId);
        appSession.setAppId(appId);
        appSession.setDeviceIdentifier(deviceIdentifier);
        appSession.setDeviceOs(deviceOs);
        appSession.setDeviceType(deviceType);
        appSession.setLanguage(language);
        appSession.setLocale(locale);
        appSession.setTimezone(timezone);
        Call<AppSession> call = SessionService.apiService.createSession(appSession);

        // Both callbacks are empty: the returned AppSession is discarded and failures are neither
        // logged nor retried.
        call.enqueue(new Callback<AppSession>() {
             @Override
             public void onResponse(Call <AppSession> call, final Response<AppSession> response) {

             }

             @Override
             public void onFailure(final Call <AppSession> call, final Throwable t) {

             }
        });
    }

}
