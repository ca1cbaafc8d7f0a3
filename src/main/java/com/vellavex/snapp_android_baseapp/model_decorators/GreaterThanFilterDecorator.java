/*
 * Presents a SingleChoiceFilter as a lower bound. The shown value gets a "+" suffix and the query
 * clause uses >=. The key defaults to the filter's id unless one is passed in.
 */
package com.vellavex.snapp_android_baseapp.model_decorators;

import com.vellavex.snapp_android_baseapp.models.SingleChoiceFilter;

public class GreaterThanFilterDecorator implements FilterDecorator {

    SingleChoiceFilter singleChoiceFilter;
    private String queryKey;

    public GreaterThanFilterDecorator(SingleChoiceFilter singleChoiceFilter) {
        this.singleChoiceFilter = singleChoiceFilter;
        this.queryKey = singleChoiceFilter.getId();
    }

    public GreaterThanFilterDecorator(SingleChoiceFilter singleChoiceFilter, String queryKey) {
        this.singleChoiceFilter = singleChoiceFilter;
        this.queryKey = queryKey;
    }

    @Override
    public String getDisplayValue() {
        String displayValue = singleChoiceFilter.getValue();
        // Example: value "3" shows as "3+", and an empty value shows as "Any".
        if("".equals(displayValue)){
            displayValue = "Any";
        } else {
            displayValue += "+";
        }
        return displayValue;
    }

    @Override
    public String getName() {
        return singleChoiceFilter.getName();
    }

    public SingleChoiceFilter getFilter(){
        return singleChoiceFilter;
    }


    @Override
    public String getQuery() {
        String query = "";
        // Both "0" and an empty value mean no bound, so either gives an empty clause. Value "3"
        // with key "beds" gives beds>=3, without quotes.
        if(!singleChoiceFilter.getValue().equals("0") &&
                !singleChoiceFilter.getValue().isEmpty()
                ) {
            query = queryKey + ">=" + singleChoiceFilter.getValue();
        }
        return query;
    }
}
