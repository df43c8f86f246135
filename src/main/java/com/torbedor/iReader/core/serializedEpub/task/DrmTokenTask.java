/*
 * Fetches a DRM token for a whole book or for one chapter from a server and stores it on disk, and
 * can first download the chapter file itself. A task is built either from ids and an expiry flag
 * or from a DownloadInfo. execute checks the network, then runs the queued chapter download, whose
 * observer chains into excuteDrmTask or finishes directly. excuteDrmTask posts the parameters from
 * getPostDataForToken, and parseDRMTokenType saves the reply through writeDrmFile. A static lock
 * per book and chapter serializes chapter file writes against the static reader getDrmToken.
 */
package com.torbedor.iReader.core.serializedEpub.task;

import android.support.v4.util.ArrayMap;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.drm.DRMUtil;
import com.torbedor.iReader.core.serializedEpub.bean.DownloadInfo;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.task.serial.TaskObservable;
import com.torbedor.iReader.task.serial.TaskObserver;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpsChannel;
import com.torbedor.net.OnHttpsEventListener;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 下载token文件，连续下载文件任务
 */
public class DrmTokenTask extends ReadOrderTask {

    protected String mVipCode;
    /**
     * Filled from the reply's "status" field only when its code is non-zero, and passed on to
     * observers inside DrmResultInfo.
     */
    protected int mStatus;
    protected int mBookId;

    /**
     * Holds the reply's "code", or -9527 when the channel reports event 0, or -1 after cancel;
     * notifyTaskFail reports whatever value was set last.
     */
    private int mErrorCode;
    private String mErrorMessage;
    private HttpsChannel mHttpsChannel;
    private int mChapterId;
    private int mMsgTypePost;
    /**
     * When true, getDrmMsgTypeAndVipCode reloads the previously saved msgtype and vipCode so they
     * are sent with the new request.
     */
    private boolean mIsTokenExpire;
    /**
     * When false, a chapter whose expand file already exists finishes without a request; the ids
     * constructor sets it true, while the DownloadInfo constructor leaves the default false.
     */
    private boolean mDrmDownloadAlways;
    /**
     * Non-null only when the DownloadInfo constructor found the chapter file missing; pause,
     * resume and cancel are forwarded to it.
     */
    private DownloadTask downloadChapTask;
    private static final String DRM_KEY_TOKEN = "token";
    private String chapPathName;

    /**
     * Passing -9527 as chapterId makes isSerializedEpub false, so the task fetches a whole-book
     * token rather than a chapter token.
     */
    public DrmTokenTask(int bookId, int chapterId, boolean isTokenExpire) {
        mBookId = bookId;
        mChapterId = chapterId;
        mIsTokenExpire = isTokenExpire;
        mDrmDownloadAlways = true;
        AccountHandler.tryFixAccount();
    }

    /**
     * A download is queued only when no file exists at chapPathName; otherwise downloadChapTask
     * stays null and execute goes straight to the token request. mIsTokenExpire stays false here,
     * so no saved type or vip code is reused.
     */
    public DrmTokenTask(final DownloadInfo downloadInfo) {
        mBookId = downloadInfo.bookId;
        mChapterId = downloadInfo.chapterId;
        chapPathName = PATH.getSerializedEpubChapPathName(mBookId, mChapterId);
        if (!FILE.isExist(chapPathName)) {
            downloadChapTask = new DownloadTask(mBookId,
                    downloadInfo.downloadUrl, chapPathName, true, "epub");
            downloadChapTask.addObserver(new TaskObserver() {
                // After a successful download, skipDrm decides whether the token request follows
                // or the task finishes at once; on failure the download's msg goes to the
                // one-argument notifyTaskFail, not to the no-argument version below.
                public void update(TaskObservable observer, boolean isFinished, Object msg) {
                    if (isFinished) {
                        if (!downloadInfo.skipDrm) {
                            excuteDrmTask();
                        } else {
                            notifyTaskFinish();
                        }
                    } else {
                        notifyTaskFail(msg);
                    }
                }
            });
        }
    }

    public String getKey() {
        String ret = null;
        // Book 12, chapter 3 gives "DrmTokenTask_12_3".
        ret = "DrmTokenTask_" + mBookId + "_" + mChapterId;
        return ret;
    }

    protected int getBookId() {
        return mBookId;
    }

    public void execute() {
        super.execute();
        // A net type of -1 fails the task with a plain string message before any download or
        // request starts.
        if (Device.getNetType() == -1) {
            notifyTaskFail("HTTP.NET_TYPE_INVALID");
            return;
        }
        if (downloadChapTask != null) {
            downloadChapTask.execute();
        } else {
            excuteDrmTask();
        }
    }

    private void excuteDrmTask() {
        // Same skip test as in the response handler: with an expand file already on disk and
        // mDrmDownloadAlways false, no request is sent.
        if (isSerializedEpub() && !mDrmDownloadAlways && FILE.isExist(
                DRMUtil.getSerializedEpubDrmExpandPath(mBookId, mChapterId))) {
            notifyTaskFinish();
            return;
        }
        String url;
        if (isSerializedEpub()) {
            url = URL.URL_DRM_CHAP_TOKEN_DOWNLOAD;
        } else {
            url = URL.URL_DRM_TOKEN_DOWNLOAD;
        }
        Map<String, String> param = getPostDataForToken();
        mHttpsChannel = new HttpsChannel(new OnHttpsEventListener() {
            @Override
            public void onHttpEvent(int eventId, Object arg) {
                // Only event 0, whose arg is taken as the error text, and event 5, whose arg is
                // the reply JSON, are handled; any other event id is ignored.
                switch (eventId) {
                    case 0:
                        LOG.E("DRM", arg == null ? "" : (String) arg);
                        mErrorCode = -9527;
                        mErrorMessage = arg == null ? null : (String) arg;
                        notifyTaskFail();
                        break;
                    case 5:
                        boolean result;
                        // Checked again when the reply arrives, so an expand file that appeared
                        // while the request was in flight is kept rather than overwritten.
                        if (isSerializedEpub() && !mDrmDownloadAlways && FILE.isExist(
                                DRMUtil.getSerializedEpubDrmExpandPath(mBookId, mChapterId))) {
                            notifyTaskFinish();
                            return;
                        }
                        result = parseDRMTokenType(((String) arg));
                        if (result) {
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
        // The URL is not signed here; the signature travels in the posted map through
        // AccountHandler.addSignParam.
        mHttpsChannel.onPost(URL.appendURLParamNoSign(url), param);
    }

    /**
     * Packs the current error fields into a DrmResultInfo; setChanged runs first so the observers
     * receive it.
     */
    protected void notifyTaskFail() {
        setChanged();
        DrmResultInfo errVO = new DrmResultInfo(mErrorCode, mErrorMessage, mBookId, mChapterId,
                mMsgTypePost, mStatus);
        notifyObservers(false, errVO);
    }

    private final String DRM_KEY_MSGTYPE = "msgtype";
    private final String DRM_KEY_VIP_CODE = "vipCode";

    private final String KEY_BOOK_ID = "bookId";
    private final String KEY_DEVICE_ID = "devId";
    private final String KEY_USER = "usrName";
    private final String KEY_CHAPTER_ID = "chapterId";
    private final String KEY_DOWNLOAD_TYPE = "type";
    private final String KEY_ANDROID_FID = "fid";
    private final String KEY_VIP_CODE = "vipCode";


    /**
     * getDrmMsgTypeAndVipCode has to run before mMsgTypePost and mVipCode are read, because it
     * resets and reloads both. chapterId is sent only in chapter mode, and vipCode is left out
     * when empty.
     */
    private final Map<String, String> getPostDataForToken() {
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put(KEY_BOOK_ID, mBookId + "");
        if (isSerializedEpub()) {
            map.put(KEY_CHAPTER_ID, mChapterId + "");
        }
        map.put(KEY_DEVICE_ID, Util.urlEncode(DeviceInfor.getDeviceId()));
        map.put(KEY_USER, Account.getInstance().getUserName());
        AccountHandler.addSignParam(map);
        getDrmMsgTypeAndVipCode();
        map.put(KEY_DOWNLOAD_TYPE, mMsgTypePost + "");
        map.put(KEY_ANDROID_FID, 71 + "");
        if (!STR.isEmptyNull(mVipCode)) {
            map.put(KEY_VIP_CODE, mVipCode);
        }

        return map;
    }

    /**
     * Only the exact value -9527 means whole-book mode; any other id, including 0, counts as a
     * chapter.
     */
    private boolean isSerializedEpub(){
        return -9527 != mChapterId;
    }

    /**
     * 返回是否解析并保存成功，不控制Task流程
     */
    private boolean parseDRMTokenType(String json) {
        try {
            JSONObject jOb = new JSONObject(json);

            // A reply with no "code" field yields 0 from optInt and is handled as success.
            mErrorCode = jOb.optInt("code");

            if (mErrorCode == 0) {
                JSONObject body = jOb.optJSONObject("body");
                String token = "";
                int msgTypePost = 0;
                String vipCode = "";

                // In chapter mode the body is keyed by an entry name and only the first key's
                // object is read; a missing body throws here and ends in the catch, returning
                // false.
                if (isSerializedEpub()) {
                    if (body.keys() != null && body.keys().hasNext()) {
                        String key = body.keys().next();
                        JSONObject item = (JSONObject) body.opt(key);
                        token = item.optString(DRM_KEY_TOKEN);
                        msgTypePost = item.optInt(KEY_DOWNLOAD_TYPE);
                        vipCode = item.optString(DRM_KEY_VIP_CODE);
                    }
                } else {
                    token = body.optString(DRM_KEY_TOKEN);
                    msgTypePost = jOb.optInt(KEY_DOWNLOAD_TYPE);
                    vipCode = jOb.optString(DRM_KEY_VIP_CODE);
                }

                if (STR.isEmptyNull(token)) {
                    mErrorMessage = "on parseDRMTokenType:: STR.isEmptyNull(token)=true";
                    return false;
                }
                boolean isWriteFileOk = writeDrmFile(token, msgTypePost, vipCode);
                if (!isWriteFileOk) {
                    // The message keeps any earlier mErrorMessage set inside writeDrmFile and
                    // appends the result of a test write.
                    mErrorMessage = "on parseDRMTokenType:: writeDrmFile fail ; " + Util.testWriteFile() + " ; token=" + token + " ; mErrorMessage=" + mErrorMessage;
                }
                return isWriteFileOk;

            } else {
                // A non-zero code keeps the server's status and msg for DrmResultInfo and falls
                // through to return false.
                mStatus = jOb.optInt("status");
                mErrorMessage = jOb.optString("msg");
            }

        } catch (Exception e) {
            e.printStackTrace();
            mErrorMessage = "on parseDRMTokenType catch::" + e.getMessage() + " ; json=" + json;
            // Capped at 1000 characters because the whole reply JSON is embedded in the message.
            if (mErrorMessage.length() > 1000) {
                mErrorMessage = mErrorMessage.substring(0, 1000);
            }
        }
        return false;
    }

    /**
     * Maps "bookId_chapterId" to a lock object that is created lazily and shared by every task and
     * by getDrmToken for the same chapter. Entries stay until clearSerialEpubDrmFileLock empties
     * the map.
     */
    private static ArrayMap<String, Object> sDrmFileLocks = new ArrayMap<String, Object>();

    public static Object getSerialEpubDrmFileLock(int bookId, int chapterId) {
        // Returns null for a bookId of 0 or below or a negative chapterId; callers then skip their
        // locked section.
        if (bookId <= 0 || chapterId < 0) {
            return null;
        }
        String s = bookId + "_" + chapterId;
        // The map itself is guarded so that two threads asking for the same key get the same lock
        // object.
        synchronized (sDrmFileLocks) {
            Object lock = sDrmFileLocks.get(s);
            if (lock == null) {
                lock = new Object();
                sDrmFileLocks.put(s, lock);
            }
            return lock;
        }
    }

    public static void clearSerialEpubDrmFileLock() {
        synchronized (sDrmFileLocks) {
            sDrmFileLocks.clear();
        }
    }

    /**
     * Builds a JSON object holding token, msgtype and vipCode. In chapter mode only that JSON is
     * written, to the per-chapter expand path under the chapter lock. In book mode the JSON goes
     * to the book expand path and the Base64-decoded token bytes go to the token path. An empty
     * error string from writeFileReturnError means success.
     */
    private boolean writeDrmFile(String token, int msgTypePost, String vipCode) {
        boolean ret = false;
        try {
            boolean isSerial = isSerializedEpub();
            String drmPath = "";
            if (!isSerial) {
                drmPath = DRMUtil.getDRMTokenDownloadPath(mBookId);
            }
            String error = "";
            // 写入token
            JSONObject drmExpandJS = new JSONObject();
            drmExpandJS.putOpt(DRM_KEY_TOKEN, token);

            // 写入DRM的多媒体类型
            drmExpandJS.putOpt(DRM_KEY_MSGTYPE, msgTypePost);
            drmExpandJS.putOpt(DRM_KEY_VIP_CODE, vipCode);

            String drmExpandPath;
            if (isSerial) {
                drmExpandPath = DRMUtil.getSerializedEpubDrmExpandPath(mBookId, mChapterId);
            } else {
                drmExpandPath = DRMUtil.getDRMExpandDownloadPath(mBookId);
            }
            if (isSerial) {
                checkDir(drmExpandPath);

                Object lock = getSerialEpubDrmFileLock(mBookId, mChapterId);

                if (lock != null) {
                    synchronized (lock) {
                        error = FILE.writeFileReturnError(drmExpandJS.toString().getBytes(),
                                drmExpandPath);
                    }
                }
            } else {
                //保存ext
                FILE.writeFile(drmExpandJS.toString().getBytes(), drmExpandPath);

            // The token arrives as Base64 text; the decoded raw bytes are what gets stored in the
            // token file.
            byte[] bToken = BASE64.decode(token);

                error = FILE.writeFileReturnError(bToken, drmPath);
            }

            if (STR.isEmptyNull(error)) {
                ret = true;
            } else {
                mErrorMessage = "writeFileReturnError=" + error;
                ret = false;
            }
        } catch (Exception e) {
            if (e != null) {
                // Any failure, including a bad Base64 token, is reported through CrashHandler and
                // ends in a false return with the exception message.
                CrashHandler.throwCustomCrash(e);
                e.printStackTrace();
            }
            LOG.E("DRM", "writeDrmFile");
            mErrorMessage = "writeDrmFile=" + e.getMessage();
            ret = false;
        }
        return ret;
    }

    /**
     * Creates the parent directory by cutting at the last separator, so "/a/b/c.ext" yields
     * "/a/b"; a path with no separator throws, which writeDrmFile's catch turns into a failure.
     */
    private void checkDir(String path) {
        FILE.createDir(path.substring(0, path.lastIndexOf(File.separator)));
    }

    /**
     * 需要先设定mBookId,mChapterId
     */
    private void getDrmMsgTypeAndVipCode() {
        // Reset first, so a token that has not expired is requested with type 0 and no vip code,
        // and values from an earlier attempt are never reused.
        mMsgTypePost = 0;
        mVipCode = "";
        if (!mIsTokenExpire) {
            return;
        }

        String path;
        if (isSerializedEpub()) {
            path = DRMUtil.getSerializedEpubDrmExpandPath(mBookId, mChapterId);
        } else {
            path = DRMUtil.getDRMExpandDownloadPath(mBookId);
        }
        if (!FILE.isExist(path)) {
            return;
        }
        String text = FILE.read(path);
        try {
            JSONTokener jsonTokener = new JSONTokener(text);
            // A file that is not a JSON object throws on the cast; the catch leaves the defaults
            // in place.
            JSONObject jn = (JSONObject) jsonTokener.nextValue();
            mMsgTypePost = jn.optInt(DRM_KEY_MSGTYPE);
            mVipCode = jn.optString(DRM_KEY_VIP_CODE);
        } catch (Exception e) {
            LOG.E("DRM", "getDrmMsgTypeAndVipCode");
        }
    }

    /**
     * Reads the chapter token under the same lock that writeDrmFile uses. The Base64 token inside
     * the expand JSON is tried first, then the raw token file. Returns null when the ids yield no
     * lock or neither file gives a token. A non-null sb collects a trace of each step.
     */
    public static byte[] getDrmToken(int bookId, int chapterId, StringBuilder sb) {
        byte[] drmToken = null;
        if (sb != null) {
            sb.append("getDrmToken");
            sb.append(",time=");
            sb.append(Util.getTimeFormatStr(System.currentTimeMillis(), "yyyyMMdd HH:mm:ss SSS"));
            sb.append(",bookId=");
            sb.append(bookId);
            sb.append(",chapterId=");
            sb.append(chapterId);
        }
        Object lock = getSerialEpubDrmFileLock(bookId, chapterId);
        if (lock != null) {
            synchronized (lock) {
                String path = DRMUtil.getSerializedEpubDrmExpandPath(bookId, chapterId);
                if (FILE.isExist(path)) {
                    String str = FILE.read(path);
                    try {
                        JSONTokener jsonTokener = new JSONTokener(str);
                        JSONObject jn = (JSONObject) jsonTokener.nextValue();
                        String token = jn.optString(DRM_KEY_TOKEN);
                        if (sb != null) {
                            sb.append(",drmExpandToken=");
                            sb.append(token);
                        }
                        if (!STR.isEmptyNull(token)) {
                            drmToken = BASE64.decode(token);
                        }
                    } catch (Exception e) {
                        if (sb != null) {
                            sb.append(",Exception=");
                            sb.append(e.getMessage());
                            sb.append(", drm=");
                            // The raw file text is capped at 2000 characters in the trace.
                            sb.append(str.length() > 2000 ? str.substring(0, 2000) : str);
                        }
                    }
                }

                // Falls back to the raw token file when the expand file is missing, unparseable or
                // has an empty token.
                if (drmToken == null) {
                    if (sb != null) {
                        sb.append(",byteToken == null");
                    }
                    path = DRMUtil.getSerializedEpubDrmPath(bookId, chapterId);
                    if (FILE.isExist(path)) {
                        drmToken = FILE.readToByte(path);
                        if (sb != null) {
                            sb.append(",drmToken=");
                            sb.append(BASE64.encode(drmToken));
                        }
                    }
                }
            }
        }
        return drmToken;
    }

    public void cancel() {
        super.cancel();
        if (downloadChapTask != null) {
            downloadChapTask.cancel();
        }
        // Error fields and the failure notice are set only when a token request exists; cancelling
        // only a chapter download sends no notice from here. Clearing the channel keeps a second
        // cancel from notifying again.
        if (mHttpsChannel != null) {
            mHttpsChannel.cancel();
            mErrorCode = -1;
            mErrorMessage = "\u53d6\u6d88\u7f51\u7edc\u8bf7\u6c42";
            notifyTaskFail();
            mHttpsChannel = null;
        }
    }

    public void pause() {
        super.pause();
        // Only the chapter download is paused; a token request already posted is not affected.
        if (downloadChapTask != null) {
            downloadChapTask.pause();
        }
    }

    public void resume() {
        super.resume();
        // Only the chapter download is resumed; the token request has no resume step of its own.
        if (downloadChapTask != null) {
            downloadChapTask.resume();
        }
    }
}
