/*
 * Dialog item handler for a BookmarkListView that passes the tapped position to the owner's
 * dialogHelper.updateView.
 */
package com.torbedor.iReader.ui.view;

import android.view.View;
import android.widget.AdapterView;

import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

class DialogItemClickListener implements OnZYItemClickListener {
    final BookmarkListView owner;

    DialogItemClickListener(BookmarkListView owner) {
        super();
        this.owner = owner;
    }

    @Override  // com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener
    public void onItemClick(ZYDialog zydialog, AdapterView<?> adapterView, View view, int position, long id) {
        // Uses the adapter position, not the row id; the id is read only by the switch below.
        this.owner.dialogHelper.updateView(position);
        switch(((int)id)) {
            case 0: {
            }

            case 1: {
            }

            default: {
            }
        }
    }
}
