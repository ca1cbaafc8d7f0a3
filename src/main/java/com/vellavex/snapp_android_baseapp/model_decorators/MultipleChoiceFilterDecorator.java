/*
 * Turns a MultipleChoiceFilter's selected values into a comma-joined label and an OR-joined query
 * of ~ clauses. Each value can be widened through queryMap into several terms, and each term is
 * paired with every key. setQueryMap replaces the empty default map, so it must be called before
 * getQuery for mappings to apply.
 */
package com.vellavex.snapp_android_baseapp.model_decorators;

import android.text.TextUtils;

import com.vellavex.snapp_android_baseapp.models.MultipleChoiceFilter;

import java.util.ArrayList;
import java.util.HashMap;

public class MultipleChoiceFilterDecorator implements FilterDecorator {

    MultipleChoiceFilter multipleChoiceFilter;
    private String[] queryKeys;
    /**
     * Maps a selected value to the terms sent in its place. A value with no entry is sent as
     * itself.
     */
    private HashMap<String,String[]> queryMap = new HashMap<>();

    public MultipleChoiceFilterDecorator(MultipleChoiceFilter multipleChoiceFilter) {
        this.multipleChoiceFilter = multipleChoiceFilter;
        this.queryKeys = new String[]{multipleChoiceFilter.getId()};
    }

    public MultipleChoiceFilterDecorator(MultipleChoiceFilter multipleChoiceFilter, String[] queryKeys) {
        this.multipleChoiceFilter = multipleChoiceFilter;
        this.queryKeys = queryKeys;
    }

    public void setQueryMap(HashMap<String,String[]> queryMap){
        this.queryMap = queryMap;
    }

    @Override
    public String getDisplayValue() {
        String displayValue = "Any";
        if (!multipleChoiceFilter.getValues().isEmpty()){
            displayValue = TextUtils.join(", ", multipleChoiceFilter.getValues());
        }
        return displayValue;
    }

    @Override
    public String getName() {
        return multipleChoiceFilter.getName();
    }

    public  MultipleChoiceFilter getFilter(){
        return  multipleChoiceFilter;
    }

    @Override
    public String getQuery() {
        String query = "";
        if(!multipleChoiceFilter.getValues().isEmpty()) {

            // One slot per selected value. A slot may hold several clauses already joined by "||".
            String[] output = new String[multipleChoiceFilter.getValues().size()];

            int i = 0;
            for (String val: multipleChoiceFilter.getValues()) {
                String[] mappedVal = {val};
                // Example: with queryMap {"Condo": ["condo", "townhouse"]} and keys {"type"},
                // "Condo" becomes type~"condo"||type~"townhouse".
                if(queryMap.get(val) != null){
                    mappedVal = queryMap.get(val);
                }
               output[i] = getQueryForValues(mappedVal);
                i++;
            }

           query = TextUtils.join("||", output);
        }
        return query;
    }

    /**
     * Builds the key-by-value cross product, lowercasing each value but not the key. Keys ["a",
     * "b"] with values ["X"] give a~"x"||b~"x".
     */
    private String getQueryForValues(String[] values){

        ArrayList<String> query = new ArrayList<String>();

        for (String queryKey: queryKeys){
            for (String value: values){
                query.add(queryKey + "~\"" + value.toLowerCase() + "\"");
            }
        }

        return TextUtils.join("||", query);
    }


}
