/*
 * Read-only filter: the constructor loads a string from the AppConfig singleton under the filter's
 * id once, and save and reset leave storage untouched.
 */
package com.vellavex.snapp_android_baseapp.models;

import com.vellavex.snapp_android_baseapp.AppConfig;

public class AppConfigFilter extends Filter {
    private String value;

    public AppConfigFilter(String key, final String name) {
        super(key, name);
        value = AppConfig.getInstance().getString(getId());
    }

    @Override
    public void save() {
    }

    @Override
    public void reset() {
    }

    public String getValue(){
        return value;
    }
}
