package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 列表选择对话框：条目来自Map（键为条目id，值为文字），点击时回调位置和键
 */
public class ListDialogHelper {

    private final Context mContext;
    private final List<Integer> mKeys = new ArrayList<Integer>();
    private final List<String> mTexts = new ArrayList<String>();
    private AlertDialog mDialog;
    private int mSelected = -1;
    private BaseAdapter mAdapter;

    public ListDialogHelper(Context context, Map<Integer, String> items) {
        mContext = context;
        if (items != null) {
            for (Map.Entry<Integer, String> e : items.entrySet()) {
                mKeys.add(e.getKey());
                mTexts.add(e.getValue());
            }
        }
    }

    public AlertDialog buildDialogSys(Context context, OnZYItemClickListener listener) {
        return buildDialogSys(context, listener, null);
    }

    public AlertDialog buildDialogSys(Context context, final OnZYItemClickListener listener, DialogInterface.OnDismissListener dismissListener) {
        ListView listView = new ListView(context);
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return mTexts.size();
            }

            @Override
            public Object getItem(int position) {
                return mTexts.get(position);
            }

            @Override
            public long getItemId(int position) {
                return mKeys.get(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, parent.getResources().getDisplayMetrics());
                tv.setPadding(padding, padding, padding, padding);
                tv.setGravity(Gravity.CENTER_VERTICAL);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv.setText(mTexts.get(position));
                tv.setSelected(position == mSelected);
                return tv;
            }
        };
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.onItemClick(null, parent, view, position, id);
                }
            }
        });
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
        mSelected = position;
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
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
