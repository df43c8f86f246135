package monitor;

import com.torbedor.monitor.MonitorUploader;
import com.torbedor.monitor.MonitorUtil;
import com.torbedor.iReader.tools.LOG;

/**
 * One upload of the monitor logs, with the user's meta data (JSON) sent along; start() runs it on
 * its own thread.
 */
public class MonitorReporter {
    private final String mUserMeta;

    private MonitorReporter(String userMeta) {
        mUserMeta = userMeta;
    }

    public static MonitorReporter create(String userMeta) {
        return new MonitorReporter(userMeta);
    }

    public void start() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MonitorUploader uploader = MonitorUtil.getMonitorUploader(mUserMeta);
                    uploader.upload();
                } catch (Exception e) {
                    LOG.e(MonitorUploader.LOG_TAG, e);
                }
            }
        });
        thread.setName(MonitorUtil.THREAD_NAME_MONITOR_UPLOADER);
        thread.start();
    }
}
