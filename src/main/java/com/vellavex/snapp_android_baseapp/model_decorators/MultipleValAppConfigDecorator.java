/*
 * Like the multiple-choice decorator, but each selected value maps to at most one replacement and
 * is matched with = against a single key. Values join with ", " for display, and each value
 * becomes key="value", with the clauses joined by "||". An empty selection gives "Any" and an
 * empty clause. setQueryMap replaces the empty default map and must come before getQuery to take
 * effect.
 */
package com.vellavex.snapp_android_baseapp.model_decorators;

import android.text.TextUtils;

import com.vellavex.snapp_android_baseapp.models.MultipleValAppConfigFilter;

import java.util.HashMap;

public class MultipleValAppConfigDecorator implements FilterDecorator {

    MultipleValAppConfigFilter multipleValFilter;
    private String queryKey;
    private HashMap<String,String> queryMap = new HashMap<>();

    public MultipleValAppConfigDecorator(MultipleValAppConfigFilter multipleValFilter) {
        this.multipleValFilter = multipleValFilter;
        queryKey = multipleValFilter.getId();
    }

    public MultipleValAppConfigDecorator(MultipleValAppConfigFilter multipleValFilter, String queryKey) {
        this.multipleValFilter = multipleValFilter;
        this.queryKey = queryKey;
    }

    public void setQueryMap(HashMap<String,String> queryMap){
        this.queryMap = queryMap;
    }

    @Override
    public String getDisplayValue() {
        String displayValue = "Any";
        if (!multipleValFilter.getValues().isEmpty()){
            displayValue = TextUtils.join(", ", multipleValFilter.getValues());
        }
        return displayValue;
    }

    @Override
    public String getName() {
        return multipleValFilter.getName();
    }

    public MultipleValAppConfigFilter getFilter(){
        return multipleValFilter;
    }

    @Override
    public String getQuery() {
        String query = "";
        if(!multipleValFilter.getValues().isEmpty()) {

            String[] output = new String[multipleValFilter.getValues().size()];

            int i = 0;
            for (String val: multipleValFilter.getValues()) {
                String queryVal = val;
                // Example: map {"Yes": "1"}, key "pool" and selected "Yes" and "No" give
                // pool="1"||pool="No". Values keep their case, unlike in the ~ decorators.
                if(queryMap.get(val) != null){
                    queryVal = queryMap.get(val);
                }
                output[i] = queryKey + "=\"" + queryVal+ "\"" ;
                i++;
            }

            query = TextUtils.join("||", output);
        }
        return query;
    }
}
