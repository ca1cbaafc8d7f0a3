/*
 * Shows property listings from a ListingSearchService in a scrolling list, and lets the user
 * search by text or current location, sort, filter, favorite rows and switch to the map. The
 * search service and filter factory come through newInstance. They are also kept as parcelable
 * arguments, so the fragment can be rebuilt without them. onViewCreated wires the views and runs
 * the first getListings. Text, near-me, sort and filter changes go through getNewListings, which
 * clears and reloads the list. Reaching the last row loads the next page, guarded by the shared
 * loadingMore flag. Favoriting while signed out opens sign-in, and onActivityResult retries it
 * using the row index that comes back.
 */
package com.vellavex.snapp_android_baseapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.vellavex.snapp_android_baseapp.models.Listing;
import com.vellavex.snapp_android_baseapp.models.SingleChoiceFilter;
import com.vellavex.snapp_android_baseapp.services.FavoriteService;
import com.vellavex.snapp_android_baseapp.services.FilterFactory;
import com.vellavex.snapp_android_baseapp.services.ListingSearchService;
import com.vellavex.snapp_android_baseapp.services.UserService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashSet;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the adapter's Favorable callback for row heart taps and as the bottom tab bar's
 * listener.
 */
public class SearchListingsFragment extends Fragment implements SearchListingsAdapter.Favorable, TabBarFragment.OnBottomBarInteractionListener {

    /**
     * Tag passed to the adapter for its image loads; onDestroy cancels every request carrying it.
     */
    private static final String picassoTag = "listingsSearchImages";
    private static final String TEXT_SEARCH_NEAR_ME_HINT = "Current Location";
    private static final String TEXT_SEARCH_DEFAULT_HINT = "City, Zip, MLS #";
    /**
     * Page size applied to the service before each fresh search in getNewListings; getListings and
     * getNewAgentListings leave the service's setting as is.
     */
    private static final int PER_PAGE = 20;
    /**
     * Extra key carrying a list row index to the details and sign-in screens and back, so a result
     * can be matched to its row.
     */
    private static final String positionIntentKey = "rowPosition";
    private static final String filterFactoryKey = "filterFactory";
    private static final String searchServiceKey = "searchService";
    /**
     * FILTER_REQUEST and the request codes declared with the favorites code take values 0 to 4,
     * and must stay distinct because onActivityResult dispatches on them.
     */
    private static final int FILTER_REQUEST = 0;

    /**
     * Host activity, checked in onAttach; used only to switch to the map.
     */
    private OnListInteractionListener listener;

    private ListView listView;
    private TextView noResultsTextView;
    private TextView sortTextView;
    private Button clearTextSearchButton;
    private ImageButton searchNearMeButton;
    private EditText textSearch;
    private ListingSearchService searchService;
    private SearchListingsAdapter dataAdapter;
    private ProgressDialog progress;
    /**
     * True while a first-page or next-page search is running; onScroll checks it so reaching the
     * end of the list cannot start a second page request before the first one returns.
     */
    private boolean loadingMore = false;
    /**
     * Filter holding the saved free-text query; onResume reads it again from the factory.
     */
    private SingleChoiceFilter textSearchFilter;
    private FilterFactory filterFactory;

    private BaseFragmentActivity activity;

    /**
     * Sets the fields for immediate use and also stores both objects as parcelable arguments,
     * which onCreate reads back when the framework rebuilds the fragment with empty fields.
     */
    public static final SearchListingsFragment newInstance(
            ListingSearchService searchService,
            FilterFactory filterFactory
    ) {
        SearchListingsFragment frag = new SearchListingsFragment();
        frag.searchService = searchService;
        frag.filterFactory = filterFactory;
        frag.textSearchFilter = filterFactory.getTextSearchFilter();
        Bundle args = new Bundle();
        args.putParcelable(searchServiceKey, searchService);
        args.putParcelable(filterFactoryKey, filterFactory);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casting at attach time means a host that can't handle the map tab fails before any
            // UI is built.
            listener = (OnListInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnListInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the framework through the empty constructor, the fragment takes the search
        // service and filters saved in its arguments.
        if (searchService == null) {
            searchService = getArguments().getParcelable(searchServiceKey);
            filterFactory = getArguments().getParcelable(filterFactoryKey);
            textSearchFilter = filterFactory.getTextSearchFilter();
        }

        // Assumes the host is a BaseFragmentActivity, whose helpers (hideSoftInput,
        // showErrorDialog, addFragment, sendScreenViewed) are used throughout.
        activity = (BaseFragmentActivity) getActivity();

        // Non-cancelable dialog shown in before() of each first-page search and dismissed in both
        // its success and failure paths.
        progress = new ProgressDialog(getActivity(), AlertDialog.THEME_TRADITIONAL);
        progress.setMessage("Loading...");
        progress.setCancelable(false);
    }


    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending search calls, and next the tagged image loads, when the fragment is
        // destroyed.
        searchService.cancelOperations();
        Picasso.with(getActivity()).cancelTag(picassoTag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search_listings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        noResultsTextView = (TextView) view.findViewById(R.id.noResultsTextView);
        noResultsTextView.setVisibility(View.GONE);
        String noResultsTitle = "No Results Match Your Search";
        String noResultsSubtitle = "Try changing your search filters or map location";
        // Title and subtitle share one spannable; only the range from 0 to the title's length is
        // made dark red and bold, so the subtitle after the newline keeps the default style.
        SpannableString noResultsDisplayText = new SpannableString(noResultsTitle + "\n" + noResultsSubtitle);
        noResultsDisplayText.setSpan(new ForegroundColorSpan(Color.parseColor("#660000")), 0, noResultsTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        noResultsDisplayText.setSpan(new StyleSpan(Typeface.BOLD), 0, noResultsTitle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        noResultsTextView.setText(noResultsDisplayText, TextView.BufferType.SPANNABLE);

        // Puts the service into list mode before the first request; onResume repeats this every
        // time the fragment comes back.
        searchService.setSearchType(ListingSearchService.LIST_SEARCH);
        sortTextView = (TextView) view.findViewById(R.id.sortTextView);
        setSortTextView(filterFactory.getSortLabel());
        clearTextSearchButton = (Button) view.findViewById(R.id.clearTextSearchButton);
        searchNearMeButton = (ImageButton) view.findViewById(R.id.searchNearMeButton);
        view.findViewById(R.id.textSearchWrapper).setBackgroundColor(AppConfig.getInstance().getNavBackground());

        listView = (ListView) view.findViewById(R.id.listView);
        dataAdapter = new SearchListingsAdapter(activity, this, picassoTag);
        listView.setAdapter(dataAdapter);

        textSearch = (EditText) view.findViewById(R.id.textSearch);
        textSearch.setHint(TEXT_SEARCH_DEFAULT_HINT);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap while the search box has focus only hides the keyboard, so leaving the
                // text box does not also open a listing.
                if(textSearch == getActivity().getCurrentFocus()){
                    activity.hideSoftInput();
                    return;
                }

                Intent intent = new Intent(view.getContext(), ListingDetailsActivity.class);
                final Bundle extras = new Bundle();
                extras.putParcelable("listing", dataAdapter.getItem(position));
                intent.putExtras(extras);
                // The row index goes with the request so onActivityResult can redraw just that row
                // when details returns.
                intent.putExtra(positionIntentKey, position);

                startActivityForResult(intent, DETAILS_REQUEST);

            }
        });

        textSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                View currentFocus = getActivity().getCurrentFocus();
                boolean stillEditing = currentFocus != null && currentFocus == textSearch;
                // Clearing the box by hand, for example with the clear button, reruns the search
                // at once, but only if a non-empty query was stored and the box still has focus.
                // With "Austin" stored, emptying the focused box saves "" and reloads the list.
                // Edits made while the box is unfocused never search here.
                if (s.toString().equals("") && !textSearchFilter.getValue().equals("") && stillEditing) {
                    textSearchFilter.setValue(s.toString());
                    textSearchFilter.save();
                    getNewListings();
                }
            }
        });

        textSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                String newTextSearchValue = textSearch.getText().toString();
                // Only the keyboard's search action submits. It resets the near-me icon and hint,
                // and searches only when the text differs from the saved value, so submitting the
                // same text again just hides the keyboard.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchNearMeButton.setBackgroundResource(R.drawable.ic_near_me_grey_500_18dp);
                    textSearch.setHint(TEXT_SEARCH_DEFAULT_HINT);
                    activity.hideSoftInput();
                    if (!newTextSearchValue.equals(textSearchFilter.getValue())) {
                        textSearchFilter.setValue(newTextSearchValue);
                        textSearchFilter.save();
                        getNewListings();
                    }
                    handled = true;
                }
                return handled;
            }
        });

        textSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // While the box is focused the clear button takes the near-me button's place; they
                // swap back when focus leaves.
                if (hasFocus) {
                    searchNearMeButton.setVisibility(View.GONE);
                    clearTextSearchButton.setVisibility(View.VISIBLE);
                } else {
                    clearTextSearchButton.setVisibility(View.GONE);
                    searchNearMeButton.setVisibility(View.VISIBLE);
                }
            }
        }
        );

        clearTextSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textSearch.setText("");
            }

        });

        searchNearMeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false result means no location could be set; a dialog then offers the system
                // location settings and no search runs.
                if (!searchService.setToUserLocation()) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Location Unavailable")
                            .setIcon(android.R.drawable.ic_menu_mylocation)
                            .setMessage("Please make sure Location Services is enabled.")
                            .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    getActivity().startActivity(myIntent);
                                }
                            })
                            .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) { /* Don't care */ }
                            }).show();
                } else {
                    // On success the text query is emptied and saved so only the location drives
                    // the search. The hint and blue icon mark near-me mode until a typed search
                    // resets them.
                    textSearch.setText("");
                    textSearchFilter.setValue("");
                    textSearchFilter.save();
                    textSearch.setHint(TEXT_SEARCH_NEAR_ME_HINT);
                    searchNearMeButton.setBackgroundResource(R.drawable.ic_near_me_blue_18dp);
                    getNewListings();
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Infinite Scrolling...
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // One past the last visible row index. With 15 as the first visible row, 5 visible
                // and 20 in total this gives 20, equal to the total, so the next page is requested
                // if pages remain and nothing is loading.
                int lastItemInScreen = firstVisibleItem + visibleItemCount;
                // Requiring visibleItemCount > 0 keeps an empty list, where 0 equals 0, from
                // triggering a page load.
                if (searchService.pagesLeft() > 0 && lastItemInScreen == totalItemCount && !loadingMore && visibleItemCount > 0) {
                    searchService.pageSearch(new ListingSearchService.SearchCallback() {
                        @Override
                        public void before() {
                            // Set in before() so further scroll events during the request see the
                            // load and don't request another page.
                            loadingMore = true;
                        }

                        @Override
                        public void success(ArrayList<Listing> listings) {
                            // An empty page adds nothing, but loadingMore is still cleared so
                            // later scrolling can ask again while pagesLeft stays positive.
                            if (!listings.isEmpty()) {
                                dataAdapter.addListings(listings);
                                dataAdapter.notifyDataSetChanged();
                            }
                            loadingMore = false;
                        }

                        @Override
                        public void failure(boolean cancelled) {
                            // Page failures show no error; clearing the flag lets the next scroll
                            // to the end try again.
                            loadingMore = false;
                        }

                    });
                }
            }
        });

        View sortBar = view.findViewById(R.id.sortBar);

        sortBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(getActivity(), SortListingsActivity.class);
                // Passes the host's view id; a RESULT_OK back from the sort screen reloads the
                // list from scratch.
                intent.putExtra("viewId", ((BaseFragmentActivity) getActivity()).getViewId());
                startActivityForResult(intent, SORT_REQUEST);
            }
        });

        // Tab order here fixes the indexes onButtonClick receives: 0 is Map and 1 is Filter. The
        // bar is placed in the host's button bar container.
        TabBarFragment tabBarFragment = TabBarFragment.initInstance(new String[]{"Map", "Filter"}, null);
        tabBarFragment.setListener(this);
        activity.addFragment(R.id.buttonBar, tabBarFragment, "bottomBar");

        // The first load appends to the adapter without clearing it, unlike getNewListings.
        getListings();
    }

    /* Favorites
     */
    private static final int FAVORITE_REQUEST = 1;
    /**
     * Used with FAVORITE_REQUEST for the sign-in round trips, and with the details and sort
     * screens, as onActivityResult dispatch keys.
     */
    private static final int UNFAVORITE_REQUEST = 2;
    private static final int DETAILS_REQUEST = 3;
    private static final int SORT_REQUEST = 4;

    @Override
    public HashSet<Integer> getFavoriteIds() {
        // Answers from the favorite service's cached id set.
        return FavoriteService.getInstance().getCachedFavoriteIds();
    }

    /**
     * Signed in, the request is sent at once, and on success either the whole list or just this
     * row is redrawn. Signed out, sign-in opens with the row index. On RESULT_OK, onActivityResult
     * calls back here with redrawList true, which refreshes every row.
     */
    private void favorite(final int position, final boolean redrawList) {
        if (UserService.getInstance().isSignedIn()) {
            Listing listing = dataAdapter.getItem(position);
            FavoriteService.getInstance().favorite(listing.getId(), new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        if (redrawList) {
                            dataAdapter.notifyDataSetChanged();
                        } else {
                            redrawRow(position);
                        }
                    } else {
                        // A rejected response and a network failure both show the host's default
                        // error dialog.
                        activity.showErrorDialog(null, null, null);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    activity.showErrorDialog(null, null, null);
                }
            });
        } else {

            Intent intent;

            intent = new Intent(getActivity(), UserAuthActivity.class);
            intent.putExtra(positionIntentKey, position);

            startActivityForResult(intent, FAVORITE_REQUEST);
            // The sign-in screen slides up while the current screen stays still.
            getActivity().overridePendingTransition(R.anim.slide_up, R.anim.no_change);
        }
    }

    @Override
    public void favorite(int position) {
        // A heart tap from the adapter redraws only that row.
        this.favorite(position, false);
    }

    /**
     * Same flow as favorite, but removes the listing and uses UNFAVORITE_REQUEST for the sign-in
     * round trip.
     */
    private void unfavorite(final int position, final boolean redrawList) {
        if (UserService.getInstance().isSignedIn()) {
            Listing listing = dataAdapter.getItem(position);

            FavoriteService.getInstance().unfavorite(listing.getId(), new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    if (response.isSuccessful()) {
                        if (redrawList) {
                            dataAdapter.notifyDataSetChanged();
                        } else {
                            redrawRow(position);
                        }
                    } else {
                        activity.showErrorDialog(null, null, null);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    activity.showErrorDialog(null, null, null);
                }
            });
        } else {

            Intent intent;

            intent = new Intent(getActivity(), UserAuthActivity.class);

            intent.putExtra(positionIntentKey, position);

            startActivityForResult(intent, UNFAVORITE_REQUEST);
            getActivity().overridePendingTransition(R.anim.slide_up, R.anim.no_change);
        }
    }

    public void setSortTextView(String sortTitle){
        // For example, "Price" is shown as "Sort by: Price".
        sortTextView.setText("Sort by: "+sortTitle);
    }

    @Override
    public void unfavorite(int position) {
        this.unfavorite(position, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment returns, for example from the filter or sort screens, it logs the
        // view and restores list mode, the stored query and the sort label.
        activity.sendScreenViewed("Listings Search");
        searchService.setSearchType(ListingSearchService.LIST_SEARCH);
        textSearchFilter = filterFactory.getTextSearchFilter();
        // Setting the box to the filter's own value can never trigger the watcher's search, which
        // needs an empty box while a non-empty query is stored.
        textSearch.setText(textSearchFilter.getValue());
        setSortTextView(filterFactory.getSortLabel());
    }

    private void showNoResultsTextView() {
        noResultsTextView.setVisibility(View.VISIBLE);
    }

    private void hideNoResultsTextView() {
        noResultsTextView.setVisibility(View.GONE);
    }

    /**
     * First fetch: appends the results, scrolls to the top and shows the no-results text when the
     * list is empty. Errors show a dialog unless the search was cancelled.
     */
    private void getListings() {
        hideNoResultsTextView();
        searchService.getListings(new ListingSearchService.SearchCallback() {
            @Override
            public void before() {
                loadingMore = true;
                progress.show();
            }

            @Override
            public void success(ArrayList<Listing> listings) {
                dataAdapter.addListings(listings);
                dataAdapter.notifyDataSetInvalidated();
                // Posted so the selection is made after the list has laid out the new rows.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(0);
                    }
                });
                loadingMore = false;
                progress.dismiss();

                if (listings.isEmpty()) {
                    showNoResultsTextView();
                }
            }

            @Override
            public void failure(boolean isCancelled) {
                loadingMore = false;
                progress.dismiss();

                // Cancelled searches, such as those stopped by cancelOperations in onDestroy,
                // close the progress dialog without an error.
                if (!isCancelled) {
                    activity.showErrorDialog(null, null, null);
                }

            }
        });
    }


    /**
     * Fresh search with the current filters. It resets the page size and empties the adapter in
     * before(), so old rows are gone while loading. Unlike getListings, it doesn't scroll back to
     * the top.
     */
    private void getNewListings() {
        hideNoResultsTextView();
        searchService.setPerPage(PER_PAGE);
        searchService.getNewListings(new ListingSearchService.SearchCallback() {
            @Override
            public void before() {
                dataAdapter.clear();
                loadingMore = true;
                progress.show();
            }

            @Override
            public void success(ArrayList<Listing> listings) {
                dataAdapter.addListings(listings);
                dataAdapter.notifyDataSetInvalidated();
                loadingMore = false;
                progress.dismiss();

                if (listings.isEmpty()) {
                    showNoResultsTextView();
                }
            }

            @Override
            public void failure(boolean isCancelled) {
                loadingMore = false;
                progress.dismiss();

                if (!isCancelled) {
                    activity.showErrorDialog(null, null, null);
                }

            }
        });
    }

    /**
     * Clears and saves the text query and resets every filter before asking the service for agent
     * listings, then fills the list the same way getNewListings does.
     */
    private void getNewAgentListings() {
        hideNoResultsTextView();

        textSearch.setText("");
        textSearchFilter.setValue("");
        textSearchFilter.save();
        filterFactory.resetFilters();

        searchService.getNewAgentListings(new ListingSearchService.SearchCallback() {
            @Override
            public void before() {
                dataAdapter.clear();
                loadingMore = true;
                progress.show();
            }

            @Override
            public void success(ArrayList<Listing> listings) {
                dataAdapter.addListings(listings);
                dataAdapter.notifyDataSetInvalidated();
                loadingMore = false;
                progress.dismiss();
                if (listings.isEmpty()) {
                    showNoResultsTextView();
                }
            }

            @Override
            public void failure(boolean isCancelled) {
                loadingMore = false;
                progress.dismiss();

                if (!isCancelled) {
                    activity.showErrorDialog(null, null, null);
                }

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
       // Each request code is checked separately; at most one branch matches a given result.
       if (requestCode == FILTER_REQUEST) {
            if (resultCode == getActivity().RESULT_OK) {
                getNewListings();
            }
        }
        if (requestCode == FAVORITE_REQUEST) {
            if (resultCode == getActivity().RESULT_OK) {
                // -1 is the fallback when no row index came back, and then nothing is retried.
                int position = data.getIntExtra(positionIntentKey, -1);
                if (position != -1) {
                    this.favorite(position, true);
                }
            }
        }
        if (requestCode == UNFAVORITE_REQUEST) {
            if (resultCode == getActivity().RESULT_OK) {
                int position = data.getIntExtra(positionIntentKey, -1);
                if (position != -1) {
                    this.unfavorite(position, true);
                }
            }
        }
        // The details result is handled whatever the result code, redrawing the row whose index
        // came back in the intent.
        if (requestCode == DETAILS_REQUEST) { // result from details activity
            int position = data.getIntExtra(positionIntentKey, -1);
            this.redrawRow(position);
        }
        if (requestCode == SORT_REQUEST) { // result from sort activity
            if (resultCode == getActivity().RESULT_OK) {
                getNewListings();
            }
        }
    }

    /**
     * Rebinds the row's current child view through the adapter, updating one row without a full
     * notify. With row 10 as the first visible and position 12, child 2 is reused. A position off
     * screen gets null from getChildAt, so no shown row changes.
     */
    private void redrawRow(int position) {
        int visiblePosition = listView.getFirstVisiblePosition();
        final View view = listView.getChildAt(position - visiblePosition);
        listView.getAdapter().getView(position, view, listView);
    }

    private void openFilter(){
        Intent intent = new Intent(getActivity(), FilterActivity.class);
        // The filter screen gets the factory as an extra; a RESULT_OK back reruns the search
        // through onActivityResult.
        intent.putExtra(filterFactoryKey, filterFactory);
        startActivityForResult(intent, FILTER_REQUEST);
        activity.overridePendingTransition(R.anim.slide_up, R.anim.no_change);
    }

    private void openMap(){
        listener.onMap();
    }

    @Override
    public void onButtonClick(int index) {
        // Indexes follow the tab order given to the tab bar in onViewCreated; any other index does
        // nothing.
        switch(index){
            case 0: openMap(); break;
            case 1: openFilter(); break;
        }
    }


    /**
     * The host activity must implement this; onAttach enforces it.
     */
    public interface OnListInteractionListener {
        public void onMap();
    }



}
