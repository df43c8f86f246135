/*
 * Handles the reply to AudioPlaybackController's music-list request. When the JSON code is 0, it
 * posts the body to the main thread as a PlayChapterTask.
 */
package app.reader.helper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.read.iReader.plugin.R;

import org.json.JSONObject;

final class ReadingAudioCallback implements OnHttpEventListener {

    @Override
    public void onHttpEvent(AbsHttpChannel httpEvent, int status, Object obj) {
        switch (status) {
            case 5:
                // Cleared before parsing, so a malformed reply still lets the next startPlayback
                // send a new request.
                AudioPlaybackController.started = false;

                // A non-String obj or malformed JSON is caught and dropped, with no playback and
                // no message.
                try {
                    JSONObject o = new JSONObject((String) obj);
                    int code = o.optInt("code", -1);
                    if (code == 0) {
                        JSONObject body = o.optJSONObject("body");
                        IreaderApplication.getInstance().runOnMainThread(new PlayChapterTask(this, body));
                    }
                } catch (Exception e) {

                }

                break;
            case 0:
                AudioPlaybackController.started = false;
                // Status 0 also reopens the request and shows the network error toast.
                APP.showToast(R.string.network_general_error);
                break;
            default:
                break;
        }
    }
}
