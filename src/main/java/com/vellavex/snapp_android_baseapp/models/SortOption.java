/*
 * Immutable set of a sort field, a direction and a display label. Note that the constructor takes
 * sortBy before sortOrder.
 */
package com.vellavex.snapp_android_baseapp.models;

public class SortOption {
    private String sortOrder;
    private String sortBy;
    private String label;

    public SortOption(String sortBy, String sortOrder, String label) {
        this.sortBy = sortBy;
        this.sortOrder = sortOrder;
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public String getSortBy() {
        return sortBy;
    }

    public String getSortOrder() {
        return sortOrder;
    }
}
