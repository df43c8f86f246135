package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 阅读页面底层容器
 * <p>
 * The view the layout core draws the page into. It tells its listener when it is attached, when
 * its size changes and before each frame is drawn, so the core can lay out and render.
 */
public class BookViewContentRoot extends FrameLayout {

    /** Surface events of the page view, handed on to the layout core. */
    public interface SurfaceListener {
        void onCreate();

        void onSizeChanged(int width, int height);

        void onDrawFrame();
    }

    private SurfaceListener mSurfaceListener;

    public BookViewContentRoot(Context context) {
        super(context);
        init();
    }

    public BookViewContentRoot(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BookViewContentRoot(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setWillNotDraw(false);
    }

    public void setSurfaceCallback(SurfaceListener listener) {
        mSurfaceListener = listener;
        if (listener != null && isAttachedToWindow()) {
            listener.onCreate();
            if (getWidth() > 0 && getHeight() > 0) {
                listener.onSizeChanged(getWidth(), getHeight());
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mSurfaceListener != null) {
            mSurfaceListener.onCreate();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (mSurfaceListener != null && w > 0 && h > 0) {
            mSurfaceListener.onSizeChanged(w, h);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (mSurfaceListener != null) {
            mSurfaceListener.onDrawFrame();
        }
        super.dispatchDraw(canvas);
    }
}
