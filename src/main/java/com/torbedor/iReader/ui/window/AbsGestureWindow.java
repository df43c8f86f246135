/*
 * Lets an AbsWindow be closed by a fling. Every touch is fed to a GestureDetector before normal
 * dispatch. A fling counts, in either direction, when its horizontal speed is more than twice its
 * vertical speed and it travelled over a tenth of the window width.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * 可用横向快速滑动关闭的窗口（如从左侧滑出的目录）
 */
public class AbsGestureWindow extends AbsWindow {

    private GestureDetector mGestureDetector;

    public AbsGestureWindow(Context context) {
        super(context);
        initGesture(context);
    }

    public AbsGestureWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGesture(context);
    }

    public AbsGestureWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGesture(context);
    }

    private void initGesture(Context context) {
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // e1 may be null, so both events are checked; for example, a window 1080 px wide
                // needs more than 108 px of horizontal travel.
                if (e1 != null && e2 != null && Math.abs(velocityX) > Math.abs(velocityY) * 2
                        && Math.abs(e2.getX() - e1.getX()) > getWidth() / 10f) {
                    close();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector's result is ignored, so a fling both closes the window and still reaches
        // the children.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
