package com.vellavex.snapp_android_baseapp;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.vellavex.snapp_android_baseapp.rest_clients.SnappAdapter;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappClient;
import com.vellavex.snapp_android_baseapp.services.UserService;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Base of every activity: the view id it was opened with, the mapping from config view types to
 * classes, fragment helpers, the colored title, dialogs and screen-view reports.
 */
public class BaseFragmentActivity extends FragmentActivity {

    private static final String VIEW_ID_KEY = "viewId";

    public static SnappClient apiService = SnappAdapter.getInstance().create(SnappClient.class);

    public String getViewId() {
        return getIntent().getStringExtra(VIEW_ID_KEY);
    }

    /**
     * The activity class named by a config view type, or null when the name is no activity of
     * this app.
     */
    public Class getActivityClass(String name) {
        try {
            Class klass = Class.forName(getClass().getPackage().getName() + "." + name);
            return android.app.Activity.class.isAssignableFrom(klass) ? klass : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * The fragment made by the static newInstance(viewId) of the class that the view type names.
     */
    public Fragment getFragmentInstance(String name, String viewId) {
        try {
            Class klass = Class.forName(getClass().getPackage().getName() + "." + name);
            return (Fragment) klass.getMethod("newInstance", String.class).invoke(null, viewId);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No fragment for view type " + name, e);
        }
    }

    public void addFragment(int containerId, Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().replace(containerId, fragment, tag).commit();
    }

    public void addFragment(int containerId, android.app.Fragment fragment, String tag) {
        getFragmentManager().beginTransaction().replace(containerId, fragment, tag).commit();
    }

    public void setColoredTitle(String title) {
        ActionBar actionBar = getActionBar();
        SpannableString coloredTitle = new SpannableString(title);
        coloredTitle.setSpan(new ForegroundColorSpan(AppConfig.getInstance().getTextColor()), 0, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        actionBar.setTitle(coloredTitle);
        actionBar.setBackgroundDrawable(new ColorDrawable(AppConfig.getInstance().getNavBackground()));
    }

    /** Dismissing the keyboard ends editing: the focused field gives up its focus. */
    public void hideSoftInput() {
        View focused = getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
            focused.clearFocus();
        }
    }

    /**
     * A null title or message shows the generic error text.
     */
    public void showErrorDialog(String title, String message, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(this)
                .setTitle(title == null ? "Error" : title)
                .setMessage(message == null ? "Something went wrong. Please try again." : message)
                .setPositiveButton("OK", listener)
                .show();
    }

    public void sendScreenViewed(String name) {
        Call<ResponseBody> call = apiService.createAppViewVisit(
                AppConfig.getInstance().getAppId(),
                UserService.getInstance().getUserId(),
                AppConfig.getInstance().getDeviceId(),
                name,
                getViewId(),
                0);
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
