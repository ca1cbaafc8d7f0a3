/*
 * A two-bar range picker like the price dialog, but the bars run from 0 to maxLimit (100 unless
 * newInstance is given another value), and the mapping between position and value comes from a
 * caller-supplied Transformer. Each transformer call receives maxLimit as its scale argument. A
 * bar that passes the other is set level with it, and each move is snapped to the position that a
 * value round trip through the transformer yields. Apply judges "no bound" by bar position,
 * writing 0 for a bar at 0 or at the top, and otherwise writes values set only when a drag ends.
 */
package com.vellavex.snapp_android_baseapp.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.vellavex.snapp_android_baseapp.R;
import com.vellavex.snapp_android_baseapp.models.MinMaxFilter;

public class RangeSeekerDialog extends FilterDialog {
    MinMaxFilter minMaxFilter;
    SeekBar minSeekerBar;
    SeekBar maxSeekerBar;
    TextView maxTextView;
    TextView minTextView;
    int currentMinVal;
    int currentMaxVal;

    private int maxLimit = 100;
    private int minLimit = 0;
    private Transformer transformer;

    /**
     * The dialog calls valueToProgress(progressToValue(p)) on every move and sets the bar to the
     * result, so the pair decides where a bar can rest. textLabel receives a value, not a
     * position.
     */
    public interface Transformer {
        int progressToValue(int progress, int scale);
        int valueToProgress(int value, int scale);
        String textLabel(int value);
    }

    /**
     * maxLimit becomes both the bar length and the scale passed to the transformer, which
     * onCreateDialog calls without a null check.
     */
    public static RangeSeekerDialog newInstance(MinMaxFilter minMaxFilter, int maxLimit, Transformer transformer){
        RangeSeekerDialog rangeDialog = new RangeSeekerDialog();
        rangeDialog.minMaxFilter = minMaxFilter;
        rangeDialog.maxLimit = maxLimit;
        rangeDialog.transformer = transformer;
        return rangeDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        final View view = layoutInflater.inflate(R.layout.min_max_price_view, null);

        currentMinVal = minMaxFilter.getMin();
        currentMaxVal = minMaxFilter.getMax();

        maxTextView = (TextView)view.findViewById(R.id.maxVal);
        minTextView = (TextView)view.findViewById(R.id.minVal);

        minSeekerBar = (SeekBar)view.findViewById(R.id.minSeekBar);
        minSeekerBar.setMax(maxLimit);
        // No listener is attached yet, so setting the start position here shows no label; the
        // labels are set at the end of onCreateDialog.
        minSeekerBar.setProgress(transformer.valueToProgress(this.currentMinVal, this.maxLimit));

        minSeekerBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Only the end of a drag updates the value Apply stores; an untouched bar
                        // keeps the filter's own min.
                        currentMinVal = progressToValue(seekBar.getProgress());
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // The min bar is set equal to the max bar rather than one below it, so
                        // both bars may share a position.
                        if (progress > maxSeekerBar.getProgress()) {
                            minSeekerBar.setProgress(maxSeekerBar.getProgress());
                        } else {
                            setMinTextLabel(progress);
                            // Snaps the bar to the position its value maps back to; setProgress
                            // calls this listener again with the snapped position.
                            seekBar.setProgress(valueToProgress(progressToValue(progress)));
                        }
                    }
                }
        );

        maxSeekerBar = (SeekBar)view.findViewById(R.id.maxSeekBar);
        maxSeekerBar.setMax(maxLimit);

        // If Unlimited maxVal = 0
        if (this.currentMaxVal == 0) {
            // A max of 0 means unlimited and starts the bar at the top, which reads "Any".
            maxSeekerBar.setProgress(maxSeekerBar.getMax());
        }
        else
            maxSeekerBar.setProgress(transformer.valueToProgress(currentMaxVal, this.maxLimit));

        maxSeekerBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        currentMaxVal = progressToValue(seekBar.getProgress());
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (progress < minSeekerBar.getProgress())  {
                            maxSeekerBar.setProgress(minSeekerBar.getProgress());
                        }
                        else {
                            setMaxTextLabel(progress);
                            seekBar.setProgress(valueToProgress(progressToValue(progress)));
                        }
                    }
                }
        );

        builder.setView(view)
                .setTitle(minMaxFilter.getName())
                .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                        // The ends are judged from bar positions rather than values, so what a
                        // transformer returns at 0 or at maxLimit never reaches the filter.
                        if (maxSeekerBar.getProgress() == maxSeekerBar.getMax() || maxSeekerBar.getProgress() == 0)
                            minMaxFilter.setMax(0);
                        else
                            minMaxFilter.setMax(currentMaxVal);

                        if (minSeekerBar.getProgress() == minSeekerBar.getMax() || minSeekerBar.getProgress() == 0)
                            minMaxFilter.setMin(0);
                        else
                            minMaxFilter.setMin(currentMinVal);

                        minMaxFilter.save();
                        mListener.onDialogPositiveClick("");
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });

        // Set after both bars have their start positions, since those were set before any listener
        // could update the labels.
        setMinTextLabel(this.minSeekerBar.getProgress());
        setMaxTextLabel(this.maxSeekerBar.getProgress());
        // Create the AlertDialog object and return it
        return builder.create();
    }

    private int progressToValue(int progress) {
        return this.transformer.progressToValue(progress, this.maxLimit);
    }

    private int valueToProgress(int value) {
        return this.transformer.valueToProgress(value, this.maxLimit);
    }

    /**
     * Converts the position to a value first, so the transformer formats the value.
     */
    private String textLabel(int progress) {
        return this.transformer.textLabel(this.progressToValue(progress));
    }

    /**
     * Position 0 and the top both read "Any", matching Apply, which stores 0 for them.
     */
    private void setMinTextLabel(int progress) {
        if (progress == 0)
            minTextView.setText("Any");
        else if (progress == minSeekerBar.getMax())
            minTextView.setText("Any");
        else
            minTextView.setText(textLabel(progress));
    }

    private void setMaxTextLabel(int progress) {
        if (progress == 0)
            maxTextView.setText("Any");
        else if (progress == maxSeekerBar.getMax())
            maxTextView.setText("Any");
        else
            maxTextView.setText(textLabel(progress));
    }
}
