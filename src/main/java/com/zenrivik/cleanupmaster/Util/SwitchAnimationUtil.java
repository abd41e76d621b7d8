package com.zenrivik.cleanupmaster.Util;

import android.view.View;

/**
 * Entry animation for the rows of a tab page. Each startAnimation call on the same instance starts
 * a little later than the one before, so the rows come in one after another.
 */
public class SwitchAnimationUtil {

    /**
     * The entry animations the tab pages use: rows slide in from alternate sides.
     */
    public enum AnimationType {
        HORIZON_CROSS
    }

    public static final long DURATION = 300;
    public static final long DELAY_STEP = 80;

    /**
     * Number of views started by this instance; it sets the delay and the side.
     */
    public int count = 0;

    /**
     * A null root is ignored and does not advance count. Each call waits DELAY_STEP longer than
     * the one before: the fourth view (count 3) starts after 240 ms.
     */
    public void startAnimation(View root, AnimationType type) {
        if (root == null) {
            return;
        }
        long delay = count * DELAY_STEP;
        if (type == AnimationType.HORIZON_CROSS) {
            // Even rows come from the left, odd rows from the right.
            int width = root.getResources().getDisplayMetrics().widthPixels;
            // The row starts one full screen width off screen and slides to its laid-out place.
            root.setTranslationX(count % 2 == 0 ? -width : width);
            root.animate().translationX(0f).setStartDelay(delay).setDuration(DURATION).start();
        }
        // count advances for every non-null root, whatever the type.
        count++;
    }
}
