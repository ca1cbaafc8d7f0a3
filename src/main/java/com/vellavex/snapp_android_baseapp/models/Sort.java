/*
 * Sort choice stored under two AppConfig keys, one for the field to sort by and one for the
 * direction. The id handed to Filter names the sort but is not used as a storage key. Values are
 * loaded in the constructor and persisted only by save or reset.
 */
package com.vellavex.snapp_android_baseapp.models;

import com.vellavex.snapp_android_baseapp.AppConfig;

public class Sort extends Filter {
    private String sortOrder;
    private String sortOrderKey;

    private String sortBy;
    private String sortByKey;

    public Sort(final String id, final String sortByKey, final String sortOrderKey, final String name) {
        super(id, name);
        this.sortByKey = sortByKey;
        this.sortOrderKey = sortOrderKey;
        sortOrder = AppConfig.getInstance().getUserStringValue(sortOrderKey);
        sortBy = AppConfig.getInstance().getUserStringValue(sortByKey);
    }

    public void setSortOrder(String val) {
        sortOrder = val;
    }

    public void setSortBy(String val) {
        sortBy = val;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public String getSortBy() {
        return sortBy;
    }

    @Override
    public void save() {
        // Writes the two values independently under their own keys; neither write depends on the
        // other.
        AppConfig.getInstance().setUserStringValue(sortByKey, sortBy);
        AppConfig.getInstance().setUserStringValue(sortOrderKey, sortOrder);
    }

    @Override
    public void reset() {
        // Both parts are cleared to "" before the single save call.
        setSortBy("");
        setSortOrder("");
        save();
    }
}
