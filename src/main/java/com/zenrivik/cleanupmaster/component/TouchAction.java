package com.zenrivik.cleanupmaster.component;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback for a tile icon: it shrinks and dims while pressed and comes back on release.
 * onTouch returns false, so the view's own click listener still fires.
 */
public class TouchAction implements View.OnTouchListener {

    public static final float PRESSED_SCALE = 0.9f;
    public static final float PRESSED_ALPHA = 0.6f;

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // getAction is not masked, so a second finger's pointer events match no case and leave the
        // view as it is.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                v.setScaleX(PRESSED_SCALE);
                v.setScaleY(PRESSED_SCALE);
                v.setAlpha(PRESSED_ALPHA);
                break;
            case MotionEvent.ACTION_UP:
            // CANCEL also restores the icon, so a scroll that takes over the gesture does not
            // leave it shrunk.
            case MotionEvent.ACTION_CANCEL:
                v.setScaleX(1f);
                v.setScaleY(1f);
                v.setAlpha(1f);
                break;
        }
        return false;
    }
}
