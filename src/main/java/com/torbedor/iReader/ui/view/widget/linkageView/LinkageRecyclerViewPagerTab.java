/*
 * One tab page of the linked lists: a FrameLayout that stacks the list, a centered spinner and a
 * centered empty hint with its icon above the text. Everything is built in the constructor, with
 * the empty hint hidden. onLoadingStart, onLoadingEnd and showEmptyView switch which layer is
 * visible. A scroll listener asks for more data whenever scrolling stops at the bottom.
 */
package com.torbedor.iReader.ui.view.widget.linkageView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 联动列表里的一个tab页：列表、加载中、空页（图标加提示）
 */
public class LinkageRecyclerViewPagerTab {

    /** 加载结束的状态：有数据 */
    public static final int STATE_HAS_DATA = 1;
    /** 加载结束的状态：没有数据 */
    public static final int STATE_EMPTY = 2;

    public interface IRecyclerViewLoadListener {
        /** 列表滚到底，需要加载更多 */
        void onLoadMore(LinkageRecyclerViewPagerTab tab);
    }

    private final FrameLayout mView;
    private final LinkageInnerRecyclerView mRecyclerView;
    private final ProgressBar mLoadingView;
    private final TextView mEmptyView;
    private String mPageTitle;
    private IRecyclerViewLoadListener mLoadListener;

    public LinkageRecyclerViewPagerTab(Context context, String pageTitle) {
        mPageTitle = pageTitle;
        mView = new FrameLayout(context);
        mRecyclerView = new LinkageInnerRecyclerView(context);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        mView.addView(mRecyclerView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mLoadingView = new ProgressBar(context);
        mView.addView(mLoadingView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mEmptyView = new TextView(context);
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // 12dp in pixels; for example, density 3 gives 36px between the icon and the text.
        mEmptyView.setCompoundDrawablePadding((int) (12 * context.getResources().getDisplayMetrics().density));
        mEmptyView.setVisibility(View.GONE);
        mView.addView(mEmptyView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Fires on each scroll that comes to rest with no room left downward, so the
                // listener can be called again for the same bottom.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1) && mLoadListener != null) {
                    mLoadListener.onLoadMore(LinkageRecyclerViewPagerTab.this);
                }
            }
        });
    }

    public View getView() {
        return mView;
    }

    public LinkageInnerRecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * 列表的适配器外包一层HeaderAndFooterAdapter
     */
    public void setRecyclerViewAdapter(Context context, RecyclerView.Adapter innerAdapter) {
        // The wrapper is not stored here; reach it through the list's getAdapter.
        mRecyclerView.setAdapter(new HeaderAndFooterAdapter(innerAdapter));
    }

    public void setRecyclerViewLoadListener(IRecyclerViewLoadListener listener) {
        mLoadListener = listener;
    }

    public String getPageTitle() {
        return mPageTitle;
    }

    public void setPageTitle(String pageTitle) {
        mPageTitle = pageTitle;
    }

    public void setEmptyIcon(int resId) {
        mEmptyView.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    }

    public void setEmptyTips(String tips) {
        mEmptyView.setText(tips);
    }

    /**
     * @param type 加载的种类（1为刷新）
     */
    public void onLoadingStart(int type) {
        showLoading();
    }

    public void showLoading() {
        // Leaves the list's visibility as it is, so content already shown stays under the spinner.
        mLoadingView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    public void showEmptyView() {
        mLoadingView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the list's place in the layout.
        mRecyclerView.setVisibility(View.INVISIBLE);
    }

    /**
     * @param type  加载的种类（1为刷新）
     * @param state STATE_HAS_DATA或STATE_EMPTY
     */
    public void onLoadingEnd(int type, int state) {
        mLoadingView.setVisibility(View.GONE);
        // Any state other than STATE_EMPTY is treated as having data and shows the list.
        if (state == STATE_EMPTY) {
            showEmptyView();
        } else {
            mEmptyView.setVisibility(View.GONE);
            mRecyclerView.setVisibility(View.VISIBLE);
        }
    }
}
