/*
 * Read-only filter that parses a comma-separated AppConfig string into a set of trimmed values;
 * save and reset leave storage untouched.
 */
package com.vellavex.snapp_android_baseapp.models;

import com.vellavex.snapp_android_baseapp.AppConfig;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MultipleValAppConfigFilter extends Filter {
    private HashSet<String> values;

    public MultipleValAppConfigFilter(final String key, final String name) {
        super(key, name);
        values = new HashSet<>();

        String vals = AppConfig.getInstance().getString(getId());

        // split drops trailing empty pieces, and the set then removes the remaining "" entries.
        // For example, "a, b,,a " gives {"a", " b", "a "} at this point, which the trim loop turns
        // into {"a", "b"}.
        Set<String> tmpSet = new HashSet<String>(Arrays.asList(vals.split(",")));
        tmpSet.removeAll(Collections.singleton(""));

        // Values are trimmed only after "" was removed, so a piece made only of spaces, such as "
        // ", ends up as "" in the result.
        for(String str : tmpSet){
            values.add(str.trim());
        }
    }

    public Set<String> getValues(){
        return values;
    }

    @Override
    public void save() {
    }

    @Override
    public void reset() {
    }
}
