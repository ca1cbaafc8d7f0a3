/*
 * Turns a free-text SingleChoiceFilter into one clause that matches the text against five fixed
 * fields. No query key is used, and the value is shown unchanged.
 */
package com.vellavex.snapp_android_baseapp.model_decorators;

import com.vellavex.snapp_android_baseapp.models.Filter;
import com.vellavex.snapp_android_baseapp.models.SingleChoiceFilter;

public class SearchFilterDecorator implements FilterDecorator {

    SingleChoiceFilter searchFilter;

    public SearchFilterDecorator(SingleChoiceFilter searchFilter) {
        this.searchFilter = searchFilter;
    }

    @Override
    public String getDisplayValue() {
        return searchFilter.getValue();
    }

    @Override
    public String getName() {
        return searchFilter.getName();
    }

    public Filter getFilter(){
        return searchFilter;
    }


    @Override
    public String getQuery() {
        String query = "";

        // Each field gets field~"text", joined by "||". "Main" yields
        // address~"Main"||state~"Main"||city~"Main"||zipcode~"Main"||listing_id~"Main", and empty
        // text gives an empty clause.
        if(!searchFilter.getValue().isEmpty()) {
            query = "address~\"" + searchFilter.getValue() + "\"||state~\"" + searchFilter.getValue() + "\"||city~\"" + searchFilter.getValue() + "\"||zipcode~\"" +
                    searchFilter.getValue() + "\"||listing_id~\"" +
                    searchFilter.getValue() + "\"";
        }
        return query;
    }
}
