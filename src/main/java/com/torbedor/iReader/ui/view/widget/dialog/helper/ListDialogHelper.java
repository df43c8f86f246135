/*
 * Shows the entries of a map as a single-choice list in an AlertDialog and remembers the position
 * that was picked last. The caller builds the dialog with buildDialogSys and shows the dialog it
 * returns. Item clicks only reach the listener; the selection changes only when updateView is
 * called, which marks that row and closes the dialog.
 */
package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;

import java.util.Map;

/**
 * 列表选择对话框：条目来自Map（键为条目id，值为文字），点击时回调位置和键
 */
public class ListDialogHelper {

    private final Context mContext;
    private AlertDialog mDialog;
    /**
     * -1 means nothing is selected yet. No row has that position, so no row is marked.
     */
    private int mSelected = -1;
    private final BaseAdapter mAdapter;

    public ListDialogHelper(Context context, Map<Integer, String> items) {
        mContext = context;
        mAdapter = new MapItemsAdapter(items, Gravity.CENTER_VERTICAL) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View tv = super.getView(position, convertView, parent);
                // Selection is set on every bind, which also clears the mark on a recycled view
                // that showed the previous selection.
                tv.setSelected(position == mSelected);
                return tv;
            }
        };
    }

    public AlertDialog buildDialogSys(Context context, OnZYItemClickListener listener) {
        return buildDialogSys(context, listener, null);
    }

    public AlertDialog buildDialogSys(Context context, final OnZYItemClickListener listener, DialogInterface.OnDismissListener dismissListener) {
        ListView listView = new ListView(context);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // The dialog argument is null here, so the dialog is closed through updateView
                    // or tryDimissAlertDialog.
                    listener.onItemClick(null, parent, view, position, id);
                }
            }
        });
        // Each call creates a new dialog and replaces mDialog. Only the newest dialog is closed by
        // updateView and tryDimissAlertDialog.
        mDialog = new AlertDialog.Builder(context).setView(listView).create();
        mDialog.setCanceledOnTouchOutside(true);
        if (dismissListener != null) {
            mDialog.setOnDismissListener(dismissListener);
        }
        return mDialog;
    }

    /**
     * 选中一项：标记选中并关闭对话框
     */
    public void updateView(int position) {
        // For example, updateView(2) marks the third row and closes the dialog if it is showing.
        // The position is not range-checked, so a value outside the list just leaves no row
        // marked.
        mSelected = position;
        mAdapter.notifyDataSetChanged();
        tryDimissAlertDialog();
    }

    public int getSelected() {
        return mSelected;
    }

    public void tryDimissAlertDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
