/*
 * Builds the search filter objects for one prefix and binds each filter to storage keys namespaced
 * by that prefix, so factories with different prefixes read and write separate values. The
 * constructor seeds default filters the first time a prefix is seen. resetFilters clears the
 * user-editable filters and then reseeds those defaults. getSortLabel maps the stored sort back to
 * a label from a fixed option list. The factory holds only the prefix, which is also the only
 * thing it writes to a Parcel.
 */
package com.vellavex.snapp_android_baseapp.services;

import android.os.Parcel;
import android.os.Parcelable;

import com.vellavex.snapp_android_baseapp.AppConfig;
import com.vellavex.snapp_android_baseapp.models.AppConfigFilter;
import com.vellavex.snapp_android_baseapp.models.BooleanFilter;
import com.vellavex.snapp_android_baseapp.models.Filter;
import com.vellavex.snapp_android_baseapp.models.MinMaxFilter;
import com.vellavex.snapp_android_baseapp.models.MultipleChoiceFilter;
import com.vellavex.snapp_android_baseapp.models.MultipleValAppConfigFilter;
import com.vellavex.snapp_android_baseapp.models.SingleChoiceFilter;
import com.vellavex.snapp_android_baseapp.models.Sort;
import com.vellavex.snapp_android_baseapp.models.SortOption;

public class FilterFactory implements Parcelable {
    private String prefix;

    public FilterFactory(String prefix) {
        this.prefix = prefix;
        // This flag key joins the prefix with no underscore, unlike storageKey: prefix "home"
        // gives "homefilterActivityHasLaunched".
        String filterActivityLaunchKey = prefix + "filterActivityHasLaunched";

        boolean filterActivityHasLaunched = AppConfig.getInstance().getUserBool(filterActivityLaunchKey);
        // Seeding runs once per prefix. Once the flag is set, later constructions leave stored
        // values alone, so a user's changes to status are not overwritten with "Active".
        if (!filterActivityHasLaunched) {
            for (Filter filter: defaultFilters())
                filter.save();

            AppConfig.getInstance().setUserBool(filterActivityLaunchKey, true);
        }
    }

    public String getPrefix() { return prefix; }

    /**
     * Each getter returns a new filter bound to prefixed keys and caches nothing here, so two
     * calls give separate objects over the same storage keys.
     */
    public BooleanFilter getOpenHouseFilter() {
        return new BooleanFilter(
                storageKey("onlyOpenHouses"),
                "Open House"
        );
    }

    public MinMaxFilter getLotSizeFilter() {
        // Min/max filters get a base key plus separate min and max keys. With prefix "home", price
        // uses "home_price", "home_minPrice" and "home_maxPrice".
        return new MinMaxFilter(
                storageKey("lotSize"),
                storageKey("minLotSize"),
                storageKey("maxLotSize"),
                "Lot Size"
        );
    }

    public MinMaxFilter getYearBuiltFilter() {
        return new MinMaxFilter(
                storageKey("yearBuilt"),
                storageKey("minYearBuilt"),
                storageKey("maxYearBuilt"),
                "Year Built"
        );
    }

    public MinMaxFilter getSqFtFilter() {
        return new MinMaxFilter(
                storageKey("sqFt"),
                storageKey("minSqFt"),
                storageKey("maxSqFt"),
                "Square Footage"
        );
    }

    public SingleChoiceFilter getStatusFilter() {
        return new SingleChoiceFilter(
                storageKey("status"),
                "Status"
        );
    }


    public SingleChoiceFilter getBathsFilter() {
        return new SingleChoiceFilter(
                storageKey("minBaths"),
                "Baths"
        );
    }

    public SingleChoiceFilter getBedsFilter() {
        return new SingleChoiceFilter(
                storageKey("minBeds"),
                "Beds"
        );
    }

    public MinMaxFilter getPriceFilter() {
        return new MinMaxFilter(
                storageKey("price"),
                storageKey("minPrice"),
                storageKey("maxPrice"),
                "Price"
        );
    }

    public MultipleChoiceFilter getPropertyTypeFilter() {
        return new MultipleChoiceFilter(
                storageKey("propertyType"),
                "Property Type"
        );
    }

    public SingleChoiceFilter getTextSearchFilter() {
        return new SingleChoiceFilter(
                storageKey("textSearch"),
                "Text Search"
        );
    }

    public MultipleValAppConfigFilter getMlsFilter() {
        // The app-wide market list lives under the unprefixed key "searchableMlses". The
        // per-prefix list under prefix + "_markets" wins whenever it has any values.
        MultipleValAppConfigFilter globalMarketConfig = new MultipleValAppConfigFilter("searchableMlses", "MLSes");
        MultipleValAppConfigFilter viewMarketConfig = new MultipleValAppConfigFilter(prefix + "_markets", "MLSes");

        if (!viewMarketConfig.getValues().isEmpty()) {
            return viewMarketConfig;
        }

        return globalMarketConfig;
    }

    public Sort getSort() {
        return new Sort(
                storageKey("sort"),
            storageKey("sortBy"),
            storageKey("sortOrder"),
            "Sort"
        );
    }

    /**
     * A new array is built on each call. getSortLabel scans it in this order and returns the first
     * option whose field and order both match.
     */
    public SortOption[] getSortOptions() {
        return new SortOption[]{
            new SortOption("", "", "Relevance"),
            new SortOption("distance", "asc", "Closest"),
            new SortOption("price", "asc", "Price ($ - $$$)"),
            new SortOption("price", "desc", "Price ($$$ - $)"),
            new SortOption("min_sq_ft", "asc", "Square Feet (Low - High)"),
            new SortOption("min_sq_ft", "desc", "Square Feet (High - Low)")
        };
    }

    public String getSortLabel() {
        Sort sort = getSort();
        SortOption[] sortOptions = getSortOptions();

        for (int i = 0; i < sortOptions.length; i++) {
            // Both field and order must match. A stored "price"/"desc" gives "Price ($$$ - $)",
            // while a pair matching no option falls through to the empty label.
            if (sort.getSortBy().equals(sortOptions[i].getSortBy()) && sort.getSortOrder().equals(sortOptions[i].getSortOrder())) {
                return sortOptions[i].getLabel();
            }
        }

        return "";
    }

    /**
     * This key is not prefixed, so every factory reads the same app id setting.
     */
    public AppConfigFilter getAppIdFilter() {
        return new AppConfigFilter("appId", "App ID");
    }

    public Filter[] defaultFilters() {
        // Only the status filter has a default, "Active". Both the constructor and resetFilters
        // call save on what this returns.
        SingleChoiceFilter statusFilter = getStatusFilter();
        statusFilter.setValue("Active");

        return new Filter[]{ statusFilter };
    }

    public void resetFilters() {
        // Text search, sort, MLS and app id filters are not in this list, so a reset leaves them
        // untouched.
        Filter[] userFilters = {
            getPropertyTypeFilter(),
            getPriceFilter(),
            getBedsFilter(),
            getBathsFilter(),
            getStatusFilter(),
            getSqFtFilter(),
            getYearBuiltFilter(),
            getLotSizeFilter(),
            getOpenHouseFilter()
        };
        for (Filter filter: userFilters) {
            filter.reset();
        }

        // Reseeding after the resets restores status to "Active". Running the loops in the
        // opposite order would let the reset clear it again.
        Filter[] defaultFilters = defaultFilters();
        for (Filter filter: defaultFilters) {
            filter.save();
        }
    }

    private String storageKey(String key) {
        return prefix + "_" + key;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The prefix is the only state written. Any field added later must be written here and
        // read in the Parcel constructor in the same order.
        dest.writeString(this.prefix);
    }

    /**
     * Restoring from a Parcel skips the first-launch check, so no defaults are written on restore.
     */
    protected FilterFactory(Parcel in) {
        this.prefix = in.readString();
    }

    public static final Parcelable.Creator<FilterFactory> CREATOR = new Parcelable.Creator<FilterFactory>() {
        public FilterFactory createFromParcel(Parcel source) {
            return new FilterFactory(source);
        }

        public FilterFactory[] newArray(int size) {
            return new FilterFactory[size];
        }
    };
}
