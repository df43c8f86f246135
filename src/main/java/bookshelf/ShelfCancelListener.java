/*
 * Cancel callback that raises the shared ShelfMoveController.cancelled flag for moves.
 */
package bookshelf;

import com.torbedor.iReader.app.APP;

final class ShelfCancelListener implements APP.CancelCallback {
    public void onCancel(Object object) {
        ShelfMoveController.cancelled = true;
    }
}
