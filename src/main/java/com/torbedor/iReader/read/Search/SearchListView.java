/*
 * Turns the end of a list drag into load requests. onTouchEvent records where a gesture started
 * and where it last was. onOverScrolled runs when the list is pushed past an edge: it asks the
 * registered listener for later results when scrollY is positive and earlier ones when it is
 * negative, and falls back to the recorded drag direction when it is zero. With no listener,
 * over-scroll goes straight to ListView.
 */
package com.torbedor.iReader.read.Search;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class SearchListView extends ListView {
    /**
     * 滑动监听
     */
    public interface SearchListViewListener {
        public abstract void onLoadForward();

        public abstract void onLoadBack();
    }

    private SearchListViewListener mListener = null;

    private float mStartY = 0.0f;
    private float mCurY = 0.0f;

    private boolean mNeedNotify = false;

    private Object mSelection = null;

    public SearchListView(Context context) {
        super(context);
    }

    public SearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setSearchListViewListener(SearchListViewListener listener) {
        mListener = listener;
    }

    /**
     * Only stores the object; unlike ListView's setSelection(int) it does not move the list.
     */
    public void setSelection(Object obj) {
        mSelection = obj;
    }

    public Object getSelection() {
        return mSelection;
    }

    /**
     * 判断当前ListView是否已经全屏,有滚动条
     */
    public boolean isFullScreen() {
        // With no children laid out nothing can overflow, so an empty list reports false.
        int count = getChildCount();
        if (count == 0)
            return false;

        View v = getChildAt(count - 1);
        int bottom = v.getBottom();

        int height = getMeasuredHeight();

        // The list is full when the last visible child reaches or passes the list's bottom edge,
        // e.g. a bottom of 820 in a list 800 high.
        if (bottom >= height) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down Y is the baseline that onOverScrolled compares against; move and up
                // events only update mCurY.
                mStartY = ev.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                mCurY = ev.getY();
                break;

            case MotionEvent.ACTION_CANCEL:
                break;

            case MotionEvent.ACTION_UP:
                Log.e("test scroll", "ACTION_UP: ");
                mCurY = ev.getY();

                break;
        }

        // The event is still handed to ListView so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    /**
     * 在这个方法中判断当前是否滑动到顶端或者到底部,以判断是是否需要重新加载
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (mListener == null) {
            super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
            return;
        }

        if (scrollY > 0) {
            // 滑动到底部
            mListener.onLoadForward();
        } else if (scrollY < 0) {
            // 向顶端滑动
            mListener.onLoadBack();
        } else if (scrollY == 0) {
            // A positive value means the finger moved down; e.g. mStartY 100 and mCurY 160 give
            // 60, which asks for earlier results.
            float mov = mCurY - mStartY;
            if (mov > 0) {
                // 在顶端,但是向下滑动
                mListener.onLoadBack();
            } else if (mov < 0) {
                // 在底端,但是向上滑动
                mListener.onLoadForward();
            }
        }

        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

}
