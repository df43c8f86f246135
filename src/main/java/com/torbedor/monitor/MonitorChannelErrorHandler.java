/*
 * A worker thread drains queued channel error records in batches of up to 50, drops repeats within
 * a batch by hash, and writes one JSON line per record. Each batch is appended through
 * EncryptOutputStream to integer-named log files in one directory, starting a new file at 40 KB
 * and deleting the lowest-numbered file once five exist. When a batch is empty the thread sleeps a
 * minute instead. After every pass it triggers the uploader once the upload interval has passed.
 * The interval is static, so every handler shares it.
 */
package com.torbedor.monitor;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;

import org.json.JSONObject;

public class MonitorChannelErrorHandler extends Thread
{
    private final static boolean DEBUG = false;
    private final static int MIN_LOG_TIME_OUT = 5 * 60 * 1000;  //5 min
    private final static int MAX_LOG_COUNT = 5;
    private final static int MAX_LOG_SIZE = 40 * 1024;

    private final static int CHECK_SLEEP_TIME = 60 * 1000; //1 min

    private final static int MAX_TASK_COUNT = 50;

    /**
     * Interval between uploads, one hour by default; it is replaced only by values of at least
     * five minutes.
     */
    private static long mWaiterTime = 60 * 60 * 1000;

    private StringBuilder mStringBuilder = new StringBuilder();
    private HashSet<Integer> mHashSet;
    private boolean mStop;
    private Object mLocker = new Object();
    private MonitorChannelErrorData mTask;
    private long mLastUploadTime;
    private volatile boolean mIsFlushStream;

    public MonitorChannelErrorHandler()
    {
        long tmp = MonitorUtil.getMonitorChannelErrWaitTime();
        // Strictly greater here, while setWaitTime also accepts exactly five minutes: 300000
        // passes setWaitTime but not this check.
        if (tmp > MIN_LOG_TIME_OUT)
        {
            mWaiterTime = tmp;
        }
    }

    @Override
    public void run()
    {
        while (!mStop)
        {
            String logStir = obtainTasks();
            LOG.E("LOG", "write:" + logStir);

            outputToStream(logStir);

            checkUpload();
        }
    }

    public static void setWaitTime(long waiterTime)
    {
        if (waiterTime >= MIN_LOG_TIME_OUT)
        {
            MonitorChannelErrorHandler.mWaiterTime = waiterTime;
        }
    }

    private void writeStream(OutputStream stream, byte buf[])
    {
        try
        {
            if (stream != null && buf != null)
            {
                stream.write(buf);
                stream.flush();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        // If mIsFlushStream was set, it is cleared and one thread waiting on mLocker is woken once
        // this write has been attempted, even after a caught IOException.
        if (mIsFlushStream)
        {
            mIsFlushStream = false;
            synchronized (mLocker)
            {
                mLocker.notify();
            }
        }
    }

    //从队列中取出数据，打印成. json
    private String obtainTasks()
    {
        // The builder and set are reused and cleared each pass, so repeats are dropped only within
        // a single batch.
        mStringBuilder.delete(0, mStringBuilder.length());
        if (mHashSet == null)
        {
            mHashSet = new HashSet<>();
        }
        else
        {
            mHashSet.clear();
        }

        try
        {
            // One JSONObject is reused; each put overwrites the previous record's value for that
            // key before toString.
            JSONObject root = new JSONObject();
            int index = 0;
            // Only accepted records count toward 50, so empty or repeated records are consumed
            // without counting and the loop may take more than 50 from the queue.
            while (!mStop && index < MAX_TASK_COUNT && !MonitorChannelErrorQueue.getInstance().isEmpty())
            {
                // take blocks when the queue is empty; the isEmpty check keeps the loop from
                // waiting here whenever the queue was empty at that check.
                mTask = MonitorChannelErrorQueue.getInstance().obtains();
                if (mTask != null && !TextUtils.isEmpty(mTask.data))
                {
                    // Two records with the same data and eventTime 0 and 119999 share a hash, so
                    // the second is dropped; one at 120000 falls in the next bucket and is kept.
                    if (!mHashSet.contains(mTask.hashCode()))
                    {
                        root.put("data", mTask.data);
                        root.put("time", mTask.eventTime);
                        root.put("", Device.getP3());
                        root.put("", Account.getInstance().getUserName());
                        root.put("net", mTask.netType);
                        mStringBuilder.append(root.toString());
                        mStringBuilder.append("\r\n");
                        mHashSet.add(mTask.hashCode());
                        index++;
                    }
                }
            }
        }
        catch (Exception e)
        {
            // An exception ends the batch early, but lines already appended are still returned and
            // written.
            e.printStackTrace();
        }

        return mStringBuilder.toString();
    }

    //每x分钟上传一次
    private void checkUpload()
    {
        if (mLastUploadTime == 0)
        {
            // The last upload time is read from preferences only while the in-memory value is 0.
            mLastUploadTime = SPHelper.getInstance().getLong("up_hc_err_timeout", 0);
        }

        long currentTime = System.currentTimeMillis();
        // Math.abs also treats a clock moved backwards by more than the interval as elapsed; with
        // a one-hour wait, last 1000 and now 3602000, the gap 3601000 triggers an upload.
        if (Math.abs(currentTime - mLastUploadTime) > mWaiterTime)
        {
            // The time is recorded before the enable check, so a disabled upload still waits a
            // full interval before the next check.
            mLastUploadTime = currentTime;

            LOG.E("LOG", "start upload channel err log");

            if (MonitorUtil.isEnableMonitorChannelErrUpload())
            {
                MonitorUploader uploader = MonitorUtil.getUploaderForChannelError();

                if (uploader != null)
                {
                    uploader.upload();
                }
            }
        }
    }

    private void outputToStream(String logStir)
    {
        if (!TextUtils.isEmpty(logStir))
        {
            OutputStream stream = null;
            try
            {
                byte buf[] = logStir.getBytes("utf-8");
                // If no file can be opened this is null, EncryptOutputStream then throws
                // NullPointerException, and the catch leaves the batch unwritten.
                stream = getLogFileStream();
                EncryptOutputStream eos = new EncryptOutputStream(stream);
                writeStream(eos, buf);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                // Only the file stream is closed; writeStream has already flushed the wrapper
                // after writing.
                Util.close(stream);
            }
        }else{
            try
            {
                // Sleeping a minute on an empty batch keeps the idle loop from spinning; an
                // interrupt just ends the sleep early.
                sleep(CHECK_SLEEP_TIME);
            }
            catch (Exception e)
            {

            }
        }
    }

    /**
     * File names are dir plus the number, so dir must end with its separator. With files 3 to 7
     * and file 7 at 41000 bytes, file 3 is deleted and writing goes to 8; at exactly 40960 bytes
     * nothing is deleted but file 8 is still started. With no numbered file yet, versionMax is -1
     * and the first file is named 0.
     */
    private OutputStream getLogFileStream()
    {
        String dir = PATH.getMonitorHttpChannelErrLogPath();
        VerFileGroupsInfo info = getLogFileInfo(dir);
        boolean isMaxVaild = true;

        int fileSize = (int) FILE.getSize(info.maxVersionFile);
        if (fileSize > MAX_LOG_SIZE && info.versionCount >= MAX_LOG_COUNT)
        {
            FILE.delete(info.minVersionFile);
        }

        if (TextUtils.isEmpty(info.maxVersionFile) || fileSize >= MAX_LOG_SIZE)
        {
            isMaxVaild = false;
        }

        String dstFile;
        if (!isMaxVaild)
        {
            dstFile = dir + (info.versionMax + 1);
        }
        else
        {
            dstFile = info.maxVersionFile;
        }

        FileOutputStream stream = null;
        try
        {
            File file = new File(dstFile);
            if (!file.exists())
            {
                LOG.E("LOG", "try Create New File");
                // A failed create throws, the catch logs it, and null is returned.
                boolean ret = file.createNewFile();
                if (!ret)
                {
                    throw new IOException();
                }
            }

            LOG.E("LOG", "LogFile:" + dstFile);

            // Opened in append mode so each batch is added after earlier ones.
            stream = new FileOutputStream(file, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return stream;
    }

    //获取日志文件信息
    private VerFileGroupsInfo getLogFileInfo(String dir)
    {
        File path = new File(dir);
        VerFileGroupsInfo result = new VerFileGroupsInfo();
        // A missing path or a plain file yields counts of 0, versions of -1 and null names.
        if (!path.exists() || !path.isDirectory())
        {
            return result;
        }

        File[] files = path.listFiles(new FileFilter()
        {
            @Override
            public boolean accept(File pathname)
            {
                return pathname.isFile();
            }
        });

        if (files == null)
        {
            return result;
        }

        for (int i = 0; i < files.length; i++)
        {
            try
            {
                String name = files[i].getName();
                // Names that are not integers throw here and are skipped without being counted.
                int ver = Integer.parseInt(name);

                result.versionCount++;

                if (ver > result.versionMax)
                {
                    result.versionMax = ver;
                    result.maxVersionFile = dir + name;
                }

                // The -1 sentinel is replaced by the first parsed number, and after that only by
                // smaller ones.
                if (ver < result.versionMin || result.versionMin == -1)
                {
                    result.versionMin = ver;
                    result.minVersionFile = dir + name;
                }
            }
            catch (Exception e)
            {

            }
        }

        return result;
    }

    /**
     * Summary of the numbered log files; -1 versions and null names mean none were found.
     */
    class VerFileGroupsInfo
    {
        int versionCount;
        int versionMin = -1;
        int versionMax = -1;
        String minVersionFile;
        String maxVersionFile;
    }
}
