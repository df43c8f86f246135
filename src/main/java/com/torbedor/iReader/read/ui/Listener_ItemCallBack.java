/*
 * Callbacks for an onDismissClass event and for clicking a ClassItem.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.bookshelf.item.ClassItem;

public interface Listener_ItemCallBack {
    void onDismissClass();

    public void onItemClick(ClassItem mClassItem);
}
