/*
 * A plain LinearLayout with the two standard constructors; it adds no behavior, so its look and
 * children come from XML or the caller.
 */
package com.torbedor.iReader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 消息中心编辑模式的顶部栏
 */
public class MessageTopEditLayout extends LinearLayout {

    public MessageTopEditLayout(Context context) {
        super(context);
    }

    public MessageTopEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
