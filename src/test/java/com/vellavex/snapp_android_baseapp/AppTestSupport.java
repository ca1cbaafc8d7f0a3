package com.vellavex.snapp_android_baseapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;

import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import com.vellavex.snapp_android_baseapp.models.User;
import com.vellavex.snapp_android_baseapp.services.UserService;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import stubserver.StubApiServer;

/** Shared by the tests: one stub API server on the config's port, and waiting on the main looper. */
public final class AppTestSupport {

    private static StubApiServer server;

    public static synchronized StubApiServer server() {
        if (server == null) {
            try {
                server = StubApiServer.start(8089);
            } catch (BindException e) {
                throw new IllegalStateException("Port 8089 is taken: stop the stub server started by hand", e);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return server;
    }

    /** What this test's device posted to one endpoint of the stub server. */
    public static List<Map<String, List<String>>> recordsOfThisDevice(String kind) {
        List<Map<String, List<String>>> mine = new ArrayList<>();
        for (Map<String, List<String>> record : server().records(kind)) {
            if (String.valueOf(record.get("device_identifier")).contains(AppConfig.getInstance().getDeviceId())) {
                mine.add(record);
            }
        }
        return mine;
    }

    /** Signs a new user up through the app's UserService, as its sign-up form does. */
    public static void signUpNewUser() {
        final boolean[] done = {false};
        String email = "user" + System.nanoTime() + "@example.com";
        UserService.getInstance().signUp("Ann", "Lee", email, "secret", null, null, new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                done[0] = response.isSuccessful();
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
            }
        });
        waitFor(() -> done[0]);
    }

    /** The dialog of the dialog fragment that the activity shows now. */
    public static AlertDialog shownDialog(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : activity.getFragmentManager().getFragments()) {
            if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                return (AlertDialog) ((DialogFragment) fragment).getDialog();
            }
        }
        throw new AssertionError("No dialog shown");
    }

    /** Reports the focused view as the activity's current focus, as a device does, and returns it. */
    public static View reportFocus(Activity activity) {
        View focused = activity.getWindow().getDecorView().findFocus();
        shadowOf(activity).setCurrentFocus(focused);
        return focused;
    }

    /** Runs the main looper, and its clock, until the condition holds; fails after 10 s. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("Timed out waiting");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(10);
            }
        } catch (Exception e) {
            if (e instanceof RuntimeException) throw (RuntimeException) e;
            throw new IllegalStateException(e);
        }
    }

    /** Lets pending work and answers settle: the main looper runs for the given time. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }
}
