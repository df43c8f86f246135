/*
 * Fetches DRM tokens for a list of chapters of one book in a single HTTPS POST and stores each
 * chapter's token data as a small JSON file. execute builds the form from the book, device,
 * chapter ids and user name, and the channel callback passes the reply to parseDRMPackToken. That
 * method walks every chapter entry in the body and hands each one to writeDrmFile, which writes
 * under a per-chapter lock obtained from DrmTokenTask. The task finishes only when the reply's
 * code is 0 and parsing throws nothing.
 */
package com.torbedor.iReader.core.serializedEpub.task;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.drm.DRMUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.io.File;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

final class DrmPackTokenTask extends ReadOrderTask {

    /**
     * These three names are read from each chapter entry of the reply and reused unchanged as the
     * keys of the stored file.
     */
    private final String DRM_KEY_TOKEN = "token";
    private final String DRM_KEY_MSGTYPE = "msgtype";
    private final String DRM_KEY_VIP_CODE = "vipCode";
    private final String KEY_BOOK_ID = "bookId";
    private final String KEY_DEVICE_ID = "devId";
    private final String KEY_USER = "usrName";
    private final String KEY_CHAPTER_IDS = "chapterIds";
    private final String KEY_ANDROID_FID = "fid";

    protected int mBookId;
    private String mChapterIds;
    private HttpsChannel mHttpsChannel;

    public DrmPackTokenTask(int bookId, String chapterIds) {
        mBookId = bookId;
        mChapterIds = chapterIds;
    }

    @Override
    public String getKey() {
        // Both the book id and the chapter-id text go into the key, so requests for different
        // chapter sets have different keys.
        return "DrmPackTokenTask_" + mBookId + "_DRM_" + mChapterIds;
    }

    @Override
    protected int getBookId() {
        return mBookId;
    }

    @Override
    public void execute() {
        super.execute();
        if (Device.getNetType() == -1) {
            notifyTaskFail();
        } else {
            Map<String, String> postData = getPostDataForToken();
            mHttpsChannel = new HttpsChannel(new OnHttpsEventListener() {
                @Override
                public void onHttpEvent(int what, Object msg) {
                    // Event codes other than 0 and 5 are ignored, so the task stays unresolved
                    // until one of those two arrives.
                    switch (what) {
                        case 0:    //网络失败
                            LOG.E("DRM_PACK", msg == null ? "" : (String) msg);
                            notifyTaskFail();
                            break;
                        case 5:    //请求结果
                            Boolean isOk = parseDRMPackToken((String) msg);
                            if (isOk) {
                                notifyTaskFinish();
                            } else {
                                notifyTaskFail();
                            }
                            break;
                        default:
                            break;
                    }
                }
            });
            // The URL is built with appendURLParamNoSign, while the form gets whatever
            // AccountHandler.addSignParam puts into it.
            mHttpsChannel.onPost(URL.appendURLParamNoSign(URL.URL_DRM_PACK_TOKEN_DOWNLOAD), postData);
        }
    }

    private final Map<String, String> getPostDataForToken() {
        ArrayMap<String, String> result = new ArrayMap<String, String>();
        result.put(KEY_BOOK_ID, String.valueOf(mBookId));
        // Only the device id is URL-encoded here; the other values go into the map as they are.
        result.put(KEY_DEVICE_ID, Util.urlEncode(DeviceInfor.getDeviceId()));
        result.put(KEY_CHAPTER_IDS, String.valueOf(mChapterIds));//章节id
        result.put(KEY_USER, Account.getInstance().getUserName());
        AccountHandler.addSignParam(result);
        // fid is put after addSignParam runs, so that call does not see it in the map.
        result.put(KEY_ANDROID_FID, String.valueOf(74));
        return result;
    }

    /**
     * 每个章节读取以下字段：
     * "token":""	//加密后的token值
     * "msgtype":""	//自定义的信息
     * "vipCode":""	//对应书籍的 单书/包月码
     */
    private boolean parseDRMPackToken(String data) {
        Boolean isOk = false;
        try {
            JSONObject jObj = new JSONObject(data);
            // optInt gives 0 when code is missing, so a reply without code is treated as normal.
            int code = jObj.optInt("code");
            if (0 == code) {//编码正常
                // If body is missing, body.keys() throws, and the catch makes the result false.
                JSONObject body = jObj.optJSONObject("body");
                //需要遍历一下章节
                Iterator<String> keys = body.keys();
                checkDir();
                while (keys.hasNext()) {
                    String key = keys.next();
                    // Each value must be a JSON object; anything else throws ClassCastException,
                    // ending the loop with false even though earlier chapters were already
                    // written.
                    JSONObject jsonTemp = (JSONObject) body.opt(key);
                    // The chapter id is the text after the last underscore: the key book_12_345
                    // gives 345. With no underscore, lastIndexOf returns -1 and the whole key is
                    // parsed, so 345 stays 345. Non-numeric text throws, and the method returns
                    // false.
                    int curChapterId = Integer.parseInt(key.substring(key.lastIndexOf("_") + 1,
                            key.length()));//获取字符串中的章节id
                    String token = jsonTemp.optString(DRM_KEY_TOKEN);
                    int msgType = jsonTemp.optInt(DRM_KEY_MSGTYPE);
                    String vipCode = jsonTemp.optString(DRM_KEY_VIP_CODE);
                    writeDrmFile(curChapterId, token, msgType, vipCode);
                }
                isOk = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.E("DRM_PACK", "parseDRMPackToken: " + e.getMessage());
        }
        return isOk;
    }

    /**
     * 将章节的token、msgtype、vipCode写入该章节的drm文件
     */
    private void writeDrmFile(int chapterId, String token, int msgType, String vipCode) {
        try {
            JSONObject jsonTo = new JSONObject();
            jsonTo.putOpt(DRM_KEY_TOKEN, token);
            jsonTo.putOpt(DRM_KEY_MSGTYPE, msgType);
            jsonTo.putOpt(DRM_KEY_VIP_CODE, vipCode);
            String dir = DRMUtil.getSerializedEpubDrmExpandPath(mBookId, chapterId);
            // Writes hold the same lock object DrmTokenTask hands out for this book and chapter.
            // If that object is null, nothing is written and the caller still counts success.
            Object o = DrmTokenTask.getSerialEpubDrmFileLock(mBookId, chapterId);
            if (o != null) {
                synchronized (o) {
                    FILE.writeFile(jsonTo.toString().getBytes(), dir);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOG.E("DRM_PACK", "writeDrmFile");
        }
    }

    private void checkDir() {
        // Chapter 0 serves only to obtain a path whose parent directory is created, once, before
        // the loop.
        String path = DRMUtil.getSerializedEpubDrmExpandPath(mBookId, 0);
        FILE.createDir(path.substring(0, path.lastIndexOf(File.separator)));
    }
}
