/*
 * Base list adapter that holds its own copy of the items; subclasses build rows from mData and use
 * mListenerAdapter for item clicks.
 */
package com.torbedor.iReader.ui.extension.pop.item;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 弹出列表的适配器基类，条目点击交给ListenerAdapter
 */
public abstract class AdapterBase extends BaseAdapter {

    protected List<Object> mData = new ArrayList<Object>();
    protected ListenerAdapter mListenerAdapter;

    public void setListenerAdapter(ListenerAdapter listener) {
        mListenerAdapter = listener;
    }

    /**
     * Copies into a fresh list, so later changes to the caller's list do not reach the adapter;
     * null clears all items. The attached views are refreshed afterwards.
     */
    public void setData(List<?> data) {
        mData = new ArrayList<Object>();
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item across setData.
        return position;
    }
}
