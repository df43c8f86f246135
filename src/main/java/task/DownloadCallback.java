package task;

import com.torbedor.iReader.task.serial.TaskObservable;
import com.torbedor.iReader.task.serial.TaskObserver;

/**
 * A TaskObserver of download tasks under the reader's name: told through onTaskFinish when the
 * download ends, with whether it succeeded and its result.
 */
public interface DownloadCallback extends TaskObserver {

    void onTaskFinish(DownloadTask task, boolean result, Object extra);

    @Override
    default void update(TaskObservable observable, boolean finished, Object data) {
        onTaskFinish(observable instanceof DownloadTask ? (DownloadTask) observable : null, finished, data);
    }
}
