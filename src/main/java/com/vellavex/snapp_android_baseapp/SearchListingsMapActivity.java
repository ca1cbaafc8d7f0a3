/*
 * Hosts the map search fragment, built from the search service and filter factory in the launching
 * intent's extras. Finishing always returns RESULT_OK on the launching intent itself, carrying the
 * two data flags and the current search service back to the caller. The list tab just finishes the
 * activity.
 */
package com.vellavex.snapp_android_baseapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.vellavex.snapp_android_baseapp.models.SingleChoiceFilter;
import com.vellavex.snapp_android_baseapp.services.FilterFactory;
import com.vellavex.snapp_android_baseapp.services.ListingSearchService;
import com.squareup.picasso.Picasso;

public class SearchListingsMapActivity extends BaseFragmentActivity
        implements SearchListingsMapFragment.OnMapInteractionListener {

    private static final String updatedDataKey = "updatedData";
    private static final String newDataKey = "newData";
    private static final String searchServiceKey = "searchService";
    private static final String filterFactoryKey = "filterFactory";

    private ListingSearchService searchService;
    private SingleChoiceFilter searchFilter;
    private FilterFactory filterFactory;

    private boolean updatedData = false;
    private boolean newData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().hide();

        // The extras must hold both parcelables; the text search filter is then taken from the
        // factory.
        Bundle extras = getIntent().getExtras();

        searchService = extras.getParcelable(searchServiceKey);
        filterFactory = extras.getParcelable(filterFactoryKey);
        searchFilter = filterFactory.getTextSearchFilter();

        setContentView(R.layout.activity_search_listings_map_view);

        SearchListingsMapFragment mapFragment = SearchListingsMapFragment.newInstance(searchService, filterFactory);
        addFragment(R.id.fragmentContainer, mapFragment, "mapFragment");
    }


    private void openList(){
        this.finish();
    }


    @Override
    public void onStop() {
        super.onStop();
        // Cancel image requests tagged with this activity.
        Picasso.with(this).cancelTag(SearchListingsMapActivity.class);
    }

    @Override
    public void finish() {
        // The launching intent is reused as the result, so the caller also gets back the extras it
        // sent, with the search service replaced by this activity's copy.
        Intent intent = getIntent();
        intent.putExtra(updatedDataKey, updatedData);
        intent.putExtra(newDataKey, newData);
        intent.putExtra(searchServiceKey, searchService);
        setResult(Activity.RESULT_OK, getIntent());
        super.finish();
    }

    @Override
    public void onList() {
        openList();
    }

}
