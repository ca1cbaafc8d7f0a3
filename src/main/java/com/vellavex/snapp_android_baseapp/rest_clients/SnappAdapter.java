/*
 * Builds one Retrofit lazily on the first call and returns that same instance afterwards; the
 * class lock stops two threads from building two. Each request passes through an interceptor that
 * reads the current token at send time, so a sign-in or sign-out after the build still takes
 * effect. Bodies are converted with Gson, and callbacks are posted to the main looper so they can
 * touch views.
 */
package com.vellavex.snapp_android_baseapp.rest_clients;

import android.os.Handler;
import android.os.Looper;

import com.vellavex.snapp_android_baseapp.AppConfig;
import com.vellavex.snapp_android_baseapp.services.UserService;

import java.io.IOException;
import java.util.concurrent.Executor;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The one Retrofit instance for the app's REST API, at the base URL of the app config. Callbacks
 * run on the main thread, and the signed-in user's token goes out as the User-Auth-Token header.
 */
public class SnappAdapter {

    /**
     * Null until the first getInstance and never reset, so the base URL is read from config only
     * once.
     */
    private static Retrofit ourInstance;

    public static synchronized Retrofit getInstance() {
        if (ourInstance == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            Request request = chain.request();
                            // The token is read for every request, not once when the client is
                            // built.
                            String token = UserService.getInstance().getAuthToken();
                            // With an empty token the request goes out unchanged, with no header.
                            if (!token.isEmpty()) {
                                // OkHttp's header() replaces any User-Auth-Token value already on
                                // the request rather than adding a second one.
                                request = request.newBuilder().header("User-Auth-Token", token).build();
                            }
                            return chain.proceed(request);
                        }
                    })
                    .build();

            ourInstance = new Retrofit.Builder()
                    .baseUrl(AppConfig.getInstance().getApiBaseUrl())
                    .client(client)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            // A new Handler is made for each callback, but every one posts to the
                            // main looper.
                            new Handler(Looper.getMainLooper()).post(command);
                        }
                    })
                    .build();
        }
        return ourInstance;
    }
}
