package com.torbedor.iReader.task;

import com.torbedor.iReader.DB.SPHelperTemp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Tracks the user's feature tasks: the reader features (bookmark 7, night mode 9, notes 16, ...)
 * that the user used on a day. The ids of the day are kept in SPHelperTemp; a new day starts an
 * empty set.
 */
public class TaskMgr {
    private static final String KEY_DATE = "feature_task_date";
    private static final String KEY_IDS = "feature_task_ids";
    private static final TaskMgr INSTANCE = new TaskMgr();

    private TaskMgr() {
    }

    public static TaskMgr getInstance() {
        return INSTANCE;
    }

    private static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
    }

    private TreeSet<Integer> load() {
        TreeSet<Integer> ids = new TreeSet<>();
        SPHelperTemp sp = SPHelperTemp.getInstance();
        if (!today().equals(sp.getString(KEY_DATE, ""))) {
            return ids;
        }
        String stored = sp.getString(KEY_IDS, "");
        for (String part : stored.split(",")) {
            if (part.length() > 0) {
                try {
                    ids.add(Integer.parseInt(part));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return ids;
    }

    /** Marks the feature as used today. */
    public synchronized void addFeatureTask(int featureId) {
        TreeSet<Integer> ids = load();
        if (!ids.add(featureId)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Integer id : ids) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(id);
        }
        SPHelperTemp sp = SPHelperTemp.getInstance();
        sp.setString(KEY_DATE, today());
        sp.setString(KEY_IDS, sb.toString());
    }

    public synchronized boolean isFeatureTaskDone(int featureId) {
        return load().contains(featureId);
    }
}
