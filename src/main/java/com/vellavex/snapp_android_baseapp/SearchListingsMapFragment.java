/*
 * Shows listings from a shared search service as markers on a Google map and slides up a summary
 * panel when a marker is tapped. onCreate restores the service and filter factory from the
 * fragment arguments. onViewCreated wires the views, the debounce handlers and the text search,
 * then requests the map asynchronously. onMapReady installs the click and camera listeners and
 * runs the first search through getListings. After that, camera moves, text searches, the near-me
 * button and filter results start fresh searches through getNewListings. markerInfo, currentMarker
 * and the animatingCamera and userTouchingMap flags are shared across these callbacks and decide
 * when a camera move starts a new search.
 */
package com.vellavex.snapp_android_baseapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.vellavex.snapp_android_baseapp.models.Listing;
import com.vellavex.snapp_android_baseapp.models.SingleChoiceFilter;
import com.vellavex.snapp_android_baseapp.services.FavoriteService;
import com.vellavex.snapp_android_baseapp.services.FilterFactory;
import com.vellavex.snapp_android_baseapp.services.FormatListingSummaryService;
import com.vellavex.snapp_android_baseapp.services.ListingSearchService;
import com.vellavex.snapp_android_baseapp.services.SphericalUtil;
import com.vellavex.snapp_android_baseapp.services.UserService;
import com.vellavex.snapp_android_baseapp.views.CurrencyTextView;
import com.vellavex.snapp_android_baseapp.views.CustomTextView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Displays listings found with a {@link ListingSearchService} instance in a
 * native Google Maps view. Detail information is displayed when a listing
 * marker is clicked. Buttons are displayed allowing access to a list found
 * listings, and a filter activity.
 */
public class SearchListingsMapFragment extends Fragment implements OnMapReadyCallback, TouchableMapWrapper.UpdateMapOnUserInteraction, TabBarFragment.OnBottomBarInteractionListener {
    /**
     * Holds paging and search type, which are set to PER_PAGE and MAP_SEARCH in onViewCreated and
     * set again in each onResume.
     */
    private ListingSearchService searchService;
    /**
     * Set to the host activity in onAttach. openList hands the List tab's action to it.
     */
    private OnMapInteractionListener listener;
    /**
     * Used both as the arguments-bundle key and as the intent extra key when opening the filter
     * screen.
     */
    private static final String filterFactoryKey = "filterFactory";
    private static final String searchServiceKey = "searchService";
    /**
     * These four request codes let onActivityResult tell results apart.
     * GOOGLE_PLAY_SERVICES_REQUEST is also handed to the Play services error dialog.
     */
    private static final int FILTER_REQUEST = 0;
    private static final int FAVORITE_REQUEST = 1;
    private static final int UNFAVORITE_REQUEST = 2;
    private static final int GOOGLE_PLAY_SERVICES_REQUEST = 3;
    /**
     * Every photo load in showListingInfo carries this tag, so onDestroy can cancel all of them
     * with one call.
     */
    private static final String picassoTag = "mapSearchImages";
    /**
     * Set as the hint after a near-me search. A camera move that starts a search swaps it for "Map
     * Location".
     */
    private static final String TEXT_SEARCH_NEAR_ME_HINT = "Current Location";
    private TextView resultCountView;
    /**
     * Posts resultCountRunnable 4000 ms after a result count is shown. showLoading and
     * showZoomedOutNotice remove that pending hide so their text stays up.
     */
    private Handler resultCountHandler;
    private Runnable resultCountRunnable;
    /**
     * Debounces camera-driven searches. searchRunnable calls getNewListings without centering 500
     * ms after the last request.
     */
    private Handler searchHandler;
    private Runnable searchRunnable;
    /**
     * Runs cameraRunnable one second after a camera animation ends, which clears animatingCamera.
     */
    private Handler cameraHandler;
    private Runnable cameraRunnable;
    private LinearLayout listingInfoContainer;
    private CustomTextView addressTextView;
    private CustomTextView detailsTextView;
    private CurrencyTextView priceTextView;
    private ImageView listingImage;
    private TextView officeInfo;
    private TextView openHouseText;
    private LinearLayout openHouseWrapper;
    /**
     * The marker whose listing is in the info panel, or null when nothing is selected. It is the
     * key used to look up the listing in markerInfo.
     */
    private Marker currentMarker;
    private GoogleMap map;
    /**
     * The camera position from the previous change event. Its target is the reference for the 10 m
     * movement check in the camera listener.
     */
    private CameraPosition lastCameraPosition;
    /**
     * Set by onActionDown and cleared by onActionUp. While true, camera changes start no search.
     */
    private boolean userTouchingMap;
    private BaseFragmentActivity activity;
    /**
     * Read once when the class is initialized, so a config change afterwards is not seen by this
     * screen.
     */
    private static final boolean FAVORITES_ENABLED = AppConfig.getInstance().hasFavoritesFeature();
    private ImageView favoriteImage;
    private ImageView unfavoriteImage;
    /**
     * Maps each marker on the map to its listing. Both search paths add entries. removeMarkers
     * drops entries one by one, and the zoomed-out branch clears all of them.
     */
    private HashMap<Marker, Listing> markerInfo = new HashMap<>();
    /**
     * Page size requested from the service. A total above it is shown as "200+" in setResultCount.
     */
    private static final int PER_PAGE = 200;
    /**
     * Search radius limit in miles. At or above this value no search is started and the zoomed-out
     * notice is shown instead.
     */
    private static final int MAX_RADIUS = 60;
    /**
     * Set by animateCamera and cleared one second after the animation finishes or right away on
     * cancel. While true, camera changes start no search.
     */
    private boolean animatingCamera = false;
    private SupportMapFragment mapFragment;
    private ImageButton searchNearMeButton;
    private View buttonBar;
    private EditText textSearch;
    private SingleChoiceFilter searchFilter;
    private Button clearTextSearchButton;
    private FilterFactory filterFactory;
    private ProgressBar progressBar;
    private boolean newData = false;
    private boolean updatedData = false;
    private View mapView;
    /**
     * Looked up in onViewCreated so that onDestroyView can remove it from the activity's support
     * fragment manager.
     */
    private android.support.v4.app.Fragment listingSummary;

    /**
     * Constructs a search listings map fragment instance
     * @param searchService search service for listings
     * @param filterFactory a factory class for creating filters
     * @return a properly setup SearchListingsMapFragment instance
     */
    public final static SearchListingsMapFragment newInstance(ListingSearchService searchService, FilterFactory filterFactory) {
        SearchListingsMapFragment frag = new SearchListingsMapFragment();
        frag.searchService = searchService;
        frag.filterFactory = filterFactory;

        // The text search filter is taken from the factory here. onCreate takes it again the same
        // way when the fragment is rebuilt from its arguments.
        frag.searchFilter = filterFactory.getTextSearchFilter();
        Bundle args = new Bundle();
        args.putParcelable(searchServiceKey, searchService);
        args.putParcelable(filterFactoryKey, filterFactory);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the framework through the empty constructor, the fragment takes the search
        // service and filters saved in its arguments.
        if (searchService == null) {
            searchService = getArguments().getParcelable(searchServiceKey);
            filterFactory = getArguments().getParcelable(filterFactoryKey);
            searchFilter = filterFactory.getTextSearchFilter();
        }
        // The host must be a BaseFragmentActivity, or this cast throws ClassCastException.
        this.activity = (BaseFragmentActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_listings_map, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Registers this fragment, which implements the wrapper's interaction callbacks, with the
        // map wrapper.
        TouchableMapWrapper mapWrapper = (TouchableMapWrapper) view.findViewById(R.id.map);
        mapWrapper.setUpdateMapAfterUserInteraction(this);

        this.searchService.setPerPage(PER_PAGE);
        this.searchService.setSearchType(ListingSearchService.MAP_SEARCH);
        searchNearMeButton = (ImageButton) view.findViewById(R.id.searchNearMeButton);
        clearTextSearchButton = (Button) view.findViewById(R.id.clearTextSearchButton);
        listingInfoContainer = (LinearLayout) view.findViewById(R.id.listingInfoContainer);
        listingImage = (ImageView) view.findViewById(R.id.listingImage);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        addressTextView = (CustomTextView) view.findViewById(R.id.address);
        detailsTextView = (CustomTextView) view.findViewById(R.id.details);
        officeInfo = (TextView) view.findViewById(R.id.officeInfo);
        priceTextView = (CurrencyTextView) view.findViewById(R.id.price);
        textSearch = (EditText) view.findViewById(R.id.textSearch);
        buttonBar = view.findViewById(R.id.buttonBar);
        favoriteImage = (ImageView) view.findViewById(R.id.favorite);
        unfavoriteImage = (ImageView) view.findViewById(R.id.unfavorite);
        openHouseWrapper = (LinearLayout) view.findViewById(R.id.openHouseWrapper);
        openHouseText = (TextView) view.findViewById(R.id.openHouseText);
        openHouseText.setBackgroundColor(AppConfig.getInstance().getNavBackground());
        openHouseText.setTextColor(AppConfig.getInstance().getTextColor());
        resultCountView = (TextView) view.findViewById(R.id.resultCount);
        mapView = view.findViewById(R.id.map);
        // Fetched from the activity's support fragment manager rather than this fragment's, so
        // onDestroyView removes it there.
        listingSummary = activity.getSupportFragmentManager().findFragmentById(R.id.listingSummary);

        favoriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                favorite();
            }
        });
        unfavoriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                unfavorite();
            }
        });

        // Handlers created with no argument bind to the current thread's looper, so all three
        // runnables run on the UI thread.
        resultCountHandler = new Handler();
        resultCountRunnable = new Runnable() {
            @Override
            public void run() {
                resultCountView.setVisibility(View.GONE);
            }
        };
        cameraHandler = new Handler();
        cameraRunnable = new Runnable() {
            @Override
            public void run() {
                animatingCamera = false;
            }
        };
        searchHandler = new Handler();
        searchRunnable = new Runnable() {
            @Override
            public void run() {
                getNewListings(false);
            }
        };

        // Needed for listing info animation
        listingInfoContainer.setVisibility(View.INVISIBLE);
        // Slides the panel down by its own height, lifts the button bar back to 0 and clears
        // currentMarker.
        hideListingInfo();

        // If listing info clicked show listing activity
        listingInfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ListingDetailsActivity.class);
                Bundle b = new Bundle();
                // The listing is whatever markerInfo holds under currentMarker, which the marker
                // click listener sets.
                b.putParcelable("listing", markerInfo.get(currentMarker));
                intent.putExtras(b);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.slide_up, R.anim.no_change);
            }
        });
        textSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // getCurrentFocus can return null. In that case hasFocus is simply false.
                View focusedView = getActivity().getCurrentFocus();
                boolean hasFocus = focusedView == textSearch;

                // The else branch runs only when four things hold: the new text is empty, the
                // saved filter value is not empty, the field has focus, and the visible radius is
                // under 60 miles. Example: the filter holds "Main", the user deletes every
                // character, and the view spans 20 miles, so the filter is saved as empty and a
                // search runs at once. Short-circuit evaluation means getCurrentLocationSetting,
                // which needs the map, is reached only when the first three tests fail.
                if (!s.toString().equals("") || searchFilter.getValue().equals("") || !hasFocus || getCurrentLocationSetting().getRadius() >= MAX_RADIUS) {
                    // Nothing to do
                }
                // If the focused text search was cleared while a filter is set, clear the filter and search again
                else {
                    searchFilter.setValue(s.toString());
                    searchFilter.save();
                    getNewListingsWithoutTimer(false);
                }
            }
        });
        textSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String newTextSearchValue = textSearch.getText().toString();
                boolean handled = false;
                // Only the keyboard's search action is handled and consumed. Other actions return
                // false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    activity.hideSoftInput();
                    // Submitting the same text as the saved filter only hides the keyboard.
                    // Changed text is saved and searched immediately, with the camera centering on
                    // the first placed listing.
                    if (!newTextSearchValue.equals(searchFilter.getValue())) {
                        searchFilter.setValue(newTextSearchValue);
                        searchFilter.save();
                        getNewListingsWithoutTimer(true);
                    }
                    handled = true;
                }
                return handled;
            }
        });

        textSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only one of the two buttons is visible at a time. The near-me button appears
                // only while the text field lacks focus.
                if (hasFocus) {
                    searchNearMeButton.setVisibility(View.GONE);
                    clearTextSearchButton.setVisibility(View.VISIBLE);
                } else {
                    clearTextSearchButton.setVisibility(View.GONE);
                    searchNearMeButton.setVisibility(View.VISIBLE);
                }
            }
        });

        clearTextSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Emptying the field fires afterTextChanged, which clears the filter and searches
                // again if its conditions hold.
                textSearch.setText("");
            }
        });

        searchNearMeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty user location means no location fix is available, so a dialog offering
                // the system location settings is shown instead of a search.
                if (searchService.getUserLocation().isEmpty()) {
                    // show location unavailable dialog
                    new AlertDialog.Builder(getActivity())
                            .setTitle("Location Unavailable")
                            .setIcon(android.R.drawable.ic_menu_mylocation)
                            .setMessage("Please make sure Location Services is enabled.")
                            .setPositiveButton("Settings", new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(android.content.DialogInterface dialog, int which) {
                                    Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    getActivity().startActivity(myIntent);
                                }
                            })
                            .setNegativeButton("Cancel", new android.content.DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(android.content.DialogInterface dialog, int which) {
                                    //do nothing
                                }
                            }).show();

                } else {
                    // User location is set, do search
                    textSearch.setText("");
                    // This button is visible only while the text field lacks focus, so the watcher
                    // fired by setText("") does nothing. That is why the filter is cleared and
                    // saved here directly.
                    searchFilter.setValue("");
                    searchFilter.save();
                    hideListingInfo();
                    textSearch.setHint(SearchListingsMapFragment.TEXT_SEARCH_NEAR_ME_HINT);
                    searchNearMeButton.setBackgroundResource(R.drawable.ic_near_me_blue_18dp);
                    final ListingSearchService.LocationSetting locationSetting = searchService.getUserLocation();
                    LatLng latLng = new LatLng(locationSetting.getLat(), locationSetting.getLng());
                    CameraUpdate cameraUpdate;
                    // When the view spans 60 miles or more, the camera also zooms to level 12.
                    // Otherwise it only pans to the user's position at the current zoom.
                    if (getCurrentLocationSetting().getRadius() >= MAX_RADIUS) {
                        cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 12);
                    } else {
                        cameraUpdate = CameraUpdateFactory.newLatLng(latLng);
                    }
                    // The search starts in onFinish, which animateCamera delays to one second
                    // after the animation ends. A cancelled animation runs no search.
                    animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            getNewListingsWithoutTimer(false);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            }
        });

        // getMapAsync calls onMapReady later, and the first search starts there, so map is null
        // until then.
        mapFragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        // Without Play services the map is hidden. For a user-recoverable error the check shows a
        // dialog, and onActivityResult shows the map again if a later check succeeds for
        // GOOGLE_PLAY_SERVICES_REQUEST.
        if (!checkGooglePlayServicesAvailable()) {
            view.findViewById(R.id.map).setVisibility(View.INVISIBLE);
        }
        // The button order matches onButtonClick: position 0 is "List" and position 1 is "Filter".
        TabBarFragment tabBarFragment = TabBarFragment.initInstance(new String[]{"List", "Filter"}, null);
        tabBarFragment.setListener(this);
        activity.addFragment(R.id.buttonBar, tabBarFragment, "bottomBar");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A confirmed filter change searches immediately without centering, but only while the
        // view spans under 60 miles.
        if (requestCode == FILTER_REQUEST && resultCode == Activity.RESULT_OK && getCurrentLocationSetting().getRadius() < MAX_RADIUS) {
            getNewListingsWithoutTimer(false);
        }
        // FAVORITE_REQUEST and UNFAVORITE_REQUEST come back from the sign-in screen. On RESULT_OK
        // the same action is retried, and it now passes the sign-in check if the user signed in.
        if (requestCode == FAVORITE_REQUEST && resultCode == Activity.RESULT_OK) {
            favorite();
        }
        if (requestCode == UNFAVORITE_REQUEST && resultCode == Activity.RESULT_OK) {
            unfavorite();
        }
        if (requestCode == GOOGLE_PLAY_SERVICES_REQUEST) {
            if (checkGooglePlayServicesAvailable()) {
                mapView.setVisibility(View.VISIBLE);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.sendScreenViewed("Map Search");
        // Puts the saved filter value back in the field. This fires afterTextChanged, which
        // searches only if all of its conditions hold.
        textSearch.setText(searchFilter.getValue());

        this.searchService.setPerPage(PER_PAGE);
        this.searchService.setSearchType(ListingSearchService.MAP_SEARCH);

        // Checks the cached favorite ids again for the selected listing, if any, so the heart icon
        // matches on return.
        setFavoritesImage();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending debounced search before cancelling the service's operations and any
        // tagged photo loads.
        searchHandler.removeCallbacksAndMessages(null);
        searchService.cancelOperations();
        Picasso.with(getActivity()).cancelTag(picassoTag);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host must implement OnMapInteractionListener. Otherwise attaching fails with a
            // ClassCastException that names the activity.
            listener = (OnMapInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnMapInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mapFragment != null) {
            // commitAllowingStateLoss lets these removals commit even after the activity has saved
            // its state.
            activity.getSupportFragmentManager().beginTransaction().remove(mapFragment).commitAllowingStateLoss();
        }
        if (listingSummary != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(listingSummary).commitAllowingStateLoss();
        }
    }

    private void openFilter() {
        Intent intent = new Intent(getActivity(), FilterActivity.class);
        // The filter factory travels as an extra. The result comes back to onActivityResult under
        // FILTER_REQUEST.
        intent.putExtra(filterFactoryKey, filterFactory);
        startActivityForResult(intent, FILTER_REQUEST);
        getActivity().overridePendingTransition(R.anim.slide_up, R.anim.no_change);
    }

    private void openList() {
        listener.onList();
    }

    public interface OnMapInteractionListener {
        void onList();
    }

    @Override
    public void onButtonClick(int position) {
        // Position 0 opens the list through the listener and position 1 opens the filter screen.
        // Any other position does nothing.
        switch (position) {
            case 0:
                openList();
                break;
            case 1:
                openFilter();
                break;
            default:
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.map = googleMap;

        this.map.setMyLocationEnabled(true);
        this.map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng latLng) {
                hideListingInfo();
                activity.hideSoftInput();
            }
        });
        this.map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Tapping the selected marker again does nothing. Returning true consumes the
                // click, so the map's default camera move and info window don't happen.
                // showInfoWindow is called explicitly, and the adapter below renders it.
                if (marker != currentMarker) {
                    if (null != currentMarker) {
                        currentMarker.hideInfoWindow();
                        currentMarker.setIcon(marker());
                    }
                    currentMarker = marker;
                    marker.setIcon(selectedMarker());
                    marker.showInfoWindow();
                    showListingInfo(getSelectedListing());
                }
                return true;
            }
        });
        this.map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // On the first event the previous position is the current one, so the distance is
                // 0 and no search starts.
                if (null == lastCameraPosition) {
                    lastCameraPosition = cameraPosition;
                }

                LatLng lastLatLng = lastCameraPosition.target;
                LatLng currentLatLng = cameraPosition.target;
                float[] results = new float[1];
                // Distance in meters between the old and new camera targets. Example: pinching to
                // zoom around a fixed center keeps the target in place, so the distance stays near
                // 0 and no search runs even though the radius changed.
                Location.distanceBetween(lastLatLng.latitude, lastLatLng.longitude, currentLatLng.latitude, currentLatLng.longitude, results);
                float distance = results[0];
                ListingSearchService.LocationSetting locationSetting = getCurrentLocationSetting();
                // The map location on the service is updated on every event, including those that
                // start no search, so a later debounced search uses the latest view.
                searchService.setMapLocation(locationSetting);

                // Don't search if animating or panning
                if (!animatingCamera && !userTouchingMap && distance > 10) {
                    // Zoomed out to 60 miles or more: cancel any search, hide the selected
                    // listing, drop all markers and their lookup entries, and show the notice
                    // instead of searching.
                    if (locationSetting.getRadius() >= MAX_RADIUS) {
                        // Cancels any running search, hides the panel, and removes every marker
                        // along with its lookup entry.
                        searchService.cancelOperations();
                        hideListingInfo();
                        markerInfo.clear();
                        map.clear();
                        showZoomedOutNotice();
                    } else {
                        // Moving the map switches the search to the map's own area. The near-me
                        // icon turns grey, the text search is cleared, and a debounced search is
                        // queued.
                        searchNearMeButton.setBackgroundResource(R.drawable.ic_near_me_grey_500_18dp);
                        textSearch.setHint("Map Location");
                        textSearch.setText("");
                        searchFilter.setValue("");
                        searchFilter.save();
                        getNewListingsWithTimer();
                    }
                }
                // Updated even when no search ran, so the 10 m test compares consecutive events
                // rather than this position against the last search.
                lastCameraPosition = cameraPosition;
            }
        });

        //show custom info window
        this.map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // A non-null view from getInfoWindow replaces the whole window, so getInfoContents
                // is not consulted. The window is a blank box holding a single space.
                TextView textView = new TextView(getActivity());
                textView.setText(" ");
                return textView;
            }

            @Override
            public View getInfoContents(Marker marker) {
                // Returning null indicates that default rendering will be used for window contents.
                return null;
            }
        });
        // The first search runs only once the map exists, because it adds markers and may move the
        // camera.
        getListings();
    }

    @Override
    public void onUpdateMapAfterUserInteraction() {

    }

    @Override
    public void onActionDown() {
        userTouchingMap = true;
    }

    @Override
    public void onActionUp() {
        userTouchingMap = false;
    }

    /**
     * Null when no marker is selected. Otherwise it is the listing stored for the selected marker.
     */
    private Listing getSelectedListing() {
        return currentMarker == null ? null : markerInfo.get(currentMarker);
    }

    private void showLoading() {
        // Removes the pending auto-hide so "Loading..." stays until setResultCount or hideNotice
        // replaces it.
        resultCountHandler.removeCallbacks(resultCountRunnable);
        resultCountView.setText("Loading...");
        resultCountView.setVisibility(View.VISIBLE);
    }

    private void hideNotice() {
        resultCountView.setVisibility(View.GONE);
    }

    private void showZoomedOutNotice() {
        resultCountHandler.removeCallbacks(resultCountRunnable);
        String title = "Zoomed Out Too Far";
        final String subtitle = "Please zoom in to see your search results";
        String text = title + "\n" + subtitle;

        Spannable spannable = new SpannableString(text);
        // The dark red color and bold style cover only the title characters, from 0 to
        // title.length(). The subtitle after the newline is unstyled.
        spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#660000")), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        resultCountView.setText(spannable, TextView.BufferType.SPANNABLE);
        resultCountView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds one of three texts and hides it after 4000 ms. Example: 350 gives "200+ Results" with
     * a second line "Zoom in to see more" and "200+" in bold. 0 gives a red bold "No Results Match
     * Your Search" title. 57 gives "57 Results" with "57" in bold.
     */
    private void setResultCount(int count) {
        resultCountHandler.removeCallbacks(resultCountRunnable);
        Spannable results;
        if (count > PER_PAGE) {
            String resultCount = String.valueOf(PER_PAGE) + "+";
            results = new SpannableString(String.format(resultCount + " Results\nZoom in to see more"));
            results.setSpan(new StyleSpan(Typeface.BOLD), 0, resultCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            resultCountView.setText(results);
        } else if (count == 0) {
            String title = "No Results Match Your Search";
            String subtitle = "Zoom out or change your search filters";
            String text = title + "\n" + subtitle;
            results = new SpannableString(text);
            results.setSpan(new ForegroundColorSpan(Color.parseColor("#660000")), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            results.setSpan(new StyleSpan(Typeface.BOLD), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            final String resultCount = String.valueOf(count);
            results = new SpannableString(String.format(resultCount + " Results"));
            results.setSpan(new StyleSpan(Typeface.BOLD), 0, resultCount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            resultCountView.setText(results);
        }
        // This final setText applies the text in all three branches, including the zero-results
        // case, which sets none earlier.
        resultCountView.setText(results, TextView.BufferType.SPANNABLE);
        resultCountView.setVisibility(View.VISIBLE);
        resultCountHandler.postDelayed(resultCountRunnable, 4000);
    }

    private void hideListingInfo() {
        // Reverses showListingInfo: the panel slides down by its height and the button bar returns
        // to its resting position.
        listingInfoContainer.animate().translationY(listingInfoContainer.getHeight());
        buttonBar.animate().translationY(0);
        if (null != currentMarker) {
            // An IllegalArgumentException from the marker is logged and ignored, and currentMarker
            // is still cleared below.
            try {
                currentMarker.setIcon(marker());
                currentMarker.hideInfoWindow();
            } catch (IllegalArgumentException ex) {
                Log.d("MAP MARKER", "Marker already removed");
            }
        }
        currentMarker = null;
    }

    private MarkerOptions markerOptions(LatLng latLng) {
        // Anchors the icon at its center. A flat marker lies on the map surface and rotates and
        // tilts with it.
        return new MarkerOptions().position(latLng).icon(marker()).anchor(0.5f, 0.5f).flat(true);
    }

    private BitmapDescriptor marker() {
        return BitmapDescriptorFactory.fromResource(R.drawable.red_marker);
    }

    private BitmapDescriptor selectedMarker() {
        return BitmapDescriptorFactory.fromResource(R.drawable.red_marker_selected);
    }

    private void showListingInfo(Listing listing) {
        // A null listing leaves the panel and the button bar untouched.
        if (listing != null) {
            progressBar.setVisibility(View.INVISIBLE);
            // The button bar slides down by its own height while the panel slides up to 0.
            buttonBar.animate().translationY(buttonBar.getHeight());
            if (listing.getImages().length > 0) {
                // The spinner shows only while the first photo loads. Both success and error hide
                // it again.
                progressBar.setVisibility(View.VISIBLE);
                Picasso.with(getActivity()).load(listing.getImages()[0]).tag(picassoTag).fit().centerCrop().into(listingImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
            } else {
                // Replaces the previous listing's photo, and cancels its load if still running.
                Picasso.with(getActivity()).load(R.drawable.home_placeholder).into(listingImage);
            }

            priceTextView.setFormattedText(listing.getPrice(), "-");
            addressTextView.setText(listing.getSummaryAddress(), "-");
            String detailsText = FormatListingSummaryService.detailsText(listing.getBeds(), listing.getBaths(), listing.getPartialBaths(), listing.getSqFt());
            detailsTextView.setText(detailsText, "-");

            String officeInfoText = FormatListingSummaryService.officeInfoText(listing.getOfficeName());
            // An empty office text hides the line entirely instead of showing a blank row.
            if (officeInfoText.isEmpty()) {
                officeInfo.setVisibility(View.GONE);
            } else {
                officeInfo.setText(officeInfoText);
                officeInfo.setVisibility(View.VISIBLE);
            }
            listingInfoContainer.setVisibility(View.VISIBLE);
            listingInfoContainer.animate().translationY(0);
            // With favorites off, both heart icons stay hidden.
            if (FAVORITES_ENABLED) {
                setFavoritesImage();
            } else {
                favoriteImage.setVisibility(View.GONE);
                unfavoriteImage.setVisibility(View.GONE);
            }

            if (listing.getOpenHouseStartAt() != null) {
                openHouseWrapper.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the open-house row's space in the layout, so
                // the panel height stays the same.
                openHouseWrapper.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void setFavoritesImage() {
        Listing listing = getSelectedListing();
        if (listing != null) {
            // Compares the selected listing's id against the favorite ids cached by
            // FavoriteService. No request is made here.
            if (FavoriteService.getInstance().getCachedFavoriteIds().contains(getSelectedListing().getId())) {
                showAsFavorite();
            } else {
                showAsNonFavorite();
            }
        }
    }

    private void showAsFavorite() {
        this.unfavoriteImage.setVisibility(View.VISIBLE);
        this.favoriteImage.setVisibility(View.GONE);
    }

    private void showAsNonFavorite() {
        this.favoriteImage.setVisibility(View.VISIBLE);
        this.unfavoriteImage.setVisibility(View.GONE);
    }


    /**
     * Multiplies by 0.00062137 miles per meter. Example: 1609 m gives about 1.0 mile.
     */
    private Double metersToMiles(float meters) {
        return meters * 0.00062137;
    }

    /**
     * Inverse of metersToMiles. Example: 60 miles gives about 96,561 m.
     */
    private Double milesToMeters(double miles) {
        return miles / 0.00062137;
    }

    /**
     * Needs map to be set by onMapReady; calling this before that dereferences null. The point
     * named "top" is placed at the northeast latitude and the center longitude. The radius is
     * therefore the center-to-top distance in miles, which is half the visible height. Example: a
     * view 1 degree of latitude tall gives about 55,600 m, which is about 34.5 miles.
     */
    private ListingSearchService.LocationSetting getCurrentLocationSetting() {
        VisibleRegion vr = map.getProjection().getVisibleRegion();
        Location topLocation = new Location("top");
        topLocation.setLatitude(vr.latLngBounds.northeast.latitude);
        topLocation.setLongitude(vr.latLngBounds.getCenter().longitude);

        Location center = new Location("center");
        center.setLatitude(vr.latLngBounds.getCenter().latitude);
        center.setLongitude(vr.latLngBounds.getCenter().longitude);

        Double radius = metersToMiles(center.distanceTo(topLocation));
        return new ListingSearchService.LocationSetting(center.getLatitude(), center.getLongitude(), radius);
    }

    private boolean checkGooglePlayServicesAvailable() {
        // Returns true only on SUCCESS. A user-recoverable error shows the Play services dialog
        // but still returns false, and any other status returns false with no dialog.
        boolean available = false;
        int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity().getApplicationContext());
        if (status == ConnectionResult.SUCCESS) {
            available = true;
        } else if (GooglePlayServicesUtil.isUserRecoverableError(status)) {
            Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(status, getActivity(), GOOGLE_PLAY_SERVICES_REQUEST);
            if (null != errorDialog) {
                errorDialog.show();
            }
        }
        return available;
    }

    private void animateCamera(CameraUpdate update, final GoogleMap.CancelableCallback callback) {
        // Set before the animation starts so that camera change events during the animation start
        // no search.
        this.animatingCamera = true;
        this.map.animateCamera(update, new GoogleMap.CancelableCallback() {
            @Override
            public void onFinish() {
                // Clears earlier camera callbacks, including a caller's onFinish still waiting
                // from a previous animation. Then the flag reset and this caller's onFinish are
                // both posted for one second later.
                cameraHandler.removeCallbacksAndMessages(null);
                final int cameraRunnableDelay = 1000;
                cameraHandler.postDelayed(cameraRunnable, cameraRunnableDelay);
                if (callback != null) {
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            callback.onFinish();
                        }
                    };
                    cameraHandler.postDelayed(runnable, cameraRunnableDelay);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
                // On cancel the caller hears about it immediately and the flag is cleared at once,
                // with no delay.
                animatingCamera = false;
            }
        });
    }

    private void favorite() {
        // A signed-out user is sent to sign in, and onActivityResult calls favorite again on
        // RESULT_OK. With no selected listing nothing happens. The icon switches only after a
        // successful response.
        if (UserService.getInstance().isSignedIn()) {
            Listing listing = getSelectedListing();
            if (listing != null) {
                FavoriteService.getInstance().favorite(listing.getId(), new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            showAsFavorite();
                            updatedData = true;
                        } else {
                            activity.showErrorDialog(null, null, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        activity.showErrorDialog(null, null, null);
                    }
                });
            }
        } else {
            Intent intent = new Intent(getActivity(), UserAuthActivity.class);
            startActivityForResult(intent, FAVORITE_REQUEST);
            getActivity().overridePendingTransition(R.anim.slide_up, R.anim.no_change);
        }
    }

    private void unfavorite() {
        // Mirrors favorite. A successful response shows the listing as not favorite, and signing
        // in first comes back under UNFAVORITE_REQUEST.
        if (UserService.getInstance().isSignedIn()) {
            Listing listing = getSelectedListing();
            if (listing != null) {
                FavoriteService.getInstance().unfavorite(listing.getId(), new retrofit2.Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            showAsNonFavorite();
                            updatedData = true;
                        } else {
                            activity.showErrorDialog(null, null, null);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        activity.showErrorDialog(null, null, null);
                    }
                });
            }
        } else {
            Intent intent = new Intent(getActivity(), UserAuthActivity.class);
            startActivityForResult(intent, UNFAVORITE_REQUEST);
            getActivity().overridePendingTransition(R.anim.slide_up, R.anim.no_change);
        }
    }

    private void centerOnSearchResultLocation(GoogleMap.CancelableCallback cb) {
        // The result location's radius is in miles and is converted to meters for the offsets
        // below.
        LatLng latLng = new LatLng(searchService.getSearchResultLocation().getLat(), searchService.getSearchResultLocation().getLng());
        double radius = milesToMeters(searchService.getSearchResultLocation().getRadius());

        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // Offsets the center by the radius at headings 0, 90, 180 and 270, giving a box that
        // encloses the search circle. Example: a 10 mile radius places each point about 16,093 m
        // from the center, so the box is about 20 miles across.
        builder.include(SphericalUtil.computeOffset(latLng, radius, 0));
        builder.include(SphericalUtil.computeOffset(latLng, radius, 90));
        builder.include(SphericalUtil.computeOffset(latLng, radius, 180));
        builder.include(SphericalUtil.computeOffset(latLng, radius, 270));

        LatLngBounds latLngBounds = builder.build();
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        // Fits the box to the full display size with no padding. Passing explicit dimensions
        // allows the update before the map has been laid out.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngBounds(latLngBounds, width, height, 0);
        animateCamera(cameraUpdate, cb);
    }

    private void getListings() {
        // A saved search area of 60 miles or more is only shown, with the camera fitted to it and
        // the zoomed-out notice on screen. No listings are fetched in that case.
        if (!searchService.getSearchResultLocation().isEmpty() && searchService.getSearchResultLocation().getRadius() >= MAX_RADIUS) {
            showZoomedOutNotice();
            centerOnSearchResultLocation(new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {

                }

                @Override
                public void onCancel() {

                }
            });
        } else {
            searchService.getListings(new ListingSearchService.SearchCallback() {
                @Override
                public void before() {
                    showLoading();
                }

                @Override
                public void success(final ArrayList<Listing> listings) {
                    // With a saved result location, the camera fits that area. Otherwise it zooms
                    // to level 12 on the first placed listing. In both cases, after the camera
                    // finishes, fewer than PER_PAGE listings trigger a fresh search of the visible
                    // area, and a full page shows the service's total instead.
                    boolean center = true;
                    if (!searchService.getSearchResultLocation().isEmpty()) {
                        center = false;
                        centerOnSearchResultLocation(new GoogleMap.CancelableCallback() {
                            @Override
                            public void onFinish() {
                                if (listings.size() < PER_PAGE) {
                                    getNewListingsWithoutTimer(false);
                                } else {
                                    setResultCount(searchService.getTotalResults());
                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    } else if (listings.isEmpty()) {
                        setResultCount(0);
                    }
                    for (Listing listing : listings) {
                        // Listings whose latitude and longitude are both exactly 0 get no marker
                        // and cannot be the one the camera centers on.
                        if (listing.getLat() == 0 && listing.getLng() == 0) {
                            continue;
                        }
                        LatLng listingLatLng = new LatLng(listing.getLat(), listing.getLng());
                        Marker marker = map.addMarker(markerOptions(listingLatLng));
                        markerInfo.put(marker, listing);

                        // Only the first placed listing moves the camera. The flag stops later
                        // listings from starting more animations.
                        if (center) {
                            center = false;
                            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(listingLatLng, 12);
                            animateCamera(cameraUpdate, new GoogleMap.CancelableCallback() {
                                @Override
                                public void onFinish() {
                                    if (listings.size() < PER_PAGE) {
                                        getNewListingsWithoutTimer(false);
                                    } else {
                                        setResultCount(searchService.getTotalResults());
                                    }
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                        }
                    }
                }

                @Override
                public void failure(boolean isCancelled) {
                    // A cancelled search shows nothing. Other failures hide the notice and show
                    // the error dialog.
                    if (!isCancelled) {
                        hideNotice();
                        activity.showErrorDialog(null, null, null);
                    }
                }
            });
        }
    }

    private void removeMarkers(Set<Marker> markers) {
        // Each marker is removed from the map and from markerInfo, so the two stay in step.
        for (Marker existingMarker : markers) {
            existingMarker.remove();
            markerInfo.remove(existingMarker);
        }
    }

    private void getNewListingsWithTimer() {
        // Each call restarts the 500 ms timer. Example: calls at 0, 200 and 400 ms give a single
        // search at about 900 ms.
        searchHandler.removeCallbacksAndMessages(null);
        searchHandler.postDelayed(searchRunnable, 500);
    }

    private void getNewListingsWithoutTimer(boolean center) {
        // Removes any pending debounced search so it cannot run after this immediate one.
        searchHandler.removeCallbacksAndMessages(null);
        getNewListings(center);
    }

    private void getNewListings(boolean center) {
        // Calls cancelOperations on the service before each new search is started.
        searchService.cancelOperations();
        searchService.getNewListings(new ListingSearchService.SearchCallback() {
            Set<Marker> existingMarkers;

            private void done() {
                hideListingInfo();
            }

            @Override
            public void before() {
                newData = true;
                showLoading();
            }

            @Override
            public void success(ArrayList<Listing> listings) {
                setResultCount(searchService.getTotalResults());
                boolean hasCentered = false;
                // Copies the old markers before adding the new ones, then removes only the copied
                // set. The map never goes empty between results, and a listing present in both
                // sets ends up with a fresh marker.
                existingMarkers = new HashSet<>(markerInfo.keySet());
                for (Listing listing : listings) {
                    if (listing.getLat() == 0 && listing.getLng() == 0) {
                        continue;
                    }
                    LatLng listingLatLng = new LatLng(listing.getLat(), listing.getLng());
                    Marker marker = map.addMarker(markerOptions(listingLatLng));
                    markerInfo.put(marker, listing);

                    // When asked to center, only the first placed listing moves the camera, to
                    // zoom 12. The null callback means no follow-up search, and animatingCamera
                    // keeps the resulting camera events from searching.
                    if (center && !hasCentered) {
                        hasCentered = true;
                        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(listingLatLng, 12);
                        animateCamera(cameraUpdate, null);
                    }
                }
                // hideListingInfo runs before the old markers are removed, so the selected marker
                // is reset while it is still on the map.
                done();
                removeMarkers(existingMarkers);
            }

            @Override
            public void failure(boolean isCancelled) {
                // The panel is hidden on every failure, cancelled or not. Only failures that were
                // not cancelled hide the notice and show an error.
                done();
                if (!isCancelled) {
                    hideNotice();
                    activity.showErrorDialog(null, null, null);
                }
            }
        });
    }

}
