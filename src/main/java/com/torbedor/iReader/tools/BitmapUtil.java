/*
 * Other names for BM.isRecycle; each method returns true for a null or recycled bitmap.
 */
package com.torbedor.iReader.tools;

import android.graphics.Bitmap;

/**
 * The shelf's and covers' names for BM's check.
 */
public class BitmapUtil extends BM {

    public static boolean isNullOrRecycled(Bitmap bitmap) {
        return isRecycle(bitmap);
    }

    public static boolean isRecycled(Bitmap bitmap) {
        return isRecycle(bitmap);
    }

    public static boolean isInvalid(Bitmap bitmap) {
        return isRecycle(bitmap);
    }
}
