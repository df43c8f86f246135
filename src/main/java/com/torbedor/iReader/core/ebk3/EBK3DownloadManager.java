/*
 * Runs whole-book downloads keyed by target file path. At most MAX_RUN_COUNT run at once, and
 * nothing starts until start() is called. Requests mark a task WAITING and write that to the
 * bookshelf database. startWaiting then starts waiting tasks in insertion order. BookListener
 * callbacks forward progress to DownloadReceiver. When a task ends, they remove it if finished,
 * store the final status and start the next one. Every public method that touches mTasks is
 * synchronized.
 */
package com.torbedor.iReader.core.ebk3;

import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.download.DOWNLOAD_INFO;
import com.torbedor.iReader.core.download.Download;
import com.torbedor.iReader.fileDownload.DownloadReceiver;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 整本书(ebk3 等)的下载，以书籍保存路径为键，可断点续传；状态写入书架数据库并转给插件。
 * 代码里也叫 BookDownloadManager。
 */
public class EBK3DownloadManager
{
    private static final String TAG = "EBK3DownloadManager";
    /**
     * With 2, a third waiting book only starts once one of the two running books finishes, pauses,
     * errors or is cancelled.
     */
    public static final int MAX_RUN_COUNT = 2;

    private static final EBK3DownloadManager sInstance = new EBK3DownloadManager();

    /**
     * Insertion order decides which waiting task starts first.
     */
    private final LinkedHashMap<String, BookTask> mTasks = new LinkedHashMap<String, BookTask>();
    /**
     * Only stored and returned here.
     */
    private boolean mIsOrderPack;
    /**
     * While false, tasks can be queued as WAITING but none are started.
     */
    private boolean mStarted;

    private EBK3DownloadManager()
    {
    }

    public static EBK3DownloadManager getInstance()
    {
        return sInstance;
    }

    private static class BookTask
    {
        int mBookId;
        boolean mAutoOpen;
        /**
         * Kept so startDownload can merge payInfo into the parameters of the first request.
         */
        HashMap<String, Object> mParams;
        Download mDownload;
    }

    /**
     * 程序启动: 之后加入的任务直接开始
     */
    public synchronized void start()
    {
        mStarted = true;
        startWaiting();
    }

    /**
     * 程序退出: 暂停所有下载
     */
    public synchronized void stop()
    {
        mStarted = false;
        for (BookTask task : mTasks.values())
        {
            // Running downloads are moved to waiting, not paused, so a later start() resumes them.
            // Tasks in other states are untouched.
            if (task.mDownload.mDownloadInfo.downloadStatus == Download.STATUS_RUN)
            {
                task.mDownload.waiting();
            }
        }
    }

    public void startTask(int bookId, String filePath, int fileSize, String fileName, String url, HashMap<String, Object> params)
    {
        // fileName is dropped and the task does not auto-open.
        startTask(bookId, filePath, fileSize, url, false, params);
    }

    public synchronized void startTask(int bookId, String filePath, int fileSize, String url, boolean autoOpen,
                                       HashMap<String, Object> params)
    {
        // An empty path or URL is ignored without notice.
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(url))
        {
            return;
        }
        // A repeated path reuses its Download and only replaces the URL, so the task keeps its
        // existing download state.
        BookTask task = mTasks.get(filePath);
        if (task == null)
        {
            task = new BookTask();
            task.mDownload = new Download();
            task.mDownload.init(url, filePath, fileSize, true);
            task.mDownload.setParamsMap(params);
            task.mDownload.addDownloadListener(new BookListener(filePath));
            mTasks.put(filePath, task);
        } else
        {
            task.mDownload.setURL(url);
        }
        // Book id, autoOpen and params are replaced even when the task is already running.
        task.mBookId = bookId;
        task.mAutoOpen = autoOpen;
        task.mParams = params;
        // A running task is left as it is. No database update and no restart happen.
        if (task.mDownload.mDownloadInfo.downloadStatus == Download.STATUS_RUN)
        {
            return;
        }
        task.mDownload.setDownloadStatus(Download.STATUS_WAIT);
        // The book's row is marked WAITING before any start, so the shelf shows it queued even
        // when the manager is not started.
        updateBookStatus(filePath, Download.STATUS_WAIT, bookId);
        startWaiting();
    }

    /**
     * 继续一个已有的任务
     */
    public synchronized void startTask(String filePath)
    {
        BookTask task = mTasks.get(filePath);
        // Resumes only a known task that is not running. Unlike the other overload, it writes
        // nothing to the database.
        if (task == null || task.mDownload.mDownloadInfo.downloadStatus == Download.STATUS_RUN)
        {
            return;
        }
        task.mDownload.setDownloadStatus(Download.STATUS_WAIT);
        startWaiting();
    }

    public synchronized boolean isHaveTask(String filePath)
    {
        return filePath != null && mTasks.containsKey(filePath);
    }

    public synchronized boolean isTaskRun(String filePath)
    {
        BookTask task = mTasks.get(filePath);
        return task != null && task.mDownload.mDownloadInfo.downloadStatus == Download.STATUS_RUN;
    }

    public synchronized void pauseTask(String filePath)
    {
        BookTask task = mTasks.get(filePath);
        if (task != null)
        {
            task.mDownload.pause();
            // Gives a waiting task the chance to start once the paused one no longer counts as
            // running.
            startWaiting();
        }
    }

    /**
     * 取消并删除未完成的临时文件
     */
    public synchronized void cancelTask(String filePath)
    {
        // The task is removed before cancelling, so the temporary file is deleted and the row
        // reset to STOP even though BookListener.onCancel does no cleanup.
        BookTask task = mTasks.remove(filePath);
        if (task != null)
        {
            task.mDownload.cancel();
            FILE.delete(task.mDownload.mDownloadInfo.mTmpFilePath);
            updateBookStatus(filePath, Download.STATUS_STOP, task.mBookId);
            startWaiting();
        }
    }

    public synchronized DOWNLOAD_INFO getDownloadInfo(String filePath)
    {
        BookTask task = mTasks.get(filePath);
        return task == null ? null : task.mDownload.mDownloadInfo;
    }

    public boolean isOrderPack()
    {
        return mIsOrderPack;
    }

    public void setOrderPack(boolean orderPack)
    {
        mIsOrderPack = orderPack;
    }

    // 代码中 BookDownloadManager 的叫法

    public boolean hasTask(String filePath)
    {
        return isHaveTask(filePath);
    }

    public boolean isRunning(String filePath)
    {
        return isTaskRun(filePath);
    }

    public void resumeTask(String filePath)
    {
        startTask(filePath);
    }

    public void addTask(int bookId, String filePath, int fileSize, String fileName, String url, HashMap<String, Object> params)
    {
        startTask(bookId, filePath, fileSize, fileName, url, params);
    }

    public void download(int bookId, String filePath, int fileSize, String fileName, String url, HashMap<String, Object> params)
    {
        startTask(bookId, filePath, fileSize, fileName, url, params);
    }

    public void cancelDownload(String filePath)
    {
        cancelTask(filePath);
    }

    /**
     * 付费完成后继续等待付费的下载
     */
    public synchronized void startDownload(String filePath, String payInfo)
    {
        BookTask task = mTasks.get(filePath);
        if (task != null && !TextUtils.isEmpty(payInfo))
        {
            // Builds a new map from the stored params plus payInfo, so the caller's original map
            // is not changed. An empty payInfo just resumes.
            HashMap<String, Object> params = new HashMap<String, Object>();
            if (task.mParams != null)
            {
                params.putAll(task.mParams);
            }
            params.put("payInfo", payInfo);
            task.mDownload.setParamsMap(params);
        }
        startTask(filePath);
    }

    public void downloadBook(String filePath)
    {
        startTask(filePath);
    }

    public void notifyOrderFinished(String filePath, String payInfo)
    {
        // Re-broadcasts the task's current status and percentage. It does nothing when no task
        // exists for the path.
        DOWNLOAD_INFO info = getDownloadInfo(filePath);
        if (info != null)
        {
            DownloadReceiver.getIntance().onStatusChanged(filePath, info.downloadStatus, info.mPercentage);
        }
    }

    /**
     * Not synchronized itself. Every caller in this class holds the lock.
     */
    private void startWaiting()
    {
        if (!mStarted)
        {
            return;
        }
        // Example: one running and three waiting tasks leave room for one more, so only the first
        // waiting task starts.
        int running = 0;
        ArrayList<BookTask> waiting = new ArrayList<BookTask>();
        for (BookTask task : mTasks.values())
        {
            int status = task.mDownload.mDownloadInfo.downloadStatus;
            if (status == Download.STATUS_RUN)
            {
                running++;
            } else if (status == Download.STATUS_WAIT)
            {
                waiting.add(task);
            }
        }
        for (BookTask task : waiting)
        {
            if (running >= MAX_RUN_COUNT)
            {
                break;
            }
            // The target's parent directory is created before each start.
            File parent = new File(task.mDownload.mDownloadInfo.filePathName).getParentFile();
            if (parent != null)
            {
                FILE.createDir(parent.getAbsolutePath() + File.separator);
            }
            task.mDownload.start();
            running++;
        }
    }

    private synchronized void onTaskEnd(String filePath, boolean finished)
    {
        // A finished task leaves the map. A paused or failed task stays, so startTask(filePath)
        // can resume it.
        BookTask task = finished ? mTasks.remove(filePath) : mTasks.get(filePath);
        DOWNLOAD_INFO info = task == null ? null : task.mDownload.mDownloadInfo;
        if (info != null)
        {
            // Stores whatever status the download reports at this moment.
            updateBookStatus(filePath, info.downloadStatus, task.mBookId);
        }
        startWaiting();
    }

    private void updateBookStatus(String filePath, int status, int bookId)
    {
        try
        {
            // Looks up the shelf entry by file path. Books not on the shelf are skipped, and
            // database errors are logged, not thrown.
            BookItem item = DBAdapter.getInstance().queryBook(filePath);
            if (item != null)
            {
                item.mDownStatus = status;
                // A book id of 0 or less keeps the stored id.
                if (bookId > 0)
                {
                    item.mBookID = bookId;
                }
                DBAdapter.getInstance().updateBook(item);
            }
        } catch (Exception e)
        {
            LOG.e(TAG, e);
        }
    }

    private class BookListener implements Download.DownloadListener
    {
        private final String mFilePath;

        BookListener(String filePath)
        {
            mFilePath = filePath;
        }

        @Override
        public void onRecv(DOWNLOAD_INFO info)
        {
            DownloadReceiver.getIntance().onStatusChanged(mFilePath, info.downloadStatus, info.mPercentage);
        }

        @Override
        public void onFinish()
        {
            // The database is updated before the FINISH broadcast with progress 1.
            onTaskEnd(mFilePath, true);
            DownloadReceiver.getIntance().onStatusChanged(mFilePath, Download.STATUS_FINISH, 1);
            APP.sendEmptyMessage(920027);
        }

        @Override
        public void onPause()
        {
            onTaskEnd(mFilePath, false);
            DownloadReceiver.getIntance().onStatusChanged(mFilePath, Download.STATUS_PAUSE, 0);
        }

        @Override
        public void onCancel()
        {
            // Only notifies. Removal and the database reset were already done by cancelTask.
            DownloadReceiver.getIntance().onStatusChanged(mFilePath, Download.STATUS_STOP, 0);
        }

        @Override
        public void onError(String msg)
        {
            LOG.E(TAG, "book download error " + mFilePath + " " + msg);
            // The task stays in the map after an error, so it can be resumed with
            // startTask(filePath).
            onTaskEnd(mFilePath, false);
            DownloadReceiver.getIntance().onStatusChanged(mFilePath, Download.STATUS_ERROR, 0);
        }
    }
}
