/*
 * Boolean filter kept in per-user AppConfig storage. The constructor loads the flag under the
 * filter id, and setValue changes only the in-memory value until save writes it back.
 */
package com.vellavex.snapp_android_baseapp.models;

import com.vellavex.snapp_android_baseapp.AppConfig;

public class BooleanFilter extends Filter {
    private boolean value;

    public BooleanFilter(final String key, final String name) {
        super(key, name);
        value = AppConfig.getInstance().getUserBool(getId());
    }

    public void setValue(boolean val) {
        value = val;
    }

    public boolean getValue() {
        return value;
    }

    @Override
    public void save() {
        AppConfig.getInstance().setUserBool(getId(), value);
    }

    @Override
    public void reset() {
        // Reset both clears the flag and persists false at once, so no separate save call is
        // needed.
        setValue(false);
        save();
    }
}
