/*
 * Keeps in memory the set of keys whose items show a red dot, and persists it per user as a
 * gzip-compressed, comma-joined string. init loads the saved string into the list, the add, remove
 * and lookup methods change or query it, and save writes it back. The file path joins the backup
 * directory, an MD5 of the package name, the current user name and Device.CUSTOMER_ID. Each user
 * therefore gets a separate file, and the path changes when the logged-in user changes.
 */
package com.torbedor.iReader.Slide;

import android.text.TextUtils;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.APK;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.MD5;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;

import java.util.LinkedList;

/**
 * 登陆后推送消息 要显示的红点
 * 
 *
 */
public class PushRedMessageManager {
    private static final String SUF = ".pred";
    private static PushRedMessageManager mInstance;
    /**
     * addRedMessage keeps this list free of duplicates, and save writes the keys in insertion
     * order.
     */
    private LinkedList<String> mRedList = new LinkedList<String>();

    private PushRedMessageManager() {
    }

    public static PushRedMessageManager getInstance() {
        if (mInstance == null) {
            synchronized (PushRedMessageManager.class) {
                if (mInstance == null) {
                    mInstance = new PushRedMessageManager();
                }
            }
        }
        return mInstance;
    }

    public String getPath() {
        return PATH.getBackupDir() + getSufix() + getUserPath() + SUF;
    }

    /**
     * 将本地文件中有关显示小红点的数据取出
     */
    public void init() {
        // Keys already in the list are kept and duplicates are skipped, so calling init again
        // merges the file into the list rather than replacing it.
        String redMessageData = getPushRedData();
        if (!TextUtils.isEmpty(redMessageData)) {
            if (redMessageData.contains(",")) {
                String[] door = redMessageData.split(",");
                for (int i = 0; i < door.length; i++) {
                    addRedMessage(door[i]);
                }
            } else {
                addRedMessage(redMessageData);
            }
        }
    }

    public synchronized String getPushRedData() {
        String path = getPath();
        return Util.readGzipData(path);
    }


    public synchronized void save() {
        // An empty list makes listToString delete the file and return an empty string, so nothing
        // is written. A non-empty list overwrites the file; for example, [a, b] is saved as a,b.
        String redMsg = listToString(mRedList);
        if (!STR.isEmpty(redMsg)) {
            String path = getPath();
            Util.saveGzipData(path, redMsg);
        }
    }


    private final static String getUserPath() {
        String userName = Account.getInstance().getUserName();
        if (STR.isEmpty(userName)) {
            userName = "";
        }
        // With no logged-in user the name part is empty, so the path ends in & followed by
        // CUSTOMER_ID and .pred.
        return userName + "&" + Device.CUSTOMER_ID;//保证同一台手机不同渠道的setting不冲突
    }

    private final static String getSufix() {
        return MD5.getMD5(APK.getPackageName(APP.getAppContext()));
    }

    /**
     * Returns the live list, not a copy, so callers that change it bypass this object's lock.
     */
    public synchronized LinkedList<String> synchronizedgetRedList() {
        return mRedList;
    }

    private synchronized String listToString(LinkedList<String> list) {
        if (list == null)
            return null;
        if (list.size() == 0) {
            FILE.delete(getPath());
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String str : list) {
            sb.append(str + ",");
        }
        // Removes the trailing comma left by the loop.
        sb.deleteCharAt(sb.lastIndexOf(","));
        return sb.toString();
    }

    /**
     * 添加需要显示红点的item类型
     *
     * @param key
     */
    public synchronized void addRedMessage(String key) {
        if (!mRedList.contains(key)) {
            mRedList.add(key);
        }
    }


    /**
     * 删除不需要显示红点的item类型
     *
     * @param slideBarType
     */
    public synchronized void remove(String slideBarType) {
        if (!TextUtils.isEmpty(slideBarType)) {
            // Accepts one key or several comma-separated keys; keys not in the list are ignored.
            String[] type = slideBarType.split(",");
            for (int i = 0; i < type.length; i++) {
                if (mRedList.contains(type[i])) {
                    mRedList.remove(type[i]);
                }
            }
        }
    }

    /**
     * Returns true when any of the comma-separated keys is in the list; an empty or null argument
     * gives false.
     */
    public synchronized boolean isContainRedSlide(String slideBarType) {
        if (!TextUtils.isEmpty(slideBarType)) {
            if (slideBarType.contains(",")) {
                String[] type = slideBarType.split(",");
                for (int i = 0; i < type.length; i++) {
                    if (mRedList.contains(type[i])) {
                        return true;
                    }
                }
                return false;
            } else {
                if (mRedList.contains(slideBarType)) {
                    return true;
                }
                return false;
            }
        }
        return false;
    }

}
