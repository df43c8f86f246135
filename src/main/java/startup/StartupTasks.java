package startup;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Slide.SlideDataManager;
import com.torbedor.iReader.app.TaskSet;

/**
 * Start-up work deferred until the bookshelf is on its way, run on the welcome screen's init
 * thread. prepare loads the local state of the side menu (its config, points and red dots);
 * execute runs the network tasks whose interval has passed since their last run. The intervals
 * (in minutes) come from the task set stored under KEY_TASK_SET, else the defaults below.
 */
public class StartupTasks {

    public static final String KEY_TASK_SET = "startup_task_set";
    private static final String KEY_LAST_RUN = "startup_task_last_";

    static final String TASK_ACCOUNT_EXT_INFO = "account_ext_info";
    private static final int DEFAULT_ACCOUNT_EXT_INFO_INTERVAL = 24 * 60;

    private static TaskSet sTaskSet;

    private StartupTasks() {
    }

    public static synchronized void prepare() {
        sTaskSet = TaskSet.fromJson(SPHelper.getInstance().getString(KEY_TASK_SET, ""));
        if (sTaskSet == null) {
            sTaskSet = new TaskSet();
        }
        if (!sTaskSet.hasTask(TASK_ACCOUNT_EXT_INFO)) {
            sTaskSet.setInterval(TASK_ACCOUNT_EXT_INFO, DEFAULT_ACCOUNT_EXT_INFO_INTERVAL);
        }
        SlideDataManager.getInstance();
    }

    public static synchronized void execute() {
        if (sTaskSet == null) {
            prepare();
        }
        long now = System.currentTimeMillis();
        if (isDue(TASK_ACCOUNT_EXT_INFO, now)) {
            SlideDataManager.getInstance().updateAccountExtInfo();
            SPHelper.getInstance().setLong(KEY_LAST_RUN + TASK_ACCOUNT_EXT_INFO, now);
        }
    }

    /**
     * A task is due when it never ran, when its interval has passed, or when the clock went back
     * before its last run.
     */
    static boolean isDue(String name, long now) {
        long last = SPHelper.getInstance().getLong(KEY_LAST_RUN + name, 0);
        long interval = sTaskSet.getInterval(name) * 60L * 1000L;
        return last <= 0 || now < last || now - last >= interval;
    }
}
