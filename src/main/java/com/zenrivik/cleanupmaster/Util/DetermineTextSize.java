package com.zenrivik.cleanupmaster.Util;

import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Finds the text size for a label that must fill a given height.
 */
public class DetermineTextSize {

    /**
     * The largest size in px whose line height (font bottom minus top) fits allowableHeight, at
     * least 1 and at most allowableHeight.
     */
    public static int determineTextSize(Typeface font, float allowableHeight) {
        Paint paint = new Paint();
        paint.setTypeface(font);
        int size = 1;
        // Tries one size up and keeps it only while its line height still fits, so the result is
        // never below 1, even when size 1 is already too tall.
        while (size < allowableHeight) {
            paint.setTextSize(size + 1);
            Paint.FontMetrics metrics = paint.getFontMetrics();
            if (metrics.bottom - metrics.top > allowableHeight) {
                break;
            }
            size++;
        }
        return size;
    }
}
