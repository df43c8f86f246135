package app.reader.listener;

/**
 * Callback for a click on an item, giving the item, an int item value and its position.
 */
public interface ItemClickListener<T> {

    void onItemClick(T t, int item, int position);
}
