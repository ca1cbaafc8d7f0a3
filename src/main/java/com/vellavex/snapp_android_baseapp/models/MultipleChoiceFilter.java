/*
 * Multi-select filter whose chosen values are a string set kept under the filter id in per-user
 * AppConfig storage. Values are loaded once at construction and written only by save or reset.
 */
package com.vellavex.snapp_android_baseapp.models;

import com.vellavex.snapp_android_baseapp.AppConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MultipleChoiceFilter extends Filter {
    private Set<String> values;

    public MultipleChoiceFilter(final String key, final String name) {
        super(key, name);
        values = AppConfig.getInstance().getUserSet(getId());
    }

    public void setValues(Set<String> vals) {
        // Keeps the caller's set itself, so later changes to that set show up here and in the next
        // save.
        values = vals;
    }

    public void setValues(ArrayList<String> vals) {
        // Copies the list into a new HashSet, which drops duplicates and order: ["a", "a", "b"]
        // becomes {"a", "b"}.
        values = new HashSet<>(vals);
    }

    public Set<String> getValues() {
        return values;
    }

    @Override
    public void save() {
        AppConfig.getInstance().setUserSet(getId(), values);
    }

    @Override
    public void reset() {
        // Collections.emptySet is immutable, so after reset the set cannot be changed in place
        // until setValues replaces it.
        setValues(Collections.<String>emptySet());
        save();
    }
}
