/*
 * A MultiSwipeRefreshLayout under its own class name that adds no behaviour; the two constructors
 * let it be created in code or inflated from an XML layout with attributes.
 */
package com.torbedor.iReader.ui.view.widget.linkageView;

import android.content.Context;
import android.support.extend.swipeRefreshLayout.MultiSwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * 联动列表外层的下拉刷新（布局里用的名字）
 */
public class LinkageRefreshLayout extends MultiSwipeRefreshLayout {

    public LinkageRefreshLayout(Context context) {
        super(context);
    }

    public LinkageRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
