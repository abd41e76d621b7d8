package com.zenrivik.cleanupmaster.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

/**
 * Bitmap helpers for views sized in screen pixels.
 */
public class ImageUtil {

    /**
     * Decodes the drawable, scales it to exactly width x height px and sets it as the view's
     * background, so a wrap_content view takes that size. mode is the sample size used while
     * decoding (1 or less decodes at full size); the scaled result is always width x height.
     */
    public static void setScalledBackgroundPixels(View view, Context context, int drawableId, int width, int height, int mode) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 decodes at half width and height, saving memory before the final
        // scale; 0 or negative values become 1.
        options.inSampleSize = Math.max(1, mode);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), drawableId, options);
        // createScaledBitmap rejects a zero or negative size, so in that case, or when the
        // drawable does not decode, the view keeps its background.
        if (bitmap == null || width <= 0 || height <= 0) {
            return;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        view.setBackground(new BitmapDrawable(context.getResources(), scaled));
    }
}
