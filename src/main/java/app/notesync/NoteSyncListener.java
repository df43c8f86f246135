/*
 * Routes HTTP channel events for a NoteSyncTask. Events 5 and 6 pass the payload to
 * handleResponse. Event 0 calls onFailed(0, "") if the softly held callback is still reachable,
 * and any other event is ignored.
 */
package app.notesync;

import com.torbedor.net.OnHttpEventListener;
import com.torbedor.net.AbsHttpChannel;

class NoteSyncListener implements OnHttpEventListener {
    final NoteSyncTask task;

    NoteSyncListener(NoteSyncTask task) {
        this.task = task;
    }

    @Override
    public void onHttpEvent(AbsHttpChannel event, int what, Object obj) {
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
            default:
        }
    }

}
