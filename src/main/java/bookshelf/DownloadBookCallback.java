/*
 * Handles the reply to BookshelfSync.downloadBook. Event 0 hides the dialog and shows the
 * network-error toast. Event 5 hides it and, when the JSON code is 0, hands the body object to the
 * JS book protocol for download. Nothing happens once cancelled is set, and parse errors are only
 * logged.
 */
package bookshelf;

import com.torbedor.iReader.app.APP;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.read.iReader.plugin.R;
import com.torbedor.iReader.protocol.JSProtocol;

import org.json.JSONObject;

final class DownloadBookCallback implements OnHttpEventListener {
    @Override
    public void onHttpEvent(AbsHttpChannel event, int msgType, Object para) {
        if (BookshelfSync.cancelled) {
            return;
        }
        switch (msgType) {
            case 0:
                APP.hideProgressDialog();
                APP.showToast(APP.getString(R.string.online_net_error_tip));
                break;
            case 5:
                APP.hideProgressDialog();
                if (para != null) {
                    try {
                        JSONObject root = new JSONObject((String) para);
                        // With the default of -1, a reply without a code is not treated as
                        // success.
                        int code = root.optInt("code", -1);
                        if (code == 0) {
                            JSONObject item = root.optJSONObject("body");
                            JSProtocol.mJSBookProtocol.download(item, false, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }
}
