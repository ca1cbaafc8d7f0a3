/*
 * A multi-select filter dialog: newInstance copies the filter's current values into a working
 * list, onCreateDialog shows the labels as checkboxes ticked from that list, and each tick or
 * untick edits the list. Apply writes the list back with setValues, saves the filter and then
 * calls the listener given through setListener, while Cancel leaves the filter alone. Values in
 * the filter that match no label stay in the list and are written back again on Apply.
 */
package com.vellavex.snapp_android_baseapp.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.vellavex.snapp_android_baseapp.R;
import com.vellavex.snapp_android_baseapp.models.MultipleChoiceFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;

public class CheckboxDialog extends FilterDialog{
    String[] items;
    /**
     * Holds labels, not indices, and is matched against items by equality, so the label text is
     * what links a checkbox to a stored value.
     */
    ArrayList<String> mSelectedItems;
    MultipleChoiceFilter multipleChoiceFilter;

    public static CheckboxDialog newInstance(MultipleChoiceFilter multipleChoiceFilter, String[] items){
        CheckboxDialog propertyDialog = new CheckboxDialog();
        propertyDialog.items = items;
        propertyDialog.mSelectedItems = new ArrayList<String>();
        propertyDialog.multipleChoiceFilter = multipleChoiceFilter;

        // The values are copied into a fresh list, so ticks made while the dialog is open change
        // only this list until Apply.
        Set<String> selectedItems = multipleChoiceFilter.getValues();
        propertyDialog.mSelectedItems.addAll(selectedItems);

        return propertyDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(multipleChoiceFilter.getName())
                .setMultiChoiceItems(items, checkedItems(),
                        new DialogInterface.OnMultiChoiceClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which,
                                                boolean isChecked) {
                                // which is the position in items of the tapped row; checkedItems
                                // builds its flags in that same order.
                                if (isChecked) {
                                    // If the user checked the item, add it to the selected items
                                    mSelectedItems.add(items[which]);
                                } else if (mSelectedItems.contains(items[which])) {
                                    // Else, if the item is already in the array, remove it
                                    mSelectedItems.remove(items[which]);
                                }
                            }
                        })
                // Set the action buttons
                .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // save runs before the listener is told, so whatever the listener reloads
                        // already holds the new values.
                        multipleChoiceFilter.setValues(mSelectedItems);
                        multipleChoiceFilter.save();
                        mListener.onDialogPositiveClick("Testing");
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        return builder.create();
    }


    /**
     * Returns one flag per label, in the order of items, set where the label is in mSelectedItems;
     * items {"A","B","C"} with selection {"C"} gives {false,false,true}.
     */
    private boolean[] checkedItems(){
        boolean[] cItems = new boolean[items.length];

        Arrays.fill(cItems, false);

        for(int i=0;i<items.length;i++){
            if(mSelectedItems.contains(items[i]))
                cItems[i] = true;
        }

        return cItems;
    }


}
