// Stand-in for the Facebook SDK (com.facebook.login.widget): a plain button; a click delivers the
// current access token, if one was set, to the registered callback, else an error.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.List;

public class LoginButton extends Button {

    private List<String> readPermissions;
    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText("Log in with Facebook");
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                logIn();
            }
        });
    }

    /**
     * Stored but unused; the SDK requests these at login.
     */
    public void setReadPermissions(String... permissions) {
        readPermissions = Arrays.asList(permissions);
    }

    /**
     * The manager is ignored: clicks answer at once, not through the SDK's login screen and
     * onActivityResult.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    private void logIn() {
        if (callback == null) {
            return;
        }
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            callback.onSuccess(new LoginResult(token));
        } else {
            callback.onError(new FacebookException("No Facebook user is signed in"));
        }
    }
}
