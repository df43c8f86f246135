/*
 * Handles the choice in the restore dialog shown for an empty local shelf. Option id 11 restores
 * the cloud data in replace mode with no local list. Any other choice starts a silent upload
 * instead, but only when silent is set.
 */
package bookshelf;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

import java.util.Map;

final class RestoreDialogListener implements IDefaultFooterListener {
    final String cacheData;
    final boolean silent;
    final boolean isSyncRestore;

    RestoreDialogListener(String cacheData, boolean silent, boolean isSyncRestore) {
        this.cacheData = cacheData;
        this.silent = silent;
        this.isSyncRestore = isSyncRestore;
    }
    @Override
    public void onEvent(int id, Object event) {
        final Map<String, String> logMap = new ArrayMap<>();
        boolean replace = false;
        if (id == 11) {
            replace = true;
            BookshelfSync.restoreBooks(cacheData, 1, null, silent, isSyncRestore);
        }
        if (!replace && silent) {
            BookshelfSync.startAutoSync(true);
        }
    }
}
