/*
 * Abstract base for filters that keeps an id (the key passed in) and a display name, and leaves
 * saving and resetting state to subclasses.
 */
package com.vellavex.snapp_android_baseapp.models;

public abstract class Filter {
    private String name;
    private String id;

    public Filter(String key, final String name) {
        this.name = name;
        this.id = key;
    }

    public String getName() {
        return name;
    }

    public String getId() {
        return id;
    }

    public abstract void save();

    public abstract void reset();
}
