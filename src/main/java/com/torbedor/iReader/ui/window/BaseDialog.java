/*
 * Positions a Dialog's window in onCreate. Gravity comes from getDialogGravity, which subclasses
 * can override and which defaults to CENTER; width is set to MATCH_PARENT and height wraps the
 * content.
 */
package com.torbedor.iReader.ui.window;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * 浮层对话框基类：子类决定窗口位置（getDialogGravity），宽度铺满
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected int getDialogGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // getWindow can return null, in which case the dialog keeps its theme's layout.
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = getDialogGravity();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
    }
}
