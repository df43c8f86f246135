package com.torbedor.iReader.ui.view.widget.linkageView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 外层列表的适配器：内层适配器的条目之后加一行tab页（数据设置后才出现）。
 * tab页那一行滚到吸顶位置时显示吸顶的tab条。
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
        outRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                updateFloatView();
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
            floatView.setVisibility(View.INVISIBLE);
        }
    }

    public void setOnFloatViewStateChangeListener(OnFloatViewStateChangeListener listener) {
        mFloatListener = listener;
    }

    /**
     * 数据设置后才显示tab页那一行
     */
    public void setHasSetData(boolean hasSetData) {
        if (mHasSetData == hasSetData) {
            return;
        }
        mHasSetData = hasSetData;
        if (hasSetData) {
            if (!mPagerCreated) {
                mPagerCreated = true;
                if (mPagerListener != null) {
                    mPagerListener.onViewPagerHolderCreate(mViewPager);
                }
            }
            int height = mOutRecyclerView.getHeight() - mFloatHeight;
            mViewPager.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT));
            addFooterView(mViewPager);
        } else {
            removeFooterView(mViewPager);
        }
    }

    private void updateFloatView() {
        if (mFloatView == null || !mHasSetData) {
            return;
        }
        boolean shown = mViewPager.getParent() != null && mViewPager.getTop() <= mFloatHeight;
        if (shown != mFloatShown) {
            mFloatShown = shown;
            mFloatView.setVisibility(shown ? View.VISIBLE : View.INVISIBLE);
            if (mFloatListener != null) {
                mFloatListener.onFloatViewStateChange(shown);
            }
        }
    }
}
