package com.torbedor.iReader.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;

import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Bitmap helpers.
 */
public class BM {

    /** Whether the bitmap can't be drawn: null or recycled. */
    public static boolean isRecycle(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    /** Writes the bitmap as PNG to the file; whether it was written. */
    public static boolean compress(Bitmap bitmap, String path) {
        if (isRecycle(bitmap) || path == null) {
            return false;
        }
        FileOutputStream out = null;
        try {
            FILE.createDirWithFile(path);
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            LOG.e(e);
            return false;
        } finally {
            FILE.close(out);
        }
    }

    /** Decodes the stream; null when there is not memory enough or it is no image. */
    public static Bitmap decode(InputStream in, BitmapFactory.Options options) {
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (OutOfMemoryError e) {
            LOG.e(e);
            return null;
        }
    }

    /** The view drawn at the width, at the height it measures to; null if it has none. */
    public static Bitmap getPicture(View view, int width) {
        if (view == null || width <= 0) {
            return null;
        }
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int height = view.getMeasuredHeight();
        if (height <= 0) {
            return null;
        }
        view.layout(0, 0, width, height);
        try {
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            return bitmap;
        } catch (OutOfMemoryError e) {
            LOG.e(e);
            return null;
        }
    }

    /** A copy of the drawable tinted with the colour. */
    public static Drawable tintDrawable(Drawable drawable, int color) {
        Drawable wrapped = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(wrapped, color);
        return wrapped;
    }
}
