/*
 * Shows a MinMaxFilter as a currency range and builds >= and <= clauses, where 0 on either end
 * leaves that end open. The NumberFormat is static and shared by all instances. Each constructor
 * sets its minimum fraction digits to 0 on that shared object.
 */
package com.vellavex.snapp_android_baseapp.model_decorators;

import com.vellavex.snapp_android_baseapp.models.MinMaxFilter;

import java.text.NumberFormat;

public class PriceFilterDecorator implements FilterDecorator {

    /**
     * Currency format for the default locale, created once when the class loads.
     */
    private static NumberFormat formatter = NumberFormat.getCurrencyInstance();
    MinMaxFilter minMaxFilter;
    private String queryKey;

    public PriceFilterDecorator(MinMaxFilter minMaxFilter) {
        this.minMaxFilter = minMaxFilter;
        formatter.setMinimumFractionDigits(0);
        queryKey = minMaxFilter.getId();
    }

    public PriceFilterDecorator(MinMaxFilter minMaxFilter, String queryKey) {
        this.minMaxFilter = minMaxFilter;
        formatter.setMinimumFractionDigits(0);
        this.queryKey = queryKey;
    }

    @Override
    public String getName() {
        return minMaxFilter.getName();
    }

    @Override
    public String getDisplayValue() {
        String displayName;
        // Example: min 0 and max 500000 show "<" plus the formatted max. Min 200000 and max 0 show
        // the formatted min plus "+". Both 0 show "Any".
        if (minMaxFilter.getMin() == 0 && minMaxFilter.getMax() == 0){
            displayName = "Any";
        }  else if (minMaxFilter.getMin() == 0){
            displayName = "<" + formatter.format(minMaxFilter.getMax());
        }else if (minMaxFilter.getMax() == 0) {
            displayName = formatter.format(minMaxFilter.getMin()) + "+";
        } else {
            displayName = formatter.format(minMaxFilter.getMin()) + " - " + formatter.format(minMaxFilter.getMax());
        }
        return displayName;
    }

    public MinMaxFilter getFilter(){
        return minMaxFilter;
    }

    @Override
    public String getQuery() {
        String query = "";
        // Bounds go into the query raw, not currency-formatted. Min 100 and max 300 with key
        // "price" give price>=100,price<=300. Both 0 give an empty clause.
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
