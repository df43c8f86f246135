/*
 * Builds a user-center event as JSON with four fields: the topic, a formatted local timestamp,
 * user params and biz params taken from the EventInfo. The user params gather protocol version 1,
 * the stored session id, the serial number, the account user name and the current network type.
 * Both getEventString and prepareEventJSON rebuild the whole object on each call, so the time and
 * user params reflect the moment of serialization, not the moment of construction. The
 * two-argument constructor uses the scene "kafka".
 */
package com.torbedor.iReader.Platform.Collection.user;

import android.annotation.SuppressLint;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.BEvent;
import com.torbedor.iReader.Platform.Collection.EventInfo;
import com.torbedor.iReader.Platform.Collection.base.Event;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.LOG;

import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterEvent extends Event {
    private String mTopic;
    private EventInfo mEventInfo;

    public UserCenterEvent(String scene, String topic, EventInfo eventInfo) {
        super(scene);
        mTopic = topic;
        mEventInfo = eventInfo;
        // The inherited serial number starts at -1 and is written out as "sn".
        mSerialnumber = -1;
    }

    public UserCenterEvent(String topic, EventInfo eventInfo) {
        this("kafka", topic, eventInfo);
    }

    @SuppressLint("SimpleDateFormat")
    @Override
    public JSONObject prepareEventJSON() {

        // A fresh formatter on each call avoids sharing SimpleDateFormat, which is not
        // thread-safe; the output is in the default time zone, to the second.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String time = sdf.format(System.currentTimeMillis());
        JSONObject eventObj = new JSONObject();
        //time
        //topic
        //user_params
        //----------------------------------------------
        //protocol_version
        //session_id
        //sn
        //user_name
        //network
        //biz_params
        try {
            eventObj.put("topic", mTopic);
            eventObj.put("time", time);
            eventObj.put("user_params", generateJsonObjForUserParams());
            // Without an EventInfo, biz_params is the literal string "{}".
            eventObj.put("biz_params", mEventInfo == null ? "{}" : mEventInfo.getJsonStr());
        } catch (JSONException e) {
            LOG.E("UserCenter", "prepareEventJSON::" + e);
        }
        return eventObj;
    }

    @Override
    public String getEventString() {
        return prepareEventJSON().toString();
    }

    private JSONObject generateJsonObjForUserParams() {
        JSONObject userParams = new JSONObject();
        try {
            userParams.put("protocol_version", 1);
            // Empty string when no session id has been stored.
            userParams.put("session_id", SPHelperTemp.getInstance().getString("session_id", ""));
            userParams.put("sn", mSerialnumber);
            userParams.put("user_name", Account.getInstance().getUserName());
            userParams.put("network", "" + DeviceInfor.getNetAndApnType(BEvent.getAppContext()));

        } catch (JSONException e) {
            LOG.E("UserCenter", "generateJsonObjForUserParams fail::" + e);
        }
        return userParams;
    }
}
