/*
 * Receives the result of the queued OkHttp upload of the zipped bookshelf. In silent mode it only
 * closes the response and records today as the last automatic upload day, so startAutoSync skips
 * further silent uploads that day. Otherwise it hides the progress dialog and turns the server's
 * JSON code into a toast.
 */
package bookshelf;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.read.iReader.plugin.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

final class BackupCallback implements Callback {
    final boolean silent;

    BackupCallback(boolean silent) {
        this.silent = silent;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        if (!silent) {
            APP.hideProgressDialog();
            APP.showToast(R.string.online_net_error_tip);
        }
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        if (!silent) {
            try {
                APP.hideProgressDialog();
                // optInt returns 0 when "code" is absent, so a body without it counts as success;
                // a body that is not JSON ends in the failure toast below.
                JSONObject root = new JSONObject(response.body().string());
                int code = root.optInt("code");
                if (code == 0) {
                    APP.showToast(R.string.bookshelf_sync_backup_success);
                } else {
                    String msg = root.optString("msg");
                    if (StringUtil.isEmpty(msg)) {
                        msg = APP.getString(R.string.bookshelf_sync_backup_fail);
                    }
                    APP.showToast(msg);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                APP.showToast(R.string.bookshelf_sync_backup_fail);
            }
        } else {
            response.close();
            BookshelfSync.saveAutoSyncDate();
        }
    }
}
