package app.reader.listener;

/**
 * Adds a range-click callback that also passes period and unit values.
 */
public interface RangeItemClickListener<T> extends ItemClickListener<T> {

    void onItemRangeClick(T t, int item, int period, int unit);
}
