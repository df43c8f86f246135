/*
 * Batches records of network requests to chosen hosts into one JSON document and uploads it
 * gzip-compressed. add parses a JSON string with "scheme", "host" and "data" and drops it unless
 * mEnabled is set and the host is in mHosts. The first accepted record opens a batch with device
 * and account fields, and each record appends a tab-separated line under its host in the http or
 * https object. When a batch reaches 30 records, or passes 10 minutes with more than 5, upload
 * sends it and resets the state. Both methods are synchronized on the class and share the static
 * fields.
 */
package com.torbedor.monitor;

import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;
import com.torbedor.report.ReportManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.json.JSONObject;

public class MonitorNetStatus {
    /*
     * 日志格式: {"p2", "p3", "usr", "p16", "logs":{"http":{host:"时间戳 \t ip \t data"}, "https":{host:"时间戳 \t ip \t data"}}}
     * 同一 host 的多条记录以 "\n" 分隔
     */
    public static final String UPLOAD_URL = "http://172.16.3.93:21113/log_agent/network_metric";
    private static final String MD5_SALT = "YOUR_MD5_SALT";
    /** Event of the HTTP channel: the answer of getUrlString has come (its text). */
    private static final int EVENT_DOWNLOAD_COMPLETE = 5;

    public static boolean mEnabled = false;
    public static List<String> mHosts = new ArrayList<String>();
    /**
     * A null mNetStatusJson means no batch is open; mHttpJson and mHttpsJson are its two children
     * and are cleared with it.
     */
    public static JSONObject mNetStatusJson = null;
    public static JSONObject mHttpJson = null;
    public static JSONObject mHttpsJson = null;

    private static long mStartTime = 0;
    private static int mCurrSize = 0;

    // 10 minute
    public static final int MAX_TIME = 10 * 60 * 1000;
    /**
     * Record-count thresholds for upload: MAX_LENGTH forces it, and MIN_LENGTH must be exceeded
     * before MAX_TIME can trigger it.
     */
    public static final int MAX_LENGTH = 30;
    public static final int MIN_LENGTH = 5;

    /**
     * Every Throwable is swallowed, so a bad record is dropped without affecting the caller.
     */
    public synchronized static void add(String args) {
        try {
            if (!mEnabled || mHosts == null || mHosts.size() <= 0 || TextUtils.isEmpty(args)) {
                return;
            }
            JSONObject tmpJson = new JSONObject(args);
            String scheme = tmpJson.optString("scheme");
            String host = tmpJson.optString("host");
            if (!TextUtils.isEmpty(host) && mHosts.contains(host)) {
                // The header is filled once per batch, so the account name is the one current at
                // the batch's first record.
                if (mNetStatusJson == null) {
                    mStartTime = System.currentTimeMillis();

                    mNetStatusJson = new JSONObject();
                    // 渠道号
                    mNetStatusJson.put("p2", Device.CUSTOMER_ID);
                    // 应用版本
                    mNetStatusJson.put("p3", Device.APP_UPDATE_VERSION);
                    // 帐号
                    mNetStatusJson.put("usr", Account.getInstance().getUserName());
                    // 机型
                    mNetStatusJson.put("p16", DeviceInfor.urlEncode(DeviceInfor.mModelNumber));

                    JSONObject subJson = new JSONObject();
                    mNetStatusJson.put("logs", subJson);
                    mHttpJson = new JSONObject();
                    mHttpsJson = new JSONObject();
                    subJson.put("http", mHttpJson);
                    subJson.put("https", mHttpsJson);

                    mCurrSize = 0;
                }

                // A record without a scheme can still open a batch but adds nothing and does not
                // raise mCurrSize. Any scheme other than "https", in any letter case, goes under
                // "http".
                if (!TextUtils.isEmpty(scheme)) {
                    StringBuffer buf = new StringBuffer();
                    buf.append(System.currentTimeMillis() + "\t");
                    buf.append(NetworkUtil.getWifiIpAddress(APP.getAppContext()) + "\t");
                    buf.append(tmpJson.optString("data"));
                    JSONObject rootJson = null;
                    if (scheme.equalsIgnoreCase("https")) {
                        rootJson = mHttpsJson;
                    } else {
                        rootJson = mHttpJson;
                    }

                    if (rootJson != null) {
                        // Records for one host are joined with "\n", e.g.
                        // "t1\tip\td1\nt2\tip\td2".
                        String old = rootJson.optString(host);
                        if (TextUtils.isEmpty(old)) {
                            rootJson.put(host, buf.toString());
                        } else {
                            rootJson.remove(host);
                            rootJson.put(host, old + "\n" + buf.toString());
                        }
                        mCurrSize++;
                    }

                }

                // Checked only when a listed host's record arrives. The 30th record uploads at
                // once; with 6 records and more than 10 minutes elapsed, the 6th uploads. A batch
                // of 5 waits for more records however old it is.
                if (((System.currentTimeMillis() - mStartTime) > MAX_TIME && mCurrSize > MIN_LENGTH)
                        || (mCurrSize >= MAX_LENGTH)) {
                    upload();
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Reached only from add while the class lock is held. Retries are off, and the listener takes
     * no action on any event. All batch state is cleared once getUrlString returns, so the sent
     * records are not kept.
     */
    private synchronized static void upload() {
        if (mNetStatusJson == null) {
            return;
        }
        HttpChannel http = new HttpChannel();
        http.setMaxRetryCount(0);
        http.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpClient, int eventType, Object data) {
                switch (eventType) {
                case EVENT_DOWNLOAD_COMPLETE:
                    break;
                }
            }
        });

        // 请求体为 gzip 压缩后的 json；sign = md5(json + salt)
        byte[] data = compressForGzip(mNetStatusJson.toString());
        // The signature is computed over the same uncompressed JSON text that was compressed into
        // the body.
        String url = ReportManager.getRadomHost() + "log_agent/network_metric?sign=" + MD5.getMD5(mNetStatusJson.toString() + MD5_SALT);
        http.getUrlString(url, data);

        mStartTime = System.currentTimeMillis();
        mNetStatusJson = null;
        mHttpJson = null;
        mHttpsJson = null;
        mCurrSize = 0;
    }

    /**
     * Compresses the string's bytes in the platform default charset. It returns null for null or
     * empty input, or on an IOException.
     */
    public static byte[] compressForGzip(String unGzipStr) {
        byte[] buffer;
        if (TextUtils.isEmpty(unGzipStr)) {
            return null;
        }
        ByteArrayOutputStream baos = null;
        GZIPOutputStream gzip = null;
        try {
            baos = new ByteArrayOutputStream();
            gzip = new GZIPOutputStream(baos);
            gzip.write(unGzipStr.getBytes());
            // close writes the remaining deflated data and the gzip trailer, so it must come
            // before toByteArray or the stream is truncated.
            gzip.close();
            buffer = baos.toByteArray();
            baos.flush();
            baos.close();
            return buffer;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
