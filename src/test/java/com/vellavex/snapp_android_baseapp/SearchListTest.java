/*
 * Exercises the listing search list of SearchListingsActivity under Robolectric against the shared
 * test server. It covers paging, a failed page, location updates, text search and focus, row
 * recycling, the no-results and location-unavailable states, and the filter and sort screens.
 * openSearch builds a fresh activity before each test and waits until the first page has rows. The
 * row and rows helpers read straight from the list's adapter. search drives the text box the way a
 * user would: focus, type, then fire the search action. finishStarted plays out a child screen
 * that the search started and hands its result back, so the filter and sort tests see the search
 * rerun on resume.
 */
package com.vellavex.snapp_android_baseapp;

import static com.vellavex.snapp_android_baseapp.AppTestSupport.reportFocus;
import static com.vellavex.snapp_android_baseapp.AppTestSupport.server;
import static com.vellavex.snapp_android_baseapp.AppTestSupport.settle;
import static com.vellavex.snapp_android_baseapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.vellavex.snapp_android_baseapp.models.Listing;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappAdapter;
import com.vellavex.snapp_android_baseapp.rest_clients.SnappClient;
import com.vellavex.snapp_android_baseapp.services.ListingSearchService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

/** Jobs 6-8: the listing search list, its filters and its sort. */
@RunWith(RobolectricTestRunner.class)
public class SearchListTest {

    private ActivityController<SearchListingsActivity> controller;
    private SearchListingsActivity activity;
    private ListView listView;

    @BeforeClass
    public static void startServer() {
        server();
    }

    @Before
    public void openSearch() {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        Intent intent = new Intent().putExtra("viewId", "search");
        controller = Robolectric.buildActivity(SearchListingsActivity.class, intent).setup();
        activity = controller.get();
        waitFor(() -> activity.findViewById(R.id.listView) != null);
        listView = (ListView) activity.findViewById(R.id.listView);
        waitFor(() -> listView.getAdapter().getCount() > 0);
    }

    private Listing row(int position) {
        return (Listing) listView.getAdapter().getItem(position);
    }

    private int rows() {
        return listView.getAdapter().getCount();
    }

    private void search(String text) {
        EditText textSearch = (EditText) activity.findViewById(R.id.textSearch);
        textSearch.requestFocus();
        reportFocus(activity);
        textSearch.setText(text);
        textSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** Starts the activity that the search screen started, lets it act, then hands its result back. */
    private void finishStarted(Class<? extends Activity> type, java.util.function.Consumer<Activity> act) {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(type.getName(), started.getComponent().getClassName());
        // The search screen is paused before the child is built and resumed only after
        // receiveResult, which follows the order Android uses when a screen started for a result
        // returns. The result is built from the child's own result code and intent.
        controller.pause();
        Activity screen = Robolectric.buildActivity(type, started).setup().get();
        act.accept(screen);
        // Idling the main looper runs the child's posted work, including its finish, before the
        // finishing check.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        shadowOf(activity).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        controller.resume();
    }

    @Test
    public void firstPageIsActiveListingsAndScrollingLoadsTheNext() {
        // A page holds 20 listings. Selecting the last row (position 19) should load a second page
        // that adds 4 more.
        assertEquals(20, rows());
        for (int i = 0; i < rows(); i++) {
            assertEquals("Active", row(i).getSimpleStatus());
        }
        listView.setSelection(19);
        waitFor(() -> rows() == 24);
    }

    @Test
    public void aPageThatFailsLoadsOnTheNextScroll() {
        SnappClient api = ListingSearchService.apiService;
        // The service's shared client is swapped for one aimed at port 1 on localhost, where the
        // request cannot connect, so the next page load fails. The finally block restores the
        // original client so later steps reach the server again.
        ListingSearchService.apiService = SnappAdapter.getInstance().newBuilder().baseUrl("http://localhost:1/").build().create(SnappClient.class);
        try {
            listView.setSelection(19);
            settle(500);
        } finally {
            ListingSearchService.apiService = api;
        }
        // A failed page adds no rows and must not block paging: scrolling back to the top and down
        // to row 19 again retries it.
        assertEquals(20, rows());
        listView.setSelection(0);
        listView.setSelection(19);
        waitFor(() -> rows() == 24);
    }

    @Test
    public void closingTheSearchEndsItsLocationUpdates() {
        ShadowLocationManager locations = shadowOf(activity.getSystemService(LocationManager.class));
        // Exactly one location listener is registered while the search is open, and the full
        // pause-stop-destroy sequence must remove it.
        assertEquals(1, locations.getLocationUpdateListeners().size());
        controller.pause().stop().destroy();
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void textSearchNarrowsAndClearingRestores() {
        search("Redmond");
        // Searching for Redmond narrows the list to six rows, all in that city. Clearing the box
        // restores the 20-row first page.
        waitFor(() -> rows() == 6);
        for (int i = 0; i < rows(); i++) {
            assertEquals("Redmond", row(i).getCity());
        }
        activity.findViewById(R.id.clearTextSearchButton).performClick();
        waitFor(() -> rows() == 20);
    }

    @Test
    public void boxHasFocusOnlyWhileEditingAndRowTapsThenOpenDetails() {
        View nearMe = activity.findViewById(R.id.searchNearMeButton);
        View clear = activity.findViewById(R.id.clearTextSearchButton);
        // The box must not start out focused. While it has focus, the near-me button gives way to
        // the clear button, and finishing a search brings near-me back.
        assertNotEquals(activity.findViewById(R.id.textSearch), reportFocus(activity));
        assertEquals(View.VISIBLE, nearMe.getVisibility());
        assertEquals(View.GONE, clear.getVisibility());
        activity.findViewById(R.id.textSearch).requestFocus();
        assertEquals(View.GONE, nearMe.getVisibility());
        assertEquals(View.VISIBLE, clear.getVisibility());

        search("Redmond");
        waitFor(() -> rows() == 6);
        assertEquals(View.VISIBLE, nearMe.getVisibility());
        reportFocus(activity);
        listView.performItemClick(listView.getChildAt(1), 1, 1);
        Intent details = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ListingDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(row(1).getId(), ((Listing) details.getParcelableExtra("listing")).getId());

        activity.findViewById(R.id.textSearch).requestFocus();
        reportFocus(activity);
        // While the box is being edited, the first tap on a row only ends editing and starts
        // nothing. A second tap on the same row opens its details.
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        reportFocus(activity);
        listView.performItemClick(listView.getChildAt(0), 0, 0);
        assertEquals(row(0).getId(), ((Listing) shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra("listing")).getId());
    }

    @Test
    public void aRecycledRowShowsTheOfficeOfItsNewListing() {
        search("Sisters");
        waitFor(() -> rows() == 5);
        // Finds the first row whose office name is empty; a freshly built view for that row hides
        // the office info.
        int noOffice = 0;
        while (!row(noOffice).getOfficeName().isEmpty()) noOffice++;
        View recycled = listView.getAdapter().getView(noOffice, null, listView);
        assertEquals(View.GONE, recycled.findViewById(R.id.officeInfo).getVisibility());
        // Rebinding that same view to a different row must make the office info visible again, so
        // a recycled row never keeps the previous listing's hidden state.
        listView.getAdapter().getView(noOffice == 0 ? 1 : 0, recycled, listView);
        assertEquals(View.VISIBLE, recycled.findViewById(R.id.officeInfo).getVisibility());
    }

    @Test
    public void searchWithNoMatchShowsNoResults() {
        search("Nowhereville");
        waitFor(() -> activity.findViewById(R.id.noResultsTextView).getVisibility() == View.VISIBLE);
        // A search with no matches empties the adapter and shows the no-results text.
        assertEquals(0, rows());
    }

    @Test
    public void nearMeWithoutLocationShowsLocationUnavailable() {
        activity.findViewById(R.id.searchNearMeButton).performClick();
        assertEquals("Location Unavailable", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void filterAppliedRerunsTheSearchWithIt() {
        // Tab button id 1 opens FilterActivity for a result.
        activity.findViewById(1).performClick();
        finishStarted(FilterActivity.class, screen -> {
            ListView filters = (ListView) screen.findViewById(R.id.listView);
            // Filter row 2 opens the beds dialog. Choosing item 3 and confirming should label the
            // row 3+, and tab id 1 on the filter screen then applies the filter and finishes.
            filters.getAdapter().getView(2, null, filters).performClick();
            AlertDialog beds = AppTestSupport.shownDialog(screen);
            beds.getListView().performItemClick(null, 3, 3);
            beds.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("3+", ((TextView) filters.getAdapter().getView(2, null, filters).findViewById(R.id.value)).getText().toString());
            screen.findViewById(1).performClick();
        });
        // The rerun search with three or more beds yields 13 rows, and each row is checked against
        // the filter.
        waitFor(() -> rows() == 13);
        for (int i = 0; i < rows(); i++) {
            assertTrue(row(i).getBeds() >= 3);
        }
    }

    @Test
    public void sortAppliedReordersRowsAndLabelsTheBar() {
        activity.findViewById(R.id.sortBar).performClick();
        finishStarted(SortListingsActivity.class, screen -> {
            ListView options = (ListView) screen.findViewById(R.id.sortList);
            // Sort option 2 orders by price ascending, and tab id 0 on the sort screen applies it
            // and finishes.
            options.performItemClick(null, 2, 2);
            screen.findViewById(0).performClick();
        });
        // The wait also checks that the first two prices are in order. Without that, it could pass
        // on the unsorted 20-row page that is still showing before the rerun finishes.
        waitFor(() -> rows() == 20 && row(0).getPrice() <= row(1).getPrice());
        for (int i = 1; i < rows(); i++) {
            assertTrue(row(i - 1).getPrice() <= row(i).getPrice());
        }
        assertEquals("Sort by: Price ($ - $$$)", ((TextView) activity.findViewById(R.id.sortTextView)).getText().toString());
    }
}
