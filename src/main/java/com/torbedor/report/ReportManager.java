/*
 * Throttles and dispatches error reports. Each ReportField is accepted at most three times per
 * calendar day, with the day and the count kept in SPHelperTemp under keys suffixed with the
 * field's name. An accepted report goes to the thread pool, where the field's Collector class is
 * built by reflection and checked for a Severity. The report is then sent by the Reporter that the
 * factory returns for that severity. Open-book reports are also posted to the silent uploader,
 * whether or not the limit is reached, and getRadomHost supplies that uploader's base URL.
 */
package com.torbedor.report;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.threadpool.ThreadPool;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.report.collector.OpenBookCollector;
import com.torbedor.report.collector.OpenBookSlientUploader;
import com.torbedor.report.collector.base.Collector;
import com.torbedor.report.report.ReportField;
import com.torbedor.report.report.Reporter;
import com.torbedor.report.report.ReporterFactory;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;
import java.util.Random;

public class ReportManager {

    private static final int DAY_MAX_REPORT_COUNT = 3;
    private static final String DAY_REPORT_COUNT_KEY = "day_report_count";
    private static final String DAY_REPORT_TIME_KEY = "day_report_time";

    /**
     * The static block below overwrites every entry with the same server URL, so each random pick
     * yields the same host.
     */
    private static final String[] hosts = {
            "http://domain01.report01.example/",
            "http://domain02.report01.example/",
            "http://domain01.report02.example/"
    };

    static {
        // The app's servers: reports go to the host URL.URL_SERVER names (the stand-in of stubs/).
        for (int i = 0; i < hosts.length; i++) {
            hosts[i] = com.torbedor.iReader.app.URL.URL_SERVER + "/";
        }
    }

    /**
     * This class is static-only, and the throw blocks even reflective instantiation.
     */
    private ReportManager() {
        throw new AssertionError();
    }

    /**
     * Synchronized on the class, so the read, reset and increment of a field's daily count cannot
     * interleave between threads. The collector work runs on the pool outside this lock.
     */
    public synchronized static void report(final ReportField field, final Map<String, String> reportData) {
        if (field == null || reportData == null) {
            return;
        }
        // Runs before the daily limit is checked, so every open-book report is posted to the
        // uploader.
        if (field.getCode() == OpenBookCollector.REPORT_CODE) {
            OpenBookSlientUploader.getInstance().post(reportData);
        }
        // Empty when the field has never been reported. Any stored date that compares unequal to
        // today restarts the count at zero.
        String dayTime = SPHelperTemp.getInstance().getString(DAY_REPORT_TIME_KEY + "_" + field.getName(), "");
        int compare = DATE.compareYMD(DATE.getDateYMD(), dayTime);
        if (compare != 0) {
            SPHelperTemp.getInstance().setString(DAY_REPORT_TIME_KEY + "_" + field.getName(), DATE.getDateYMD());
            SPHelperTemp.getInstance().setInt(DAY_REPORT_COUNT_KEY + "_" + field.getName(), 0);
        }
        int count = SPHelperTemp.getInstance().getInt(DAY_REPORT_COUNT_KEY + "_" + field.getName(), 0);
        // The count is stored before the task is submitted, so a report whose collector later
        // fails still uses a slot. Example: the fourth call on one day finds count 3 and is
        // dropped.
        if (count < DAY_MAX_REPORT_COUNT) {
            SPHelperTemp.getInstance().setInt(DAY_REPORT_COUNT_KEY + "_" + field.getName(), ++count);
            ThreadPool.submit(new Runnable() {
                @Override
                public void run() {
                    try {
                        Class<? extends Collector> clazz = field.getCollector();
                        // The collector class needs a public constructor taking exactly
                        // (ReportField, Map). Without one, NoSuchMethodException is logged and
                        // nothing is sent.
                        Constructor<? extends Collector> constructor = clazz.getConstructor(new Class[]{ReportField.class, Map.class});
                        Collector collector = constructor.newInstance(field, reportData);
                        Severity severity = collector.check();
                        // A null reporter means reports of this severity are not sent.
                        Reporter reporter = ReporterFactory.create(severity);
                        if (reporter != null) {
                            reporter.send(collector);
                        }
                    } catch (NoSuchMethodException e) {
                        LOG.e("NoSuchMethodException", e);
                    } catch (InstantiationException e) {
                        LOG.e("InstantiationException", e);
                    } catch (IllegalAccessException e) {
                        LOG.e("IllegalAccessException", e);
                    } catch (InvocationTargetException e) {
                        LOG.e("InvocationTargetException", e);
                    } catch (Throwable e) {
                        // Every failure inside the task ends here and is only logged, so nothing
                        // escapes to the pool.
                        LOG.e("Exception", e);
                    }
                }
            });
        }
    }

    /**
     * A new Random is made on each call, and the index ranges from 0 to hosts.length - 1.
     */
    public static String getRadomHost() {
        Random random = new Random();
        int index = random.nextInt(hosts.length);
        return hosts[index];
    }
}
