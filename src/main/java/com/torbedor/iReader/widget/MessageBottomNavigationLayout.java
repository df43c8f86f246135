/*
 * A plain LinearLayout with the two standard constructors; it adds no behavior, so its look and
 * children come from XML or the caller.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 消息中心编辑模式的底部操作栏
 */
public class MessageBottomNavigationLayout extends LinearLayout {

    public MessageBottomNavigationLayout(Context context) {
        super(context);
    }

    public MessageBottomNavigationLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
