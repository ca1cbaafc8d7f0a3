/*
 * Shows a double as currency text in the default locale, with no forced decimals, or shows a
 * fallback string when the value is zero, negative or NaN.
 */
package com.vellavex.snapp_android_baseapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.NumberFormat;

public class CurrencyTextView extends TextView {

  private static NumberFormat formatter = NumberFormat.getCurrencyInstance();

  public CurrencyTextView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // The formatter is static, so each construction resets it for every instance.
    formatter.setMinimumFractionDigits(0);
  }



  public void setFormattedText(double x, String defaultValue) {
    if (x > 0) {
      this.setText(formatter.format(x));
    } else {
        this.setText(defaultValue);
    }
  }

}
