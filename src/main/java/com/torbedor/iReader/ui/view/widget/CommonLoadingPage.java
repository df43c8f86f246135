/*
 * A full-page loading overlay: a FrameLayout that shows a default ProgressBar in its centre and
 * takes clicks itself, so touches never reach the views it covers.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 整页的加载中
 */
public class CommonLoadingPage extends FrameLayout {

    public CommonLoadingPage(Context context) {
        this(context, null);
    }

    public CommonLoadingPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonLoadingPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // WRAP_CONTENT with CENTER gravity keeps the spinner at its natural size in the middle of
        // the page, whatever size the page is.
        addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        // 盖住下面的内容，不让点击穿透
        setClickable(true);
    }
}
