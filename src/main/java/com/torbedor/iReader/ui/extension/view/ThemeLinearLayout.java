/*
 * A LinearLayout whose background is set by resource id and which remembers that id for
 * getBackgroundID.
 */
package com.torbedor.iReader.ui.extension.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torbedor.iReader.app.APP;

/**
 * 背景取自当前皮肤的LinearLayout
 */
public class ThemeLinearLayout extends LinearLayout {

    protected int mBackgroundID;

    public ThemeLinearLayout(Context context) {
        super(context);
    }

    public ThemeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemeLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 背景图按皮肤加载；皮肤未初始化时用应用资源
     */
    public void setBackgroundID(int resId) {
        // Stored first, so getBackgroundID also reports 0 after the background is cleared.
        mBackgroundID = resId;
        if (resId == 0) {
            setBackgroundDrawable(null);
        } else if (APP.mITheme != null) {
            setBackgroundDrawable(APP.mITheme.theme(resId));
        } else {
            setBackgroundResource(resId);
        }
    }

    public int getBackgroundID() {
        return mBackgroundID;
    }
}
