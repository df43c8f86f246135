/*
 * Receives the gzip bytes of a cloud shelf, reverses the upload encoding, merges the result with
 * the local list according to restoreType, and writes it with saveBookshelfToDb. bookshelfMove
 * only chooses which failure and success texts are shown, and hasTask starts a silent upload after
 * a successful restore. Events that arrive after cancelled is set are ignored.
 */
package bookshelf;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.GZipUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.read.iReader.plugin.R;
import model.BookItem2;

import java.util.List;

final class RestoreBookshelfCallback implements OnHttpEventListener {
    final int restoreType;
    final List<BookItem2> localShelfList;
    final boolean bookshelfMove;
    final boolean hasTask;

    RestoreBookshelfCallback(int restoreType, List<BookItem2> localShelfList, boolean bookshelfMove, boolean hasTask) {
        this.restoreType = restoreType;
        this.localShelfList = localShelfList;
        this.bookshelfMove = bookshelfMove;
        this.hasTask = hasTask;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel event, int msgType, Object para) {
        if (BookshelfSync.cancelled) {
            return;
        }
        // Event 0 and any exception on the event 6 path, including a RuntimeException from
        // saveBookshelfToDb, show this same text; the progress dialog is hidden only on success.
        int msgId = bookshelfMove ? R.string.bookshelf_sync_restore_bookshelf_fail:R.string.bookshelf_sync_restore_fail;
        List<BookItem2> result;
        switch (msgType) {
            case 0:
                APP.showToast(msgId);
                break;
            case 6:
                try {
                    byte[] bytes = (byte[]) para;
                    bytes = GZipUtil.decompress(bytes);
                    // This reverses uploadBookshelfFile: gunzip, decode the UTF-8 text, then run
                    // Util.encrypt on it before parsing the JSON array.
                    String jsonStr = Util.encrypt(new String(bytes, "UTF-8"));
                    result = JSON
                            .parseArray(jsonStr, BookItem2.class);
                    // 保存书架
                    BookshelfSync.saveBookshelfToDb(BookshelfSync.mergeBookshelf(result, restoreType, localShelfList));
                    APP.hideProgressDialog();
                    int successId = bookshelfMove ? R.string.bookshelf_sync_restore_success_tip2:R.string.bookshelf_sync_restore_success;
                    APP.showToast(successId);
                    // Message 920027 is sent only while restoreCachedBookshelf's flag is set.
                    if (BookshelfSync.restoring) {
                        APP.sendEmptyMessage(920027);
                    }
                    if (hasTask) {
                        BookshelfSync.startAutoSync(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    APP.showToast(msgId);
                }
                break;
        }
    }
}
