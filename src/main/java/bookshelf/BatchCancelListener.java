/*
 * Cancel callback that sets ShelfMoveController.cancelled, the flag MoveToFolderTask polls.
 */
package bookshelf;

import com.torbedor.iReader.app.APP;

final class BatchCancelListener implements APP.CancelCallback {
    public void onCancel(Object object) {
        ShelfMoveController.cancelled = true;
    }
}
