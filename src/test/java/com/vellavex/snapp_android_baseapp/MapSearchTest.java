/*
 * Exercises map search under Robolectric, both as the Map tab of SearchListingsActivity and as a
 * SearchListingsMapActivity started directly. openMapTab opens the search screen, waits for
 * listings and taps tab id 0. It then calls awaitMap, which finds the map, waits for markers and
 * waits for the follow-up search of the shown region to post a result count. markerCities turns
 * the markers into a string of city letters by tapping each one and reading the panel. This lets
 * assertions check which region's listings are on the map. Every awaitMap call reassigns the map
 * field, so it must run again after the screen is rebuilt.
 */
package com.vellavex.snapp_android_baseapp;

import static com.vellavex.snapp_android_baseapp.AppTestSupport.reportFocus;
import static com.vellavex.snapp_android_baseapp.AppTestSupport.server;
import static com.vellavex.snapp_android_baseapp.AppTestSupport.settle;
import static com.vellavex.snapp_android_baseapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.vellavex.snapp_android_baseapp.models.Listing;
import com.vellavex.snapp_android_baseapp.services.FilterFactory;
import com.vellavex.snapp_android_baseapp.services.ListingSearchService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

/** Job 9: map search from the search screen's Map tab, and SearchListingsMapActivity. */
@RunWith(RobolectricTestRunner.class)
public class MapSearchTest {

    /**
     * Camera target that the tests move to. At zoom 12 the map is expected to show only Redmond
     * listings, while at zoom 7 it shows the zoomed-out notice.
     */
    private static final LatLng REDMOND = new LatLng(44.2726, -121.1739);

    private ActivityController<SearchListingsActivity> controller;
    private Activity activity;
    private GoogleMap map;

    @BeforeClass
    public static void startServer() {
        server();
    }

    private void openMapTab() {
        // Touch mode is switched on before the activity is built, so focus follows touch-mode
        // rules from the first frame, as it would after a real tap.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        controller = Robolectric.buildActivity(SearchListingsActivity.class, new Intent().putExtra("viewId", "search")).setup();
        activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.listView) != null
                && ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount() > 0);
        // On the search screen, tab button id 0 is the Map tab, and tapping it replaces the list
        // with the map.
        activity.findViewById(0).performClick();
        awaitMap();
    }

    private void awaitMap() {
        waitFor(() -> activity.findViewById(R.id.map) != null);
        // The MapView is the first child of the map container.
        MapView mapView = (MapView) ((ViewGroup) activity.findViewById(R.id.map)).getChildAt(0);
        map = mapView.getMap();
        waitFor(() -> !map.getMarkers().isEmpty());
        // The camera's first move is followed, a second later, by a search of the region it shows.
        settle(1200);
        waitFor(() -> resultCount().endsWith("Results"));
    }

    private String resultCount() {
        return ((TextView) activity.findViewById(R.id.resultCount)).getText().toString();
    }

    /** The cities of the markers' listings, read from the panel each marker tap shows. */
    private String markerCities() {
        StringBuilder cities = new StringBuilder();
        for (Marker marker : map.getMarkers()) {
            map.clickMarker(marker);
            String address = ((TextView) activity.findViewById(R.id.address)).getText().toString();
            // Each address becomes R for Redmond, S for Sisters or B for anything else, so three
            // listings in neither town give "BBB". The letters follow the order of getMarkers.
            cities.append(address.contains("Redmond") ? "R" : address.contains("Sisters") ? "S" : "B");
        }
        // Tapping an empty spot at the end deselects the last marker, so the panel does not stay
        // open for later steps.
        map.clickMap(new LatLng(0, 0));
        return cities.toString();
    }

    @Test
    public void mapShowsMarkersAndSearchesTheMovedRegionAfterThePause() {
        openMapTab();
        String before = markerCities();
        assertTrue(before, before.matches("B+"));
        assertTrue(resultCount(), resultCount().endsWith("Results"));

        map.moveCamera(CameraUpdateFactory.newLatLngZoom(REDMOND, 12));
        // The 300 ms idle is shorter than the one-second pause before a region search, so the
        // markers must still be the old ones. Only after the wait does the Redmond search replace
        // them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(before, markerCities());
        waitFor(() -> markerCities().matches("R+"));
    }

    @Test
    public void zoomingOutPastSixtyMilesShowsTheNoticeAndDropsMarkersAndThePanel() {
        openMapTab();
        // A marker is tapped first so the panel is fully shown (translation 0) before zooming out.
        // The test then checks that zooming out both clears the markers and slides the panel down
        // by its own height.
        map.clickMarker(map.getMarkers().get(0));
        View panel = activity.findViewById(R.id.listingInfoContainer);
        settle(500);
        assertEquals(0, panel.getTranslationY(), 0);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(REDMOND, 7));
        assertTrue(resultCount().startsWith("Zoomed Out Too Far"));
        assertTrue(map.getMarkers().isEmpty());
        settle(500);
        assertTrue(panel.getHeight() > 0);
        assertEquals(panel.getHeight(), panel.getTranslationY(), 0);
    }

    @Test
    public void markerTapShowsThePanelWhichOpensDetailsAndMapTapHidesIt() {
        openMapTab();
        Marker marker = map.getMarkers().get(0);
        map.clickMarker(marker);
        // The tapped marker switches to the selected icon, and it switches back to the plain icon
        // once the map itself is tapped.
        assertEquals(R.drawable.red_marker_selected, marker.getIcon().getResourceId());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.listingInfoContainer).getVisibility());
        String address = ((TextView) activity.findViewById(R.id.address)).getText().toString();
        String price = ((TextView) activity.findViewById(R.id.price)).getText().toString();
        assertTrue(price.startsWith("$"));

        activity.findViewById(R.id.listingInfoContainer).performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListingDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen receives the tapped listing as a parcelable extra, and its summary
        // address must match what the panel showed.
        Listing shown = details.getParcelableExtra("listing");
        assertEquals(address, shown.getSummaryAddress());

        map.clickMap(marker.getPosition());
        assertEquals(R.drawable.red_marker, marker.getIcon().getResourceId());
        assertFalse(marker.isInfoWindowShown());
    }

    @Test
    public void textSearchEndsEditingCentresOnTheFirstResultAndListGoesBack() {
        openMapTab();
        EditText textSearch = (EditText) activity.findViewById(R.id.textSearch);
        View nearMe = activity.findViewById(R.id.searchNearMeButton);
        View clear = activity.findViewById(R.id.clearTextSearchButton);
        // The box must not hold focus when the map opens. Focusing it swaps the near-me button for
        // the clear button, and the search action ends editing, which brings near-me back.
        assertNotEquals(textSearch, reportFocus(activity));
        assertEquals(View.VISIBLE, nearMe.getVisibility());
        assertEquals(View.GONE, clear.getVisibility());
        textSearch.requestFocus();
        assertEquals(View.GONE, nearMe.getVisibility());
        assertEquals(View.VISIBLE, clear.getVisibility());
        reportFocus(activity);
        textSearch.setText("Sisters");
        textSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(View.VISIBLE, nearMe.getVisibility());
        waitFor(() -> markerCities().matches("S+"));
        List<Marker> markers = map.getMarkers();
        // After a text search, the camera is centred exactly on the first marker's position.
        assertEquals(markers.get(0).getPosition(), map.getCameraPosition().target);

        // Tab id 0 now works as the List tab and returns to the list view.
        activity.findViewById(0).performClick();
        waitFor(() -> activity.findViewById(R.id.listView) != null);
    }

    @Test
    public void aListingWithoutPhotosReplacesThePreviousPhoto() {
        openMapTab();
        EditText textSearch = (EditText) activity.findViewById(R.id.textSearch);
        textSearch.setText("Sisters");
        textSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> markerCities().matches("S+"));
        Marker withoutPhotos = null;
        for (Marker marker : map.getMarkers()) {
            // This coordinate is expected to belong to the Sisters listing that has no photos.
            if (marker.getPosition().equals(new LatLng(44.29283, -121.54831))) withoutPhotos = marker;
        }
        // Picks a marker other than the photo-less one, taking index 1 when the photo-less marker
        // is first, so that a real photo is on screen before the switch.
        map.clickMarker(map.getMarkers().get(map.getMarkers().get(0) == withoutPhotos ? 1 : 0));
        ImageView image = (ImageView) activity.findViewById(R.id.listingImage);
        // The progress bar turning invisible marks the photo load as finished, so the drawable
        // read next is the loaded photo.
        waitFor(() -> activity.findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);
        Drawable photo = image.getDrawable();
        map.clickMarker(withoutPhotos);
        // Tapping the photo-less listing must replace that drawable rather than leave the previous
        // listing's photo showing.
        waitFor(() -> image.getDrawable() != photo);
    }

    @Test
    public void theScreenRebuiltWithTheMapOpenKeepsTheMapAndBackReturnsToTheList() {
        openMapTab();
        // recreate returns a new activity instance, so the field is reassigned and awaitMap looks
        // up the map again.
        activity = controller.recreate().get();
        awaitMap();
        // Back from the rebuilt map must return to the list, and the map container must then be
        // gone.
        activity.onBackPressed();
        waitFor(() -> activity.findViewById(R.id.listView) != null
                && ((ListView) activity.findViewById(R.id.listView)).getAdapter().getCount() > 0);
        assertNull(activity.findViewById(R.id.map));
    }

    @Test
    public void mapActivityShowsTheMapAndItsListTabReturnsTheSearch() {
        FilterFactory filterFactory = new FilterFactory("search");
        // The map activity gets its search service and filter factory as extras, and the search
        // service is expected back in its result.
        Intent intent = new Intent()
                .putExtra("searchService", new ListingSearchService(org.robolectric.RuntimeEnvironment.getApplication(), filterFactory))
                .putExtra("filterFactory", filterFactory);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        activity = Robolectric.buildActivity(SearchListingsMapActivity.class, intent).setup().get();
        awaitMap();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searchNearMeButton).getVisibility());
        // In this activity, tab id 0 is the List tab: it finishes the activity with RESULT_OK and
        // a result intent that carries the search service.
        activity.findViewById(0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(shadowOf(activity).getResultIntent().hasExtra("searchService"));
    }
}
