/*
 * Receives clicks from views marked with ZYDialog.setTagOnZYClick, along with the dialog that
 * holds them.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.view.View;

/**
 * ZYDialog中用setTagOnZYClick标记的View被点击
 */
public interface OnZYClickListener {
    void onClick(ZYDialog dialog, View view);
}
