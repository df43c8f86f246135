/*
 * Sends user-center events to the user-center upload URL in one of two modes, fixed by the
 * constructor. Single mode holds one event and sends it as a one-element JSON array in plain form
 * params. Batch mode holds only a config, hands run() to EventUploader.run, and in upload() joins
 * the contents of its upload files into an array, URL-encodes the form and gzips the body. A reply
 * of code 0, or the repeat-report code, counts as success. In batch mode success deletes the temp
 * files; in single mode a failure hands the event to BEvent.event.
 */
package com.torbedor.iReader.Platform.Collection.user;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.torbedor.iReader.Platform.Collection.BEvent;
import com.torbedor.iReader.Platform.Collection.base.EventConfig;
import com.torbedor.iReader.Platform.Collection.base.EventUploader;
import com.torbedor.iReader.Platform.Collection.base.EventUtil;
import com.torbedor.iReader.Platform.Collection.behavior.repair.NetworkHelper;
import com.torbedor.iReader.Platform.Collection.behavior.repair.NetworkResponse;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Zip;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserCenterUploader extends EventUploader {

    /**
     * Counted as success, so a batch whose data the server already has still has its files
     * deleted.
     */
    private static final int ERROR_REPORT_REPEAT = 34102;//重复上报

    private static final int UPLOAD_TYPE_SINGLE = 1;
    private static final int UPLOAD_TYPE_BATCH = 2;

    /**
     * Set only by the constructors: SINGLE when an event is given, BATCH otherwise.
     */
    private int mUploadType;
    private EventConfig mConfig;
    private UserCenterEvent mEvent;

    /**
     * The event must be non-null, because getStrData calls mEvent.getEventString() in this mode.
     */
    public UserCenterUploader(UserCenterEvent event, EventConfig config) {
        super(config);
        mConfig = config;
        mEvent = event;
        mUploadType = UPLOAD_TYPE_SINGLE;
    }

    /**
     * mEvent stays null; only the batch paths use this instance.
     */
    public UserCenterUploader(EventConfig config) {
        super(config);
        mConfig = config;
        mUploadType = UPLOAD_TYPE_BATCH;
    }

    @Override
    public void run() {
        if (mUploadType != UPLOAD_TYPE_BATCH) {
            upload();
        } else {
            super.run();
        }
    }

    @Override
    public void upload() {
        try {
            int networkType = Device.getNetType();
            if (networkType != -1) {
                NetworkHelper task = new NetworkHelper(1);
                Map<String, String> header = new ArrayMap<String, String>();
                header.put("user_name", Account.getInstance().getUserName());
                header.put("sign_type", "RSA");
                header.put("device_params", EventUtil.getDeviceParams().toString());
                header.put("data", getStrData());
                // Added after the other entries so that the sign parameter is computed with all of
                // them present.
                AccountHandler.addSignParam(header);

                // Single mode posts the map as form params; batch mode encodes the same map itself
                // so that it can gzip the body.
                if (mUploadType != UPLOAD_TYPE_BATCH) {
                    task.setPostParams(header);
                } else {
                    task.setSupportGzip(true);
                    // 使用gzip压缩
                    byte[] params = encodeParameters(header, "UTF-8");
                    params = Zip.gZip(params);
                    task.setPostEntry(params);
                }

                NetworkResponse response = task.performRequest(URL.URL_REALTIME_BEHAVIOR_UPLOAD_USER_CENTER);
                if (response != null && response.mStatusCode == 200) {
                    String responseDataString = response.mDataString;
                    JSONObject job = new JSONObject(responseDataString);
                    // A missing code reads as -1 and falls into the failure branch.
                    int code = job.optInt("code", -1);
                    if (code == 0) {
                        LOG.D("UserCenter", "post realTime event success ");
                        onUploadSuccess();
                    } else {
                        LOG.E("UserCenter", "post realTime event fail because of return code is not zero");
                        if (code == ERROR_REPORT_REPEAT) {
                            onUploadSuccess();
                        }
                    }
                } else {
                    onUploadError();
                    LOG.E("UserCenter", "post realTime event fail because of http response code  is not 200");
                }
            } else {
                //no network
                onUploadError();
                LOG.E("UserCenter", "post realTime event fail because of no network");
            }
        } catch (Exception e) {
            LOG.E("UserCenter", "Exception " + e);
        }
    }

    /**
     * 按照参数格式，以指定编码对参数进行url string 编码
     *
     * @throws UnsupportedEncodingException
     */
    private byte[] encodeParameters(Map<String, String> params, String paramsEncoding) throws UnsupportedEncodingException {
        // Joins URL-encoded key=value pairs with '&' in map iteration order. For example, {a: "x
        // y", b: "1"} gives "a=x+y&b=1", since URLEncoder turns a space into '+'.
        StringBuilder encodedParams = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (encodedParams.length() > 0) {
                encodedParams.append("&");
            }
            encodedParams.append(URLEncoder.encode(entry.getKey(), paramsEncoding));
            encodedParams.append('=');
            encodedParams.append(URLEncoder.encode(entry.getValue(), paramsEncoding));
        }
        return encodedParams.toString().getBytes(paramsEncoding);
    }

    /**
     * 返回要发送的data格式
     */
    private String getStrData() {
        String strData = "";
        // Single mode gives "[<event json>]". Batch mode joins the non-empty file contents with
        // commas, so files holding {a} and {b} give "[{a},{b}]", and no files or only empty ones
        // give "[]".
        if (UPLOAD_TYPE_SINGLE == mUploadType) {
            strData = mEvent.getEventString();
        } else {
            List<File> lstFile = getUploadFiles();
            if (lstFile != null && lstFile.size() > 0) {
                StringBuilder strStringBuilder = null;
                for (File file : lstFile) {
                    String strItem = readLogFile(file);
                    if (!TextUtils.isEmpty(strItem)) {
                        if (strStringBuilder == null) {
                            strStringBuilder = new StringBuilder(strItem);
                        } else {
                            strStringBuilder.append(",").append(strItem);
                        }
                    }
                }
                if (strStringBuilder != null) {
                    strData = strStringBuilder.toString();
                }
            }
        }
        return "[" + strData + "]";
    }

    /**
     * Only batch mode has files to remove; a single event needs no cleanup.
     */
    private void onUploadSuccess() {
        if (mUploadType == UPLOAD_TYPE_BATCH) {
            deleteTempFiles();
        }
    }

    /**
     * A failed single event is passed to BEvent.event; in batch mode nothing happens and the files
     * stay for a later attempt.
     */
    private void onUploadError() {
        if (mUploadType == UPLOAD_TYPE_SINGLE) {
            BEvent.event(mEvent);
        }
    }
}
