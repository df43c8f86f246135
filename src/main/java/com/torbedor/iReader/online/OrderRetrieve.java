/*
 * Parses an order JSON for a purchased book and keeps the download details in a process-wide
 * singleton. init requires a "DownloadInfo" object and a "Charging" key, and reads optional
 * catalog data. It builds the target file under the book directory and refuses any name that
 * resolves outside it. For a full-book order with a URL and a non-.ebk3 file, it posts app message
 * 80050. submit hands the stored id, path and URL to EBK3DownloadManager and then resets the type.
 * The class also tracks an opened book id, where -1 means no book is open.
 */
package com.torbedor.iReader.online;

import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.ebk3.EBK3DownloadManager;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

/**
 * 付费书下载
 */
public class OrderRetrieve {
    /**
     * volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile OrderRetrieve mInstance;

    // json中字段定义
    private int                 mDownlaodType; // 下载类型，1-全本
    private String              mFilePathName;
    private int                 mBookId;
    private String              mDownloadURL;
    private String              mResourceName;
    private boolean             mGetDRMAuth;
    private int                 mResourceId;
    private int                 mResourceType;
    private int                 mResourceVersion;
    private int                 mBookVersion;
    // end json中字段定义

    private long mOpenBookId = -1;

    private OrderRetrieve() {
    }

    public static OrderRetrieve getInstance() {
        if (mInstance == null) {
            synchronized (OrderRetrieve.class) {
                if (mInstance == null) {
                    mInstance = new OrderRetrieve();
                }
            }
            return mInstance;
        } else {
            return mInstance;
        }
    }

    public void setOpenBookId(long id) {
        mOpenBookId = id;
    }

    /**
     * -1 is the sentinel that isOpenBook tests for.
     */
    public void closeBook() {
        mOpenBookId = -1;
    }

    public boolean isOpenBook() {
        return mOpenBookId != -1;
    }

    /**
     * Only the type is reset, so isDownloadFullBook and isFinish return false; the path, id and
     * URL keep their old values.
     */
    public void clear() {
        mDownlaodType = -1;
    }
    
    /**
     * A missing required key throws inside the try and is silently swallowed, so any fields
     * assigned before it keep their new values.
     */
    public synchronized void init(JSONObject json) {
        if (json == null) {
            return;
        }
        try {
            JSONObject DownloadInfo = json.getJSONObject("DownloadInfo");
            // The result is discarded; the call only makes init stop when "Charging" is missing.
            json.getJSONObject("Charging");

            // Optional, so the catalog fields keep their previous values when it is absent.
            JSONObject bookCatalog = json.optJSONObject("bookCatalog");
            if (bookCatalog != null) {
                JSONObject catalogData = bookCatalog.optJSONObject("data");
                mResourceType = bookCatalog.optInt("type");
                if (catalogData != null) {
                    mResourceName = catalogData.optString("genreName");
                    mResourceId = catalogData.optInt("genreId");
                    mResourceVersion = catalogData.optInt("orderId");
                }
            }
            LOG.I("LOG", "ORder:" + DownloadInfo.toString());
            String filePathName = PATH.getBookDir() + DownloadInfo.getString("FileName");
            // For example, a FileName of "../x" resolves outside the book directory, so init
            // returns without storing anything from DownloadInfo.
            if (!isInsideDir(PATH.getBookDir(), filePathName)) {
                return;
            }
            mDownlaodType = DownloadInfo.getInt("Type");
            mFilePathName = filePathName;
            mBookId = DownloadInfo.getInt("FileId");
            mDownloadURL = DownloadInfo.getString("DownloadUrl");
            mBookVersion = DownloadInfo.optInt("Version");
            mGetDRMAuth = DownloadInfo.optBoolean("getDrmAuth", true);
            if (mDownlaodType == 1) { // 全本
                if (!TextUtils.isEmpty(mDownloadURL)) {
                    // Tests the path assigned just above.
                    if (!isEbk3())
                        APP.sendEmptyMessage(80050);
                }
            }
        } catch (Exception e) {
        }
    }

    private static boolean isInsideDir(String dir, String path) {
        try {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator is appended so that a dir of "/books" does not accept "/books2/a".
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public boolean isDownloadFullBook() {
        return mDownlaodType == 1;
    }

    public void submit() {
        EBK3DownloadManager.getInstance().startTask(mBookId, mFilePathName, 0, "", mDownloadURL, null);
        clear();
    }

    public boolean isEbk3() {
        return mFilePathName.toLowerCase().endsWith(".ebk3");
    }

    public boolean isFinish() {
        return mDownlaodType == 1;
    }

}
