package com.torbedor.iReader.thirdplatform.push;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.message.MsgHasNewFetcher;
import com.torbedor.iReader.tools.Util;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息红点管理
 * 
 */
public class ShortcutBadger {

    public static final String DEFAULT_MODEL_TYPE = "common,remind,recommend";

    private static final String MESSAGE_CENTER_NUM = "MsgCenter_MsgNum";
    private static final String MESSAGE_CENTER_NUM_LASTTIME = "MsgCenter_MsgNumTime";
    private static ShortcutBadger mInstance = new ShortcutBadger();

    private ShortcutBadger() {

    }

    public static ShortcutBadger getInstance() {
        return mInstance;
    }

    /**
     * 判断是否显示红点() <br>
     * 1、未登录的情况下不显示红点<br>
     * 2、登录的情况下，根据协议返回显示
     */
    public synchronized boolean isShowMsgRedPoint() {
        boolean isShow = false;
        if (Account.getInstance().hasToken()) {
            isShow = getMsgNum() != 0;
        }
        return isShow;
    }

    public synchronized void saveMsgNum(int num) {
        SPHelperTemp sp = SPHelperTemp.getInstance();
        sp.setInt(MESSAGE_CENTER_NUM + Account.getInstance().getUserName(), num);
    }

    public synchronized void saveMsgNum(int num, String module_type) {
        SPHelperTemp.getInstance().setInt(MESSAGE_CENTER_NUM + Account.getInstance().getUserName() + "_" + module_type,
                num);
    }

    public synchronized int getMsgNum() {
        String userName = SPHelper.getInstance().getString("UserName", "");// userName
        int num = 0;
        if (!TextUtils.isEmpty(userName)) {
            SPHelperTemp sp = SPHelperTemp.getInstance();
            num = sp.getInt(MESSAGE_CENTER_NUM + userName, 0);
        }
        return num;
    }

    public synchronized int getMsgNum(String module_type) {
        String userName = SPHelper.getInstance().getString("UserName", "");// userName
        int num = 0;
        if (!TextUtils.isEmpty(userName)) {
            SPHelperTemp sp = SPHelperTemp.getInstance();
            num = sp.getInt(MESSAGE_CENTER_NUM + userName + "_" + module_type, 0);
        }
        return num;
    }

    public synchronized void saveLastNewMsgTime(long time) {
        String userName = SPHelper.getInstance().getString("UserName", "");// userName
        if (!TextUtils.isEmpty(userName)) {
            SPHelperTemp sp = SPHelperTemp.getInstance();
            sp.setLong(MESSAGE_CENTER_NUM_LASTTIME + userName, time);
        }
    }

    public synchronized long getLastNewMsgTime(String module_type) {
        String userName = SPHelper.getInstance().getString("UserName", "");// userName
        long lastTime = 0;
        if (!TextUtils.isEmpty(userName)) {
            SPHelperTemp sp = SPHelperTemp.getInstance();
            lastTime = sp.getLong(MESSAGE_CENTER_NUM_LASTTIME + userName + "_" + module_type, 0);
        }
        return lastTime;
    }

    public synchronized void saveLastNewMsgTime(long time, String module_type) {
        String userName = SPHelper.getInstance().getString("UserName", "");// userName
        if (!TextUtils.isEmpty(userName)) {
            SPHelperTemp sp = SPHelperTemp.getInstance();
            sp.setLong(MESSAGE_CENTER_NUM_LASTTIME + userName + "_" + module_type, time);
        }
    }

    // 推送 红点
    public void onActionMsgHasRedPoint(String msg) {
        try {
            JSONObject jo = new JSONObject(msg);
            jo.optString("desc");
            jo.optInt("num");
            int source_type = jo.optInt("source_type");
            JSONObject source = jo.getJSONObject("source");
            if (source_type == 0) {
                APP.sendMessage(910031, null);//不用找后台，直接显示红点()
            } else if (source_type == 1) {
                String notify_url = source.getString("notify_url");
                String module_type = source.getString("module_type");
                if (TextUtils.isEmpty(notify_url)) {
                    notify_url = URL.URL_GET_MSG_NUM_NEW + "?ca=ClientApi_Message.HasNew";
                }
                if (TextUtils.isEmpty(module_type)) {
                    module_type = DEFAULT_MODEL_TYPE;
                }
                requestNewMsgNum(notify_url, module_type);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void requestNewMsgNum() {
        requestNewMsgNum(URL.URL_GET_MSG_NUM_NEW + "?ca=ClientApi_Message.HasNew", DEFAULT_MODEL_TYPE);
    }

    public void requestNewMsgNum(String url, String type) {
        url = Util.pinUrlParam(url, "type=" + type);
        MsgHasNewFetcher fetcher = new MsgHasNewFetcher();
        fetcher.fetch(url, type, new MsgHasNewFetcher.MsgCallback() {

            @Override
            public void onSuccess(List<MsgHasNewFetcher.Msg> msgs) {
                boolean clearAll = true;
                for (MsgHasNewFetcher.Msg msg : msgs) {
                    long lastTime = getLastNewMsgTime(msg.type);
                    if (msg.time > lastTime) {
                        saveMsgNum(msg.num);
                        saveLastNewMsgTime(msg.time);
                        saveMsgNum(msg.num, msg.type);
                        saveLastNewMsgTime(msg.time, msg.type);
                    } else if (msg.time == 0) {
                        saveMsgNum(0, msg.type);
                    }
                    if (getMsgNum(msg.type) != 0) {
                        clearAll = false;
                    }
                }
                if (clearAll) {
                    saveMsgNum(0);
                }
                notifyShowMsgPoint();
            }

            @Override
            public void onFail(Exception e) {
                e.printStackTrace();
            }
        });
    }

    public void notifyShowMsgPoint() {
        APP.sendMessage(910031, null);
    }
}
