/*
 * Runs one resumable HTTP download into a temp file, keeps its status and progress in a
 * DOWNLOAD_INFO, and reports to registered DownloadListeners. After init, start builds a fresh
 * HttpChannel through initHttp, sends a Range header based on the temp file's size on disk, and
 * lets the channel's event listener update sizes, check the result and rename the temp file to its
 * final path. When CDN switching is enabled, transport exceptions and failed checkFile results
 * restart the request on alternative URLs from DnsManager, up to MAX_RETRY_COUNT times. A
 * SwitchCdnLog records those attempts and is uploaded once success or failure is known. Subclasses
 * hook in through onFileTotalSize, checkFile and getHeaders.
 */
package com.torbedor.iReader.core.download;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.dns.DnsManager;
import com.torbedor.iReader.networkDiagnose.errorUpload.NetworkErrorUploader;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.IPUtils;
import com.torbedor.iReader.tools.STR;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.DATA_ON_RECV;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class Download implements Serializable
{
    private static final long serialVersionUID = -118624299459668687L;

    /**
     * Values stored in mDownloadInfo.downloadStatus: start, reStart and switchCdn set STATUS_RUN,
     * pause and onError set STATUS_PAUSE, waiting sets STATUS_WAIT, cancel sets STATUS_STOP and
     * onFinish sets STATUS_FINISH; other codes are only assigned from outside through
     * setDownloadStatus.
     */
    public static final int STATUS_ERROR = -1;
    public static final int STATUS_START = -2;
    public static final int STATUS_STOP = 0;
    public static final int STATUS_RUN = 1;
    public static final int STATUS_PAUSE = 2;
    public static final int STATUS_WAIT = 3;
    public static final int STATUS_FINISH = 4;
    public static final int STATUS_PROCESS = 5;
    public static final int STATUS_INSTALLED = 6;
    public static final int STATUS_UPDATE = 7;
    public static final int STATUS_LOADING_FEE = 8;

    /**
     * Extra caller values merged in by setParamsMap and read by getParamByKey; created with the
     * object, so the null check in getParamByKey never triggers here.
     */
    protected HashMap<String, Object> paramsMap = new HashMap<String, Object>();
    public DOWNLOAD_INFO mDownloadInfo;
    /**
     * Set only by the String-based init; init(DOWNLOAD_INFO) leaves it unchanged.
     */
    protected int mFileSize;

    protected HttpChannel mHttpChannel;
    private int mRetryCount;
    /**
     * Used twice: as the channel's own retry count when CDN switching is off, and as the cap on
     * CDN switches when it is on.
     */
    public static final int MAX_RETRY_COUNT = 3;
    /**
     * Cleared to "" by every initHttp and handed to listeners by onError.
     */
    protected String mErrorMsg;
    /**
     * Created lazily as a CopyOnWriteArrayList, so a listener may add or remove listeners while a
     * notification loop iterates without a ConcurrentModificationException.
     */
    protected List<DownloadListener> mDownloadListenerList;

    /**
     * Copied into each new channel by initHttp, so a change through setRecvBufSize applies from
     * the next start, reStart or switch.
     */
    private int mRecvBufSize = 0;

    public void addDownloadListener(DownloadListener listener)
    {
        if (mDownloadListenerList == null)
        {
            mDownloadListenerList = new CopyOnWriteArrayList<DownloadListener>();
        }
        // Adding a listener that is already present does nothing.
        if (!mDownloadListenerList.contains(listener))
        {
            mDownloadListenerList.add(listener);
        }
    }

    public void removeDownloadListener(DownloadListener listener)
    {
        if (mDownloadListenerList != null && mDownloadListenerList.contains(listener))
        {
            mDownloadListenerList.remove(listener);
        }
    }

    /**
     * Merges rather than replaces: keys in the argument overwrite existing ones, other keys stay,
     * and a null argument is ignored.
     */
    public void setParamsMap(HashMap<String, Object> paramsMap)
    {
        if (paramsMap != null)
        {
            Set<String> keySet = paramsMap.keySet();
            Iterator<String> mIterator = keySet.iterator();
            String key;
            Object temp;
            while (mIterator.hasNext())
            {
                key = mIterator.next();
                temp = paramsMap.get(key);
                this.paramsMap.put(key, temp);
            }

        }
    }

    public Object getParamByKey(String key)
    {
        return (paramsMap == null ? null : paramsMap.get(key));
    }

    public void init(DOWNLOAD_INFO downloadInfo)
    {
        mRetryCount = 0;
        // Keeps the caller's object itself, so later status and size changes are visible to
        // whoever else holds it.
        mDownloadInfo = downloadInfo;
    }

    public void init(String downloadURL, String filePathName, int fileSize, boolean isTmpName)
    {
        init(downloadURL, filePathName, fileSize, isTmpName, true);
    }

    public void setDownloadStatus(int status)
    {
        if (mDownloadInfo != null)
        {
            mDownloadInfo.downloadStatus = status;
        }
    }

    public void init(String downloadURL, String filePathName, int fileSize, boolean isTmpName, boolean supportRange)
    {
        mFileSize = fileSize;
        mRetryCount = 0;
        mDownloadInfo = new DOWNLOAD_INFO(filePathName, downloadURL, fileSize, supportRange, isTmpName);
    }

    /**
     * Runs before every request, from start, reStart and switchCdn. The listener installed here
     * drives all progress, finish and error handling for the new channel.
     */
    private void initHttp(boolean isFirst)// 断点续传时会调用多次initHttp
    {
        // 不支持断点时删除TMP文件
        if (mDownloadInfo != null && !mDownloadInfo.isRange)
        {
            // A temp file from a server without range support can't be resumed, so it is removed;
            // the caller then reads a size of 0 and sends "bytes=0-".
            FILE.delete(mDownloadInfo.mTmpFilePath);
        }
        if (mHttpChannel != null)
        {
            mHttpChannel.cancel();
            mHttpChannel = null;
        }
        mErrorMsg = "";
        mHttpChannel = new HttpChannel();
        mHttpChannel.setRecvBufSize(mRecvBufSize);
        // With switching on, the channel itself does no retries, so failures reach
        // OnHttpExceptionListener, which retries against another host instead.
        mHttpChannel.setMaxRetryCount(mIsEnableSwithCdn ? 0 : MAX_RETRY_COUNT);
        if (getHeaders() != null)
            mHttpChannel.setRequestProperty(getHeaders());
        mHttpChannel.setOnHttpEventListener(new OnHttpEventListener()
        {
            @Override
            public void onHttpEvent(AbsHttpChannel httpClient, int what, Object obj)
            {
                switch (what)
                {
                    case 0: // 出错
                    {
                        // Errors that arrive after cancel are dropped, so listeners that already
                        // got onCancel are not also sent onError.
                        if (!mIsCanceled)
                        {
                            mErrorMsg = "EVENT_ON_ERROR=" + (obj == null ? "" : obj.toString());
                            onError();
                        }
                    }
                    break;
                    case 4: // 接收数据
                    {
                        DATA_ON_RECV data = (DATA_ON_RECV) obj;
                        if (mDownloadInfo.fileTotalSize == 0)
                        {
                            // contentLength covers only the requested range, so adding what is
                            // already on disk gives the full size: 400 bytes on disk plus
                            // contentLength 600 for "bytes=400-" gives 1000.
                            mDownloadInfo.fileTotalSize = data.contentLength + mDownloadInfo.fileCurrSize;
                            onFileTotalSize();
                        }
                        // Bytes received in this request plus the resumed offset, e.g. 400 + 250 =
                        // 650.
                        mDownloadInfo.downloadSize = mDownloadInfo.fileCurrSize + data.recvLength;
                    }
                    break;
                    case 7: // 文件下载完成
                    {
                        if (!FILE.isExist(mDownloadInfo.mTmpFilePath))
                        {
                            mErrorMsg = "EVENT_ON_FINISH_FILE,isExist=false,mTmpFilePath=" + mDownloadInfo.mTmpFilePath;
                            onError();
                        } else
                        {
                            boolean isLegal = true;
                            // The file is checked on every attempt, including after a switch.
                            if (mIsEnableSwithCdn)
                            {
                                // mCdnUrl is cleared by start and set once here, falling back to
                                // the download URL, so every alternative is looked up from the
                                // same first URL, with mCdnRetryCount passed as the attempt
                                // number.
                                if (TextUtils.isEmpty(mCdnUrl))
                                {
                                    mCdnUrl = TextUtils.isEmpty(httpClient.getCdnUrl()) ? mDownloadInfo.mDownloadURL : httpClient.getCdnUrl();
                                }
                                final String locationUrl = mCdnUrl;
                                // checkFile returns true in this class; it only matters when a
                                // subclass overrides it, and only while switching is enabled.
                                isLegal = checkFile(mDownloadInfo.mTmpFilePath);
                                if (!isLegal)
                                {
                                    final String fixedUrl = DnsManager.getInstance().getFixedCdnUrl(locationUrl, getFileType(),
                                            mCdnRetryCount);
                                    // Switches only if DnsManager returned an alternative, fewer
                                    // than MAX_RETRY_COUNT switches have been made and the
                                    // download isn't cancelled. The temp file is deleted first, so
                                    // switchCdn reads size 0 and the new host sends the whole file
                                    // rather than appending to rejected data.
                                    if (!STR.isEmpty(fixedUrl) && (mCdnRetryCount < MAX_RETRY_COUNT && !mIsCanceled))
                                    {
                                        FILE.delete(mDownloadInfo.mTmpFilePath);
                                        // Maps the alternative URL to the URL it replaces;
                                        // switchCdn reads it back to log the original URL.
                                        mSwithRecord.put(fixedUrl, mCdnUrl);
                                        switchCdn(fixedUrl, "com.torbedor.CRCError");
                                        return;
                                    } else
                                    {
                                        // No alternative is left: the switch log is uploaded as
                                        // unfixed, the rejected file is removed, and the error is
                                        // reported unless cancelled.
                                        if (mSwitchCndLog != null)
                                        {
                                            mSwitchCndLog.fixed = 0;
                                            mSwitchCndLog.uploadLog();
                                        }
                                        FILE.delete(mDownloadInfo.mTmpFilePath);
                                        if (!mIsCanceled)
                                        {
                                            mErrorMsg = "EVENT_ON_FINISH_FILE,checkFile=false,mTmpFilePath=" + mDownloadInfo.mTmpFilePath;
                                            onError();
                                        }
                                        return;
                                    }

                                }
                            }

                            // A log exists only after at least one switch, so reaching here means
                            // a switched request produced a file that passed the check; it is
                            // uploaded as fixed, without the exception list.
                            if (mSwitchCndLog != null && isLegal)
                            {
                                mSwitchCndLog.fixed = 1;
                                mSwitchCndLog.backup_exceptions = null;
                                mSwitchCndLog.uploadLog();
                            }

                            // Renaming is skipped when the temp path already is the final path.
                            if (!mDownloadInfo.mTmpFilePath.equals(mDownloadInfo.filePathName))
                            {
                                boolean succ = FILE.rename(mDownloadInfo.mTmpFilePath, mDownloadInfo.filePathName);
                                if (!succ)
                                {
                                    // The temp file is removed when the rename fails, so the next
                                    // start requests from byte 0.
                                    FILE.deleteFileSafe(mDownloadInfo.mTmpFilePath);// Rename失败时删除tmp文件
                                    mErrorMsg = "EVENT_ON_FINISH_FILE,rename=false,filePathName=" + mDownloadInfo.filePathName;
                                    onError();
                                    return;
                                }
                            }
                            onFinish();
                        }
                    }
                    break;
                    case 8: // 数据已写入文件
                    {
                        // Progress is taken from the temp file's real size on disk, and the
                        // percentage is derived from that against fileTotalSize.
                        mDownloadInfo.fileCurrSize = (int) FILE.getSize(mDownloadInfo.mTmpFilePath);
                        mDownloadInfo.mPercentage = DOWNLOAD_INFO.createProgress(mDownloadInfo.fileTotalSize, mDownloadInfo.fileCurrSize);
                        onRecv();
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Requires init first, since mDownloadInfo is dereferenced at once. Clears the cancel flag and
     * all CDN switch state, so every start begins a new switching sequence with a new log.
     */
    public void start()
    {
        // 所有请求都添加参数
        mDownloadInfo.mDownloadURL = URL.appendURLParam(mDownloadInfo.mDownloadURL);
        mIsCanceled = false;
        mCdnRetryCount = 0;
        mSwitchCndLog = null;
        mCdnUrl = null;
        initHttp(true);
        this.mDownloadInfo.downloadStatus = STATUS_RUN;
        // Read after initHttp on purpose: initHttp may delete the temp file, and the Range offset
        // must match what is left on disk.
        mDownloadInfo.fileCurrSize = (int) FILE.getSize(mDownloadInfo.mTmpFilePath);
        String fieldValue = "bytes=" + mDownloadInfo.fileCurrSize + "-";
        if (mHttpChannel == null)
        {
            mErrorMsg = "mHttpChannel == null";
            onError();
            return;
        }
        // Asks the server to resume after the bytes already on disk, e.g. 2048 bytes on disk gives
        // "bytes=2048-".
        mHttpChannel.setRequestProperty("Range", fieldValue);
        if (mIsEnableSwithCdn)
        {
            mHttpChannel.setOnHttpExceptionListener(new OnHttpExceptionListener());
        }
        mHttpChannel.getUrlFileContinue(mDownloadInfo.mDownloadURL, mDownloadInfo.mTmpFilePath);
    }

    /**
     * Called directly from the finish handler after a failed check, or posted to the main thread
     * from OnHttpExceptionListener. It restarts the request on fixedUrl from the temp file's
     * current size, then updates the switch log and counts the switch.
     */
    private void switchCdn(String fixedUrl, String exception)
    {
        if (mIsCanceled)
        {
            // 已取消就不再重试了
            return;
        }
        // Passing false marks this as a switched download; the finish handler still checks the file.
        initHttp(false);
        mHttpChannel.setOnHttpExceptionListener(new OnHttpExceptionListener());
        mDownloadInfo.downloadStatus = STATUS_RUN;
        mDownloadInfo.fileCurrSize = (int) FILE.getSize(mDownloadInfo.mTmpFilePath);
        String fieldValue = "bytes=" + mDownloadInfo.fileCurrSize + "-";
        mHttpChannel.setRequestProperty("Range", fieldValue);
        mHttpChannel.getUrlFileContinue(fixedUrl, mDownloadInfo.mTmpFilePath);
        // The first switch records the original URL, its exception and hosts; later switches
        // append their exception and host, comma separated, e.g. backup_domains "hostA,hostB"
        // after two switches.
        if (mSwitchCndLog == null)
        {
            mSwitchCndLog = new SwitchCdnLog();
            mSwitchCndLog.url = mSwithRecord.get(fixedUrl);
            mSwitchCndLog.exception = exception;
            mSwitchCndLog.domain = DnsManager.getInstance().getHost(mSwitchCndLog.url);
            mSwitchCndLog.ip = IPUtils.getRadomDNSServer();
            mSwitchCndLog.backup_domains = DnsManager.getInstance().getHost(fixedUrl);
        } else
        {
            if (mSwitchCndLog.backup_exceptions == null)
            {
                mSwitchCndLog.backup_exceptions = new StringBuilder(exception);
            } else
            {
                mSwitchCndLog.backup_exceptions.append("," + exception);
            }
            mSwitchCndLog.backup_domains += "," + DnsManager.getInstance().getHost(fixedUrl);
        }
        // Incremented after the new request is issued; both retry checks compare against this
        // count.
        mCdnRetryCount++;
    }

    /**
     * Unlike start, keeps the cancel flag, CDN counters and switch log, leaves the URL unchanged
     * and installs no exception listener.
     */
    public void reStart()
    {
        initHttp(true);
        this.mDownloadInfo.downloadStatus = STATUS_RUN;
        mDownloadInfo.fileCurrSize = (int) FILE.getSize(mDownloadInfo.mTmpFilePath);
        String fieldValue = "bytes=" + mDownloadInfo.fileCurrSize + "-";
        mHttpChannel.setRequestProperty("Range", fieldValue);
        mHttpChannel.getUrlFileContinue(mDownloadInfo.mDownloadURL, mDownloadInfo.mTmpFilePath);
    }

    protected void onFileTotalSize()
    {
    }

    public void setURL(String url)
    {
        mDownloadInfo.mDownloadURL = url;
    }

    /**
     * Stops the channel and notifies listeners; the temp file is not deleted here, so a later
     * start resumes from its size.
     */
    public void pause()
    {
        this.mDownloadInfo.downloadStatus = STATUS_PAUSE;
        mRetryCount = 0;
        if (mHttpChannel != null)
            mHttpChannel.cancel();
        if (mDownloadListenerList != null)
        {
            for (DownloadListener listener : mDownloadListenerList)
            {
                listener.onPause();
            }
        }
    }

    /**
     * Same as pause but without notifying listeners.
     */
    public void waiting()
    {
        this.mDownloadInfo.downloadStatus = STATUS_WAIT;
        mRetryCount = 0;
        if (mHttpChannel != null)
            mHttpChannel.cancel();
    }

    public void cancel()
    {
        // Set before the channel is cancelled, so error events caused by the cancellation are
        // ignored by the event and exception listeners.
        mIsCanceled = true;
        if (mDownloadInfo != null)
        {
            this.mDownloadInfo.downloadStatus = STATUS_STOP;
        }
        if (mHttpChannel != null)
        {
            try
            {
                // Exceptions from stopping the channel or deleting its file are ignored, so
                // listeners are always told onCancel.
                mHttpChannel.cancel();
                mHttpChannel.deleteFile();
            } catch (Exception e)
            {
            }
        }
        if (mDownloadListenerList != null)
        {
            for (DownloadListener listener : mDownloadListenerList)
            {
                listener.onCancel();
            }
        }
    }

    /**
     * Like cancel but leaves the status unchanged, notifies no listener and lets exceptions from
     * the channel propagate.
     */
    public void cancelDownload()
    {
        mIsCanceled = true;
        if (mHttpChannel != null)
        {
            mHttpChannel.cancel();
            mHttpChannel.deleteFile();
        }
    }

    public void finish()
    {
    }

    public void save()
    {
    }

    protected void onError()
    {
        // Failures are recorded as STATUS_PAUSE, not STATUS_ERROR, so a failed download shows up
        // as paused.
        this.mDownloadInfo.downloadStatus = STATUS_PAUSE;
        if (mDownloadListenerList != null)
        {
            for (DownloadListener listener : mDownloadListenerList)
            {
                listener.onError(mErrorMsg);
            }
        }
    }

    protected void onRecv()
    {
        if (mDownloadListenerList != null)
        {
            for (DownloadListener listener : mDownloadListenerList)
            {
                listener.onRecv(mDownloadInfo);
            }
        }
    }

    protected void onFinish()
    {
        this.mDownloadInfo.downloadStatus = STATUS_FINISH;

        if (mDownloadListenerList != null)
        {
            for (DownloadListener listener : mDownloadListenerList)
            {
                listener.onFinish();
            }
        }
    }

    public interface DownloadListener
    {
        abstract void onRecv(DOWNLOAD_INFO downInfo);

        abstract void onFinish();

        abstract void onPause();

        abstract void onCancel();

        abstract void onError(String msg);
    }

    /**
     * Checked inside channel callbacks and in the posted switch task; volatile so a cancel made on
     * another thread is seen there.
     */
    private volatile boolean mIsCanceled;
    private volatile int mCdnRetryCount;
    private boolean mIsEnableSwithCdn;
    private String mCdnUrl;
    private String mFileType;

    private SwitchCdnLog mSwitchCndLog;
    /**
     * Alternative URL mapped to the URL it replaced; start does not clear it.
     */
    private HashMap<String, String> mSwithRecord = new HashMap<String, String>();

    public void enableSwitchCdn(boolean isEnable)
    {
        mIsEnableSwithCdn = isEnable;
    }

    public String getFileType()
    {
        return mFileType == null ? "" : mFileType;
    }

    public void setFileType(String fileType)
    {
        this.mFileType = fileType;
    }

    /**
     * Hook for validating the finished temp file; false makes the finish handler try another host
     * or report an error.
     */
    protected boolean checkFile(String TempFilePath)
    {
        return true;
    }

    public void setRecvBufSize(int bufSize)
    {
        mRecvBufSize = bufSize;
    }

    /**
     * Main-thread handler that the exception listener uses to run switchCdn outside the channel's
     * own callback.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * One log per switching sequence: created on the first switch, and uploaded with fixed 1 when
     * a switched download finishes or fixed 0 when no more alternatives are used.
     */
    private static class SwitchCdnLog
    {
        String url;
        String exception;
        String domain;
        String ip;
        String backup_domains;
        StringBuilder backup_exceptions;
        int fixed;

        public void uploadLog()
        {
            JSONObject obj = new JSONObject();
            try
            {
                obj.put("url", url);
                obj.put("exception", exception);
                obj.put("domain", domain);
                obj.put("backup_domains", backup_domains);
                obj.put("backup_exceptions", backup_exceptions == null ? "" : backup_exceptions.toString());
                obj.put("fixed", fixed);
                NetworkErrorUploader.getInstance().upload(obj, "ireader.client.channel_change");
            } catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    }

    /**
     * Installed only when CDN switching is enabled. Returns true only when a switch to an
     * alternative URL has been posted; otherwise it uploads the log as unfixed and returns false.
     */
    private class OnHttpExceptionListener implements com.torbedor.net.OnHttpExceptionListener
    {

        @Override
        public boolean onHttpException(AbsHttpChannel httpClient, final Throwable e)
        {
            boolean retry = false;
            if (!mIsCanceled)
            {
                if (TextUtils.isEmpty(mCdnUrl))
                {
                    // Unlike the finish handler, this takes the first URL only from the channel,
                    // with no fallback to the download URL.
                    mCdnUrl = httpClient.getCdnUrl();
                }
                String locationUrl = mCdnUrl;
                final String fixedUrl = DnsManager.getInstance().getFixedCdnUrl(locationUrl, getFileType(), mCdnRetryCount);
                mSwithRecord.put(fixedUrl, mCdnUrl);
                // Switches are allowed while mCdnRetryCount is at most MAX_RETRY_COUNT, a looser
                // bound than the "<" used after a failed file check.
                if (mCdnRetryCount <= MAX_RETRY_COUNT && !mIsCanceled)
                {
                    mHandler.post(new Runnable()
                    {

                        @Override
                        public void run()
                        {
                            switchCdn(fixedUrl, e != null ? e.toString() : " ");
                        }
                    });
                    retry = true;
                } else
                {
                    if (mSwitchCndLog != null)
                    {
                        mSwitchCndLog.fixed = 0;
                        mSwitchCndLog.uploadLog();
                    }
                }

            }
            return retry;
        }
    }

    /**
     * Hook for extra request headers; null here means initHttp adds none.
     */
    public Map<String, String> getHeaders()
    {
        return null;
    }
}
