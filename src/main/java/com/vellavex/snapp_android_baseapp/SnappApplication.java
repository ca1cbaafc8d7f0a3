/*
 * The order of start-up steps matters because AppConfig.getInstance returns null until
 * initInstance has run. Push setup then registers an opened-notification handler, and the push ids
 * are forwarded to PushRegistrationService once OneSignal has them. Last, a session is created and
 * GraphiqService syncs.
 */
package com.vellavex.snapp_android_baseapp;

import android.app.Application;

import com.onesignal.OneSignal;
import com.vellavex.snapp_android_baseapp.services.GraphiqService;
import com.vellavex.snapp_android_baseapp.services.PushNotificationOpenedHandler;
import com.vellavex.snapp_android_baseapp.services.PushRegistrationService;
import com.vellavex.snapp_android_baseapp.services.SessionService;

/**
 * The app's start: loads the config before any screen reads it, then starts the app-wide
 * services.
 */
public class SnappApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // This must come first, because anything that later calls AppConfig.getInstance depends on
        // it.
        AppConfig.initInstance(this);

        OneSignal.startInit(this)
                .setNotificationOpenedHandler(new PushNotificationOpenedHandler())
                .init();
        OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
            @Override
            public void idsAvailable(String userId, String registrationId) {
                // The callback comes from OneSignal whenever its ids are ready, not at this point
                // in onCreate.
                PushRegistrationService.registerToken(userId, registrationId);
            }
        });

        new SessionService().create();
        GraphiqService.sync();
    }
}
