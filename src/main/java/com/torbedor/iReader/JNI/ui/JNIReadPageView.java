/*
 * Shows a reading page as three stacked image views: a full-frame content layer with a top bar and
 * a bottom bar above it. The public setters can be called from any thread; off the main thread
 * they post the work to a main-looper handler, so the update happens later. The content bitmap is
 * kept in the inner view's own field and painted by its onDraw, while the bars go through
 * setImageBitmap. The bottom bar is moved down by a Y translation, set again whenever this view's
 * height changes.
 */
package com.torbedor.iReader.JNI.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class JNIReadPageView extends FrameLayout {
    public JNIReadPageView(Context context)
    {
        super(context);
        mContent = new JNIImageView(context);
        mTopInfoBar = new JNIImageView(context);
        mBottomInfoBar = new JNIImageView(context);
        mContent.setScaleType(ImageView.ScaleType.MATRIX);
        // Passing -1 for both sizes means MATCH_PARENT, so the content layer always covers the
        // whole frame.
        addView(mContent, -1, -1);
        addView(mTopInfoBar);
        mTopInfoBar.setTranslationX(0);
        mTopInfoBar.setTranslationY(0);
        addView(mBottomInfoBar);
        mBottomInfoBar.setTranslationX(0);
        // Bound to the main looper so updates from worker threads run on the UI thread.
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * getLayoutParams is null until this view has been added to a parent, so calling this earlier
     * throws.
     */
    public void setSize(int width, int height) {
        getLayoutParams().width = width;
        getLayoutParams().height = height;
    }

    /**
     * On the main thread the update runs at once; from any other thread it is only queued.
     */
    public void setBitmap(final Bitmap content, final Bitmap topInfoBar, final Bitmap bottomInfoBar) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setBitmapInner(content, topInfoBar, bottomInfoBar);
        } else {
            mMainHandler.post(new Runnable() {
                public void run() {
                    setBitmapInner(content, topInfoBar, bottomInfoBar);
                }
            });
        }
    }
    public void setBitmapAsync(final Bitmap content, final Bitmap topInfoBar, final Bitmap bottomInfoBar) {
    }

    final void setBitmapInner(final Bitmap content, final Bitmap topInfoBar, final Bitmap bottomInfoBar) {
        // A null content bitmap keeps the previous page. The new one goes into the inner field
        // rather than setImageBitmap, so invalidate is needed to get it drawn.
        if (content != null) {
            mContent.mContent = content;
            mContent.invalidate();
        }
        setTopInfoBarInner(topInfoBar);
        setBottomInfoBarInner(bottomInfoBar);
    }

    public void setTopInfoBar(Bitmap bitmap) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setTopInfoBarInner(bitmap);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setTopInfoBarInner(bitmap);
                }
            });
        }
    }

    final void setTopInfoBarInner(Bitmap bitmap) {
        if (bitmap != null) {
            Log.d("MD_DEBUG", "topbar width "+bitmap.getWidth() + " height "+bitmap.getHeight());
            mTopInfoBar.setImageBitmap(bitmap);
            // The bar's layout params exist because the constructor added it to this frame, and
            // they are sized to match the bitmap exactly.
            mTopInfoBar.getLayoutParams().width = bitmap.getWidth();
            mTopInfoBar.getLayoutParams().height = bitmap.getHeight();
        }
    }

    public void setBottomInfoBar(Bitmap bitmap) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setBottomInfoBarInner(bitmap);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    setBottomInfoBarInner(bitmap);
                }
            });
        }
    }

    final void setBottomInfoBarInner(Bitmap bitmap) {
        if (bitmap != null) {
            Log.d("MD_DEBUG", "bottombar width "+bitmap.getWidth() + " height "+bitmap.getHeight());
            mBottomInfoBar.setImageBitmap(bitmap);
            mBottomInfoBar.getLayoutParams().width = bitmap.getWidth();
            mBottomInfoBar.getLayoutParams().height = bitmap.getHeight();
            // Pin the bottom bar to the lower edge of this view
            mBottomInfoBar.setTranslationY(getHeight() - bitmap.getHeight());
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Keep the bottom bar on the lower edge once the real height is known or changes
        if (mBottomInfoBar.getDrawable() != null) {
            mBottomInfoBar.setTranslationY(h - mBottomInfoBar.getLayoutParams().height);
        }
    }

    class JNIImageView extends ImageView {
        public Bitmap mContent;
        public JNIImageView(Context context)
        {
            super(context);
            // Software layer, so onDraw renders to a software canvas instead of a
            // hardware-accelerated one.
            setLayerType(View.LAYER_TYPE_SOFTWARE,null);
        }

        protected void onDraw (Canvas canvas) {
            super.onDraw(canvas);
            if (mContent != null) {
                // Source and destination rects are the same size, so the bitmap's top-left region
                // of the view's measured size is drawn 1:1 with no scaling, on top of any drawable
                // that super.onDraw drew.
                canvas.drawBitmap(mContent,
                        new Rect(0,0,getMeasuredWidth(),getMeasuredHeight()),
                        new Rect(0,0,getMeasuredWidth(), getMeasuredHeight()),
                        null);
            }
        }
    }
    private JNIImageView mContent;
    private JNIImageView mTopInfoBar;
    private JNIImageView mBottomInfoBar;
    Handler mMainHandler;
}
