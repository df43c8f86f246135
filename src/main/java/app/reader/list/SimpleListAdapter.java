/*
 * ListView base adapter that keeps its own copy of the items and an inflater from the application
 * context. It also stores an int that subclasses interpret; in this document they use it as a text
 * color. Item ids equal positions, and none of the mutators call notifyDataSetChanged.
 */
package app.reader.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.torbedor.iReader.app.APP;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用数据列表适配器
 */
public abstract class SimpleListAdapter extends BaseAdapter {
    protected List items = new ArrayList();
    protected int itemLayoutId;
    protected LayoutInflater inflater;
    
    public SimpleListAdapter(List items, int itemLayoutId) {
        // Elements are copied into this adapter's list, so later changes to the caller's list do
        // not show here.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
        this.inflater = (LayoutInflater) APP.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemLayoutId = itemLayoutId;
    }
    
    /**
     * 获取所有项
     */
    public List getItems() {
        // Returns the internal list itself, so changes made through it affect the adapter.
        return items;
    }
    
    /**
     * 设置项
     */
    public void setItems(List items) {
        // A null argument leaves the current items in place instead of clearing them.
        if (items != null) {
            this.items.clear();
            this.items.addAll(items);
        }
    }
    
    /**
     * 移除一个项
     */
    public boolean removeItem(Object item) {
        // Removes the first equal element and reports whether one was found.
        return items.remove(item);
    }
    
    /**
     * 清空所有项
     */
    public void clearItems() {
        if (items != null) {
            items.clear();
        }
    }
    
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }
    
    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        return position;
    }
}
