/*
 * Copies the device's logcat output into text files under the app's external files directory.
 * getInstance() creates one recorder that prepares the log root. start() acts once and calls
 * startWriter(), which creates and starts a LogcatWriter thread. That thread runs the logcat
 * command, appends each non-empty line to a file in a per-day folder and moves to a new file once
 * the current one passes 10 MB. stop() asks the thread to end and drops it, so a later
 * startWriter() builds a fresh thread.
 */
package com.vellelor.iReader.ui.activity;

import android.annotation.SuppressLint;
import android.util.Log;

import com.torbedor.iReader.app.APP;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 将logcat日志保存到外部存储下的日志文件中
 * */
public class LogcatRecorder {

    /**
     * Static log root, set by initDir() and passed to each new writer.
     */
    private static String logDirPath;
    @SuppressLint("StaticFieldLeak")
    private static LogcatRecorder instance;
    private String baseDir;
    private final int pid;
    private String logTag;
    private LogcatWriter writer = null;
    /**
     * start() acts once; stop() leaves this true, so a later restart has to go through
     * startWriter().
     */
    private boolean started = false;

    /**
     * 写log的线程
     * 从logcat中读取数据，写入文件
     **/
    private static class LogcatWriter extends Thread {
        /**
         * Volatile so that stopWriting() called from another thread is seen by the read loop.
         */
        private volatile boolean alive = false;
        private volatile boolean running = true;
        private final String pid;
        private BufferedReader reader = null;
        // 日志父目录，${日志根目录}/${日期（类似：2015-02-03）}
        private File dayDir;
        // 日志文件，${日志根目录}/${日期（类似：2015-02-03）}/${文件名（logcat_xx_xx_xx.log)}
        private File logFile;
        private FileInputStream logInput;
        private FileOutputStream logOutput = null;
        private OutputStreamWriter logWriter;
        @SuppressLint("SimpleDateFormat")
        private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH_mm_ss");
        @SuppressLint("SimpleDateFormat")
        private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        private Process process;

        public LogcatWriter(String pid, String logDirPath) {
            this.pid = pid;
            try {
                // Files land at root/yyyy-MM-dd/logcat_HH_mm_ss.log, using the date and time when
                // the writer is created. An IOException from file creation is printed, and the
                // thread can still be started.
                dayDir = new File(logDirPath + File.separator + dateFormat.format(new Date()));
                if (!dayDir.exists()) {
                    dayDir.mkdirs();
                }
                logFile = new File(dayDir.getAbsolutePath() + File.separator + "logcat_" + timeFormat.format(new Date()) + ".log");
                if (!logFile.exists()) {
                    logFile.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        @Override
        public synchronized void start() {
            // The flags are set before the thread starts, so startWriter() sees alive at once and
            // does not start it twice.
            running = true;
            alive = true;
            super.start();
        }

        /**
         * Takes effect only after the next line arrives, since readLine() blocks while logcat
         * prints nothing.
         */
        public void stopWriting() {
            alive = false;
            running = false;
        }

        @Override
        public void run() {
            try {
                // logcat runs with no arguments, so its lines are recorded without filtering by
                // this process's pid.
                process = Runtime.getRuntime().exec("logcat");
                reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"), 1024);
                // This stream is only used to measure the file: available() on an unread
                // FileInputStream reports the bytes left from position 0, which is roughly the
                // file size.
                logInput = new FileInputStream(logFile);
                logOutput = new FileOutputStream(logFile, true);
                logWriter = new OutputStreamWriter(logOutput, "UTF-8");

                String line;
                while (running) {
                    line = reader.readLine();
                    // running is checked again because it may have changed during the blocking
                    // read.
                    if (line == null || !running) {
                        break;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    /**
                     * 将日志写到文件
                     */
                    if (logWriter != null) {
                        logWriter.write(line + "\n");
                    }
                    // 单个日志文件大小超过10M，分文件存储
                    if (logInput.available() > 10 * 1024 * 1024) {
                        logInput.close();
                        // The new name comes from the current time; if it matches an existing file
                        // in the same day folder, that file is appended to.
                        logFile = new File(dayDir.getAbsolutePath() + File.separator + "logcat_" + timeFormat.format(new Date()) + ".log");
                        if (!logFile.exists()) {
                            logFile.createNewFile();
                        }
                        logInput = new FileInputStream(logFile);
                        // The writer is closed first so that its buffered text is flushed into the
                        // old file.
                        logWriter.close();
                        logOutput.close();
                        logOutput = new FileOutputStream(logFile, true);
                        logWriter = new OutputStreamWriter(logOutput, "UTF-8");
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Destroying the process stops the logcat child once the loop ends or fails.
                if (process != null) {
                    process.destroy();
                    process = null;
                }
                if (reader != null) {
                    try {
                        reader.close();
                        reader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (logOutput != null) {
                    try {
                        if (logWriter != null) {
                            logWriter.close();
                        }
                        logOutput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    logOutput = null;
                }
                if (logInput != null) {
                    try {
                        logInput.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Private, so instances come only from getInstance().
     */
    private LogcatRecorder() {
        // 检查外部存储上是否存在日志目录，没有的话新建一个
        initDir();
        this.pid = android.os.Process.myPid();
    }

    public void initDir() {
        try {
            // getExternalFilesDir(null) returns null when external storage is unavailable. The
            // resulting exception is caught below, and logDirPath keeps its previous value.
            baseDir = APP.getAppContext().getExternalFilesDir(null).getAbsolutePath() + "/MoocXT-ZYModule";

            File f = new File(baseDir);
            logDirPath = f.getAbsolutePath();
            Log.d("iReaderPro-SDK", logDirPath);
            if (!f.exists()) {
                f.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static LogcatRecorder getInstance() {
        // Created lazily on the first call and shared afterwards.
        if (instance == null) {
            instance = new LogcatRecorder();
        }
        return instance;
    }

    /**
     * 启动
     */
    public void start() {
        if (started) {
            return;
        }
        if (!canRecord()) {
            return;
        }
        startWriter();

        started = true;
    }

    /**
     * 启动写log的线程
     * 从logcat中读取数据，写入文件
     */
    public void startWriter() {
        // Reuses an existing writer. stop() sets it to null, because a Thread cannot be started
        // twice.
        if (writer == null) {
            writer = new LogcatWriter(String.valueOf(pid), logDirPath);
        }
        // Skips starting while alive is true.
        if (!writer.alive) {
            writer.start();
        }
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * 停止
     */
    public void stop() {
        if (writer != null) {
            // The thread is only signalled; it finishes on its own after the next logcat line.
            writer.alive = false;
            writer.stopWriting();
            writer = null;
        }
    }

    /**
     * 当前条件是否允许记录日志
     */
    private boolean canRecord() {
        // Always allows recording.
        return true;
    }

}
