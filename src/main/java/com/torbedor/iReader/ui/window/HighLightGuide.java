/*
 * Shows a one-off overlay over a FrameLayout. build adds a full-size GuideView that darkens the
 * parent and strokes a white circle whose bounding box starts at (x, y). The view consumes every
 * touch and, on release, removes itself and calls the listener. dismiss instead removes every
 * GuideView in the parent with no callback.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.torbedor.iReader.tools.Util;

/**
 * 划线菜单的首次引导: 盖在整个窗口上的半透明层, 在 (x, y) 处的菜单项周围留出亮圈。
 * 点一下即消失并回调 ClickListener.onclick。
 */
public class HighLightGuide {

    public interface ClickListener {
        void onclick();
    }

    private final FrameLayout mParent;
    private final int mX;
    private final int mY;
    private final ClickListener mListener;

    public HighLightGuide(FrameLayout parent, int x, int y, ClickListener listener) {
        mParent = parent;
        mX = x;
        mY = y;
        mListener = listener;
    }

    public void build() {
        final GuideView view = new GuideView(mParent.getContext());
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for every event, including ACTION_DOWN, makes the view receive
                // the later ACTION_UP and blocks touches to the menu below.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    mParent.removeView(view);
                    if (mListener != null) {
                        mListener.onclick();
                    }
                }
                return true;
            }
        });
        mParent.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Takes the guide off the parent without its click, so the flag stays unset: the menu it
     * points at has closed.
     */
    public static void dismiss(FrameLayout parent) {
        // Walks backward so that removing a child does not shift the indexes still to visit.
        for (int i = parent.getChildCount() - 1; i >= 0; i--) {
            if (parent.getChildAt(i) instanceof GuideView) {
                parent.removeViewAt(i);
            }
        }
    }

    private class GuideView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        GuideView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // Alpha 0x99 of 0xFF: black at about 60 percent opacity over the whole view.
            canvas.drawColor(Color.argb(0x99, 0, 0, 0));
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(Util.dipToPixel2(2));
            int r = Util.dipToPixel2(24);
            // (x, y) is the circle's top-left corner, not its centre: with r at 48 and x 100, y
            // 200, the centre is at 148, 248.
            canvas.drawCircle(mX + r, mY + r, r, mPaint);
        }
    }
}
