/*
 * Single-select filter that keeps one string under the filter id in per-user AppConfig storage,
 * loaded at construction and written back by save.
 */
package com.vellavex.snapp_android_baseapp.models;

import com.vellavex.snapp_android_baseapp.AppConfig;

public class SingleChoiceFilter extends Filter {
    private String value;

    public SingleChoiceFilter(final String key, final String name) {
        super(key, name);
        value = AppConfig.getInstance().getUserStringValue(getId());
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public void save() {
        AppConfig.getInstance().setUserStringValue(getId(), value);
    }

    @Override
    public void reset() {
        // Reset stores an empty string rather than null.
        setValue("");
        save();
    }
}
