/*
 * CustomWebView whose nested scrolling is switched on or off once, at construction, from the given
 * flag.
 */
package com.torbedor.iReader.ui.view;

import android.content.Context;

import com.torbedor.iReader.online.ui.CustomWebView;

/**
 * 可开关嵌套滑动的 CustomWebView
 */
public class CustomNestWebView extends CustomWebView {

    public CustomNestWebView(Context context, boolean nestScrollEnabled) {
        super(context);
        setNestedScrollingEnabled(nestScrollEnabled);
    }
}
