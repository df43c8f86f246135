package com.torbedor.iReader.message;

import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the message server whether there are new messages, for each of the comma-separated types.
 * The answer's body holds one entry per type: {"num": unread count, "time": newest message time}.
 */
public class MsgHasNewFetcher {

    /** The unread state of one message type. */
    public static class Msg {
        public String type;
        public int num;
        public long time;
    }

    public interface MsgCallback {
        void onSuccess(List<Msg> msgs);

        void onFail(Exception e);
    }

    public void fetch(String url, final String type, final MsgCallback callback) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener(new OnHttpEventListener() {
            @Override
            public void onHttpEvent(AbsHttpChannel httpChannel, int eventType, Object data) {
                switch (eventType) {
                    case 0:
                        callback.onFail(new Exception("network error"));
                        break;
                    case 5:
                        try {
                            callback.onSuccess(parse((String) data, type));
                        } catch (Exception e) {
                            callback.onFail(e);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        channel.getUrlString(url);
    }

    static List<Msg> parse(String json, String type) throws Exception {
        JSONObject root = new JSONObject(json);
        int code = root.optInt("code", -1);
        if (code != 0) {
            throw new Exception("code " + code + ": " + root.optString("msg"));
        }
        JSONObject body = root.optJSONObject("body");
        List<Msg> msgs = new ArrayList<Msg>();
        if (body == null) {
            return msgs;
        }
        for (String t : (type == null ? "" : type).split(",")) {
            JSONObject entry = body.optJSONObject(t);
            if (entry == null) {
                continue;
            }
            Msg msg = new Msg();
            msg.type = t;
            msg.num = entry.optInt("num", 0);
            msg.time = entry.optLong("time", 0);
            msgs.add(msg);
        }
        return msgs;
    }
}
