package note.sync;

import android.text.TextUtils;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

/**
 * A request of the note sync: it builds its body in buildRequest() and posts it through its own
 * HTTP channel (http, also reached as httpChannel). Once cancelled it is no longer valid and late
 * answers are dropped.
 */
public abstract class SyncRequestBase {
    protected final LayoutCore core;
    protected String userName;
    protected String userToken;
    protected String url;
    protected final SyncChannel http = new SyncChannel();
    protected final SyncChannel httpChannel = http;
    private volatile boolean mCanceled;

    protected SyncRequestBase(LayoutCore core, String userName, String userToken, String url) {
        this.core = core;
        this.userName = userName;
        this.userToken = userToken;
        this.url = url;
    }

    /** Sends the request; the answer comes back on the channel's listener. */
    public void execute() {
        mCanceled = false;
        run();
    }

    protected void run() {
        buildRequest();
    }

    protected void buildRequest() {
    }

    public void cancel() {
        mCanceled = true;
        http.cancel();
    }

    public boolean isValid() {
        return !mCanceled;
    }

    /** Valid, and it has somewhere to send to. */
    public boolean isReady() {
        return isValid() && !TextUtils.isEmpty(url);
    }

    /** The channel of a sync request: posts bytes and answers with the bytes of the reply (event 6). */
    public static class SyncChannel extends HttpChannel {
        public void postBytes(String url, byte[] data) {
            getUrlByteArrayNew(url, data);
        }

        public void postData(String url, byte[] data) {
            postBytes(url, data);
        }

        public void setCallback(OnHttpEventListener listener) {
            setOnHttpEventListener(listener);
        }
    }
}
