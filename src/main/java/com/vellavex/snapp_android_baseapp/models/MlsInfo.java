/*
 * Gson-mapped holder for a disclaimer text and a URL, each null when the JSON leaves it out.
 */
package com.vellavex.snapp_android_baseapp.models;

import com.google.gson.annotations.SerializedName;

public class MlsInfo {

    @SerializedName("disclaimer")
    private String disclaimer;

    @SerializedName("url")
    private String url;

    public String getUrl(){
        return url;
    }

    public String getDisclaimer() {
        return disclaimer;
    }
}
