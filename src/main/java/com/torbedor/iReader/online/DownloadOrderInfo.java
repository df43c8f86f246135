/*
 * Holds the download order parsed for the book being opened and starts its download.
 * parseDownloadInfo fills the type, path, file id and URL and sets retrieving; isRetrieving also
 * needs a pending book id set through setPendingId. startDownload hands the file to
 * EBK3DownloadManager; it, resetType and reset put type back to -1, so isType1 turns false.
 */
package com.torbedor.iReader.online;

import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.LOG;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import com.torbedor.iReader.core.ebk3.EBK3DownloadManager;

//在线文件下载信息
public class DownloadOrderInfo {
    /**
     * Created on the first getInstance call.
     */
    private static DownloadOrderInfo instance = null;
    private int orderId, bookCatalogType;

    private int type;
    private String filePath;
    private int fileId;
    private String downloadUrl;
    private int version;
    private boolean needDrmAuth;
    private String genreName;
    private int genreId;

    /**
     * -1 means no pending book id; hasPendingId tests against it.
     */
    private long pendingId = -1;

    /**
     * Set once an order's download information has been parsed for the open book; cleared by reset().
     */
    private boolean retrieving;

    private DownloadOrderInfo() {
    }

    public static DownloadOrderInfo getInstance() {
        if (instance == null) {
            synchronized (DownloadOrderInfo.class) {
                instance = new DownloadOrderInfo();
            }
        }
        return instance;
    }

    /**
     * 保存预载bookID
     */
    public void setPendingId(long id) {
        pendingId = id;
    }

    /**
     * 清除预载bookID
     */
    public void clearPendingId() {
        pendingId = -1;
    }

    /**
     * 查询是否有预载bookID
     */
    public boolean hasPendingId() {
        return pendingId != -1;
    }

    public void resetType() {
        this.type = -1;
    }

    /**
     * 预载的书有已解析、尚未处理的订单下载信息
     */
    public boolean isRetrieving() {
        return retrieving && hasPendingId();
    }

    /**
     * 订单为全本下载
     */
    public boolean isFinish() {
        return isType1();
    }

    /**
     * 订单处理完毕: 清除订单状态和下载类型
     */
    public void reset() {
        retrieving = false;
        resetType();
    }

    /**
     * Required DownloadInfo keys are read before any of them is assigned. If one is missing, the
     * exception is swallowed and type, path, id and URL keep their old values.
     */
    public synchronized void parseDownloadInfo(JSONObject jsonObj) {
        // A null object returns at once and leaves every field unchanged.
        if (jsonObj == null)
            return;
        try {
            JSONObject downloadObj = jsonObj.getJSONObject("DownloadInfo");
            // Charging must be present even though its value is not kept; without it nothing below
            // runs.
            jsonObj.getJSONObject("Charging");
            JSONObject bookCatalog = jsonObj.optJSONObject("bookCatalog");
            // The catalog fields are set before FileName, Type, FileId and DownloadUrl are read.
            // If one of those is missing, the catalog fields have already changed while the
            // download fields keep their old values. bookCatalogType is taken even when data is
            // absent.
            if (bookCatalog != null) {
                JSONObject data = bookCatalog.optJSONObject("data");
                bookCatalogType = bookCatalog.optInt("type");
                if (data != null) {
                    // 获取类型名
                    genreName = data.optString("genreName");
                    // 类型ID
                    genreId = data.optInt("genreId");
                    // 网上订单ID
                    orderId = data.optInt("orderId");
                }
            }
            LOG.I("LOG", "ORder:" + downloadObj.toString());
            // A FileName whose canonical path leaves the book directory throws here, and the catch
            // swallows it like a missing key.
            String bookFilePath = resolveBookPath(downloadObj.getString("FileName"));
            int newType = downloadObj.getInt("Type");
            int newFileId = downloadObj.getInt("FileId");
            String newDownloadUrl = downloadObj.getString("DownloadUrl");
            type = newType;
            filePath = bookFilePath;
            fileId = newFileId;
            downloadUrl = newDownloadUrl;
            // Version defaults to 0 and getDrmAuth to true when the key is absent.
            version = downloadObj.optInt("Version");
            needDrmAuth = downloadObj.optBoolean("getDrmAuth", true);
            retrieving = true;
            // Message 80050 is sent only for a type 1 order with a non-empty url whose file does
            // not end in .ebk3.
            if ((type == 1) && !TextUtils.isEmpty(downloadUrl)) {
                if (!isEbk3File())
                    APP.sendEmptyMessage(80050);
            }
        } catch (Exception e) {// 解析失败
        }
    }

    private static String resolveBookPath(String fileName) throws IOException {
        String bookDir = PATH.getBookDir();
        String path = bookDir + fileName;
        // Example: with the book directory /books/ and the name "../x.ebk3", the path
        // /books/../x.ebk3 resolves to /x.ebk3, which lacks the prefix /books/ and throws;
        // "a/b.ebk3" passes.
        String base = new File(bookDir).getCanonicalPath();
        // Adding a trailing separator stops a sibling directory such as /booksX from passing the
        // startsWith test.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        if (!new File(path).getCanonicalPath().startsWith(prefix)) {
            throw new IOException("Invalid file name: " + fileName);
        }
        return path;
    }

    /**
     * 是否下载地址
     *
     * @return
     */
    public boolean isType1() {
        return type == 1;
    }

    public void startDownload() {
        EBK3DownloadManager.getInstance().download(fileId, filePath, 0, "", downloadUrl, null);
        // After the handoff, isType1 stays false until the next parse sets type again.
        resetType();
    }

    /**
     * 是否.ebk3格式文件
     *
     * @return
     */
    public boolean isEbk3File() {
        // Compared in lower case, so ".EBK3" also matches.
        return filePath.toLowerCase().endsWith(".ebk3");
    }

    /**
     * 是否有下载地址
     *
     * @return
     */
    public boolean isTypeOne() {
        return type == 1;
    }
}
