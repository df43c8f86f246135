package app.notesync;

import com.torbedor.net.HttpCallback;
import com.torbedor.net.HttpEvent;

/**
 * Routes HTTP events to the task; failures reach the callback only while the soft reference still
 * holds it.
 */
class NoteSyncListener implements HttpCallback {
    final NoteSyncTask task;

    NoteSyncListener(NoteSyncTask task) {
        this.task = task;
    }

    @Override
    public void onHttpEvent(HttpEvent event, int what, Object obj) {
        // 5 and 6 deliver the response data, 0 reports a failed request
        switch (what) {
            case 5:
            case 6:
                task.handleResponse(obj);
                break;
            case 0:
                if (task.callbackRef != null && task.callbackRef.get() != null) {
                    task.callbackRef.get().onFailed(0, "");
                }
                break;
            // Any other event code is ignored.
            default:
        }
    }

}
