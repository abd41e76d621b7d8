package com.zenrivik.cleanupmaster.Util;

/**
 * Told when a SmallBang burst starts and when it has ended.
 */
public interface SmallBangListener {

    void onAnimationStart();

    /**
     * Called once the burst has ended, after the target is back at full size.
     */
    void onAnimationEnd();
}
