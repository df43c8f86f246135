/*
 * Forwards a list-dialog pick to the fragment. It updates the dialog helper's view for the chosen
 * position, reads the current highlight text, and passes both to onListDialogItemSelected.
 */
package com.torbedor.iReader.read.ui;

import android.view.View;
import android.widget.AdapterView;

import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

class ListDialogItemClickListener implements OnZYItemClickListener {
    @Override
    public void onItemClick(ZYDialog dialog, AdapterView<?> parent, View dialogView, final int position, long id) {
        // The view is updated before the text is read and the selection handled.
        fragment.mListDialogHelper.updateView(position);
        final String highlightText = fragment.getHighLightText();
        fragment.onListDialogItemSelected(position, highlightText);
    }

    ListDialogItemClickListener(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    final BookBrowserFragment fragment;
}
