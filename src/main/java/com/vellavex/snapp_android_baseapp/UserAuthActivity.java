/*
 * Signs a user in or up with email and password, or through Facebook login, and finishes with
 * RESULT_OK when the server accepts. The layout holds both forms, and the activity shows one at a
 * time, retitling itself and reporting a screen view on each switch. The fragments' listener
 * interfaces call onSignIn and onSignUp, while the Facebook button's callback, fed through
 * onActivityResult, calls onFbSignIn. Each server call shows the shared progress dialog until its
 * Retrofit callback hides it, and most failures end in showErrorDialog. A Facebook account without
 * an email is completed by asking for the address and signing up with the Facebook id and token.
 */
package com.vellavex.snapp_android_baseapp;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.vellavex.snapp_android_baseapp.models.AuthToken;
import com.vellavex.snapp_android_baseapp.models.User;
import com.vellavex.snapp_android_baseapp.services.UserService;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserAuthActivity extends BaseFragmentActivity implements UserSignInFragment.OnFragmentInteractionListener, UserSignUpFragment.OnFragmentInteractionListener {

    private View signInWrapper;
    private View signUpWrapper;
    /**
     * Titles for the two forms; the sign-in one is also set on start.
     */
    private static String signInTitle = "Sign In";
    private static String signUpTitle = "Sign Up";
    /**
     * One dialog is shared by all requests; it is hidden after each reply and dismissed only in
     * onDestroy.
     */
    private ProgressDialog progress;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setColoredTitle(signInTitle);

        setContentView(R.layout.activity_user_auth);
        progress = new ProgressDialog(this, ProgressDialog.THEME_TRADITIONAL);

        signInWrapper = findViewById(R.id.userSignInWrapper);
        signUpWrapper = findViewById(R.id.userSignUpWrapper);

        View container = findViewById(R.id.container);
        // Touching the background closes the keyboard; returning false leaves the touch
        // unconsumed, so normal handling goes on.
        container.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftInput();
                return false;
            }
        });

        TextView haveAccount = (TextView) findViewById(R.id.haveAccount);
        haveAccount.setPaintFlags(haveAccount.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        haveAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToSignIn();
            }
        });

        TextView needAccount = (TextView) findViewById(R.id.needAccount);
        needAccount.setPaintFlags(needAccount.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        needAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToSignUp();
            }
        });

        LoginButton loginButton = (LoginButton) findViewById(R.id.facebookLogin);
        // Even with the email permission, the account may lack an email, which onFbSignIn handles
        // through the server's missing_email flag.
        loginButton.setReadPermissions("public_profile", "email");

        callbackManager = CallbackManager.Factory.create();
        // The callback fires only once onActivityResult forwards the login result to
        // callbackManager. A cancelled login does nothing, and an error goes to onFbSignIn with a
        // null result.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                onFbSignIn(loginResult, null);
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {
                onFbSignIn(null, exception);
            }
        });

    }

    public void switchToSignIn() {
        setColoredTitle(signInTitle);
        signUpWrapper.setVisibility(View.GONE);
        signInWrapper.setVisibility(View.VISIBLE);
        // Reporting comes after the visibility change, since sendFormViewed picks the screen name
        // from whichever wrapper is visible.
        sendFormViewed();
    }

    public void switchToSignUp() {
        setColoredTitle(signUpTitle);
        signUpWrapper.setVisibility(View.VISIBLE);
        signInWrapper.setVisibility(View.GONE);
        sendFormViewed();
    }

    private void complete() {
        // Hands the launching intent back unchanged with RESULT_OK.
        setResult(RESULT_OK, getIntent());
        finish();
    }

    private void sendFormViewed() {
        // Any state other than sign-in visible, including both forms hidden, reports the sign-up
        // form.
        if (signInWrapper.getVisibility() == View.VISIBLE) {
            sendScreenViewed("Sign In Form");
        } else {
            sendScreenViewed("Sign Up Form");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendFormViewed();
    }

    @Override
    public void finish() {
        // The keyboard is closed on every finish path, including complete().
        hideSoftInput();
        super.finish();
    }

    @Override
    public void onSignIn(String email, String password) {
        progress.show();
        UserService.getInstance().signIn(email, password, new Callback<AuthToken>() {
            @Override
            public void onResponse(Call<AuthToken> call, Response<AuthToken> response) {
                progress.hide();
                // Any non-2xx reply is treated as bad credentials; a network or conversion failure
                // goes to onFailure with a generic message.
                if (response.isSuccessful()) {
                    complete();
                } else {
                    showErrorDialog("Sign In Failed", "Please verify your username and password or create a new account.", null);
                }
            }

            @Override
            public void onFailure(Call<AuthToken> call, Throwable t) {
                progress.hide();
                showErrorDialog("Error", "Something went wrong. Please try again.", null);
            }
        });
    }

    @Override
    public void onFbSignIn(final LoginResult loginResult, FacebookException exception) {
        // A null exception means the Facebook login succeeded and loginResult carries the access
        // token sent to the server.
        if (exception == null) {

            progress.show();
            UserService.getInstance().signInWithFacebook(loginResult.getAccessToken().getToken(), new Callback<User>() {
                @Override
                public void onResponse(Call<User> call, Response<User> response) {
                    progress.hide();
                    if (response.isSuccessful()) {
                        complete();
                    } else {

                        // check the error
                        ResponseBody errorResponse = response.errorBody();
                        try {
                            // The error body is expected as JSON; a body that is missing,
                            // unreadable or not JSON lands in the catch and shows the generic
                            // failure.
                            final JSONObject jsonObject = new JSONObject(errorResponse.string());

                            // Only a true missing_email opens the email prompt; an absent flag
                            // counts as false.
                            boolean missingEmail = jsonObject.optBoolean("missing_email", false);
                            if (missingEmail) {
                                // The token string is read now, before the Facebook session is
                                // logged out below, so the prompt can still pass it to signUp.
                                final String accessToken = loginResult.getAccessToken().getToken();
                                final EditText input = new EditText(UserAuthActivity.this);
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(UserAuthActivity.this);
                                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                                alertDialog.setTitle("Email");
                                alertDialog.setMessage("Please enter your email address");
                                alertDialog.setView(input);
                                alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // A blank entry just lets the dialog close without signing
                                        // up; by then the Facebook session has already been logged
                                        // out.
                                        String email = input.getText().toString().trim();
                                        if (email.isEmpty()) return;
                                        // Names and id come from the same error body, and missing
                                        // fields become empty strings. The password stays null for
                                        // a Facebook account.
                                        String firstName = jsonObject.optString("first_name", "");
                                        String lastName = jsonObject.optString("last_name", "");
                                        String facebookId = jsonObject.optString("facebook_id", "");
                                        signUp(firstName, lastName, email, null, facebookId, accessToken);
                                    }
                                });
                                alertDialog.setNegativeButton("Cancel",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });
                                alertDialog.show();
                            } else {
                                showErrorDialog("Sign In Failed", "Something went wrong. Please try again", null);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            showErrorDialog("Sign In Failed", "Something went wrong. Please try again", null);
                        }

                        // Every rejected Facebook sign-in ends the Facebook session, whichever
                        // dialog was shown, so the next attempt starts a new login.
                        LoginManager.getInstance().logOut();
                    }
                }

                @Override
                public void onFailure(Call<User> call, Throwable t) {
                    progress.hide();
                    showErrorDialog("Sign In Failed", "Something went wrong. Please try again", null);
                }
            });

        } else {
            showErrorDialog("Error", "Something went wrong. Please try again.", null);
        }
    }

    private void signUp(String firstName, String lastName, String email, String password, String facebookId, String facebookToken) {
        progress.show();
        UserService.getInstance().signUp(firstName, lastName, email, password, facebookId, facebookToken, new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                progress.hide();
                if (response.isSuccessful()) {
                    complete();
                } else {
                    // The server's message field replaces this default when the body parses. If
                    // the field is missing or not a string, or the body is unreadable, the empty
                    // catch keeps the default.
                    String message = "Something went wrong. Please try again.";
                    try {
                        JSONObject error = new JSONObject(response.errorBody().string());
                        message = (String) error.get("message");
                    } catch (Exception e) {
                    }
                    showErrorDialog("Sign Up Failed", message, null);
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                progress.hide();
                showErrorDialog("Error", "Something went wrong. Please try again.", null);
            }
        });
    }


    @Override
    public void onSignUp(String firstName, String lastName, String email, String password) {
        // Email sign-up has no Facebook id or token.
        signUp(firstName, lastName, email, password, null, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding lets the Facebook SDK deliver the login result to the callback registered in
        // onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // hide() after each reply leaves the dialog attached to the window; dismissing it here
        // releases it.
        progress.dismiss();
    }
}
