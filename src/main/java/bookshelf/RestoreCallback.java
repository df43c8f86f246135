/*
 * Handles the JSON reply from downloadBookshelf; replies after a cancel are dropped. Code 20711,
 * the no-cloud-data code, only toasts when not silent. Code 0 is either cached for a later
 * restoreCachedBookshelf, when silent and not restoring, or opens the restore dialog. Other codes
 * toast a failure only when not silent.
 */
package bookshelf;

import com.torbedor.iReader.app.APP;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.read.iReader.plugin.R;

import org.json.JSONException;
import org.json.JSONObject;

final class RestoreCallback implements OnHttpEventListener {
    final boolean silent;

    RestoreCallback(boolean silent) {
        this.silent = silent;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel event, int msgType, Object para) {
        if (BookshelfSync.cancelled) {
            return;
        }
        switch (msgType) {
            case 0:
                APP.hideProgressDialog();
                if (!silent) {
                    APP.showToast(R.string.online_net_error_tip);
                }
                break;

            case 5:
                APP.hideProgressDialog();

                // code stays -1 when the text is not JSON, which leads to the generic failure
                // branch; optInt gives 0 for a missing code, which counts as success.
                int code = -1;
                String data = null, message = null;
                try {
                    JSONObject root = new JSONObject((String) para);
                    code = root.optInt("code");
                    data = root.optString("body");
                    message = root.optString("msg");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (code == 20711) {
                    if (!silent) {
                        APP.showToast(R.string.bookshelf_sync_restore_book_empty);
                    }
                } else if (code == 0) {
                    if (silent && !BookshelfSync.restoring) {
                        BookshelfSync.cloudCache = new BookshelfSync.CloudCache();
                        BookshelfSync.cloudCache.data = data;
                        BookshelfSync.cloudCache.message = message;
                        BookshelfSync.saveCloudCache();
                    } else {
                        // The silent flag becomes the background flag, so a silent reply during a
                        // restore on an empty local shelf opens the local-empty option list.
                        BookshelfSync.showRestoreDialog(message, data, false, silent);
                    }
                } else if (!silent) {
                    APP.showToast(APP.getString(R.string.bookshelf_sync_restore_fail));
                }
                break;
        }
    }
}
