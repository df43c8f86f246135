/*
 * Sends an encrypted restore request for one book and turns the decrypted JSON reply into a
 * BookNoteGroup for its callback. buildRequest serializes the user and book info to JSON.
 * postRequest encrypts the UTF-8 bytes and posts them with a NoteSyncListener attached, and that
 * listener feeds the reply into handleResponse. The callback is held through a SoftReference, so
 * every delivery first checks that it is still reachable and otherwise drops the outcome without
 * notice.
 */
package app.notesync;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.tools.CryptoUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.window.IRequestCallback;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.json.JSONObject;

import note.sync.BookNoteMerger;
import note.sync.SyncRequestBase;
import notemodel.BookNoteGroup;
import notemodel.NoteSyncParams;

public class NoteSyncTask extends SyncRequestBase {

    /**
     * Null when setCallback received null or was never called; results are then discarded.
     */
    SoftReference<IRequestCallback<BookNoteGroup>> callbackRef;
    public long bookId;

    /**
     * core is not used; the base class always receives null in its place.
     */
    public NoteSyncTask(LayoutCore core, long bookId, String url, String userName, String userToken) {
        super(null, userName, userToken, url);
        this.bookId = bookId;
    }

    public void setCallback(IRequestCallback<BookNoteGroup> callback) {
        if (callback == null) {
            this.callbackRef = null;
        } else {
            this.callbackRef = new SoftReference<>(callback);
        }
    }

    @Override
    protected void buildRequest() {
        try {
            NoteSyncParams root = new NoteSyncParams();
            {
                root.userName = userName;
                root.userToken = userToken;

                NoteSyncParams.BookInfo bookInfo = new NoteSyncParams.BookInfo();
                bookInfo.bookId = String.valueOf(bookId);
                bookInfo.appId = "67925d5827471bcb7a8e668589cd714b";
                bookInfo.appKey = "67925d5827471bcb7a8e668589cd714b";
                bookInfo.appSecret = "67925d5827471bcb7a8e668589cd714b";

                root.bookInfo = bookInfo;
            }

            String json = root.getJSONObject().toString();
            postRequest(json);
        } catch (Exception ex) {
        }
    }

    protected void postRequest(String json) {
        // An empty payload sends nothing and notifies no callback.
        if (StringUtil.isEmpty(json)) {
            return;
        }

        try {
            // encode json
            byte[] contentData = json.getBytes("UTF-8");
            byte[] encContent = CryptoUtil.encrypt(contentData);

            // The listener is attached before posting so the reply is routed back to this task.
            http.setOnHttpEventListener(new NoteSyncListener(this));
            http.postBytes(url, encContent);
        } catch (Exception ex) {
            // Failures while encoding, encrypting or posting are reported as onFailed with code 0.
            if (callbackRef != null && callbackRef.get() != null) {
                callbackRef.get().onFailed(0, "");
            }
        }
    }

    protected void handleResponse(Object obj) {
        // When the base class reports the task as not ready, the reply is dropped and no callback
        // fires.
        if (!isReady()) {
            return;
        }

        byte[] encData = (byte[]) obj;

        // decode response.
        byte[] rawContent = CryptoUtil.decrypt(encData);
        try {
            String jsonStr = new String(rawContent, "UTF-8");
            JSONObject response = new JSONObject(jsonStr);

            // A missing code becomes -1, so it takes the onFailed(code) path below.
            int code = response.optInt("code", -1);
            if (code == 0) {
                new ArrayList<>();
                JSONObject body = response.optJSONObject("body");
                String type = response.optString("fromType");
                boolean isEbk = "ebk".equals(type);

                // Code 0 without a body or a bookbase object is reported as -2; otherwise the
                // merger builds noteData, and an "ebk" fromType is passed to it as true.
                if (body != null && body.optJSONObject("bookbase") != null) {
                    BookNoteMerger merger = new BookNoteMerger();
                    merger.loadLocal(body, isEbk);
                    if (callbackRef != null && callbackRef.get() != null) {
                        callbackRef.get().onSuccess(merger.noteData);
                    }

                } else if (callbackRef != null && callbackRef.get() != null) {
                    callbackRef.get().onFailed(-2, "");
                }
            } else if (callbackRef != null && callbackRef.get() != null) {
                callbackRef.get().onFailed(code, "");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            if (callbackRef != null && callbackRef.get() != null) {
                callbackRef.get().onFailed(0, "");
            }
        }
    }

}
