/*
 * Keeps two maps keyed by save path. The first is a queue whose waiting entries start in insertion
 * order, with at most MAX_EXEC_NUM (1) running at once. The second is a map of common tasks that
 * start immediately, with no limit and no listener. Each queued download gets a listener: finish
 * or cancel removes it from the queue, while pause or error leaves it queued and lets the next
 * waiting download start. Methods that touch the maps are synchronized on the manager.
 */
package com.torbedor.iReader.core.serializedEpub;

import com.torbedor.iReader.core.download.Download;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 连载书籍文件的下载: 排队的下载(书籍头文件等，最多同时 MAX_EXEC_NUM 个)和直接运行的普通任务(章节文件)，
 * 都以保存路径为键
 */
public class SerializedEpubDownloadManager {

    public static final int MAX_EXEC_NUM = 1;

    /**
     * Insertion order decides which waiting download startNext picks first.
     */
    private final LinkedHashMap<String, Download> mQueue = new LinkedHashMap<String, Download>();
    private final HashMap<String, Download> mCommonTasks = new HashMap<String, Download>();

    public int getMAXExecNum() {
        return MAX_EXEC_NUM;
    }

    public synchronized Download get(String filePath) {
        return mQueue.get(filePath);
    }

    public synchronized boolean isHaveTask(String filePath) {
        return mQueue.containsKey(filePath);
    }

    /**
     * 加入队列；状态为暂停(2)的只登记，其余在有空位时开始
     */
    public synchronized void addTask(final Download download) {
        final String path = download.mDownloadInfo.filePathName;
        // A second download for a path that is already queued is ignored, so the first one and its
        // listener stay in charge.
        if (mQueue.containsKey(path)) {
            return;
        }
        mQueue.put(path, download);
        download.addDownloadListener(new Download.DownloadListener() {
            @Override
            public void onRecv(com.torbedor.iReader.core.download.DOWNLOAD_INFO downInfo) {
            }

            @Override
            public void onFinish() {
                remove(path, download);
            }

            // A paused or failed download stays queued so that startTask can restart it; only its
            // slot is handed to the next one.
            @Override
            public void onPause() {
                startNext();
            }

            @Override
            public void onCancel() {
                remove(path, download);
            }

            @Override
            public void onError(String msg) {
                startNext();
            }
        });
        // A download added as paused stays paused until startTask. Any other status is overwritten
        // with WAIT so that startNext can pick it.
        if (download.mDownloadInfo.downloadStatus != Download.STATUS_PAUSE) {
            download.mDownloadInfo.downloadStatus = Download.STATUS_WAIT;
            startNext();
        }
    }

    public synchronized void startTask(String filePath) {
        Download download = mQueue.get(filePath);
        // A running download is left alone. Any other status is set to WAIT, and the download
        // starts if a slot is free.
        if (download != null && download.mDownloadInfo.downloadStatus != Download.STATUS_RUN) {
            download.mDownloadInfo.downloadStatus = Download.STATUS_WAIT;
            startNext();
        }
    }

    public synchronized void pauseTask(String filePath) {
        Download download = mQueue.get(filePath);
        if (download != null) {
            download.pause();
        }
    }

    public synchronized void cancelTask(String filePath) {
        Download download = mQueue.get(filePath);
        if (download != null) {
            download.cancel();
        }
    }

    /**
     * Counts queued downloads only; common tasks never take a slot.
     */
    public synchronized int getRunTaskCount() {
        int count = 0;
        for (Download download : mQueue.values()) {
            if (download.mDownloadInfo.downloadStatus == Download.STATUS_RUN) {
                count++;
            }
        }
        return count;
    }

    /**
     * 正在运行的第一个排队下载
     */
    public synchronized Download getRunTask() {
        for (Download download : mQueue.values()) {
            if (download.mDownloadInfo.downloadStatus == Download.STATUS_RUN) {
                return download;
            }
        }
        return null;
    }

    public synchronized Download getCommonTask(String filePath) {
        return mCommonTasks.get(filePath);
    }

    /**
     * Common tasks bypass the limit. Reusing a path replaces the map entry without stopping the
     * earlier download.
     */
    public synchronized void startCommonTask(String filePath, Download download) {
        mCommonTasks.put(filePath, download);
        download.start();
    }

    /**
     * Only forgets the entry; the download itself is not cancelled.
     */
    public synchronized void removeCommonTask(String filePath) {
        mCommonTasks.remove(filePath);
    }

    private synchronized void remove(String path, Download download) {
        // A path may have been queued again with a different download. The identity check keeps a
        // late callback from the old download from removing the new entry. startNext runs either
        // way.
        if (mQueue.get(path) == download) {
            mQueue.remove(path);
        }
        startNext();
    }

    /**
     * Collects the waiting downloads before starting any, then starts them in queue order while
     * the local count is below MAX_EXEC_NUM. For example, with 0 running and three waiting, only
     * the first starts; with 1 running, none do.
     */
    private synchronized void startNext() {
        int running = getRunTaskCount();
        ArrayList<Download> waiting = new ArrayList<Download>();
        for (Download download : mQueue.values()) {
            if (download.mDownloadInfo.downloadStatus == Download.STATUS_WAIT) {
                waiting.add(download);
            }
        }
        for (Download download : waiting) {
            if (running >= MAX_EXEC_NUM) {
                break;
            }
            download.start();
            running++;
        }
    }
}
