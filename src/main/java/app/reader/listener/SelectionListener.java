package app.reader.listener;

/**
 * Receives select and deselect notifications for an entry identified by an int.
 */
public interface SelectionListener {

    void onSelected(int i);

    void onDeselected(int i);
}
