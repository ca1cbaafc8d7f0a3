/*
 * Gson-mapped authentication response that pairs the token string, exposed through getValue, with
 * the user object sent alongside it.
 */
package com.vellavex.snapp_android_baseapp.models;

import com.google.gson.annotations.SerializedName;

public class AuthToken {

    @SerializedName("authentication_token")
    private String authenticationToken;

    @SerializedName("user")
    private User user;

    public String getValue(){
        return authenticationToken;
    }

    public User getUser() {
        return user;
    }
}
