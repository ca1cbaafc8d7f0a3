/*
 * Lets the user pick one sort option for the current view and apply it. The view id from the
 * hosting BaseFragmentActivity selects, through FilterFactory, the stored Sort and its list of
 * SortOptions. onViewCreated highlights the option that matches the stored sort, and list taps
 * move the highlight. The single "Apply" button of a TabBarFragment added to the host's button bar
 * copies the chosen option into the Sort, saves it and calls the host back through
 * OnSortInteractionListener.
 */
package com.vellavex.snapp_android_baseapp;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.vellavex.snapp_android_baseapp.models.Sort;
import com.vellavex.snapp_android_baseapp.models.SortOption;
import com.vellavex.snapp_android_baseapp.services.FilterFactory;

public class SortListingsFragment extends Fragment implements
        TabBarFragment.OnBottomBarInteractionListener {

    private Sort sort;
    private SortOption[] sortOptions;
    /**
     * Index into sortOptions of the highlighted row; it starts at the option matching the saved
     * sort, or at 0 when none matches.
     */
    private int selectedPosition;

    private OnSortInteractionListener listener;

    public SortListingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // sort and sortOptions are set only here, so onViewCreated and onButtonClick depend on
        // this having run first.
        String viewId = ((BaseFragmentActivity) getActivity()).getViewId();
        FilterFactory filterFactory = new FilterFactory(viewId);
        sort = filterFactory.getSort();
        sortOptions = filterFactory.getSortOptions();

        return inflater.inflate(R.layout.fragment_sort_listings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ListView listView = (ListView) view.findViewById(R.id.sortList);
        this.selectedPosition = 0;
        // If several options match both the stored field and the stored order, the last one wins;
        // for example, matches at 1 and 3 leave 3.
        for (int i = 0; i < sortOptions.length; i++) {
            if (sort.getSortBy().equals(sortOptions[i].getSortBy())
                    && sort.getSortOrder().equals(sortOptions[i].getSortOrder())) {
                this.selectedPosition = i;
            }
        }
        final SortListingsAdapter sortListingsAdapter = new SortListingsAdapter(getActivity(), sortOptions, this.selectedPosition);
        listView.setAdapter(sortListingsAdapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SortListingsFragment.this.selectedPosition = position;
                sortListingsAdapter.setSelected(position);
                sortListingsAdapter.notifyDataSetChanged();
            }
        });

        // A null selected index leaves the Apply button clickable, and a tap on it reports index 0
        // to onButtonClick.
        TabBarFragment tabBarFragment = TabBarFragment.initInstance(new String[]{"Apply"}, null);
        tabBarFragment.setListener(this);
        ((BaseFragmentActivity) getActivity()).addFragment(R.id.buttonBar, tabBarFragment, "buttonBar");

    }

    @Override
    public void onButtonClick(int index) {
        switch (index) {
            case 0:
                // Index 0 is the only button, Apply: the highlighted option's field and order
                // overwrite the Sort, which is saved before the host is told.
                SortOption sortOption = sortOptions[this.selectedPosition];
                sort.setSortOrder(sortOption.getSortOrder());
                sort.setSortBy(sortOption.getSortBy());
                sort.save();
                listener.onSort();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            listener = (OnSortInteractionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnSortInteractionListener");
        }
    }

    public interface OnSortInteractionListener {
        void onSort();
    }

}
