/*
 * Gson-mapped session payload that callers fill through setters and Gson writes out under each
 * annotated JSON name. No getters exist, so the values are reached only through serialization.
 */
package com.vellavex.snapp_android_baseapp.models;

import com.google.gson.annotations.SerializedName;

public class AppSession {

    /**
     * A primitive int, so an app id that was never set is written as 0. The String fields instead
     * stay null, and Gson's default settings leave null fields out of the JSON.
     */
    @SerializedName("app_id")
    private int appId;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("device_identifier")
    private String deviceIdentifier;

    @SerializedName("device_type")
    private String deviceType;

    @SerializedName("device_os")
    private String deviceOs;

    @SerializedName("language")
    private String language;

    @SerializedName("locale")
    private String locale;

    @SerializedName("uuid")
    private String uuid;

    @SerializedName("timezone")
    private String timezone;

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceIdentifier(final String deviceIdentifier) {
        this.deviceIdentifier = deviceIdentifier;
    }

    public void setDeviceType(final String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceOs(final String deviceOs) {
        this.deviceOs = deviceOs;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }
}
