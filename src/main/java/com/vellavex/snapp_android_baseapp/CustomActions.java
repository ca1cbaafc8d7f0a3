/*
 * Runs named actions from config cells by reflection, against the activity passed to the last
 * initInstance call. invokeMethodFromString turns a string into a call of a public, no-argument
 * method of this class. selectAgent copies the config's preferred agent email into the user store
 * and reports the choice to the server, ignoring the result. It then tells the HomeFragment in
 * R.id.container, if one is there, to refresh.
 */
package com.vellavex.snapp_android_baseapp;

import android.support.v4.app.Fragment;

import com.vellavex.snapp_android_baseapp.rest_clients.SnappAdapter;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappClient;
import com.vellavex.snapp_android_baseapp.services.UserService;

import java.lang.reflect.InvocationTargetException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The custom actions that config cells name. Each public method is one action.
 */
public class CustomActions {

    private static CustomActions ourInstance;
    private final BaseFragmentActivity activity;

    public static SnappClient apiService = SnappAdapter.getInstance().create(SnappClient.class);

    private CustomActions(BaseFragmentActivity activity) {
        this.activity = activity;
    }

    public static void initInstance(BaseFragmentActivity activity) {
        ourInstance = new CustomActions(activity);
    }

    public static CustomActions getInstance() {
        return ourInstance;
    }

    public void invokeMethodFromString(String methodName) {
        try {
            // getMethod matches only public methods with no parameters, so a name that takes
            // arguments fails as if it were missing.
            getClass().getMethod(methodName).invoke(this);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            throw new IllegalArgumentException("No custom action " + methodName, e);
        } catch (InvocationTargetException e) {
            // The action's own exception is rethrown as the cause, not the reflection wrapper.
            throw new RuntimeException(e.getCause());
        }
    }

    /**
     * Makes the config's preferred agent the user's selected agent, reports it and shows it on the
     * home screen.
     */
    public void selectAgent() {
        String agentEmail = AppConfig.getInstance().getPreferredAgentEmail();
        // The selection is stored before the request, so it holds even if the report fails.
        AppConfig.getInstance().setSelectedAgentEmail(agentEmail);

        Call<ResponseBody> call = apiService.createSelectedAgent(
                AppConfig.getInstance().getAppId(),
                UserService.getInstance().getUserId(),
                AppConfig.getInstance().getDeviceId(),
                agentEmail);
        // Both callbacks are empty: the local state does not depend on the server's answer.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });

        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Any other fragment in the container is left as it is.
        if (home instanceof HomeFragment) {
            ((HomeFragment) home).setNewAgent();
        }
    }
}
