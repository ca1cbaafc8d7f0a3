/*
 * Adapts a fixed array of SortOption to single-choice rows, each showing the option's label. The
 * row whose index equals selectedPosition is checked. The constructor sets that index first, and
 * setSelected changes it later.
 */
package com.vellavex.snapp_android_baseapp;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.vellavex.snapp_android_baseapp.models.SortOption;

/**
 * One row per sort option label; the selected row is checked.
 */
public class SortListingsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final SortOption[] sortOptions;
    private int selectedPosition;

    public SortListingsAdapter(Context context, SortOption[] sortOptions, int selectedPosition) {
        this.inflater = LayoutInflater.from(context);
        this.sortOptions = sortOptions;
        this.selectedPosition = selectedPosition;
    }

    public void setSelected(int position) {
        // Only the field changes; rows already on screen keep their check until the list draws
        // them again.
        this.selectedPosition = position;
    }

    @Override
    public int getCount() {
        return sortOptions.length;
    }

    @Override
    public SortOption getItem(int position) {
        return sortOptions[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one. The single-choice layout's root is a
        // CheckedTextView, which makes the cast work.
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : inflater.inflate(android.R.layout.simple_list_item_single_choice, parent, false));
        row.setText(sortOptions[position].getLabel());
        // A selectedPosition outside 0..count-1, such as -1, leaves every row unchecked.
        row.setChecked(position == selectedPosition);
        return row;
    }
}
