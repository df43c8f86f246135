/*
 * Deletes one cloud notepad by id: it sends notepadId=<id> as UTF-8 bytes to the notebook delete
 * URL through a new HttpChannel whose events go to a NotepadDeleteCallback built with this
 * request.
 */
package note.sync;

import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;

public class NotepadDeleteRequest {
    public interface Callback2 {
        /**
         * Receives a result code, a string and the extra value given to the constructor.
         */
        void onResult(int code, String ret, String extra);
    }
    String extra;
    String notepadId;
    Callback2 callback;

    private HttpChannel httpClient;

    public NotepadDeleteRequest(String notepadId, String extra) {
        this.notepadId = notepadId;
        this.extra = extra;
    }

    public void delete(Callback2 callback) {
        this.callback = callback;
        // An empty or null id skips the request and reports code 0 with the id and extra at once.
        if (TextUtils.isEmpty(notepadId)) {
            if (this.callback != null) {
                this.callback.onResult(0, notepadId, extra);
            }
            return;
        }
        // Each delete call makes a new HttpChannel, so cancel reaches only the latest one.
        httpClient = new HttpChannel();
        httpClient.setOnHttpEventListener(new NotepadDeleteCallback(this));
        StringBuilder buffer = new StringBuilder();
        buffer.append("notepadId").append("=").append(notepadId);

        // A send failure is only logged; this method then calls no callback itself.
        try {
            httpClient.getUrlString(URL.appendURLParam(URL.URL_CLOUD_NOTEBOOK_DEL), buffer
                .toString().getBytes("UTF-8"));
        } catch (Exception e) {
            LOG.e(e);
        }
    }

    public void cancel() {
        if (httpClient != null) {
            httpClient.cancel();
        }
        // Cleared so a second cancel does nothing.
        httpClient = null;
    }
}
