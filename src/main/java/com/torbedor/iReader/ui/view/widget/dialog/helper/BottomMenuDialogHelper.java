/*
 * Shows the entries of a map as a list in a dialog at the bottom of the screen, and can grey out
 * some entries so they cannot be clicked. The adapter is made once in the constructor. buildDialog
 * wraps it in a ListView and creates the dialog, and it must run before showDialog, which does
 * nothing while mDialog is null. setDisableLst works before or after building, because the adapter
 * asks isDisabled each time it binds a row and is refreshed on every change.
 */
package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import java.util.List;
import java.util.Map;

/**
 * 底部菜单：条目来自Map（键为条目id），可禁用部分条目
 */
public class BottomMenuDialogHelper {

    /**
     * Ids of the entries to grey out, or null when every entry is enabled. The list is kept by
     * reference, so changes made to it later show only after the next refresh.
     */
    private List<Integer> mDisableList;
    private ZYDialog mDialog;
    private final BaseAdapter mAdapter;

    public BottomMenuDialogHelper(Map<Integer, String> items) {
        mAdapter = new MapItemsAdapter(items, Gravity.CENTER) {
            @Override
            public boolean isEnabled(int position) {
                // The row id is the map key widened to long, so casting it back to int gives the
                // same key that the disable list holds.
                return !isDisabled((int) getItemId(position));
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View tv = super.getView(position, convertView, parent);
                // Both the enabled state and the opacity are set on every bind, because a recycled
                // view may come from a disabled row. Disabled rows are drawn at 40% opacity.
                tv.setEnabled(isEnabled(position));
                tv.setAlpha(isEnabled(position) ? 1f : 0.4f);
                return tv;
            }
        };
    }

    public void buildDialog(Context context, final OnZYItemClickListener listener) {
        ListView listView = new ListView(context);
        listView.setBackgroundColor(0xFFFFFFFF);
        listView.setAdapter(mAdapter);
        // Calling this again replaces mDialog, so show and dismiss only reach the dialog from the
        // latest build.
        mDialog = ZYDialog.newDialog(context).setGravity(Gravity.BOTTOM).setContent(listView).create();
        // The listener gets the built dialog, so it can close the dialog itself. Rows whose
        // isEnabled is false are not clickable in a ListView, so no click arrives for disabled
        // entries.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(mDialog, parent, view, position, id);
                }
            }
        });
    }

    private boolean isDisabled(Integer key) {
        return mDisableList != null && mDisableList.contains(key);
    }

    /**
     * @param disableList 禁用的条目id，null为全部可用
     */
    public void setDisableLst(List<Integer> disableList) {
        mDisableList = disableList;
        mAdapter.notifyDataSetChanged();
    }

    public void showDialog() {
        // The isShowing check keeps a second show call from acting on a dialog that is already up.
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
    }

    public void dismissDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return mDialog != null && mDialog.isShowing();
    }
}
