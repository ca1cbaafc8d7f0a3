/*
 * Builds the filter screen from a FilterFactory passed in the launching Intent. Each filter model
 * the factory returns is paired with a decorator for its row text and, except the open-house flag,
 * a dialog that edits it. The pairs go into an array that FilterViewAdapter shows as list rows in
 * the same order. A bottom bar fragment calls back onButtonClick, which either resets the
 * factory's filters or keeps them, and in both cases finishes with RESULT_OK and a slide-down exit
 * animation.
 */
package com.vellavex.snapp_android_baseapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Time;
import android.widget.ListView;

import com.vellavex.snapp_android_baseapp.dialogs.CheckboxDialog;
import com.vellavex.snapp_android_baseapp.dialogs.PriceDialog;
import com.vellavex.snapp_android_baseapp.dialogs.RadioButtonDialog;
import com.vellavex.snapp_android_baseapp.dialogs.RangeSeekerDialog;
import com.vellavex.snapp_android_baseapp.model_decorators.GreaterThanFilterDecorator;
import com.vellavex.snapp_android_baseapp.model_decorators.MultipleChoiceFilterDecorator;
import com.vellavex.snapp_android_baseapp.model_decorators.OpenHouseFilterDecorator;
import com.vellavex.snapp_android_baseapp.model_decorators.PriceFilterDecorator;
import com.vellavex.snapp_android_baseapp.model_decorators.RangeFilterDecorator;
import com.vellavex.snapp_android_baseapp.model_decorators.SingleChoiceFilterDecorator;
import com.vellavex.snapp_android_baseapp.models.BooleanFilter;
import com.vellavex.snapp_android_baseapp.models.MinMaxFilter;
import com.vellavex.snapp_android_baseapp.models.MultipleChoiceFilter;
import com.vellavex.snapp_android_baseapp.models.SingleChoiceFilter;
import com.vellavex.snapp_android_baseapp.services.FilterFactory;

public class FilterActivity extends BaseFragmentActivity
        implements TabBarFragment.OnBottomBarInteractionListener {

    /**
     * Extras key under which the caller must put the Parcelable FilterFactory; onCreate reads it
     * before anything else touches filterFactory.
     */
    private static final String filterFactoryKey = "filterFactory";

    FilterViewAdapter dataAdapter;
    ListView listView;

    /**
     * Built in onCreate; each entry pairs a filter's decorator with the dialog that edits it, or
     * with null for a checkbox row.
     */
    FilterViewAdapter.FilterAdapter[] filterAdapters;
    private FilterFactory filterFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        // Precondition: the Intent carries extras with a FilterFactory under filterFactoryKey,
        // since every filter below comes from it.
        this.filterFactory = bundle.getParcelable(filterFactoryKey);

        setColoredTitle("Filter");

        setContentView(R.layout.activity_filter_view);

        listView = (ListView) findViewById(R.id.listView);

        MultipleChoiceFilter propertyTypeFilter = filterFactory.getPropertyTypeFilter();
        CheckboxDialog checkboxDialog = CheckboxDialog.newInstance(
                propertyTypeFilter,
                new String[]{
                        "Single-Family Home", "Condo / Townhouse", "Rental", "Lots & Land",
                        "Mobile Homes", "Multi-Family", "Commercial", "Industrial"
                });

        MinMaxFilter priceFilter = filterFactory.getPriceFilter();
        // The price slider scale is looked up by the factory's prefix, so different filter sets
        // can use different scales.
        double priceSliderScale = AppConfig.getInstance().filterPriceSliderScale(filterFactory.getPrefix());
        PriceDialog priceDialog = PriceDialog.newInstance(priceFilter, priceSliderScale);

        SingleChoiceFilter bedsFilter = filterFactory.getBedsFilter();
        // The second array is paired by index with the labels, so "Any" goes with an empty value
        // and "3+" with "3".
        RadioButtonDialog bedDialog = RadioButtonDialog.newInstance(
                bedsFilter,
                new String[]{
                        "Any", "1+", "2+", "3+", "4+", "5+", "6+",
                },
                new String[]{
                        "", "1", "2", "3", "4", "5", "6"
                }
        );

        SingleChoiceFilter bathFilter = filterFactory.getBathsFilter();
        RadioButtonDialog bathDialog = RadioButtonDialog.newInstance(
                bathFilter,
                new String[]{
                        "Any", "1+", "2+", "3+", "4+", "5+", "6+",
                },
                new String[]{
                        "", "1", "2", "3", "4", "5", "6"
                }
        );

        // Labels and values are the same here except "Any", which pairs with an empty value.
        SingleChoiceFilter statusFilter = filterFactory.getStatusFilter();
        RadioButtonDialog statusDialog = RadioButtonDialog.newInstance(
                statusFilter,
                new String[]{
                        "Any", "Active", "Pending", "Sold", "Back Up Offer"
                },
                new String[]{
                        "", "Active", "Pending", "Sold", "Back Up Offer"
                }
        );

        MinMaxFilter sqFtFilter = filterFactory.getSqFtFilter();
        // valueToProgress returns its input, so slider progress and square feet share one unit,
        // with 8000 passed as the limit.
        RangeSeekerDialog sqFtDialog = RangeSeekerDialog.newInstance(sqFtFilter,
                8000, new RangeSeekerDialog.Transformer() {
            @Override
            public int progressToValue(int progress, int maxLimit) {
                // progress / 500 is integer division, so the value snaps down to a multiple of
                // 500: progress 1250 gives 2, then 1000.
                return Math.round(progress / 500) * 500;
            }

            @Override
            public int valueToProgress(int value, int maxLimit) {
                return value;
            }

            @Override
            public String textLabel(int value) {
                return value + " sq. ft.";
            }
        }
        );

        MinMaxFilter yearBuiltFilter = filterFactory.getYearBuiltFilter();
        // Final so the anonymous transformer below can read it; the current year is fixed when
        // onCreate runs.
        final Time today = new Time(Time.getCurrentTimezone());
        today.setToNow();
        RangeSeekerDialog yearBuiltDialog = RangeSeekerDialog.newInstance(yearBuiltFilter,
                100, new RangeSeekerDialog.Transformer() {
            @Override
            public int progressToValue(int progress, int maxLimit) {
                // Maps the slider onto 1800..current year, rounded to 5 years
                double newProgress = 5L * Math.round(
                        ((today.year - 1800) * ((double)progress / maxLimit) + 1800.0)
                        / 5.0);

                return (int)newProgress;
            }

            @Override
            public int valueToProgress(int value, int maxLimit) {
                // Inverse of progressToValue: 1800 maps to progress 0 and the current year to
                // maxLimit, a year halfway between gives half of maxLimit, and the int cast drops
                // any fraction, so a round trip need not return the same year.
                double progress = ((value - 1800.0) / (today.year - 1800)) * maxLimit;

                return (int)progress;
            }

            @Override
            public String textLabel(int value) {
                return Integer.toString(value);
            }
        }
        );

        MinMaxFilter lotSizeFilter = filterFactory.getLotSizeFilter();
        RangeSeekerDialog lotSizeDialog = RangeSeekerDialog.newInstance(lotSizeFilter,
                100, new RangeSeekerDialog.Transformer() {
            @Override
            public int progressToValue(int progress, int maxLimit) {
                // Same snapping as the square-feet slider but in steps of 5: progress 47 gives 9,
                // then 45.
                return Math.round(progress / 5) * 5;
            }

            @Override
            public int valueToProgress(int value, int maxLimit) {
                return value;
            }

            @Override
            public String textLabel(int value) {
                return value + " acres";
            }
        }
        );

        BooleanFilter openHouseFilter = filterFactory.getOpenHouseFilter();

        // List rows follow this order; the open-house entry has no dialog, so FilterViewAdapter
        // casts its filter to BooleanFilter and draws it as a checkbox row.
        filterAdapters = new FilterViewAdapter.FilterAdapter[]{
                new FilterViewAdapter.FilterAdapter(new MultipleChoiceFilterDecorator(propertyTypeFilter), checkboxDialog),
                new FilterViewAdapter.FilterAdapter(new PriceFilterDecorator(priceFilter), priceDialog),
                new FilterViewAdapter.FilterAdapter(new GreaterThanFilterDecorator(bedsFilter), bedDialog),
                new FilterViewAdapter.FilterAdapter(new GreaterThanFilterDecorator(bathFilter), bathDialog),
                new FilterViewAdapter.FilterAdapter(new OpenHouseFilterDecorator(openHouseFilter), null),
                new FilterViewAdapter.FilterAdapter(new RangeFilterDecorator(sqFtFilter, null, "sq. ft."), sqFtDialog),
                new FilterViewAdapter.FilterAdapter(new RangeFilterDecorator(yearBuiltFilter), yearBuiltDialog),
                new FilterViewAdapter.FilterAdapter(new RangeFilterDecorator(lotSizeFilter, null, "acres"), lotSizeDialog),
                new FilterViewAdapter.FilterAdapter(new SingleChoiceFilterDecorator(statusFilter), statusDialog)
        };

        dataAdapter = new FilterViewAdapter(this, filterAdapters);

        listView.setAdapter(dataAdapter);

        // Button positions follow this array, so onButtonClick reads 0 as Reset and 1 as Apply.
        TabBarFragment tabBarFragment = TabBarFragment.initInstance(new String[]{"Reset", "Apply"}, null);
        tabBarFragment.setListener(this);


        addFragment(R.id.buttonBar, tabBarFragment, "bottomBar");
    }

    /**
     * The result Intent carries no data; the chosen values stay in the filter models from
     * filterFactory, which the checkbox row saves as it changes.
     */
    public void applyFilter() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
        // Called after finish so the closing uses these animations instead of the default one.
        overridePendingTransition(R.anim.no_change, R.anim.slide_down);
    }

    public void resetFilter() {
        // Clears the filters before closing; the caller still gets RESULT_OK, exactly as for
        // Apply.
        filterFactory.resetFilters();

        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
        overridePendingTransition(R.anim.no_change, R.anim.slide_down);
    }

    @Override
    public void onButtonClick(int position) {
        // Any position other than 0 or 1 is ignored.
        switch (position) {
            case 0:
                resetFilter();
                break;
            case 1:
                applyFilter();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, not only on first creation, so each return to this screen is
        // reported again.
        sendScreenViewed("Filter");
    }
}
