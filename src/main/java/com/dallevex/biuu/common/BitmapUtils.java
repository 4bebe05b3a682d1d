/*
 * Scales a bitmap to a square of the given side; the aspect ratio is not kept, so non-square input
 * is stretched.
 */
package com.dallevex.biuu.common;

import android.graphics.Bitmap;

public class BitmapUtils {
    /**
     * Scales the bitmap to a size x size square.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int size) {
        return Bitmap.createScaledBitmap(bitmap, size, size, true);
    }
}
