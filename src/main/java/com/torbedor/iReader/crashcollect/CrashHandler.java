package com.torbedor.iReader.crashcollect;

import android.app.Application;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * Crash handler of the application. It writes every uncaught exception, and every exception
 * reported through throwCustomCrash, as a report file under files/crash/ and then lets the
 * previous handler end the process. Crashes of threads wrapped with wrapIgnoreThread are only
 * written down. collect hands the reports of earlier runs to a callback.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final String TAG = "CrashHandler";
    private static final String DIR_NAME = "crash";
    private static final String SUFFIX = ".crash";
    private static final String SUFFIX_CUSTOM = ".custom";

    private static volatile CrashHandler sInstance;

    /** Shared by every instance, so a collector made with new CrashHandler() finds the reports. */
    private static volatile Application sApp;
    private boolean mDebug;
    private Thread.UncaughtExceptionHandler mDefaultHandler;
    private boolean mInstalled;
    private final Set<Thread> mIgnoreThreads = Collections.newSetFromMap(new WeakHashMap<Thread, Boolean>());

    /**
     * Receives one stored report; returns true when the report has been dealt with and may be
     * deleted.
     */
    public interface CrashCollectCallback {
        boolean onCrashReport(File report);
    }

    public CrashHandler() {
    }

    public static CrashHandler getInstance() {
        if (sInstance == null) {
            synchronized (CrashHandler.class) {
                if (sInstance == null) {
                    sInstance = new CrashHandler();
                }
            }
        }
        return sInstance;
    }

    /**
     * Installs the handler. In debug mode reports are also written to the log.
     */
    public synchronized void init(Application app, boolean debug) {
        sApp = app;
        mDebug = debug;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            // Only the first install keeps the handler it replaces: after another handler wrapped
            // this one, taking that back as the next handler would make the two call each other.
            if (!mInstalled) {
                mDefaultHandler = current;
                mInstalled = true;
            }
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    /**
     * A crash on this thread is written down, and the process goes on.
     */
    public void wrapIgnoreThread(Thread thread) {
        if (thread != null) {
            synchronized (mIgnoreThreads) {
                mIgnoreThreads.add(thread);
            }
        }
    }

    /**
     * Writes a report for an error that was caught, without ending anything.
     */
    public static void throwCustomCrash(Throwable e) {
        if (e == null) {
            return;
        }
        getInstance().save(e, Thread.currentThread(), SUFFIX_CUSTOM);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        save(ex, thread, SUFFIX);
        boolean ignore;
        synchronized (mIgnoreThreads) {
            ignore = mIgnoreThreads.contains(thread);
        }
        if (!ignore && mDefaultHandler != null) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Hands each stored report, oldest first, to the callback and deletes those it accepts. With
     * no callback the reports are written to the log and kept.
     */
    public void collect(CrashCollectCallback callback) {
        File dir = getDir();
        File[] files = dir == null ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (callback == null) {
                Log.w(TAG, "stored crash report: " + file.getName());
            } else if (callback.onCrashReport(file)) {
                file.delete();
            }
        }
    }

    File getDir() {
        Application app = sApp;
        if (app == null) {
            return null;
        }
        File dir = new File(app.getFilesDir(), DIR_NAME);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        return dir;
    }

    private void save(Throwable ex, Thread thread, String suffix) {
        String report = buildReport(ex, thread);
        if (mDebug || sApp == null) {
            Log.e(TAG, report);
        }
        File dir = getDir();
        if (dir == null) {
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, System.currentTimeMillis() + "_" + thread.getId() + suffix));
            out.write(report.getBytes("UTF-8"));
        } catch (Throwable e) {
            Log.e(TAG, "save crash report failed", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable e) {
                }
            }
        }
    }

    private static String buildReport(Throwable ex, Thread thread) {
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        printer.println("time=" + System.currentTimeMillis());
        printer.println("thread=" + thread.getName());
        printer.println("model=" + Build.MODEL + ", sdk=" + Build.VERSION.SDK_INT);
        ex.printStackTrace(printer);
        printer.flush();
        return writer.toString();
    }
}
