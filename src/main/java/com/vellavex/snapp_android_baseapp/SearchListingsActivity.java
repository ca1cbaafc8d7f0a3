/*
 * Switches between a list and a map of listing search results. Both fragments share one
 * ListingSearchService and one FilterFactory made in onCreate. The list is added only on a fresh
 * start. Opening the map replaces the list and adds a back stack entry, and onList or Back pops
 * that entry to return to the list. Location updates from the search service are stopped when the
 * activity is destroyed.
 */
package com.vellavex.snapp_android_baseapp;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.vellavex.snapp_android_baseapp.services.FilterFactory;
import com.vellavex.snapp_android_baseapp.services.ListingSearchService;

public class SearchListingsActivity extends BaseFragmentActivity implements
        SearchListingsFragment.OnListInteractionListener,
        SearchListingsMapFragment.OnMapInteractionListener{
    /**
     * Tag used to tell whether the map fragment is currently added.
     */
    private static final String mapSearchFragmentTag = "mapSearchFragment";
    private ListingSearchService searchService;
    private FilterFactory filterFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar is hidden for the whole search screen.
        getActionBar().hide();

        // Filters are built from this activity's view id and then shared by the search service and
        // both fragments.
        filterFactory = new FilterFactory(getViewId());
        searchService = new ListingSearchService(this, filterFactory);

        setContentView(R.layout.activity_search_listings_view);
        // When the framework rebuilds the activity, it restores the fragments and their back stack.
        if (savedInstanceState == null) {
            SearchListingsFragment fragment = SearchListingsFragment.newInstance(searchService, filterFactory);
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.fragmentContainer, fragment);
            transaction.commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the location updates that the search service would otherwise keep receiving after
        // the activity is gone.
        searchService.stopLocationUpdates();
    }

    @Override
    public void onMap() {
        openMap();
    }

    private void openMap() {
        SearchListingsMapFragment fragment = SearchListingsMapFragment.newInstance(searchService, filterFactory);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContainer, fragment, mapSearchFragmentTag);
        // The back stack entry lets popBackStackImmediate bring the list fragment back.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onList() {
        FragmentManager fm = getFragmentManager();
        // Pops synchronously, so the list is restored before this method returns.
        fm.popBackStackImmediate();
    }

    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();
        Fragment mapSearchFragment = fm.findFragmentByTag(mapSearchFragmentTag);
        if (mapSearchFragment == null) {
            //go to the super backpressed if not search map
            super.onBackPressed();
        } else {
            // While the map is shown, Back returns to the list instead of finishing the activity.
            fm.popBackStackImmediate();
        }
    }
}
