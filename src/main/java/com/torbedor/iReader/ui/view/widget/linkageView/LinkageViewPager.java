/*
 * A ViewPager with no added behaviour, only the code and XML constructors, which gives the pager
 * its own type in this package.
 */
package com.torbedor.iReader.ui.view.widget.linkageView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 外层列表最后一行里的tab页
 */
public class LinkageViewPager extends ViewPager {

    public LinkageViewPager(Context context) {
        super(context);
    }

    public LinkageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
