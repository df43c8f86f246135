/*
 * Stacks two children: an outer vertical RecyclerView, created here to fill the view, and an
 * optional float view added after it so that it draws on top. The outer list keeps an upward drag
 * only while it can still scroll toward its end. Once it cannot, it stops intercepting, so the
 * drag stays with the child under the finger. Callers fill the list through getOutRecyclerView and
 * swap the overlay with setFloatView.
 */
package com.torbedor.iReader.ui.view.widget.linkageView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.ui.view.widget.ILibraryTabLinkageItem;

/**
 * 外层列表（头部条目加一行tab页）和吸顶的tab条。外层列表滚到底后，
 * 滚动交给当前tab页的列表
 */
public class LinkageView extends FrameLayout {

    /**
     * 外层列表：自己滚到底（tab页那一行顶到顶部）后不再拦截，让内层列表滚动
     */
    public static class LinkageOutRecyclerView extends RecyclerView implements ILibraryTabLinkageItem {

        /**
         * Y of the gesture's ACTION_DOWN; each later move is compared with this point, not with
         * the previous move.
         */
        private float mDownY;

        public LinkageOutRecyclerView(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent e) {
            if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                mDownY = e.getY();
            } else if (e.getActionMasked() == MotionEvent.ACTION_MOVE
                    && e.getY() < mDownY && !canNestedScroll()) {
                // The finger is above its down point and there is no room left toward the end. For
                // example, down at y=400, a move to y=380 and canScrollVertically(1) false mean
                // the move is not intercepted.
                return false;
            }
            return super.onInterceptTouchEvent(e);
        }

        /**
         * 外层是否还能继续向下滚（内容上移）
         */
        public boolean canNestedScroll() {
            // Positive direction means toward the list's end, which is where an upward drag moves
            // the content.
            return canScrollVertically(1);
        }

        @Override
        public boolean canScrollUp() {
            return canScrollVertically(-1);
        }
    }

    private final LinkageOutRecyclerView mOutRecyclerView;
    private View mFloatView;

    public LinkageView(Context context) {
        this(context, null);
    }

    public LinkageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOutRecyclerView = new LinkageOutRecyclerView(context);
        mOutRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        addView(mOutRecyclerView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public LinkageOutRecyclerView getOutRecyclerView() {
        return mOutRecyclerView;
    }

    /**
     * 吸顶View：放在外层列表上面，位置由LinkageOutRecyclerViewAdapter决定
     */
    public void setFloatView(View floatView) {
        if (mFloatView != null) {
            removeView(mFloatView);
        }
        mFloatView = floatView;
        if (floatView != null) {
            // addView refuses a child that still has a parent, so the view is detached from its
            // old parent first.
            if (floatView.getParent() instanceof ViewGroup) {
                ((ViewGroup) floatView.getParent()).removeView(floatView);
            }
            addView(floatView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    public View getFloatView() {
        return mFloatView;
    }
}
