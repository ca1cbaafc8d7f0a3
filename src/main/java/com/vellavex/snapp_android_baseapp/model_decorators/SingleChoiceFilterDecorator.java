/*
 * Presents a SingleChoiceFilter as one ~ clause on its key, which defaults to the filter's id. The
 * label shows the raw value, or "Any" when the value is empty.
 */
package com.vellavex.snapp_android_baseapp.model_decorators;

import com.vellavex.snapp_android_baseapp.models.SingleChoiceFilter;

public class SingleChoiceFilterDecorator implements FilterDecorator {

    SingleChoiceFilter singleChoiceFilter;
    String queryKey;

    public SingleChoiceFilterDecorator(SingleChoiceFilter singleChoiceFilter) {
        this.singleChoiceFilter = singleChoiceFilter;
        this.queryKey = singleChoiceFilter.getId();
    }

    public SingleChoiceFilterDecorator(SingleChoiceFilter singleChoiceFilter, String queryKey) {
        this.singleChoiceFilter = singleChoiceFilter;
        this.queryKey = queryKey;
    }

    @Override
    public String getDisplayValue() {
        String displayValue = singleChoiceFilter.getValue();
        // Comparing from the literal side lets a null value pass back as null instead of throwing.
        if("".equals(displayValue)){
            displayValue = "Any";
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
        // Only the value is lowercased. Key "city" with value "Denver" gives city~"denver", and an
        // empty value gives an empty clause.
        if(!singleChoiceFilter.getValue().isEmpty()) {
            query = queryKey + "~\"" + singleChoiceFilter.getValue().toLowerCase() + "\"";
        }
        return query;
    }
}
