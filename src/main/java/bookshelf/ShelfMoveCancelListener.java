/*
 * Cancel callback that sets BookshelfSync.cancelled, then calls cancel on BookshelfSync.httpTask.
 */
package bookshelf;

import com.torbedor.iReader.app.APP;

final class ShelfMoveCancelListener implements APP.CancelCallback {
    public void onCancel(Object object) {
        BookshelfSync.cancelled = true;
        BookshelfSync.httpTask.cancel();
    }
}
