package note.sync;

import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

/**
 * The answer of a notepad delete: code 0 of the server's {"code", "msg"} reply is success. A
 * failed request or an unreadable reply reports -1.
 */
class NotepadDeleteCallback implements OnHttpEventListener {
    final NotepadDeleteRequest request;

    NotepadDeleteCallback(NotepadDeleteRequest request) {
        this.request = request;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel channel, int event, Object data) {
        int code;
        switch (event) {
            case 0:
                code = -1;
                break;
            case 5:
                try {
                    code = new JSONObject(String.valueOf(data)).optInt("code", -1);
                } catch (Exception e) {
                    code = -1;
                }
                break;
            default:
                return;
        }
        if (request.callback != null) {
            request.callback.onResult(code, request.notepadId, request.extra);
        }
    }
}
