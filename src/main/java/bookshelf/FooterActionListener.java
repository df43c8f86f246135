/*
 * Turns a dialog footer event into a BookshelfSync.restoreBooks call. Event 11 passes mode 0 with
 * the captured book list, and event 13 passes mode 1 with no list. Any other event falls back to
 * BookshelfSync.startAutoSync(true), but only when showDialog is set. The constructor captures the
 * four fields, and they are forwarded unchanged.
 */
package bookshelf;

import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.List;

final class FooterActionListener implements IDefaultFooterListener {
    final String folderName;
    final List books;
    final boolean showDialog;
    final boolean fromShelf;
    FooterActionListener(String folderName, List books, boolean showDialog, boolean fromShelf) {
        this.folderName = folderName;
        this.books = books;
        this.showDialog = showDialog;
        this.fromShelf = fromShelf;
    }

    public void onEvent(int what, Object msg) {
        boolean b = false;
        if (what == 11) {
            BookshelfSync.restoreBooks(this.folderName, 0, this.books, this.showDialog, this.fromShelf);
            b = true;
        } else if (what == 13) {
            BookshelfSync.restoreBooks(this.folderName, 1, null, this.showDialog, this.fromShelf);
            b = true;
        }

        if ((!b) && (this.showDialog)) {
            BookshelfSync.startAutoSync(true);
        }
    }
}
