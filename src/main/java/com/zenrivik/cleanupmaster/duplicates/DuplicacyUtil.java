package com.zenrivik.cleanupmaster.duplicates;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * Similar-photo measure: a 64-bit difference hash (dHash) of each photo, compared by Hamming
 * distance. The hash records whether brightness rises or falls between neighbouring cells of a
 * 9x8 grid, so it follows the picture's layout and survives resizing, recompression and small
 * edits; it ignores colour, so flat pictures of any colour hash alike.
 */
public class DuplicacyUtil {
    public static final int HASH_BITS = 64;
    /**
     * The decoded bitmap keeps both sides at or above this, which is plenty for a 9x8 grid.
     */
    public static final int MIN_DECODE_SIDE = 64;

    /**
     * Similarity from 0 to 1. Photos taken more than duplicacyTime minutes apart score 0. Otherwise
     * the first hammingDistance differing bits are tolerated and each further one costs 1/64, so
     * equal hashes score 1.
     */
    public static double calculateHamingScore(ImageDetail first, ImageDetail second, int hammingDistance, int duplicacyTime) {
        // Minutes are turned into milliseconds: 5 minutes is 300000 ms.
        if (Math.abs(first.time - second.time) > duplicacyTime * 60000L) {
            return 0;
        }
        int distance = Long.bitCount(first.hash ^ second.hash);
        // Example: 10 differing bits with hammingDistance 4 give 1 - 6/64 = 0.90625.
        return 1.0 - Math.max(0, distance - hammingDistance) / (double) HASH_BITS;
    }

    /**
     * The photo's facts and hash, or null when the file cannot be decoded as an image.
     */
    public static ImageDetail getImageDetail(File file) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
        // A bounds-only decode reads the size without pixels. A file that is not an image leaves a
        // size that is not positive.
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // Halves the sample size while both sides would still be at least 64 after the next
        // halving. Example: 4000x3000 stops at 32, which decodes to about 125x93.
        while (bounds.outWidth / (options.inSampleSize * 2) >= MIN_DECODE_SIDE
                && bounds.outHeight / (options.inSampleSize * 2) >= MIN_DECODE_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            return null;
        }
        ImageDetail detail = new ImageDetail();
        detail.path = file.getAbsolutePath();
        detail.name = file.getName();
        detail.size = file.length();
        // These are the file's own dimensions, not the reduced bitmap's.
        detail.width = bounds.outWidth;
        detail.height = bounds.outHeight;
        detail.time = file.lastModified();
        detail.hash = imageHash(bitmap);
        // Freed at once, since a scan decodes many bitmaps in a row.
        bitmap.recycle();
        return detail;
    }

    /**
     * dHash: the picture is averaged down to 9x8 grey cells, and bit (row*8+col) is set when a cell
     * is brighter than its right-hand neighbour.
     */
    public static long imageHash(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        long[][] grey = new long[8][9];
        for (int gy = 0; gy < 8; gy++) {
            int y0 = gy * h / 8;
            // A row band is at least one pixel, so a picture shorter than 8 pixels never divides
            // by zero.
            int y1 = Math.max(y0 + 1, (gy + 1) * h / 8);
            for (int gx = 0; gx < 9; gx++) {
                int x0 = gx * w / 9;
                // A column band is at least one pixel, so a picture narrower than 9 pixels never
                // divides by zero.
                int x1 = Math.max(x0 + 1, (gx + 1) * w / 9);
                long sum = 0;
                for (int y = y0; y < y1; y++) {
                    for (int x = x0; x < x1; x++) {
                        int p = pixels[y * w + x];
                        // Luma with weights 0.299, 0.587 and 0.114, in integer thousandths. Pure
                        // white gives 255.
                        sum += (((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000;
                    }
                }
                // The cell's average grey.
                grey[gy][gx] = sum / ((long) (y1 - y0) * (x1 - x0));
            }
        }
        long hash = 0;
        for (int gy = 0; gy < 8; gy++) {
            for (int gx = 0; gx < 8; gx++) {
                if (grey[gy][gx] > grey[gy][gx + 1]) {
                    // Row gy, column gx maps to bit gy*8+gx. For example, cell (1,2) sets bit 10.
                    hash |= 1L << (gy * 8 + gx);
                }
            }
        }
        return hash;
    }
}
