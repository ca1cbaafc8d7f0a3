/*
 * Turns a BooleanFilter into a date window that runs from today to seven days ahead. The key is
 * used as the prefix of two fields, one for the start and one for the end. When the flag is false,
 * the clause is empty.
 */
package com.vellavex.snapp_android_baseapp.model_decorators;

import com.vellavex.snapp_android_baseapp.models.BooleanFilter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class OpenHouseFilterDecorator implements FilterDecorator {

    private String queryKey;
    private BooleanFilter booleanFilter;

    public OpenHouseFilterDecorator(BooleanFilter booleanFilter) {
        this.booleanFilter = booleanFilter;
        this.queryKey = booleanFilter.getId();
    }

    public OpenHouseFilterDecorator(BooleanFilter booleanFilter, String queryKey) {
        this.booleanFilter = booleanFilter;
        this.queryKey = queryKey;
    }

    @Override
    public String getDisplayValue() {
        return null;
    }

    @Override
    public String getName() {
        return booleanFilter.getName();
    }

    @Override
    public BooleanFilter getFilter() {
        return booleanFilter;
    }

    @Override
    public String getQuery() {
        String query = "";
        if(booleanFilter.getValue()) {

            // Calendar.getInstance uses the device's default time zone. The yyyy-MM-dd pattern
            // drops the time of day, so the window is whole calendar days.
            SimpleDateFormat s = new SimpleDateFormat("yyyy-MM-dd");
            Calendar calendar = Calendar.getInstance();
            Date currentDate = calendar.getTime();
            calendar.add(Calendar.DAY_OF_YEAR,7);
            Date weekFromNow = calendar.getTime();

            // Example: key "open_house" gives
            // open_house_start_at>=<today>,open_house_end_at<=<today plus seven days>, with a
            // comma joining the two conditions.
            query = queryKey + "_start_at>=" + s.format(currentDate) +
                    "," + queryKey + "_end_at<=" + s.format(weekFromNow);

        }
        return query;
    }
}
