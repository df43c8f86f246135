package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 底部菜单：条目来自Map（键为条目id），可禁用部分条目
 */
public class BottomMenuDialogHelper {

    private final List<Integer> mKeys = new ArrayList<Integer>();
    private final List<String> mTexts = new ArrayList<String>();
    private List<Integer> mDisableList;
    private ZYDialog mDialog;
    private BaseAdapter mAdapter;

    public BottomMenuDialogHelper(Map<Integer, String> items) {
        if (items != null) {
            for (Map.Entry<Integer, String> e : items.entrySet()) {
                mKeys.add(e.getKey());
                mTexts.add(e.getValue());
            }
        }
    }

    public void buildDialog(Context context, final OnZYItemClickListener listener) {
        ListView listView = new ListView(context);
        listView.setBackgroundColor(0xFFFFFFFF);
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
            public boolean isEnabled(int position) {
                return !isDisabled(mKeys.get(position));
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
                int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, parent.getResources().getDisplayMetrics());
                tv.setPadding(padding, padding, padding, padding);
                tv.setGravity(Gravity.CENTER);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                tv.setText(mTexts.get(position));
                tv.setEnabled(isEnabled(position));
                tv.setAlpha(isEnabled(position) ? 1f : 0.4f);
                return tv;
            }
        };
        listView.setAdapter(mAdapter);
        mDialog = ZYDialog.newDialog(context).setGravity(Gravity.BOTTOM).setContent(listView).create();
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
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void showDialog() {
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
