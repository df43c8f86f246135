/*
 * Draws one emot bitmap, looked up by path in VolleyLoader's cache and scaled into the drawable's
 * bounds. Loading is tried in the constructor and, while that fails, again on each draw. On the
 * first successful load it sets the bounds, unless they were already set, and asks the callback to
 * invalidate. Until a bitmap is present the intrinsic size is -1.
 */
package com.torbedor.iReader.ui.view.widget.editor.emot;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.VolleyLoader;

/**
 * 表情图片的Drawable：图片取自本地表情文件(path)，边界默认取图片大小。
 * 图片还不在本地时什么也不画，之后每次绘制都重新尝试读取，读到后通知 ZyEmotImgSpan.Callback 重绘。
 */
public class ZyEmotDrawable extends Drawable {

    private final String mPath;
    private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap mBitmap;
    /**
     * Set by the owning span; while it is null, a late-loaded bitmap triggers no redraw request.
     */
    private ZyEmotImgSpan.Callback mCallback;

    public ZyEmotDrawable(String path) {
        mPath = path;
        mBitmap = load();
        if (mBitmap != null) {
            setBounds(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
        }
    }

    public void setEmotImgSpanCallback(ZyEmotImgSpan.Callback callback) {
        mCallback = callback;
    }

    private Bitmap load() {
        Bitmap bitmap = VolleyLoader.getInstance().get(APP.getAppContext(), mPath);
        // A recycled bitmap counts as absent, so draw will try to load again.
        return (bitmap == null || bitmap.isRecycled()) ? null : bitmap;
    }

    @Override
    public void draw(Canvas canvas) {
        if (mBitmap == null || mBitmap.isRecycled()) {
            mBitmap = load();
            if (mBitmap == null) {
                return;
            }
            // Bounds already set by a caller are kept; only empty bounds take the bitmap's size.
            if (getBounds().isEmpty()) {
                setBounds(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
            }
            if (mCallback != null) {
                mCallback.invalidateDrawable(this);
            }
        }
        // A null source rect scales the whole bitmap into the bounds.
        canvas.drawBitmap(mBitmap, null, getBounds(), mPaint);
    }

    @Override
    public int getIntrinsicWidth() {
        // -1 is Drawable's value for "no intrinsic size", used until a bitmap is loaded.
        return mBitmap == null ? -1 : mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap == null ? -1 : mBitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
