/*
 * Wraps an AppConfigFilter to give a label for display and an equality clause for a query string.
 * The key defaults to the filter's id unless one is passed in. Both outputs read the filter's
 * current value on each call, so later changes to the filter show up without rebuilding the
 * decorator.
 */
package com.vellavex.snapp_android_baseapp.model_decorators;

import com.vellavex.snapp_android_baseapp.models.AppConfigFilter;

public class AppConfigFilterDecorator implements FilterDecorator{

    AppConfigFilter appConfigFilter;
    String queryKey;

    public AppConfigFilterDecorator(AppConfigFilter appConfigFilter) {
        this.appConfigFilter = appConfigFilter;
        this.queryKey = appConfigFilter.getId();
    }

    public AppConfigFilterDecorator(AppConfigFilter appConfigFilter, String queryKey) {
        this.appConfigFilter = appConfigFilter;
        this.queryKey = queryKey;
    }

    @Override
    public String getDisplayValue() {
        String displayValue = appConfigFilter.getValue();
        // An empty value shows as "Any". Comparing from the literal side means a null value is
        // returned as is rather than throwing here.
        if("".equals(displayValue)){
            displayValue = "Any";
        }
        return displayValue;
    }

    @Override
    public String getName() {
        return appConfigFilter.getName();
    }

    public AppConfigFilter getFilter(){
        return appConfigFilter;
    }

    @Override
    public String getQuery() {
        String query = "";
        // Example: key "type" with value "Condo" gives type="Condo", with the value in quotes. An
        // empty value gives an empty clause.
        if(!appConfigFilter.getValue().isEmpty()) {
            query = queryKey + "=\"" + appConfigFilter.getValue() + "\"";
        }
        return query;
    }
}
