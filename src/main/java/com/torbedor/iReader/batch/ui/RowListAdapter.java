/*
 * Base adapter whose rows are horizontal LinearLayouts built in code: getView creates a row and
 * lets the subclass add cells only when no recycled view is offered, then always has the subclass
 * fill the row for the item at that position.
 */
package com.torbedor.iReader.batch.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import java.util.List;

/**
 * 批量下载各页的列表适配器：每行是一个横排的LinearLayout，子类放入各格并按条目填写
 */
abstract class RowListAdapter<T> extends ArrayAdapter<T> {

    RowListAdapter(Context context, List<T> items) {
        // Layout id 0 is never inflated, since getView builds every row itself.
        super(context, 0, items);
    }

    /** 新建一行时放入各格 */
    protected abstract void addCells(LinearLayout row);

    protected abstract void bindRow(LinearLayout row, T item);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row;
        if (convertView == null) {
            row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            addCells(row);
        } else {
            row = (LinearLayout) convertView;
        }
        bindRow(row, getItem(position));
        return row;
    }
}
