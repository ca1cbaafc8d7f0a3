/*
 * Button that switches its background and text to highlight colors while pressed and restores the
 * normal ones on release or cancel. The color fields are filled from resources before any
 * constructor body runs, and each constructor then applies the normal colors. The two-color
 * constructor overrides only the normal background and the pressed text color.
 */
package com.vellavex.snapp_android_baseapp.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

import com.vellavex.snapp_android_baseapp.R;

public class TabBarButton extends Button {

  private int mBackgroundColor = getResources().getColor(R.color.light_gray);
  private int mHighlightColor = getResources().getColor(R.color.gray);
  private int mHighlightTextcolor = getResources().getColor(R.color.maroon);
  private int mTextColor = getResources().getColor(R.color.gray);


  public TabBarButton(Context context) {
    super(context);
    setBackgroundColor(mBackgroundColor);
    setTextColor(mTextColor);
  }

  public TabBarButton(Context context, int backgroundColor, int highlightTextColor) {
    super(context);
    mBackgroundColor = backgroundColor;
    mHighlightTextcolor = highlightTextColor;
    setBackgroundColor(mBackgroundColor);
    setTextColor(mTextColor);
  }

  public TabBarButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    setBackgroundColor(mBackgroundColor);
    setTextColor(mTextColor);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // ACTION_DOWN highlights; ACTION_UP and ACTION_CANCEL restore the colors. Any other action
    // leaves the current ones.
    switch (event.getAction()) {
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP: {
        this.setBackgroundColor(mBackgroundColor);
        setTextColor(mTextColor);
        break;
      }
      case MotionEvent.ACTION_DOWN: {
        this.setBackgroundColor(mHighlightColor);
        setTextColor(mHighlightTextcolor);
      }
    }
    // Returning the superclass result keeps the normal click and press handling after recoloring.
    return super.onTouchEvent(event);
  }

}
