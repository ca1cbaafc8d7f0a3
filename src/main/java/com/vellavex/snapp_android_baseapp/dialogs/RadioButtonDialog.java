/*
 * Builds an AlertDialog with one radio row per label, titled with the filter's name. The row whose
 * value equals the filter's current value starts checked, each tap moves checkedItem, and Apply
 * reads checkedItem back as an index into values.
 */
package com.vellavex.snapp_android_baseapp.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.vellavex.snapp_android_baseapp.R;
import com.vellavex.snapp_android_baseapp.models.SingleChoiceFilter;

import java.util.Arrays;

/**
 * Single-choice filter dialog over parallel label and value arrays. The choice is written to the
 * filter only when Apply is pressed; Cancel leaves the filter as it was.
 */
public class RadioButtonDialog extends FilterDialog {
    /**
     * labels and values must have the same length and order, because a row position picked in
     * labels is used directly as an index into values.
     */
    String[] labels;
    String[] values;
    SingleChoiceFilter singleChoiceFilter;
    /**
     * Holds -1 when no row is checked. Every tap overwrites it, and the Apply handler reads its
     * last value.
     */
    int checkedItem;

    /**
     * Sets the fields straight on the new instance rather than through a Bundle, and
     * onCreateDialog reads them from there.
     */
    public static RadioButtonDialog newInstance(SingleChoiceFilter singleChoiceFilter, String[] labels, String[] values) {
        RadioButtonDialog radioButtonDialog = new RadioButtonDialog();
        radioButtonDialog.singleChoiceFilter = singleChoiceFilter;
        radioButtonDialog.labels = labels;
        radioButtonDialog.values = values;
        return radioButtonDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A value with no label, e.g. one stored before the choices changed, checks nothing.
        checkedItem = Arrays.asList(values).indexOf(singleChoiceFilter.getValue());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // indexOf matches with equals, so the stored value must match an entry exactly. With
        // values {"1","2","3"} and a stored "2", row 1 starts checked.
        builder.setTitle(singleChoiceFilter.getName())
                .setSingleChoiceItems(labels, checkedItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the tapped row's position, and it indexes values at Apply.
                        checkedItem = which;
                    }
                })
                .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // If nothing was checked at start and the user tapped no row, checkedItem
                        // is still -1. Indexing values with it would throw.
                        if (checkedItem >= 0) {
                            singleChoiceFilter.setValue(values[checkedItem]);
                            singleChoiceFilter.save();
                        }
                        // The listener is told on every Apply, with an empty string, whether or
                        // not a value was saved.
                        mListener.onDialogPositiveClick("");
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        return builder.create();
    }
}
