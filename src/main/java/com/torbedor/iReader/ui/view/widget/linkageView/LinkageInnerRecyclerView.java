/*
 * The RecyclerView used as each tab page's list. canScrollUp is true while the list can still
 * scroll toward its top, and false at the top, so an outer pull-to-refresh may take over.
 */
package com.torbedor.iReader.ui.view.widget.linkageView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import com.torbedor.iReader.ui.view.widget.ILibraryTabLinkageItem;

/**
 * 联动列表里每个tab页的列表；是否能上滚决定外层能否下拉刷新
 */
public class LinkageInnerRecyclerView extends RecyclerView implements ILibraryTabLinkageItem {

    public LinkageInnerRecyclerView(Context context) {
        super(context);
    }

    public LinkageInnerRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean canScrollUp() {
        return canScrollVertically(-1);
    }
}
