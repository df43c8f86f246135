/*
 * Reports a selected position and declares two mode constants, 1 and 2, for implementers.
 */
package app.reader.list;

public interface ItemSelectCallback {

    int MODE_SINGLE = 1;
    int MODE_MULTI = 2;

    void onItemSelected(int pos);

}
