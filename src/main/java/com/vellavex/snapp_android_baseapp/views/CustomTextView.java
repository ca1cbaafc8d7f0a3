/*
 * Text view helpers that show a positive int with English digit grouping, or a non-empty string,
 * optionally followed by a space and a unit; otherwise they fall back to a default.
 */
package com.vellavex.snapp_android_baseapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.text.NumberFormat;
import java.util.Locale;

public class CustomTextView extends TextView {

  private static NumberFormat numberFormat = NumberFormat.getIntegerInstance(Locale.ENGLISH);

  public CustomTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }


  public void setTextFromNumber(int value, String defaultValue) {
    setTextFromNumber(value, null, defaultValue);
  }

  public void setTextFromNumber(int value, String units, String defaultValue) {
    String unitStr = "";
    if (units != null) {
      unitStr = " " + units;
    }
    // For example, 1234 with units "km" shows "1,234 km"; 0 or a negative value shows the default
    // followed by " km".
    if (value > 0) {
      this.setText(numberFormat.format(value) + unitStr);
    } else {
      this.setText(defaultValue + unitStr);
    }
  }

  public void setText(String value, String defaultValue) {
    setText(value, null, defaultValue);
  }

  public void setText(String value, String units, String defaultValue) {
    String unitStr = "";
    if (units != null) {
      unitStr = " " + units;
    }
    // Null and empty strings both fall back to the default.
    if (value != null && !value.isEmpty()) {
      this.setText(value + unitStr);
    } else {
      this.setText(defaultValue + unitStr);
    }
  }
}
