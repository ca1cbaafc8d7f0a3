/*
 * Gson-mapped flag object; if the JSON has no enabled field, the primitive keeps its default of
 * false.
 */
package com.vellavex.snapp_android_baseapp.models;

import com.google.gson.annotations.SerializedName;

public class GraphiqEnabled {
    @SerializedName("enabled")
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }
}
