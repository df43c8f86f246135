/*
 * Turns a map into two lists, one of keys and one of texts, and renders each entry as a padded
 * TextView. Rows follow the map's iteration order, so a HashMap gives no fixed order while a
 * LinkedHashMap or TreeMap keeps one. The bottom menu helper and the list dialog helper subclass
 * it and set the enabled or selected state on the view returned here.
 */
package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 对话框的条目列表：条目来自Map（键为条目id，值为文字），每项一行文字
 */
class MapItemsAdapter extends BaseAdapter {

    /**
     * Both lists share positions: index i in each belongs to the same entry. A null map gives an
     * empty adapter.
     */
    private final List<Integer> mKeys = new ArrayList<Integer>();
    private final List<String> mTexts = new ArrayList<String>();
    private final int mGravity;

    MapItemsAdapter(Map<Integer, String> items, int gravity) {
        if (items != null) {
            for (Map.Entry<Integer, String> e : items.entrySet()) {
                mKeys.add(e.getKey());
                mTexts.add(e.getValue());
            }
        }
        mGravity = gravity;
    }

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
        // The map key becomes the row id. A null key cannot be used, because unboxing it throws.
        return mKeys.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only when it is a TextView. The padding is 16 dp converted to
        // pixels, for example 32 px at density 2.
        TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, parent.getResources().getDisplayMetrics());
        tv.setPadding(padding, padding, padding, padding);
        tv.setGravity(mGravity);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setText(mTexts.get(position));
        return tv;
    }
}
