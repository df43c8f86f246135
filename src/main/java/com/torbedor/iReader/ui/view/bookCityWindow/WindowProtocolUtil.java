/*
 * Static helpers for bubble windows. They check a stored date so a window shows once per day, pick
 * the entry with the smallest id from a JSON array, delete a cached message file, build query
 * arguments for page requests, and log an analytics event with the network type and popup id. The
 * size constants are the values the window beans use as defaults.
 */
package com.torbedor.iReader.ui.view.bookCityWindow;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.msg.channel.MsgData;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.tools.Util;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WindowProtocolUtil {
    public static final String WINDOW_SHOWED_TIME = "window_showed_time";
    public static final int WINDOW_SIZE_SMALL = 1;
    public static final int WINDOW_SIZE_MIDDLE = 2;
    public static final int WINDOW_SIZE_LARGER = 3;

    /**
     * 只能展示一次时，用于判断当前天数是否已经推过。
     */
    public static boolean isAllowShowWindow() {
        // A missing or empty stored value means the window has not been shown yet, so showing is
        // allowed.
        String showedDate = SPHelperTemp.getInstance().getString(WINDOW_SHOWED_TIME, "");
        if (!TextUtils.isEmpty(showedDate)) {
            int currDate = Util.getCurrDate();
            // A non-numeric stored value makes Integer.valueOf throw NumberFormatException, which
            // is not caught here. Showing is refused only when the stored number equals
            // Util.getCurrDate().
            int showedTimes = Integer.valueOf(showedDate);
            if (currDate == showedTimes) {
                return false;
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * 优先显示id小的气泡窗口
     */
    public static JSONObject queryFirstPriorityData(String jsonArrStr) {
        // The literal text "null" in any case, null and the empty string all give null.
        if ("null".equalsIgnoreCase(jsonArrStr) || TextUtils.isEmpty(jsonArrStr)) {
            return null;
        }
        JSONObject jsonObject = null;
        try {
            JSONArray jolist = new JSONArray(jsonArrStr);
            if (jolist.length() == 0) {
                return null;
            }
            // -1 marks "no id yet", so the first entry's id is always taken. Entries without "id"
            // count as 0. For ids [5, 2, 7], minId ends as 2.
            int minId = -1;
            ArrayList<Integer> idArr = new ArrayList<>();
            for (int i = 0; i < jolist.length(); i++) {
                // A non-object element throws ClassCastException. It is caught below and the
                // method returns null.
                JSONObject jo = (JSONObject) jolist.get(i);
                int id = jo.optInt("id");
                idArr.add(id);
                if (minId == -1) {
                    minId = id;
                } else {
                    if (id < minId) {
                        minId = id;
                    }
                }
            }
            // indexOf returns the first position holding minId, so ties go to the earliest entry.
            // For [5, 2, 7] that is index 1.
            jsonObject = (JSONObject) jolist.get(idArr.indexOf(minId));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * 删除缓存的json字符串数据
     */
    public static boolean deleteTaskFile(String fileName) {
        // Returns true when the file is absent or deleted, and false only when the delete call
        // fails.
        String path = MsgData.getInstance().getPath(fileName);
        File file = new File(path);
        if (file.exists()) {
            if (!file.delete()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 浏览器请求链接参数拼接，包括版本号，屏幕类型，网络状态，用户名等。
     */
    public static String buildRequestArgs() {
        // Each part starts with "&", so the result is meant to be appended to a URL that already
        // has a query string, giving "&p3=…&p4=501657&p5=…&p21=…&usr=…".
        String p3 = "&p3=" + Device.APP_UPDATE_VERSION;
        String p4 = "&p4=501657";
        String p5 = "&p5=" + DeviceInfor.getLCDType();
        String p21 = "&p21=" + DeviceInfor.getNetType(APP.getAppContext());
        String usr = "&usr=" + Account.getInstance().getUserName();
        return p3 + p4 + p5 + p21 + usr;
    }

    /**
     * Sends the event id with the current network type and popID, both turned into strings, as
     * event parameters.
     */
    public static void setDailyEvent( String id, int popID) {
        ArrayMap<String, String> hashMap = new ArrayMap<String, String>();
        int net = Device.getNetType();
        hashMap.put("network", net + "");
        hashMap.put("popID", popID + "");
        BEvent.event(id, hashMap);
    }
}
