/*
 * Posts one behavior event to the realtime upload URL on whatever thread runs it, and reports the
 * result through two overridable hooks. run() picks the data from the raw string, then the JSON
 * object, then the segmentation map, in that order, and adds a public-params JSON built from
 * account and device state. It then adds the topic, sign type, an optional log adapter and a
 * signature computed over all of those entries. An HTTP 200 reply whose body has code 0 calls
 * onUploadSuccess(). No network, a non-200 reply or a thrown exception calls onUploadError().
 * setConfig must come before run, because run reads mConfig for both the data and the log adapter.
 */
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.Platform.Collection.CollectionUtil;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.tools.IPUtils;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class RealTimeUploader implements Runnable {

    /**
     * Key name with two uses: a segmentation entry under this key is taken as the topic instead of
     * being sent as a param, and it is the second argument to EventUtil.doSign.
     */
    public static final String TOPIC_PARAMS = "topic";
    /**
     * Each instance holds its own topic. Each constructor sets it,
     * buildDataParams may overwrite it, and run() sends whatever value is current at that moment.
     */
    private String TOPIC = CollectionUtil.CONFIG_TOPIC_REALTIME;
    private String mEventId;
    /**
     * Sent only when both mParams and mObjectParams are null, and even then replaced by the
     * config's param data when that is a fastjson value.
     */
    private Map<String, String> mSegmentation;

    private String mParams;
    private JSONObject mObjectParams;

    /**
     * When true and the config supplies no log adapter, the request carries logAdapter "A1".
     */
    private boolean mIsNewEvent;

    /**
     * Optional; a non-empty log adapter from it overrides mIsNewEvent.
     */
    private EventConfig mConfig;

    public RealTimeUploader(String eventId, Map<String, String> segmentation) {
        TOPIC = CollectionUtil.CONFIG_TOPIC_REALTIME;
        this.mEventId = eventId;
        this.mSegmentation = segmentation;
    }

    public RealTimeUploader(String eventId, Map<String, String> segmentation, boolean isNewEvent) {
        TOPIC = CollectionUtil.CONFIG_TOPIC_REALTIME;
        this.mSegmentation = segmentation;
        this.mIsNewEvent = isNewEvent;
        this.mEventId = eventId;
    }

    /**
     * The string is stored as a JSON string value, not parsed, so params "{\"a\":1}" is sent as
     * "params":"{\"a\":1}".
     */
    public RealTimeUploader(String eventId, String params) {
        TOPIC = CollectionUtil.CONFIG_TOPIC_REALTIME;
        this.mEventId = eventId;
        this.mParams = params;
    }

    /**
     * A null or empty topic falls back to the realtime topic, as in the map constructors.
     */
    public RealTimeUploader(String topic, String eventId, JSONObject jObj) {
        if (STR.isEmptyNull(topic)) {
            TOPIC = CollectionUtil.CONFIG_TOPIC_REALTIME;
        } else {
            TOPIC = topic;
        }
        this.mEventId = eventId;
        this.mObjectParams = jObj;
    }

    public RealTimeUploader(String topic, String eventId, JSONObject jObj, boolean isNewEvent) {
        if (STR.isEmptyNull(topic)) {
            TOPIC = CollectionUtil.CONFIG_TOPIC_REALTIME;
        } else {
            TOPIC = topic;
        }
        this.mEventId = eventId;
        this.mObjectParams = jObj;
        this.mIsNewEvent = isNewEvent;
    }

    public void setConfig(EventConfig config) {
        this.mConfig = config;
    }

    @Override
    public void run() {
        try {
            int networkType = Device.getNetType();
            // -1 is the value this code treats as no network.
            if (networkType != -1) {
                NetworkHelper task = new NetworkHelper(1);
                Map<String, String> header = new ArrayMap<String, String>();
                //----------------------------------------eventId-segmentation-------------------------------------------
                if (mParams != null) {
                    header.put("data", buildWebDataParams(mParams));
                } else if (mObjectParams != null) {
                    header.put("data", buildObjectDataParams(mObjectParams));
                } else {
                    // Must run before the topic entry is written, because buildDataParams can
                    // replace TOPIC from the map's "topic" entry.
                    header.put("data", buildDataParams(mSegmentation));
                }
                //----------------------------------------public_params-------------------------------------------
                header.put("public_params", buildPublicParams());
                //----------------------------------------sign-------------------------------------------
                header.put("topic", TOPIC);
                header.put("sign_type", "MD5");
                // Config wins: a non-empty config adapter is sent even when mIsNewEvent is true.
                if (mConfig != null && !TextUtils.isEmpty(mConfig.getLogAdapter())) {
                    header.put("logAdapter", String.valueOf(mConfig.getLogAdapter()));
                } else if (mIsNewEvent) {
                    //A1 is new event log
                    header.put("logAdapter", "A1");
                }
                // Computed only after every other entry is in the map, so the signature sees all
                // of them; the sign entry itself is added afterwards.
                String sign = EventUtil.doSign(header, TOPIC_PARAMS);
                header.put("sign", sign);
                task.setPostParams(header);

                NetworkResponse response = task.performRequest(URL.URL_REALTIME_BEHAVIOR_UPLOAD);
                // A body that is not JSON throws JSONException, which the generic catch handles as
                // an error; a body with no "code" reads as -1.
                if (response != null && response.mStatusCode == 200) {
                    String responseDataString = response.mDataString;
                    JSONObject job = new JSONObject(responseDataString);
                    int code = job.optInt("code", -1);
                    if (code == 0) {
                        LOG.d("post realTime event success ");
                        onUploadSuccess();
                    } else {
                        // A non-zero code only logs; neither onUploadSuccess nor onUploadError is
                        // called.
                        LOG.e("post realTime event fail because of return code is not zero");
                    }
                } else {
                    onUploadError();
                    LOG.e("post realTime event fail because of http response code  is not 200");
                }
            } else {
                //no network
                onUploadError();
                LOG.e("post realTime event fail because of no network");
            }
        } catch (IOException e) {
            // Both catch blocks call the error hook, so any failure after the network check ends
            // there.
            onUploadError();
            LOG.e("post realTime event fail:", e);
            LOG.E("http", e.getMessage());
        } catch (Exception e) {
            onUploadError();
            LOG.e("post realTime event fail:", e);
        }
    }

    /**
     * No-op hooks for subclasses; they run on the thread that called run().
     */
    protected void onUploadSuccess() {
    }

    protected void onUploadError() {
    }

    /**
     * strParams is assigned only after every put succeeds, so a JSONException returns the empty
     * string, not a partial object.
     */
    private String buildPublicParams() {
        String strParams = "";
        try {
            JSONObject obj_st = new JSONObject();
            obj_st.put("user_id", Account.getInstance().getUserName());
            obj_st.put("device_id", EventUtil.getDeviceId(BEvent.getAppContext()));
            obj_st.put("network", "" + DeviceInfor.getNetAndApnType(BEvent.getAppContext()));
            obj_st.put("channel_id", Device.CUSTOMER_ID);
            obj_st.put("app_platform", "501657");
            // Milliseconds since the epoch, sent as a string.
            obj_st.put("ts", System.currentTimeMillis() + "");
            obj_st.put("model", DeviceInfor.mBrand + " " + DeviceInfor.mModelNumber);
            obj_st.put("version_code", String.valueOf(10100));
            obj_st.put("ip", IPUtils.getRadomDNSServer());
            obj_st.put("imei", DeviceInfor.getOriginIMEI());
            obj_st.put("os_ver", DeviceInfor.mAndroidVersion);
            //add app version
            obj_st.put("inner_version", Device.APP_UPDATE_VERSION);
            obj_st.put("app_version", Device.APP_UPDATE_VERSION);
            obj_st.put("os_type", "android");
            strParams = obj_st.toString();
            return strParams;
        } catch (JSONException e) {
            LOG.e("buildPublicParams fail::", e);
        }
        return strParams;
    }

    /**
     * The result always has both keys: an empty event id becomes "" and empty params become the
     * string "{}". For example, id "e1" with null params gives {"event_id":"e1","params":"{}"}.
     */
    private String buildWebDataParams(String params) {
        try {
            JSONObject obj_st = new JSONObject();
            if (!TextUtils.isEmpty(mEventId)) {
                obj_st.put("event_id", mEventId);
                if (TextUtils.isEmpty(params)) {
                    obj_st.put("params", "{}");
                } else {
                    obj_st.put("params", params);
                }
            }
            obj_st.put("event_id", TextUtils.isEmpty(mEventId) ? "" : mEventId);
            obj_st.put("params", TextUtils.isEmpty(params) ? "{}" : params);
            return obj_st.toString();
        } catch (JSONException e) {
            LOG.e("buildDataParams fail::", e);
            return "{}";
        }
    }

    private String buildObjectDataParams(JSONObject params) {
        try {
            JSONObject obj_st = new JSONObject();
            obj_st.put("event_id", TextUtils.isEmpty(mEventId) ? "" : mEventId);
            // A non-null object is nested as JSON; a null one becomes the string "{}".
            obj_st.put("params", params == null ? "{}" : params);

            return obj_st.toString();
        } catch (JSONException e) {
            LOG.e("buildDataParams fail::", e);
            return "{}";
        }
    }

    private String buildDataParams(Map<String, String> data) {
        String strParams ="";
        // When the config's param data is a fastjson value, it is nested as params, the map is
        // ignored and TOPIC is left unchanged.
        if (mConfig!=null && mConfig.getParamData() instanceof JSON) {
            com.alibaba.fastjson.JSONObject obj_st = new com.alibaba.fastjson.JSONObject();
            obj_st.put("event_id", TextUtils.isEmpty(mEventId) ? "" : mEventId);
            obj_st.put("params", mConfig.getParamData());
            strParams = obj_st.toString();
        } else {
            try {
                JSONObject params = new JSONObject();
                // A null or empty map yields "params":{}.
                if (data != null && !data.isEmpty()) {
                    Iterator<Map.Entry<String, String>> entries = data.entrySet().iterator();
                    while (entries.hasNext()) {
                        Map.Entry<String, String> entry = entries.next();
                        // Entries with an empty key or a null value are dropped. The "topic" entry
                        // is not sent as a param; it sets TOPIC for this uploader.
                        // E.g. {topic: t1, page: 2} sends params {"page":"2"} under topic
                        // t1.
                        if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                            if (TextUtils.equals(TOPIC_PARAMS, entry.getKey())) {
                                TOPIC = entry.getValue();
                            } else {
                                params.put(entry.getKey(), entry.getValue());
                            }
                        }
                    }
                }

                JSONObject obj_st = new JSONObject();
                obj_st.put("event_id", TextUtils.isEmpty(mEventId) ? "" : mEventId);
                obj_st.put("params", params);
                strParams = obj_st.toString();
            } catch (JSONException e) {
                LOG.e("buildDataParams fail::", e);
                // Any TOPIC change already made from the map stays in effect even though the data
                // falls back to "{}".
                strParams = "{}";
            }
        }
        return strParams;
    }
}
