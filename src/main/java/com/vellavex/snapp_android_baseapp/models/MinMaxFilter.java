/*
 * Range filter whose lower and upper bounds live under two separate AppConfig keys; the key given
 * to Filter serves only as the id. The constructor loads both bounds, the setters change only
 * memory, save writes both, and reset stores 0 for each.
 */
package com.vellavex.snapp_android_baseapp.models;

import com.vellavex.snapp_android_baseapp.AppConfig;

public class MinMaxFilter extends Filter {
    private String minStorageKey;
    private String maxStorageKey;
    /**
     * Boxed Integers hold whatever getUserIntValue returns, while the setters accept plain ints.
     */
    private Integer min;
    private Integer max;

    public MinMaxFilter(final String key, final String minStorageKey, final String maxStorageKey, final String name) {
        super(key, name);
        this.minStorageKey = minStorageKey;
        this.maxStorageKey = maxStorageKey;
        this.min = AppConfig.getInstance().getUserIntValue(minStorageKey);
        this.max = AppConfig.getInstance().getUserIntValue(maxStorageKey);
    }

    public void setMin(int val) {
        min = val;
    }

    public Integer getMin() {
        return min;
    }

    public void setMax(int val) {
        max = val;
    }

    public Integer getMax() {
        return max;
    }

    @Override
    public void save() {
        // Each bound is written under its own storage key, so min and max are saved independently.
        AppConfig.getInstance().setUserIntValue(minStorageKey, min);
        AppConfig.getInstance().setUserIntValue(maxStorageKey, max);
    }

    @Override
    public void reset() {
        setMin(0);
        setMax(0);
        save();
    }
}
