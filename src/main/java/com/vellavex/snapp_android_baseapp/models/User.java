package com.vellavex.snapp_android_baseapp.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson response shape of an account. The id arrives as a number and is read as a String.
 */
public class User {

    @SerializedName("id")
    private String id;

    @SerializedName("email")
    private String email;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("authentication_token")
    private String authenticationToken;

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAuthenticationToken() {
        return authenticationToken;
    }
}
