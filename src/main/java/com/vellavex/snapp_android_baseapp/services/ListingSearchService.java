/*
 * Runs paged listing searches against the REST client and keeps the listings already fetched. Each
 * search builds a comma-joined filter query from the filter factory's decorators and picks a map,
 * user or agent location. It then queues a prepared Retrofit call as an AsyncTask on a serial
 * executor, so requests run one at a time in the order queued. Results reach the caller through
 * SearchCallback, after the page counters and cachedListings are updated. The constructor
 * registers for location updates, so stopLocationUpdates must be called when the owner goes away;
 * the object can also be written to and rebuilt from a Parcel.
 */
package com.vellavex.snapp_android_baseapp.services;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.vellavex.snapp_android_baseapp.AppConfig;
import com.vellavex.snapp_android_baseapp.model_decorators.FilterDecorator;
import com.vellavex.snapp_android_baseapp.model_decorators.GreaterThanFilterDecorator;
import com.vellavex.snapp_android_baseapp.model_decorators.MultipleChoiceFilterDecorator;
import com.vellavex.snapp_android_baseapp.model_decorators.MultipleValAppConfigDecorator;
import com.vellavex.snapp_android_baseapp.model_decorators.OpenHouseFilterDecorator;
import com.vellavex.snapp_android_baseapp.model_decorators.RangeFilterDecorator;
import com.vellavex.snapp_android_baseapp.model_decorators.SearchFilterDecorator;
import com.vellavex.snapp_android_baseapp.model_decorators.SingleChoiceFilterDecorator;
import com.vellavex.snapp_android_baseapp.models.Listing;
import com.vellavex.snapp_android_baseapp.models.ListingsPage;
import com.vellavex.snapp_android_baseapp.models.Sort;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappAdapter;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappClient;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import retrofit2.Call;
import retrofit2.Response;

public class ListingSearchService implements Parcelable {

    /**
     * One client shared by every instance, created when the class loads.
     */
    public static SnappClient apiService = SnappAdapter.getInstance().create(SnappClient.class);

    public static final String LIST_SEARCH = "list";
    public static final String MAP_SEARCH = "map";

    /**
     * Selectors for setQueryLocation(int); getNewAgentListings passes AGENT_LOCATION.
     */
    public static final int AGENT_LOCATION = 0;
    public static final int USER_LOCATION = 1;
    public static final int MAP_LOCATION = 2;
    public static final int NO_LOCATION = 3;

    private boolean executingSearch = false;
    /**
     * One-based page sent with each request; pageSearch raises it before queuing, and a failed
     * response lowers it again but never below 1.
     */
    private int currentPage = 1;
    /**
     * Set from each successful response; pagesLeft compares it with currentPage.
     */
    private int totalPages = 0;
    private int totalResults;
    /**
     * Listings from every page received since the last new search, appended in the order the
     * serial queue completes them; getListings serves this list without a request when it is not
     * empty.
     */
    public ArrayList<Listing> cachedListings;
    /**
     * Runs SearchTasks one after another on one background thread, so a later page never overtakes
     * an earlier one.
     */
    private SerialExecutor serialExecutor = new SerialExecutor();

    /**
     * Location the next request uses unless a text search is set; chosen by setQueryLocation.
     */
    private LocationSetting currentLocation = new LocationSetting();
    /**
     * Copy of the location sent with the latest request, which is empty when a text search dropped
     * the location.
     */
    private LocationSetting searchResultLocation = new LocationSetting();

    /**
     * Candidate locations; setQueryLocation() prefers map, then user, then agent.
     */
    private LocationSetting mapLocation, userLocation, agentLocation;

    private int perPage = 20;

    /**
     * Sent unchanged with every request and null until setSearchType is called.
     */
    private String searchType;
    private FilterFactory filterFactory;

    /**
     * Set on the search thread and cancelled from the main thread.
     */
    private volatile Call<ListingsPage> currentCall;

    /**
     * Null when the service was rebuilt from a Parcel, which registers no listener.
     */
    private LocationManager locationManager;
    private LocationListener locationListener;

    /**
     * Latitude, longitude and radius, each nullable; a setting without latitude or longitude
     * counts as empty, and executeSearch then passes null coordinates to the API call.
     */
    public static class LocationSetting implements Parcelable {

        private Double lat, lng, radius;

        /**
         * Radius given by the constructors that take none, e.g. new LocationSetting(lat, lng) gets
         * 5.0.
         */
        private static Double defaultRadius = 5.0;

        public LocationSetting() {
            this.lat = null;
            this.lng = null;
            this.radius = null;
        }

        public LocationSetting(Double lat, Double lng) {
            this.lat = lat;
            this.lng = lng;
            this.radius = defaultRadius;
        }

        public LocationSetting(Location location) {
            this.lat = location.getLatitude();
            this.lng = location.getLongitude();
            this.radius = defaultRadius;
        }

        public LocationSetting(Double lat, Double lng, Double radius) {
            this.lat = lat;
            this.lng = lng;
            this.radius = radius;
        }

        /**
         * The radius is not checked, so a point with a null radius still counts as set.
         */
        public boolean isEmpty() {
            return lat == null || lng == null;
        }

        public Double getLat() {
            return lat;
        }

        public Double getLng() {
            return lng;
        }

        public Double getRadius() {
            return radius;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // writeValue keeps nulls, so an empty setting survives a round trip; the Parcel
            // constructor must read the three values in this order.
            dest.writeValue(this.lat);
            dest.writeValue(this.lng);
            dest.writeValue(this.radius);
        }

        protected LocationSetting(Parcel in) {
            this.lat = (Double) in.readValue(Double.class.getClassLoader());
            this.lng = (Double) in.readValue(Double.class.getClassLoader());
            this.radius = (Double) in.readValue(Double.class.getClassLoader());
        }

        public static final Creator<LocationSetting> CREATOR = new Creator<LocationSetting>() {
            @Override
            public LocationSetting createFromParcel(Parcel source) {
                return new LocationSetting(source);
            }

            @Override
            public LocationSetting[] newArray(int size) {
                return new LocationSetting[size];
            }
        };
    }

    /**
     * before is called when a search is queued, and success or failure when its task finishes; a
     * task dropped from the queue by cancelOperations gets neither.
     */
    public interface SearchCallback {

        void before();

        void success(ArrayList<Listing> listings);

        /**
         * isCanceled is true when cancelOperations cancelled the HTTP call that was running.
         */
        void failure(boolean isCanceled);

    }

    public void setSearchType(String type) {
        this.searchType = type;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    public LocationSetting getUserLocation() {
        return userLocation;
    }

    public void setUserLocation(LocationSetting location) {
        this.userLocation = location;
    }

    public void setMapLocation(LocationSetting location) {
        this.mapLocation = location;
    }

    /**
     * currentLocation refers to the same object as the chosen field, so a later setUserLocation or
     * location update replaces the field but not the location already chosen; an unknown selector
     * leaves it unchanged.
     */
    private void setQueryLocation(int locationType) {
        switch (locationType) {
            case AGENT_LOCATION:
                currentLocation = agentLocation;
                break;
            case USER_LOCATION:
                currentLocation = userLocation;
                break;
            case MAP_LOCATION:
                currentLocation = mapLocation;
                break;
            case NO_LOCATION:
                currentLocation = new LocationSetting();
                break;
        }
    }

    /**
     * Called at construction and at each new search, so location changes take effect only then;
     * e.g. with an empty map setting and a known user fix, the user fix wins over the agent
     * location.
     */
    private void setQueryLocation() {
        if (!mapLocation.isEmpty()) {
            currentLocation = mapLocation;
        } else if (!userLocation.isEmpty()) {
            currentLocation = userLocation;
        } else if (!agentLocation.isEmpty()) {
            currentLocation = agentLocation;
        } else {
            currentLocation = new LocationSetting();
        }
    }

    /**
     * Clears the map location so the next new search falls back to the user fix; returns false and
     * changes nothing while there is no user fix.
     */
    public boolean setToUserLocation() {
        if (userLocation.isEmpty()) {
            return false;
        } else {
            mapLocation = new LocationSetting();
            return true;
        }
    }

    /**
     * Starts with empty map and agent locations, seeds the user location from the last fix of the
     * best enabled provider, then asks for updates every 3000 ms with no minimum distance.
     */
    public ListingSearchService(Context context, FilterFactory filterFactory) {
        this.filterFactory = filterFactory;
        this.cachedListings = new ArrayList<Listing>();
        this.agentLocation = new LocationSetting();
        this.mapLocation = new LocationSetting();

        Criteria criteria = new Criteria();

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = locationManager.getBestProvider(criteria, true);

        // getBestProvider with enabledOnly true returns null when no provider is enabled, and then
        // no last fix is read.
        Location location = provider == null ? null : locationManager.getLastKnownLocation(provider);

        // A non-empty SCREENSHOTS system property keeps the user location empty even when a fix
        // exists.
        if (location != null && System.getProperty("SCREENSHOTS", "").isEmpty()) {
            this.userLocation = new LocationSetting(location.getLatitude(), location.getLongitude());
        } else {
            this.userLocation = new LocationSetting();
        }

        // Each new fix replaces userLocation with a new setting at the default radius; it does not
        // start a search.
        locationListener = new LocationListener() {
            public void onLocationChanged(Location location) {
                setUserLocation(new LocationSetting(location));
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };

        try {
            // Without an enabled provider, updates are requested by criteria instead; the null
            // looper makes callbacks arrive on the calling thread's looper.
            if (provider != null) locationManager.requestLocationUpdates(provider, 3000, 0, locationListener);
            else locationManager.requestLocationUpdates(3000, 0, criteria, locationListener, null);
        } catch (Exception e) {
            // Failures such as a missing location permission are only logged, and userLocation
            // keeps its initial value.
            Log.i(getClass().getSimpleName(), "Error requesting location updates:\n" + e.getMessage());
        }

        // Picks the first query location from the three settings just built.
        setQueryLocation();

    }

    /**
     * Ends the location updates that the constructor asked for. The service's owner calls it when
     * it is destroyed.
     */
    public void stopLocationUpdates() {
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    public LocationSetting getSearchResultLocation() {
        return this.searchResultLocation;
    }

    public int getTotalResults() {
        return this.totalResults;
    }

    /**
     * Can be zero or negative: before any response totalPages is 0, so with currentPage 1 this
     * gives -1.
     */
    public int pagesLeft() {
        return totalPages - currentPage;
    }

    /**
     * Builds a new decorator for each filter on every call, each turning the factory's current
     * value into a query fragment under its API key; non-empty fragments are joined with commas in
     * array order, so two active filters give "a,b" and none gives an empty string.
     */
    public String getQuery() {

        String[] propertyTypeQueryKeys = {"simple_property_type", "simple_property_subtype"};
        MultipleChoiceFilterDecorator propertyTypeFilter = new MultipleChoiceFilterDecorator(filterFactory.getPropertyTypeFilter(), propertyTypeQueryKeys);

        HashMap<String, String[]> queryMap = new HashMap<String, String[]>();
        // These two property type choices stand for several API values each.
        queryMap.put("Condo / Townhouse", new String[]{"condominium", "townhome"});
        queryMap.put("Mobile Homes", new String[]{"mobile home"});

        propertyTypeFilter.setQueryMap(queryMap);

        SingleChoiceFilterDecorator statusFilter = new SingleChoiceFilterDecorator(filterFactory.getStatusFilter(), "simple_status");

        GreaterThanFilterDecorator bedsFilter = new GreaterThanFilterDecorator(filterFactory.getBedsFilter(), "bedrooms");

        GreaterThanFilterDecorator bathsFilter = new GreaterThanFilterDecorator(filterFactory.getBathsFilter(), "full_baths");

        RangeFilterDecorator priceFilter = new RangeFilterDecorator(filterFactory.getPriceFilter(), "price");

        RangeFilterDecorator sqFtFilter = new RangeFilterDecorator(filterFactory.getSqFtFilter(), "min_sq_ft");

        RangeFilterDecorator yearBuiltFilter = new RangeFilterDecorator(filterFactory.getYearBuiltFilter(), "year_built");

        RangeFilterDecorator lotSizeFilter = new RangeFilterDecorator(filterFactory.getLotSizeFilter(), "min_acres");

        OpenHouseFilterDecorator openHouseFilter = new OpenHouseFilterDecorator(filterFactory.getOpenHouseFilter(), "open_house");

        SearchFilterDecorator textSearchFilter = new SearchFilterDecorator(filterFactory.getTextSearchFilter());

        MultipleValAppConfigDecorator mlsFilter = new MultipleValAppConfigDecorator(filterFactory.getMlsFilter(), "market");

        FilterDecorator[] filters = new FilterDecorator[]{
                propertyTypeFilter,
                statusFilter,
                bedsFilter,
                bathsFilter,
                priceFilter,
                sqFtFilter,
                yearBuiltFilter,
                lotSizeFilter,
                openHouseFilter,
                textSearchFilter,
                mlsFilter
        };

        ArrayList<String> finalFilters = new ArrayList<>();

        for (FilterDecorator x : filters) {
            if (!x.getQuery().isEmpty()) {
                finalFilters.add(x.getQuery());
            }
        }

        return TextUtils.join(",", finalFilters);
    }

    /**
     * Starts over from page 1: reselects the location by priority and clears the cache before
     * queuing, so the cache then holds only this search's pages.
     */
    public void getNewListings(SearchCallback cb) {
        setQueryLocation();
        cachedListings.clear();
        currentPage = 1;
        executeSearch(cb);
    }

    /**
     * Same as getNewListings but always searches around the agent location.
     */
    public void getNewAgentListings(SearchCallback cb) {
        setQueryLocation(AGENT_LOCATION);
        cachedListings.clear();
        currentPage = 1;
        executeSearch(cb);
    }

    /**
     * A cache hit calls before and success at once on the caller's thread, passing the cache list
     * itself rather than a copy.
     */
    public void getListings(SearchCallback cb) {
        if (cachedListings.isEmpty()) {
            getNewListings(cb);
        } else {
            cb.before();
            cb.success(cachedListings);
        }
    }

    /**
     * The page number advances before the request is queued, and goes back if the request fails.
     */
    public void pageSearch(SearchCallback cb) {
        currentPage++;
        executeSearch(cb);
    }

    /**
     * Empty query, sort field and sort order become null, and the call is built here with the
     * current page, so later filter or page changes do not alter a queued request.
     */
    private void executeSearch(SearchCallback cb) {
        String query = getQuery();

        if (query.isEmpty()) {
            query = null;
        }

        Sort sort = filterFactory.getSort();

        String sortBy = sort.getSortBy();
        String sortOrder = sort.getSortOrder();

        if (sortBy.isEmpty()) {
            sortBy = null;
        }

        if (sortOrder.isEmpty()) {
            sortOrder = null;
        }

        // During a text search this is an empty setting, so coordinates and radius go out as null.
        LocationSetting location = getQueryLocation();

        // Kept as a copy so callers can read where the latest results were searched even after
        // currentLocation changes.
        this.searchResultLocation = new LocationSetting(location.getLat(), location.getLng(), location.getRadius());

        Call<ListingsPage> call = ListingSearchService.apiService.getListings(
                query,
                location.getLat(),
                location.getLng(),
                location.getRadius(),
                currentPage,
                perPage,
                AppConfig.getInstance().getAppId(),
                AppConfig.getInstance().getDeviceId(),
                UserService.getInstance().getUserId(),
                searchType,
                sortBy,
                sortOrder
        );

        SearchTask searchTask = new SearchTask(call, cb);
        // onPreExecute, and with it cb.before, runs here on the calling thread; the request itself
        // waits in the serial queue.
        searchTask.executeOnExecutor(serialExecutor);
    }

    /**
     * Any non-empty text search value replaces currentLocation with an empty setting.
     */
    private LocationSetting getQueryLocation() {
        String query = filterFactory.getTextSearchFilter().getValue();

        if (query.isEmpty()) return currentLocation;
        else return new LocationSetting();
    }

    /**
     * Cancels the call in flight, whose task then reports failure(true), and drops queued tasks
     * that have not started.
     */
    public void cancelOperations() {
        serialExecutor.removePending();
    }

    /**
     * Wraps one prepared call; onPostExecute updates the outer service's counters and cache before
     * calling back.
     */
    public class SearchTask extends AsyncTask<Void, Integer, Response<ListingsPage>> {

        private SearchCallback searchCallback;
        private Call<ListingsPage> call;

        public SearchTask(Call call, SearchCallback searchCallback) {
            this.searchCallback = searchCallback;
            this.call = call;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            searchCallback.before();
        }

        // Runs the listings API call synchronously on the background thread
        @Override
        protected Response<ListingsPage> doInBackground(Void... params) {
            // Published before the blocking execute so removePending can cancel it, and cleared
            // afterwards on both paths.
            currentCall = call;
            try {
                Response<ListingsPage> response = call.execute();
                currentCall = null;
                return response;
            } catch (IOException e) {
                e.printStackTrace();
                currentCall = null;
                return null;
            }
        }

        // Called once the API call has finished, successfully or not
        protected void onPostExecute(Response<ListingsPage> response) {

            // A network error or a cancelled call arrives as a null response and an HTTP error as
            // an unsuccessful one; both take this branch.
            if (response == null || !response.isSuccessful()) {
                // The next pageSearch asks for the failed page again.
                if (ListingSearchService.this.currentPage > 1) {
                    ListingSearchService.this.currentPage--;
                }
                searchCallback.failure(call.isCanceled());
            } else {
                // Counters come from the latest page, the cache grows by appending, and success
                // receives only this page's listings.
                ListingsPage page = response.body();
                ListingSearchService.this.totalPages = page.getTotalPages();
                ListingSearchService.this.totalResults = page.getTotalEntries();
                ListingSearchService.this.cachedListings.addAll(page.getListings());
                ListingSearchService.this.executingSearch = false;
                searchCallback.success(page.getListings());
            }
            super.onPostExecute(response);
        }

    }

    /**
     * Queues tasks and hands the next one to a single-thread pool only when the previous one
     * finishes, so at most one search runs at a time.
     */
    private class SerialExecutor implements Executor {
        final ArrayDeque<Runnable> mTasks = new ArrayDeque<>();
        ExecutorService threadPoolExecutor = Executors.newSingleThreadExecutor();
        Runnable mActive;

        public synchronized void execute(final Runnable r) {
            // The wrapper schedules the next task in finally, so a task that throws does not stall
            // the queue.
            mTasks.offer(new Runnable() {
                public void run() {
                    try {
                        r.run();
                    } finally {
                        scheduleNext();
                    }
                }
            });
            // mActive is null only when nothing is running, e.g. for the first task or after the
            // queue has drained.
            if (mActive == null) {
                scheduleNext();
            }
        }

        public synchronized void removePending() {
            if (currentCall != null) {
                currentCall.cancel();
            }

            // Only tasks not yet started are dropped; the running one ends through its cancelled
            // call.
            mTasks.clear();
        }

        protected synchronized void scheduleNext() {
            // Called under the lock from execute and from the worker thread at the end of each
            // task.
            if ((mActive = mTasks.poll()) != null) {
                threadPoolExecutor.execute(mActive);
            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor exactly.
        dest.writeByte(this.executingSearch ? (byte) 1 : (byte) 0);
        dest.writeInt(this.currentPage);
        dest.writeInt(this.totalPages);
        dest.writeTypedList(this.cachedListings);
        dest.writeParcelable(this.mapLocation, 0);
        dest.writeParcelable(this.agentLocation, 0);
        dest.writeParcelable(this.userLocation, 0);
        dest.writeParcelable(this.currentLocation, 0);
        dest.writeParcelable(this.filterFactory, 0);
    }

    /**
     * Restores search state only: stopLocationUpdates does nothing on a rebuilt instance and
     * userLocation stays as parcelled; totalResults, perPage, searchType and searchResultLocation
     * are not in the parcel and start at their field defaults.
     */
    protected ListingSearchService(Parcel in) {
        this.executingSearch = in.readByte() != 0;
        this.currentPage = in.readInt();
        this.totalPages = in.readInt();
        this.cachedListings = in.createTypedArrayList(Listing.CREATOR);
        this.mapLocation = in.readParcelable(LocationSetting.class.getClassLoader());
        this.agentLocation = in.readParcelable(LocationSetting.class.getClassLoader());
        this.userLocation = in.readParcelable(LocationSetting.class.getClassLoader());
        this.currentLocation = in.readParcelable(LocationSetting.class.getClassLoader());
        this.filterFactory = in.readParcelable(FilterFactory.class.getClassLoader());
    }

    public static final Parcelable.Creator<ListingSearchService> CREATOR = new Parcelable.Creator<ListingSearchService>() {
        @Override
        public ListingSearchService createFromParcel(Parcel source) {
            return new ListingSearchService(source);
        }

        @Override
        public ListingSearchService[] newArray(int size) {
            return new ListingSearchService[size];
        }
    };

}
