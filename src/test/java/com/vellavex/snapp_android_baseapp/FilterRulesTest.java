/*
 * Tests check the filter models and filter screen: a FilterFactory for the search view supplies
 * the filters, and the helpers set and save values on them. The tests assert the query
 * ListingSearchService builds, the decorators' display text, defaults and reset, row recycling in
 * the filter adapter, and what the range dialogs save on Apply. No test here waits on the stub
 * server.
 */
package com.vellavex.snapp_android_baseapp;

import static com.vellavex.snapp_android_baseapp.AppTestSupport.shownDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellavex.snapp_android_baseapp.model_decorators.GreaterThanFilterDecorator;
import com.vellavex.snapp_android_baseapp.model_decorators.MultipleChoiceFilterDecorator;
import com.vellavex.snapp_android_baseapp.model_decorators.OpenHouseFilterDecorator;
import com.vellavex.snapp_android_baseapp.model_decorators.PriceFilterDecorator;
import com.vellavex.snapp_android_baseapp.model_decorators.RangeFilterDecorator;
import com.vellavex.snapp_android_baseapp.models.BooleanFilter;
import com.vellavex.snapp_android_baseapp.models.MinMaxFilter;
import com.vellavex.snapp_android_baseapp.models.MultipleChoiceFilter;
import com.vellavex.snapp_android_baseapp.models.SingleChoiceFilter;
import com.vellavex.snapp_android_baseapp.services.FilterFactory;
import com.vellavex.snapp_android_baseapp.services.ListingSearchService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;

/** The rules the search rests on: the query the filters build, their display values, defaults and reset, and the dialogs' Apply. */
@RunWith(RobolectricTestRunner.class)
public class FilterRulesTest {

    /**
     * Every test reads and writes filters through this one factory. Building a second factory for
     * the same view does not reset what this one saved.
     */
    private final FilterFactory factory = new FilterFactory("search");

    private void setSingle(SingleChoiceFilter filter, String value) {
        filter.setValue(value);
        filter.save();
    }

    /**
     * A bound of 0 leaves that side open, as the display and dialog tests show.
     */
    private void setRange(MinMaxFilter filter, int min, int max) {
        filter.setMin(min);
        filter.setMax(max);
        filter.save();
    }

    @Test
    public void queryJoinsEveryActiveFilter() {
        ListingSearchService service = new ListingSearchService(RuntimeEnvironment.getApplication(), factory);
        // With nothing set, the first clause is the active-status default.
        assertEquals("simple_status~\"active\"", service.getQuery().split(",")[0]);

        MultipleChoiceFilter types = factory.getPropertyTypeFilter();
        types.setValues(new HashSet<>(Arrays.asList("Condo / Townhouse")));
        types.save();
        setSingle(factory.getBedsFilter(), "3");
        // Baths "0" adds no clause, as the full_baths check below shows.
        setSingle(factory.getBathsFilter(), "0");
        setRange(factory.getPriceFilter(), 100000, 500000);
        setRange(factory.getSqFtFilter(), 0, 2000);
        BooleanFilter openHouse = factory.getOpenHouseFilter();
        openHouse.setValue(true);
        openHouse.save();
        setSingle(factory.getTextSearchFilter(), "Bend");

        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar week = Calendar.getInstance();
        week.add(Calendar.DAY_OF_YEAR, 7);
        String query = service.getQuery();
        // Clauses are joined by commas and alternatives by ||. The condo choice expands into four
        // type and subtype clauses. The price bound of 0 is left out, and open house runs from
        // today to seven days ahead.
        assertTrue(query, query.startsWith("simple_property_type~\"condominium\"||simple_property_type~\"townhome\"||"
                + "simple_property_subtype~\"condominium\"||simple_property_subtype~\"townhome\","
                + "simple_status~\"active\",bedrooms>=3,price>=100000,price<=500000,min_sq_ft<=2000,"
                + "open_house_start_at>=" + day.format(Calendar.getInstance().getTime())
                + ",open_house_end_at<=" + day.format(week.getTime())
                + ",address~\"Bend\"||state~\"Bend\"||city~\"Bend\"||zipcode~\"Bend\"||listing_id~\"Bend\","));
        // Both market clauses must appear, but their position is not checked.
        assertTrue(query, query.contains("market=\"cascade_mls\"") && query.contains("market=\"highdesert_mls\""));
        assertFalse(query, query.contains("full_baths"));
    }

    @Test
    public void displayValuesShowAnyBoundsAndUnits() {
        // An empty value shows "Any", and "2" shows "2+".
        assertEquals("Any", new GreaterThanFilterDecorator(factory.getBedsFilter()).getDisplayValue());
        setSingle(factory.getBedsFilter(), "2");
        assertEquals("2+", new GreaterThanFilterDecorator(factory.getBedsFilter()).getDisplayValue());

        assertEquals("Any", new PriceFilterDecorator(factory.getPriceFilter()).getDisplayValue());
        setRange(factory.getPriceFilter(), 0, 500000);
        assertEquals("<$500,000", new PriceFilterDecorator(factory.getPriceFilter()).getDisplayValue());
        setRange(factory.getLotSizeFilter(), 5, 0);
        // With max 0, only the minimum shows, with the unit and a "+". With both bounds set, the
        // text is "min - max".
        assertEquals("5 acres+", new RangeFilterDecorator(factory.getLotSizeFilter(), null, "acres").getDisplayValue());
        setRange(factory.getYearBuiltFilter(), 1950, 2000);
        assertEquals("1950 - 2000", new RangeFilterDecorator(factory.getYearBuiltFilter()).getDisplayValue());

        assertEquals("Any", new MultipleChoiceFilterDecorator(factory.getPropertyTypeFilter()).getDisplayValue());
    }

    @Test
    public void resetRestoresDefaultsAndKeepsTheTextSearch() {
        assertEquals("Active", factory.getStatusFilter().getValue());
        setSingle(factory.getStatusFilter(), "Sold");
        setSingle(factory.getBedsFilter(), "4");
        setRange(factory.getPriceFilter(), 100000, 0);
        setSingle(factory.getTextSearchFilter(), "Bend");
        // A new factory for "search" must leave the saved status alone.
        new FilterFactory("search");
        assertEquals("Sold", factory.getStatusFilter().getValue());

        // Reset restores each default and clears beds, price and property types, but keeps the
        // text search.
        factory.resetFilters();
        assertEquals("Active", factory.getStatusFilter().getValue());
        assertEquals("", factory.getBedsFilter().getValue());
        assertEquals(0, (int) factory.getPriceFilter().getMin());
        assertTrue(factory.getPropertyTypeFilter().getValues().isEmpty());
        assertEquals("Bend", factory.getTextSearchFilter().getValue());
    }

    /** Opens the filter screen's row, drags the dialog's bars as a user would, and applies. */
    private String applyDialog(int row, int minProgress, boolean maxToEnd) {
        // Builds the filter screen for the shared factory and opens the dialog from the given row.
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class,
                new Intent().putExtra("filterFactory", factory)).setup().get();
        ListView rows = (ListView) activity.findViewById(R.id.listView);
        rows.getAdapter().getView(row, null, rows).performClick();
        AlertDialog dialog = shownDialog(activity);
        drag((SeekBar) dialog.findViewById(R.id.minSeekBar), minProgress);
        SeekBar max = (SeekBar) dialog.findViewById(R.id.maxSeekBar);
        // Dragging max to the bar's end means no upper bound. Otherwise the bar is released at its
        // current place.
        drag(max, maxToEnd ? max.getMax() : max.getProgress());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A fresh row view is built so its text reflects the saved value.
        return ((TextView) rows.getAdapter().getView(row, null, rows).findViewById(R.id.value)).getText().toString();
    }

    private void drag(SeekBar bar, int progress) {
        // Start and stop tracking are called around setProgress, as a real drag would call them.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
    }

    @Test
    public void scrolledRowsAreRecycledOnlyForTheirOwnKindAndFilter() {
        FilterActivity activity = Robolectric.buildActivity(FilterActivity.class,
                new Intent().putExtra("filterFactory", factory)).setup().get();
        ListView rows = new ListView(activity);
        rows.setAdapter(((ListView) activity.findViewById(R.id.listView)).getAdapter());
        // Lays out the real adapter's rows one by one, so each row kind is built and recycled
        // within a single list.
        for (int row = 0; row < rows.getCount(); row++) {
            rows.setSelection(row);
            rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 480, 60);
        }

        BooleanFilter first = new BooleanFilter("search_first", "First");
        BooleanFilter second = new BooleanFilter("search_second", "Second");
        first.setValue(true);
        FilterViewAdapter checkboxes = new FilterViewAdapter(activity, new FilterViewAdapter.FilterAdapter[]{
                new FilterViewAdapter.FilterAdapter(new OpenHouseFilterDecorator(first), null),
                new FilterViewAdapter.FilterAdapter(new OpenHouseFilterDecorator(second), null)});
        // Row 0's view is passed as the convertView for row 1. Reusing it must not write the
        // second filter's false value into the first.
        checkboxes.getView(1, checkboxes.getView(0, null, rows), rows);
        assertTrue(first.getValue());
    }

    @Test
    public void aDialogOpenWhenTheScreenIsRebuiltGoesAndTheRowOpensANewOne() {
        ActivityController<FilterActivity> controller = Robolectric.buildActivity(FilterActivity.class,
                new Intent().putExtra("filterFactory", factory)).setup();
        ListView rows = (ListView) controller.get().findViewById(R.id.listView);
        rows.getAdapter().getView(1, null, rows).performClick();
        shownDialog(controller.get());
        // The screen is recreated while row 1's dialog is open. The same row must then open a new
        // dialog whose Apply works.
        FilterActivity rebuilt = controller.recreate().get();
        rows = (ListView) rebuilt.findViewById(R.id.listView);
        rows.getAdapter().getView(1, null, rows).performClick();
        shownDialog(rebuilt).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void priceDialogApplySavesTheDraggedBoundsAndAnEndAsOpen() {
        // On the price row, min progress 19 saves 500,000. Max at the end saves 0, shown as
        // "$500,000+".
        assertEquals("$500,000+", applyDialog(1, 19, true));
        assertEquals(500000, (int) factory.getPriceFilter().getMin());
        assertEquals(0, (int) factory.getPriceFilter().getMax());
    }

    @Test
    public void rangeDialogApplySnapsToItsStepsAndSaves() {
        // On the sq. ft. row, min progress 1499 saves as 1000, and max at the end saves 0.
        assertEquals("1000 sq. ft.+", applyDialog(5, 1499, true));
        assertEquals(1000, (int) factory.getSqFtFilter().getMin());
        assertEquals(0, (int) factory.getSqFtFilter().getMax());
    }
}
