// Stand-in for the Facebook SDK (com.facebook.login).
package com.facebook.login;

import com.facebook.AccessToken;

public final class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * Clears only the access token here; the SDK's logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
