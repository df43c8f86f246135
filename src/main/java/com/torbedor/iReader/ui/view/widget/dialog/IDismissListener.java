/*
 * Dismiss callback carrying the dialog and an extra parameter object.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.content.DialogInterface;

/**
 * 对话框消失回调
 */
public interface IDismissListener {
    void onDismiss(DialogInterface dialog, Object param);
}
