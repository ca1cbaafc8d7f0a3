/*
 * Shows the filter rows built by FilterActivity, each a FilterAdapter that pairs a FilterDecorator
 * with an optional FilterDialog. Rows with a dialog show a name and a display value, and open the
 * dialog when clicked. Rows without one show a checkbox bound to a BooleanFilter, which is saved
 * on every change. Binding a dialog row registers this adapter as that dialog's listener, so
 * onDialogPositiveClick can refresh every row's display value.
 */
package com.vellavex.snapp_android_baseapp;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.vellavex.snapp_android_baseapp.dialogs.FilterDialog;
import com.vellavex.snapp_android_baseapp.dialogs.NoticeDialogListener;
import com.vellavex.snapp_android_baseapp.model_decorators.FilterDecorator;
import com.vellavex.snapp_android_baseapp.models.BooleanFilter;

public class FilterViewAdapter extends ArrayAdapter<FilterViewAdapter.FilterAdapter> implements NoticeDialogListener {

    private LayoutInflater mLayoutInflater = null;
    private Activity mActivity;

    /**
     * A null dialog makes the row a checkbox row, and its filter must then be a BooleanFilter.
     */
    public static class FilterAdapter {
        private FilterDecorator filter;
        private FilterDialog filterDialog;

        public FilterAdapter(FilterDecorator filter, FilterDialog filterDialog) {
            this.filter = filter;
            this.filterDialog = filterDialog;
        }

        public FilterDecorator getFilterWrapper() {
            return filter;
        }

        public FilterDialog getFilterDialog() {
            return filterDialog;
        }
    }

    public FilterViewAdapter(Activity activity, FilterAdapter[] filterAdapters)
    {
        // Resource id 0 is never inflated, because getView builds every row itself.
        super(activity, 0, filterAdapters);
        this.mActivity = activity;
        mLayoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void onDialogPositiveClick(String tag)
    {
        // Rebinds the visible rows so they show the value the dialog just changed.
        notifyDataSetChanged();
    };

    public void onDialogNegativeClick(String tag)
    {
    };

    /**
     * Dialog rows and checkbox rows have different layouts, so the list recycles each only as its
     * own kind.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 marks dialog rows and 1 checkbox rows, so a recycled rowView always has the
        // layout and holder that its branch below expects.
        return getItem(position).getFilterDialog() != null ? 0 : 1;
    }

    public View getView(int position, View rowView, ViewGroup parent) {
        final FilterAdapter filterAdapter = getItem(position);
        ViewHolder holder;

        if (filterAdapter.getFilterDialog() != null) {
            if (rowView == null) {
                rowView = mLayoutInflater.inflate(R.layout.filterview_row, null);

                holder = createHolder(rowView, filterAdapter);

                rowView.setTag(holder);
            } else {
                holder = (ViewHolder)rowView.getTag();
            }

            setupDialogRowView(holder, filterAdapter);

            // The listener takes the holder from the clicked view's tag instead of capturing
            // filterAdapter, so a recycled row opens the filter it is currently bound to.
            rowView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder)v.getTag();
                    FragmentManager fm = mActivity.getFragmentManager();

                    FilterDialog dialog = holder.filterAdapter.getFilterDialog();
                    // The row's displayed name serves as the dialog's fragment tag.
                    dialog.show(fm, holder.name.getText().toString());
                }
            });

        } else {
            if (rowView == null) {
                rowView = mLayoutInflater.inflate(R.layout.filterview_row_checkbox, null);

                holder = createHolder(rowView, filterAdapter);

                rowView.setTag(holder);
            } else {
                holder = (ViewHolder)rowView.getTag();
            }

            setupCheckboxRowView(holder, filterAdapter);

            rowView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ViewHolder holder = (ViewHolder)v.getTag();

                    // A click anywhere on the row toggles the value; setChecked also fires the
                    // checkbox listener from setupCheckboxRowView, which sets and saves the same
                    // value.
                    BooleanFilter booleanFilter = (BooleanFilter)holder.filterAdapter.getFilterWrapper().getFilter();
                    if (holder.checkBox.isChecked()) {
                        booleanFilter.setValue(false);
                        holder.checkBox.setChecked(false);
                    } else {
                        booleanFilter.setValue(true);
                        holder.checkBox.setChecked(true);
                    }
                    booleanFilter.save();
                }
            });
        }

        return rowView;
    }

    public ViewHolder createHolder(View rowView, FilterAdapter filterAdapter) {
        ViewHolder holder = new ViewHolder();

        holder.name = (TextView) rowView.findViewById(R.id.name);
        holder.value = (TextView) rowView.findViewById(R.id.value);
        holder.checkBox = (CheckBox) rowView.findViewById(R.id.checkBox);

        return holder;
    }

    public void setupCheckboxRowView(ViewHolder holder, FilterAdapter filterAdapter) {
        // The cast holds because checkbox rows are those with no dialog, and FilterActivity gives
        // a null dialog only to the open-house BooleanFilter.
        final BooleanFilter booleanFilter = (BooleanFilter)filterAdapter.getFilterWrapper().getFilter();
        holder.filterAdapter = filterAdapter;
        holder.name.setText(filterAdapter.getFilterWrapper().getName());
        // The previous filter's listener is dropped first, so showing this filter's value can't
        // save it into the previous one.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.checkBox.setChecked(booleanFilter.getValue());
        holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                booleanFilter.setValue(isChecked);
                booleanFilter.save();
            }
        });
    }

    public void setupDialogRowView(ViewHolder holder, FilterAdapter filterAdapter) {

        holder.name.setText(filterAdapter.getFilterWrapper().getName());
        holder.value.setText(filterAdapter.getFilterWrapper().getDisplayValue());

        holder.filterAdapter = filterAdapter;
        // Rebinding sets this adapter as the dialog's listener on every getView, so the dialog can
        // call onDialogPositiveClick here.
        holder.filterAdapter.getFilterDialog().setListener(this);
    }

    /**
     * Stored in each row's tag; filterAdapter is reassigned on every bind so click handlers act on
     * the row's current filter.
     */
    public class ViewHolder {
        TextView name;
        TextView value;
        CheckBox checkBox;
        FilterAdapter filterAdapter;
    }
}
