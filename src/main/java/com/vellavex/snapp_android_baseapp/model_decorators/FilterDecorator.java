/*
 * Common contract for one filter: its label, shown value, model and query clause.
 */
package com.vellavex.snapp_android_baseapp.model_decorators;

import com.vellavex.snapp_android_baseapp.models.Filter;

public interface FilterDecorator {

    String getName();
    String getDisplayValue();
    Filter getFilter();
    String getQuery();
}
