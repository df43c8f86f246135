/*
 * Footer listener for the chapter cache delete dialog. Event 1 is ignored. Event 11 closes the
 * fragment, deletes the book's .zycp files selected by EpubFileFilter, marks the dialog for this
 * book and reports confirm. Any other event reports cancel, and it marks the dialog only when the
 * checkbox is checked.
 */
package com.torbedor.iReader.read.ui;

import android.widget.CheckBox;

import com.torbedor.iReader.DB.AssetStore;
import com.torbedor.iReader.app.PATH;

import java.io.File;

class DeleteCacheDialogListener implements com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener {
    final BookBrowserFragment fragment;
    final CheckBox checkBox;
    DeleteCacheDialogListener(BookBrowserFragment fragment, CheckBox checkBox) {
        this.fragment = fragment;
        this.checkBox = checkBox;
    }
    @Override
    public void onEvent(int what, Object obj) {
        if (what == 1) return;
        if (what == 11) {
            fragment.finish();
            File bookFile = new File(PATH.getSerializedEpubBookDir(fragment.getBookId2()));
            if (bookFile.isDirectory()) {
                File[] files = bookFile.listFiles(new EpubFileFilter(this));
                for (File file : files) {
                    file.delete();
                    if (bookFile.isFile() && bookFile.exists()) {
                        bookFile.delete();
                    }
                }
            }
            // The mark key joins a fixed prefix to the book id, so each book is recorded
            // separately.
            AssetStore.getInstance().mark("chapter_content_delete_dialog" + fragment.getBookId2());
            fragment.reportChapAdShow("confirm");
        } else {
            if (checkBox.isChecked()) {
                AssetStore.getInstance().mark("chapter_content_delete_dialog" + fragment.getBookId2());
            }
            fragment.reportChapAdShow("cancel");
        }
    }
}
