/*
 * Wraps a map view in a frame that watches touches before passing them on to its children. On each
 * press and release it calls the UpdateMapOnUserInteraction set through
 * setUpdateMapAfterUserInteraction. On release it also asks for a map update when the touch lasted
 * longer than SCROLL_TIME.
 */
package com.vellavex.snapp_android_baseapp;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableMapWrapper extends FrameLayout {

    /**
     * At 0, any release at least one millisecond after its press counts and triggers an update.
     */
    private static final long SCROLL_TIME = 0;
    private long lastTouched = 0;
    private Handler updateMapHandler = new Handler();
    private UpdateMapOnUserInteraction updateMapAfterUserInteraction;
    private Runnable updateMapRunnable = new Runnable() {
        @Override
        public void run() {
            updateMapAfterUserInteraction.onUpdateMapAfterUserInteraction();
        }
    };

    public TouchableMapWrapper(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Map touched
                this.lastTouched = SystemClock.uptimeMillis();
                updateMapAfterUserInteraction.onActionDown();
                break;
            case MotionEvent.ACTION_UP:
                long now = SystemClock.uptimeMillis();
                if (now - this.lastTouched > SCROLL_TIME) {
                    if(updateMapAfterUserInteraction != null)
                        updateMapAfterUserInteraction.onUpdateMapAfterUserInteraction();
                }
                updateMapAfterUserInteraction.onActionUp();
                break;
        }
        // Events are only observed here; the superclass still dispatches every one to the
        // children, so the map keeps its own gestures.
        return super.dispatchTouchEvent(ev);
    }

    public void setUpdateMapAfterUserInteraction(UpdateMapOnUserInteraction mUpdateMapAfterUserInteraction) {
        updateMapAfterUserInteraction = mUpdateMapAfterUserInteraction;
    }

    public interface UpdateMapOnUserInteraction {
        void onUpdateMapAfterUserInteraction();
        void onActionDown();
        void onActionUp();
    }
}
