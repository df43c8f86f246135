package task;

import com.torbedor.iReader.task.serial.TaskObservable;

/**
 * A download that tells its observers when it ends; status is where it stands
 * (the download manager's status codes).
 */
public abstract class DownloadTask extends TaskObservable {
    public int status;
}
