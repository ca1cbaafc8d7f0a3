/*
 * Sort screen titled Sort that shows the sort layout. When its fragment reports a choice, it
 * returns RESULT_OK and closes, and the caller reruns its search on that result.
 */
package com.vellavex.snapp_android_baseapp;

import android.app.Activity;
import android.os.Bundle;

public class SortListingsActivity extends BaseFragmentActivity implements SortListingsFragment.OnSortInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setColoredTitle("Sort");
        setContentView(R.layout.activity_sort_listings_view);
    }

    @Override
    public void onSort() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sendScreenViewed("Sort Listings");
    }

}
