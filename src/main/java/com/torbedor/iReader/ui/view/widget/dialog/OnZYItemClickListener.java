/*
 * Item click callback for list dialogs, with AdapterView's item click arguments and the dialog
 * added first.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.view.View;
import android.widget.AdapterView;

/**
 * 列表对话框条目点击；id为条目的键
 */
public interface OnZYItemClickListener {
    void onItemClick(ZYDialog dialog, AdapterView<?> parent, View view, int position, long id);
}
