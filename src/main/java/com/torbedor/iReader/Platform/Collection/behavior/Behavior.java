/*
 * Represents one recorded user action: a code, an optional value and a creation timestamp.
 * obj2Json turns it into one compact JSON string tagged with a session ID, a serial number and the
 * current account's user name.
 */
package com.torbedor.iReader.Platform.Collection.behavior;

import com.torbedor.iReader.account.Account;
import com.torbedor.net.HTTP;

import org.json.JSONObject;

public class Behavior {

    protected int mSerialnumber;// 序号

    protected String mBehaviorCode;// 行为code

    protected String mBehaviorValue;// 行为中的传入值

    protected long mBehaviorDate;// 行为触发时间

    public Behavior(String code, String value) {
        mBehaviorCode = code;
        mBehaviorValue = value;
        // Adds the offset held in HTTP.mRespServerDateLen to the local clock at the moment the
        // event is created.
        mBehaviorDate = System.currentTimeMillis() + HTTP.mRespServerDateLen;
    }

    public String obj2Json(String seesionID) {
        // Any JSON failure leaves this empty string, so callers should treat "" as a record that
        // could not be built.
        String result = "";
        try {
            JSONObject json = new JSONObject();
            json.put("s", seesionID);
            // mSerialnumber is not assigned in this class, so it is 0 unless other code in the
            // package sets it before serializing.
            json.put("sn", mSerialnumber);
            json.put("a", mBehaviorCode);
            json.put("p", mBehaviorValue);
            json.put("d", mBehaviorDate);
            json.put("u", Account.getInstance().getUserName());

            result = json.toString();
        } catch (Exception e) {
        }
        return result;
    }
}
