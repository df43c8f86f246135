/*
 * Fetches a server timestamp over HTTP and caches per-content drm_core byte blocks in shared
 * preferences as Base64 text. requestTimeStamp checks connectivity, stores a new HttpChannel in
 * timeStampRequest and attaches a DrmTimeStampListener that points back to this helper. That
 * listener parses the reply with parseTimeStamp and reports to the DrmCallback. The callback is
 * read when each event arrives, so setCallback must run before the request to see every outcome,
 * including the immediate no-network failure. The two static methods form a separate store/load
 * pair keyed by CORE_PREFIX plus the content id.
 */
package com.torbedor.iReader.core.drm;

import android.support.annotation.Keep;
import android.text.TextUtils;
import android.util.Base64;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;

import com.torbedor.iReader.dns.DnsManager;

import org.json.JSONObject;

/**
 * 时间同步工具类
 */
public class DRMHelper {
    /**
     * Latest request channel. Each requestTimeStamp call replaces it, and the listener reaches it
     * through the helper to pass it to SSL error handling.
     */
    HttpChannel timeStampRequest;
    DrmCallback callback;
    /**
     * drm_core 缓存key的前缀
     */
    public static final String CORE_PREFIX = "DRM_CORE_PREFIX_";

    /**
     * 只刷新时间戳
     */
    public void refreshTimeStamp() {
        requestTimeStamp(true);
    }

    /** 获取时间戳
     */
    @VersionCode(20300)
    public void requestTimeStamp(boolean refreshOnly) {
        //当前是否有网
        LOG.time("DRMHelper getTimeStamp 1");
        // -1 is treated as no network: the failure is reported synchronously with a null message
        // and no request is made.
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            if (callback != null) {
                callback.onFailure(null);
            }
            return;/*无网的时候*/
        }
        LOG.time("DRMHelper getTimeStamp 2");
        timeStampRequest = new HttpChannel();
        LOG.time("DRMHelper getTimeStamp 2.1");
        timeStampRequest.setOnHttpEventListener(new DrmTimeStampListener(this, refreshOnly));
        LOG.time("DRMHelper getTimeStamp 2.2");
        String drmTimestampUrl = URL.appendURLParamNoSign(URL.URL_DRM_TIMESTAMP);
        LOG.time("DRMHelper getTimeStamp 2.3");
        String timestampUrl = DnsManager.getInstance().getFixedUrl(drmTimestampUrl);
        LOG.time("DRMHelper getTimeStamp 2.4");
        timeStampRequest.getUrlString(timestampUrl);
        LOG.time("DRMHelper getTimeStamp 3");
    }

    public void setCallback(DrmCallback callback) {
        this.callback = callback;
    }

    /**
     * Returns body.timeStamp only when the top-level code is 0, otherwise null; any parse error
     * also gives null. For example, {"code":0,"body":{"timeStamp":"17"}} gives "17", and code 1
     * gives null.
     */
    String parseTimeStamp(String result) {
        String timestamp = null;

        try {
            JSONObject object = new JSONObject(result);
            if (object.getInt("code") == 0) {
                JSONObject body = object.getJSONObject("body");
                timestamp = body.getString("timeStamp");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return timestamp;
    }

    /**
     * 读取缓存的drm_core数据
     *
     * @param contentId 内容id
     * @param drmCore   返回的数组
     * @return 是否读取成功
     */
    @Keep
    public static boolean getDrmCore(String contentId, byte[] drmCore) {
        if (TextUtils.isEmpty(contentId) || drmCore == null) return false;
        String key = CORE_PREFIX + contentId;
        String value = SPHelper.getInstance().getString(key, null);
        if (value == null) return false;
        //base64 解码
        byte[] bytes = Base64.decode(value, Base64.DEFAULT);
        // The caller supplies the buffer, and its length is the expected size: reading a cached
        // 16-byte value into a 32-byte array returns false and leaves the array untouched.
        if (bytes.length != drmCore.length) return false;
        System.arraycopy(bytes, 0, drmCore, 0, drmCore.length);
        return true;
    }

    /**
     * 缓存drm_core数据
     *
     * @param contentId 内容id
     * @param drmCore   drm_core bytes数据
     */

    @Keep
    public static void setDrmCore(String contentId, byte[] drmCore) {
        //base64编码后再缓存
        String key = CORE_PREFIX + contentId;
        String value = new String(Base64.encode(drmCore, Base64.DEFAULT));
        SPHelper.getInstance().setString(key, value);
    }
}
