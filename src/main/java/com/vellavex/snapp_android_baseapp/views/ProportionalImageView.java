/*
 * An ImageView that, when scaling is on, takes its height from the width the parent offers and the
 * drawable's aspect ratio. setScaleImage switches both the scale type and this measuring rule,
 * then asks for a new layout.
 */
package com.vellavex.snapp_android_baseapp.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * With setScaleImage(true) the image fills the view's width and keeps its proportions; otherwise
 * it shows at its own size.
 */
public class ProportionalImageView extends ImageView {

    /**
     * False by default, so the view measures like a plain ImageView until setScaleImage(true).
     */
    private boolean scaleImage = false;

    public ProportionalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleImage(boolean scaleImage) {
        this.scaleImage = scaleImage;
        setScaleType(scaleImage ? ScaleType.FIT_XY : ScaleType.CENTER);
        // The measured size depends on the flag, so a new measure pass is needed.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // Drawables with no intrinsic size report -1, and a width of 0 would divide by zero, so
        // both cases fall back to normal measuring.
        if (scaleImage && drawable != null && drawable.getIntrinsicWidth() > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // For a 1080 px width and a 400x300 image, the height is 1080 * 300 / 400 = 810.
            // Integer division truncates any remainder.
            int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
            setMeasuredDimension(width, height);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
