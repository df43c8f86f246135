/*
 * Lets a caller handle key presses before ZYDialog's default handling runs.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.view.KeyEvent;

/**
 * ZYDialog按键，返回true表示已处理
 */
public interface OnZYKeyListener {
    boolean onKeyDown(ZYDialog dialog, int keyCode, KeyEvent event);
}
