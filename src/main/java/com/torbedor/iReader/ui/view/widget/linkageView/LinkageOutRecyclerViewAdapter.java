/*
 * The outer list's adapter. One LinkageViewPager, created in the constructor and reused, is
 * appended as a footer once setHasSetData(true) is called. The holder listener hears about that
 * pager when its holder is first created and each time it is attached to or detached from the
 * window. Before every frame, updateFloatView moves the float tab bar to sit just above the pager
 * row and pins it at the top once the row reaches it; shown-state changes are reported.
 */
package com.torbedor.iReader.ui.view.widget.linkageView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * 外层列表的适配器：内层适配器的条目之后加一行tab页（数据设置后才出现）。
 * tab条跟着tab页那一行，那一行滚到吸顶位置时tab条吸顶。
 */
public class LinkageOutRecyclerViewAdapter extends HeaderAndFooterAdapter {

    public interface IViewPagerHolderListener {
        void onViewPagerHolderCreate(LinkageViewPager viewPager);

        void onViewPagerHolderBind(LinkageViewPager viewPager);

        void onViewPagerHolderUnbind();
    }

    public interface OnFloatViewStateChangeListener {
        void onFloatViewStateChange(boolean shown);
    }

    private final RecyclerView mOutRecyclerView;
    private final LinkageViewPager mViewPager;
    private IViewPagerHolderListener mPagerListener;
    private OnFloatViewStateChangeListener mFloatListener;
    private View mFloatView;
    private int mFloatHeight;
    private boolean mHasSetData;
    private boolean mPagerCreated;
    private boolean mFloatShown;

    public LinkageOutRecyclerViewAdapter(Context context, RecyclerView outRecyclerView, RecyclerView.Adapter innerAdapter) {
        super(innerAdapter);
        mOutRecyclerView = outRecyclerView;
        mViewPager = new LinkageViewPager(context);
        mViewPager.setId(View.generateViewId());
        mViewPager.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                if (mPagerListener != null) {
                    mPagerListener.onViewPagerHolderBind(mViewPager);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (mPagerListener != null) {
                    mPagerListener.onViewPagerHolderUnbind();
                }
            }
        });
        // Before each frame, not on scroll: the page clears the list's scroll listeners.
        outRecyclerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                updateFloatView();
                return true;
            }
        });
    }

    public void setViewPagerHolderListener(IViewPagerHolderListener listener) {
        mPagerListener = listener;
    }

    public LinkageViewPager getViewPager() {
        return mViewPager;
    }

    /**
     * @param floatHeight 吸顶View的高度，tab页那一行的高度是外层列表高度减去它
     */
    public void setFloatView(View floatView, int floatHeight) {
        mFloatView = floatView;
        mFloatHeight = floatHeight;
        if (floatView != null) {
            // Starts invisible. This adapter only moves the view and never makes it visible again.
            floatView.setVisibility(View.INVISIBLE);
            // The height is applied only if layout params already exist.
            if (floatView.getLayoutParams() != null) {
                floatView.getLayoutParams().height = floatHeight;
            }
        }
    }

    public void setOnFloatViewStateChangeListener(OnFloatViewStateChangeListener listener) {
        mFloatListener = listener;
    }

    /**
     * 数据设置后才显示tab页那一行；它上面留出吸顶View的高度
     */
    public void setHasSetData(boolean hasSetData) {
        // Repeated calls with the same value do nothing, so the pager is never added as a footer
        // twice.
        if (mHasSetData == hasSetData) {
            return;
        }
        mHasSetData = hasSetData;
        if (hasSetData) {
            // For example, if the list is 1920px tall and the float view is 120px, the row is
            // 1800px with a 120px top margin and fills the list exactly. If the list is not laid
            // out yet, or the float view is taller than the list, MATCH_PARENT is used.
            int height = mOutRecyclerView.getHeight() - mFloatHeight;
            RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT);
            params.topMargin = mFloatHeight;
            mViewPager.setLayoutParams(params);
            addFooterView(mViewPager);
        } else {
            removeFooterView(mViewPager);
        }
    }

    /**
     * tab页那一行在列表布局时才创建（这时页面已显示了tab条）
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = super.onCreateViewHolder(parent, viewType);
        // The flag makes onViewPagerHolderCreate fire only once, even if a holder for the pager is
        // created again.
        if (holder.itemView == mViewPager && !mPagerCreated) {
            mPagerCreated = true;
            if (mPagerListener != null) {
                mPagerListener.onViewPagerHolderCreate(mViewPager);
            }
        }
        return holder;
    }

    /**
     * tab条停在tab页那一行的上面，滚到顶部后吸顶
     */
    private void updateFloatView() {
        // While the pager is not in the list its top is meaningless, so the float view is left
        // where it is.
        if (mFloatView == null || !mHasSetData || mViewPager.getParent() == null) {
            return;
        }
        // For example, with a float height of 120, a pager top of 500 gives a translation of 380,
        // and a top of 100 gives 0, so the bar is pinned.
        mFloatView.setTranslationY(Math.max(0, mViewPager.getTop() - mFloatHeight));
        boolean shown = mViewPager.getTop() <= mFloatHeight;
        // The listener is called only when the shown state changes, not on every frame.
        if (shown != mFloatShown) {
            mFloatShown = shown;
            if (mFloatListener != null) {
                mFloatListener.onFloatViewStateChange(shown);
            }
        }
    }
}
