/*
 * Keeps the signed-in user's profile and token in AppConfig's user string store, and signs users
 * up or in through the shared REST client. Each request reads the app id, device id and selected
 * agent email from AppConfig and enqueues an asynchronous Retrofit call. On a successful response
 * it writes the email, names, token and id through the private setters and tags the OneSignal user
 * with the id before calling the caller's callback. The getters and isSignedIn read the same keys
 * back, so they reflect the last successful sign-up or sign-in. Both sign-in paths also wait for
 * FavoriteService to cache favorite ids, but sign-up does not.
 */
package com.vellavex.snapp_android_baseapp.services;

import com.onesignal.OneSignal;
import com.vellavex.snapp_android_baseapp.AppConfig;
import com.vellavex.snapp_android_baseapp.models.AuthToken;
import com.vellavex.snapp_android_baseapp.models.User;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappAdapter;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserService {

    /**
     * Keys under which each profile value is stored in AppConfig. The getters and the private
     * setters share them, so renaming one stops reads from finding values saved under the old key.
     */
    private static String userAuthToken = "userAuthToken";
    private static String userEmail = "userEmail";
    private static String userFirstName = "userFirstName";
    private static String userLastName = "userLastName";
    private static String userId = "userId";

    /**
     * Eagerly created singleton that holds no instance state of its own; all user data lives in
     * AppConfig.
     */
    private static UserService ourInstance = new UserService();
    /**
     * Shared Retrofit service built once from SnappAdapter when the class loads; each request
     * method here goes through it.
     */
    public static SnappClient apiService = SnappAdapter.getInstance().create(SnappClient.class);

    public static UserService getInstance() {
        return ourInstance;
    }

    public String getFirstName() {
        return AppConfig.getInstance().getUserStringValue(userFirstName);
    }

    public String getLastName() {
        return AppConfig.getInstance().getUserStringValue(userLastName);
    }

    public String getEmail() {
        return AppConfig.getInstance().getUserStringValue(userEmail);
    }

    public String getAuthToken() {
        return AppConfig.getInstance().getUserStringValue(userAuthToken);
    }

    public String getUserId() {
        return AppConfig.getInstance().getUserStringValue(userId);
    }

    private void setUserId(String id) {
        AppConfig.getInstance().setUserStringValue(userId, id);
    }

    private void setEmail(String email) {
        AppConfig.getInstance().setUserStringValue(userEmail, email);
    }

    private void setAuthToken(String authToken) {
        AppConfig.getInstance().setUserStringValue(userAuthToken, authToken);
    }

    private void setFirstName(String firstName) {
        AppConfig.getInstance().setUserStringValue(userFirstName, firstName);
    }

    private void setLastName(String lastName) {
        AppConfig.getInstance().setUserStringValue(userLastName, lastName);
    }

    /**
     * Signed-in status comes only from the stored token: any non-empty value counts, and there is
     * no server check.
     */
    public boolean isSignedIn() {
        return !AppConfig.getInstance().getUserStringValue(userAuthToken).isEmpty();
    }

    /**
     * Registers an account, optionally linked to a Facebook id and token, then stores the returned
     * profile. Unlike the sign-in methods, it reports to cb right after storing, without caching
     * favorites.
     */
    public void signUp(String firstName, String lastName, String email, String password, String facebook_id, String facebook_token, final Callback<User> cb) {

        String deviceToken = "";

        final int appId = AppConfig.getInstance().getAppId();
        final String deviceId = AppConfig.getInstance().getDeviceId();
        final String agent_email = AppConfig.getInstance().getSelectedAgentEmail();
        Call<User> call = UserService.apiService.createUser(email, password, firstName, lastName, facebook_id, facebook_token, appId, deviceToken, deviceId, agent_email);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(Call<User> call, Response<User> response) {
                // Only a successful response is stored. An error response still reaches cb, so
                // callers must check isSuccessful themselves, and values from an earlier session
                // stay as they were.
                if (response.isSuccessful()) {
                    User user = response.body();
                    setEmail(user.getEmail());
                    setFirstName(user.getFirstName());
                    setLastName(user.getLastName());
                    setAuthToken(user.getAuthenticationToken());
                    setUserId(user.getId());
                    // Tags the OneSignal user with the account id under the key snapp_user_id.
                    OneSignal.sendTag("snapp_user_id", user.getId());
                }
                cb.onResponse(call, response);
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                // Network or conversion failures pass through unchanged, and nothing is stored.
                cb.onFailure(call, t);
            }
        });
    }

    /**
     * Password sign-in. The server returns a token object that holds the token value and an
     * embedded user, and the user's fields are stored one by one.
     */
    public void signIn(String email, String password, final Callback<AuthToken> cb) {

        String deviceToken = "";

        final int appId = AppConfig.getInstance().getAppId();
        final String deviceId = AppConfig.getInstance().getDeviceId();
        final String agent_email = AppConfig.getInstance().getSelectedAgentEmail();
        Call<AuthToken> call = UserService.apiService.getAuthToken(email, password, appId, deviceToken, deviceId, agent_email);
        call.enqueue(new Callback<AuthToken>() {
            @Override
            public void onResponse(final Call<AuthToken> call, final Response<AuthToken> response) {

                if (response.isSuccessful()) {
                    AuthToken authToken = response.body();
                    setFirstName(authToken.getUser().getFirstName());
                    setLastName(authToken.getUser().getLastName());
                    setEmail(authToken.getUser().getEmail());
                    setUserId(authToken.getUser().getId());
                    // The token here comes from the AuthToken value, not from the user object as
                    // in signUp and signInWithFacebook.
                    setAuthToken(authToken.getValue());
                    OneSignal.sendTag("snapp_user_id", authToken.getUser().getId());
                    // Report the sign-in result only once the favorites are cached, whatever their outcome
                    FavoriteService.getInstance().cacheFavoriteIds(new Callback<int[]>() {
                        @Override
                        public void onResponse(Call<int[]> call2, Response<int[]> response2) {
                            cb.onResponse(call, response);
                        }

                        @Override
                        public void onFailure(Call<int[]> call2, Throwable t2) {
                            // A favorites failure is swallowed: cb still gets the original
                            // successful sign-in call and response.
                            cb.onResponse(call, response);
                        }
                    });
                } else {
                    // Error responses skip favorite caching and go straight to cb.
                    cb.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<AuthToken> call, Throwable t) {
                cb.onFailure(call, t);
            }
        });
    }

    /**
     * Signs in with a Facebook access token. The server answers with a User that carries its own
     * authentication token, which is stored the same way as in signUp.
     */
    public void signInWithFacebook(String accessToken, final Callback<User> cb) {

        String deviceToken = "";
        final int appId = AppConfig.getInstance().getAppId();
        final String deviceId = AppConfig.getInstance().getDeviceId();
        final String agent_email = AppConfig.getInstance().getSelectedAgentEmail();
        Call<User> call = UserService.apiService.signInWithFacebook(accessToken, appId, deviceToken, deviceId, agent_email);
        call.enqueue(new Callback<User>() {
            @Override
            public void onResponse(final Call<User> call, final Response<User> response) {
                if (response.isSuccessful()) {
                    User user = response.body();
                    setEmail(user.getEmail());
                    setFirstName(user.getFirstName());
                    setLastName(user.getLastName());
                    setAuthToken(user.getAuthenticationToken());
                    setUserId(user.getId());
                    OneSignal.sendTag("snapp_user_id", user.getId());
                    // Report the sign-in result only once the favorites are cached, whatever their outcome
                    FavoriteService.getInstance().cacheFavoriteIds(new Callback<int[]>() {
                        @Override
                        public void onResponse(Call<int[]> call2, Response<int[]> response2) {
                            cb.onResponse(call, response);

                        }

                        @Override
                        public void onFailure(Call<int[]> call2, Throwable t) {
                            // As in the password path, a favorites failure still reports the
                            // sign-in with its original response.
                            cb.onResponse(call, response);
                        }
                    });
                } else {
                    cb.onResponse(call, response);
                }
            }

            @Override
            public void onFailure(Call<User> call, Throwable t) {
                cb.onFailure(call, t);
            }
        });
    }
}
