/*
 * Applies the same min/max rules as the price decorator, but shows plain integers with an optional
 * unit suffix instead of currency. A 0 on either end leaves that end open in both the label and
 * the query. Both 0 give "Any" and an empty clause. Units are set only by the three-argument
 * constructor and stay null otherwise.
 */
package com.vellavex.snapp_android_baseapp.model_decorators;

import com.vellavex.snapp_android_baseapp.models.MinMaxFilter;

public class RangeFilterDecorator implements FilterDecorator {

    MinMaxFilter minMaxFilter;
    private String queryKey;

    private String units;

    public RangeFilterDecorator(MinMaxFilter minMaxFilter) {
        this.minMaxFilter = minMaxFilter;
        this.queryKey = minMaxFilter.getId();
    }
    public RangeFilterDecorator(MinMaxFilter minMaxFilter, String queryKey) {
        this.minMaxFilter = minMaxFilter;
        this.queryKey = queryKey;
    }

    public RangeFilterDecorator(MinMaxFilter minMaxFilter, String queryKey, String units){
        // Delegates key setup to the two-argument constructor, then adds the unit.
        this(minMaxFilter, queryKey);
        this.units = units;
    }

    @Override
    public String getName() {
        return minMaxFilter.getName();
    }

    private String valueWithUnits(int value){
        String valueWUnits = Integer.toString(value);
        // Null units leave the bare number. Units "sqft" turn 1200 into "1200 sqft".
        if ( units != null){
            valueWUnits += " " + units;
        }
        return valueWUnits;
    }

    @Override
    public String getDisplayValue() {
        String displayName;
        // Example: min 2, max 0 and units "baths" show "2 baths+". Min 0 and max 5 show "<5
        // baths".
        if (minMaxFilter.getMin() == 0 && minMaxFilter.getMax() == 0){
            displayName = "Any";
        }  else if (minMaxFilter.getMin() == 0){
            displayName = "<" + valueWithUnits(minMaxFilter.getMax());
        }else if (minMaxFilter.getMax() == 0) {
            displayName = valueWithUnits(minMaxFilter.getMin()) + "+";
        } else {
            displayName = valueWithUnits(minMaxFilter.getMin()) + " - " + valueWithUnits(minMaxFilter.getMax());
        }
        return displayName;
    }

    public MinMaxFilter getFilter(){
        return minMaxFilter;
    }

    @Override
    public String getQuery() {
        String query = "";
        // Example: min 2 and max 0 with key "baths" give baths>=2. Min 2 and max 4 give
        // baths>=2,baths<=4.
        if (minMaxFilter.getMin() > 0 && minMaxFilter.getMax() > 0){
            query = queryKey + ">=" + minMaxFilter.getMin() + "," + queryKey + "<=" + minMaxFilter.getMax();
        } else if (minMaxFilter.getMin() > 0) {
            query = queryKey + ">=" + minMaxFilter.getMin();
        } else if (minMaxFilter.getMax() > 0){
            query = queryKey + "<=" + minMaxFilter.getMax();
        }

        return query;
    }

}
