/*
 * Generic RecyclerView adapter base that holds a list of items, an inflater built from a context
 * and a public click listener. Subclasses and their click handlers read that listener directly.
 * Mutators either trigger a full rebind or, in the "Silently" variants, leave notification to the
 * caller. The list passed to setItems or replaceItemsSilently is kept by reference, not copied.
 */
package app.reader.list;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import app.reader.listener.ItemClickListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {

    public ItemClickListener<T> listener;
    protected LayoutInflater inflater;
    protected Context context;
    protected List<T> items = new ArrayList<>();

    /**
     * Leaves context and inflater null, so subclasses that inflate views must use the context
     * constructor instead.
     */
    public BaseRecyclerAdapter() {

    }

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    public void setListener(ItemClickListener<T> listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list object itself, so later appendItems or removeItem calls also change
     * that list.
     */
    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * A null current list adopts the given one; otherwise its elements are appended, e.g. 3 items
     * plus 2 gives 5, followed by a full rebind.
     */
    public void appendItems(List<T> items) {
        if (this.items == null) {
            this.items = items ;
        } else {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    /**
     * Same as appendItems but without notifying; the caller must call notifyDataSetChanged before
     * the view next reads the list.
     */
    public void addItemsSilently(List<T> items) {

        if (this.items == null) {
            this.items = items ;
        } else {
            this.items.addAll(items);
        }
    }

    /**
     * An empty list or an out-of-range position such as -1 or size() returns with no change and no
     * notification.
     */
    public void removeItem(int position) {
        if (items == null || items.isEmpty() || position < 0 || position >= items.size()) {
            return;
        }
        items.remove(position);
        notifyDataSetChanged();
    }

    public void replaceItemsSilently(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * No bounds check here: an invalid position throws from List.get.
     */
    public T getItem(int position) {
        return items.get(position);
    }

    public boolean isEmpty() {
        return this.getItemCount()==0;
    }



}
