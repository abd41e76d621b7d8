/*
 * Turns raw touch events into left or right swipe callbacks. onTouch hands every event to a
 * GestureDetector, whose listener claims each touch in onDown and judges the finished gesture in
 * onFling. Subclasses override onSwipeRight or onSwipeLeft, which both do nothing by default.
 */
package com.zenrivik.cleanupmaster.Util;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Calls onSwipeRight or onSwipeLeft for a horizontal fling over the view it is set on.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {
    /**
     * Distance is in px and velocity in px per second, and each must be strictly exceeded.
     */
    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;
    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claims the gesture so the fling that follows reaches onFling.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (e1 == null || e2 == null) {
                    return false;
                }
                float diffX = e2.getX() - e1.getX();
                float diffY = e2.getY() - e1.getY();
                // Horizontal movement must dominate. A 150 px drag right and 40 px down at 300
                // px/s calls onSwipeRight, while an 80 px drag fails the distance test and returns
                // false.
                if (Math.abs(diffX) > Math.abs(diffY) && Math.abs(diffX) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }
}
