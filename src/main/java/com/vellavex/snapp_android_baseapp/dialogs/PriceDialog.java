/*
 * Lets the user pick a price range with two seek bars whose positions map to prices through a
 * piecewise-linear curve multiplied by scale. onCreateDialog reads min and max from the
 * MinMaxFilter, turns them into positions with seekerVal, and keeps the bars ordered by pushing a
 * bar back whenever it passes the other. Labels follow each move, but currentMinVal and
 * currentMaxVal change only when a drag ends. Apply stores 0, meaning no bound, for an end that
 * sits at either price limit, then saves and notifies the listener.
 */
package com.vellavex.snapp_android_baseapp.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;

import com.vellavex.snapp_android_baseapp.R;
import com.vellavex.snapp_android_baseapp.models.MinMaxFilter;
import com.vellavex.snapp_android_baseapp.views.CurrencyTextView;

//seeker progress   price (scale 1)
//
//   20             500,000
//   30           1,000,000
//   32           1,500,000
//   35           2,250,000
//   40           3,500,000

public class PriceDialog extends FilterDialog {
    MinMaxFilter minMaxFilter;
    SeekBar minSeekerBar;
    SeekBar maxSeekerBar;
    CurrencyTextView maxTextView;
    CurrencyTextView minTextView;
    /**
     * Multiplies every price, and also lengthens the bars: maxSeekerVal adds 20 positions per unit
     * of scale.
     */
    double scale;
    int currentMinVal;
    int currentMaxVal;

    /**
     * Price at the top position; with scale 1 the top is 51 and priceVal(51) gives 11,000,000,
     * while minLimit is priceVal(0), which is 25,000.
     */
    private int maxLimit;
    private int minLimit;

    public static PriceDialog newInstance(MinMaxFilter minMaxFilter, double scale){
        PriceDialog priceDialog = new PriceDialog();
        priceDialog.minMaxFilter = minMaxFilter;
        priceDialog.scale = scale;
        return priceDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        LayoutInflater layoutInflater = getActivity().getLayoutInflater();

        final View view = layoutInflater.inflate(R.layout.min_max_price_view, null);

        currentMinVal = minMaxFilter.getMin();
        currentMaxVal = minMaxFilter.getMax();

        this.maxLimit = priceVal(maxSeekerVal(this.scale));
        this.minLimit = priceVal(0);

        minSeekerBar = (SeekBar)view.findViewById(R.id.minSeekBar);
        minSeekerBar.setMax(maxSeekerVal(this.scale));
        // A stored min of 0 gives seekerVal (0 - 25,000) / 25,000 = -1, which is clamped to 0, so
        // the bar starts at the left and reads "Any".
        minSeekerBar.setProgress(this.seekerVal(currentMinVal));

        minSeekerBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Only the end of a drag updates the value Apply uses; if the user never
                        // drags this bar, the filter's own min is written back.
                        currentMinVal = priceVal(seekBar.getProgress());
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // setProgress reports the new progress to this listener again, so a min
                        // bar dragged to 33 past a max at 30 steps 32, 31, 30 and then shows its
                        // label.
                        if (progress > maxSeekerBar.getProgress()) {
                            minSeekerBar.setProgress(progress - 1);
                        } else {
                            setMinTextLabel(progress);
                        }
                    }
                }
        );

        maxSeekerBar = (SeekBar)view.findViewById(R.id.maxSeekBar);
        maxSeekerBar.setMax(maxSeekerVal(this.scale));

        // If Unlimited maxVal = 0
        if (this.currentMaxVal == 0) {
            // Max 0 means unlimited, so the bar starts at the top, where the label reads "Any".
            maxSeekerBar.setProgress(maxSeekerBar.getMax());
        }
        else
            maxSeekerBar.setProgress(this.seekerVal(currentMaxVal));

        maxSeekerBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        currentMaxVal = priceVal(seekBar.getProgress());
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (progress < minSeekerBar.getProgress())  {
                            maxSeekerBar.setProgress(progress + 1);
                        }
                        else
                            setMaxTextLabel(progress);
                    }
                }
        );

        maxTextView = (CurrencyTextView)view.findViewById(R.id.maxVal);
        // For an unlimited max, seekerVal(0) is clamped to 0, which also gives the "Any" label.
        setMaxTextLabel(seekerVal(currentMaxVal));

        minTextView = (CurrencyTextView)view.findViewById(R.id.minVal);
        setMinTextLabel(seekerVal(currentMinVal));

        builder.setView(view)
                .setTitle("Price")
                .setPositiveButton(R.string.apply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // With scale 1, a max dragged to the top gives priceVal(51) = 11,000,000,
                        // which equals maxLimit, so 0 is stored and the filter keeps no upper
                        // bound.
                        if (currentMaxVal == PriceDialog.this.maxLimit || currentMaxVal == PriceDialog.this.minLimit)
                            minMaxFilter.setMax(0);
                        else
                            minMaxFilter.setMax(currentMaxVal);

                        // A min dragged to position 0 gives priceVal(0) = 25,000 = minLimit, so it
                        // is stored as 0.
                        if (currentMinVal == PriceDialog.this.minLimit || currentMinVal == PriceDialog.this.maxLimit)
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
        // Create the AlertDialog object and return it
        return builder.create();
    }

    /**
     * Top bar position: scale 1 gives 51 and scale 2 gives 71.
     */
    private int maxSeekerVal(double scale) {
        return (int)(20*scale) + 31;
    }

    /**
     * Both ends read "Any", matching Apply, which stores 0 for a value at either limit.
     */
    private void setMinTextLabel(int progress) {
        if (progress == 0)
            minTextView.setText("Any");
        else if (progress == minSeekerBar.getMax())
            minTextView.setText("Any");
        else
            minTextView.setFormattedText(priceVal(progress), "-");
    }

    private void setMaxTextLabel(int progress) {
        if (progress == 0)
            maxTextView.setText("Any");
        else if (progress == maxSeekerBar.getMax())
            maxTextView.setText("Any");
        else
            maxTextView.setFormattedText(priceVal(progress), "-");
    }

    /**
     * Four linear pieces, each times scale: steps of 25,000 below position 20, 50,000 from 20 to
     * 29, 250,000 from 30 to 44 and 1,000,000 from 45 on. With scale 1, position 32 gives 250,000
     * × 32 − 6,500,000 = 1,500,000, and position 40 gives 3,500,000.
     */
    private int priceVal(int seekerVal) {
        int transformedVal;

        if (seekerVal >= 0 && seekerVal < 20) {
            transformedVal = (int) ((25000 * seekerVal + 25000) * scale);
        }
        else if (seekerVal >= 20 && seekerVal < 30) {
            transformedVal = (int) ((50000 * seekerVal - 500000) * scale);
        }
        else if (seekerVal >= 30 && seekerVal < 45) {
            transformedVal = (int) ((250000 * seekerVal - 6.5 * Math.pow(10, 6)) * scale);

        }
        else {
            transformedVal = (int) ((Math.pow(10, 6)*seekerVal - 4*Math.pow(10, 7)) * scale);
        }

        // Negative positions fall through to the last branch and give a negative price, which is
        // clamped to 0 here.
        if (transformedVal < 0) {
            transformedVal = 0;
        }

        return transformedVal;
    }

    /**
     * Inverse of priceVal: the price is placed in a piece by comparing it with priceVal at 20, 30
     * and 45, divided by scale, then solved for the position and truncated. With scale 1,
     * 1,500,000 lies between 1,000,000 and 4,750,000 and gives (1,500,000 + 6,500,000) / 250,000 =
     * 32, and 100,000 gives 3.
     */
    private int seekerVal(int price) {
        int transformedVal;

        if (price >= 0 && price < this.priceVal(20)) {
            transformedVal = (int)(((price/scale) - 25000.0)/25000.0);
        }
        else if (price >= this.priceVal(20) && price < this.priceVal(30)) {
            transformedVal = (int)(((price/scale) + 500000.0)/50000.0);
        }
        else if (price >= this.priceVal(30) && price < this.priceVal(45)) {
            transformedVal = (int)(((price/scale) + (int)(6.5*Math.pow(10, 6)))/250000.0);
        }
        else {
            transformedVal = (int)(((price/scale) + (int)(Math.pow(10, 7))*4)/(int)(Math.pow(10, 6)));
        }

        // Prices below 25,000 × scale, 0 among them, give a negative position and are clamped to
        // the left end.
        if (transformedVal < 0) {
            transformedVal = 0;
        }

        return transformedVal;
    }

}
