/*
 * Reports reading, listening and bookshelf events to the plugin's reader activity by starting it
 * for a result with an Intent whose key_action equals the request code. Reading and voice
 * durations are staged as JSON strings in SPHelperTemp until ExternalMessageHandler copies them
 * into a bundle and clears them. All state is static. lastReadBookId, lastReadHostFlag and
 * lastReadTimestamp describe the open read session, while readStateReady, readStateDirty and
 * readSyncPending decide whether startReadSession may send again. A book is named by its hostFlag
 * when non-empty, otherwise by its numeric id. Every send is skipped when APP has no current
 * activity.
 */
package com.torbedor.iReader.out;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONObject;

/**
 * Reader plugin bridge.
 * 书籍阅读、听书播放、本地书进度同步等插件通信
 * 通过 Intent 启动 ZYReaderActivity，阅读、有声时长数据暂存在 SPHelperTemp
 */
public class ReaderPluginBridge {

    /** 阅读时间开始时间 */
    public static long lastReadTimestamp;

    /** 有声播放的书籍 id */
    public static int lastVoiceBookId;

    /** 有声开始时间 */
    public static long lastVoiceTimestamp;

    /** 阅读状态待同步，暂存数据时会标记 readStateDirty */
    public static boolean readSyncPending = false;

    /** 等待把阅读记录同步给 plugin */
    public static boolean readStateDirty = false;

    /** 表示正常的状态，发消息给 plugin 时机 (打开书籍逻辑) */
    public static boolean readStateReady = true;

    /** 根据 bookId 或 hostFlag 判断处理中的同一本书 */
    public static int lastReadBookId;
    /**
     * Null until the first session starts and empty after closeReadSession; saveReadState and
     * startReadSession compare the browser's hostFlag against it.
     */
    public static String lastReadHostFlag;

    /**
     * Key names used by buildReadStateJson; putReadStateToBundle reads the same names as literals.
     */
    private static final String JSON_KEY_BOOK_ID = "bookId";
    private static final String JSON_KEY_TIMESTAMP_START = "timestampStart";
    private static final String JSON_KEY_TIMESTAMP_END = "timestampEnd";

    /**
     * Ids already sent by addToBookShelf in this process, so each id goes out once until
     * removeFromBookShelf drops it.
     */
    private static Set<Integer> bookShelfIds = new HashSet<>();

    /** 暂存阅读数据时的时间戳，打开书籍时作为 lastPauseTimestamp 发出 */
    public static long readPauseTimestamp = 0;

    /** 同步本地书阅读进度给插件 */
    public static void startReadProgressSync(String hostFlag, String readPosition) {
        Logger.log("同步本地书阅读进度，hostFlag=" + hostFlag + ", readPosition=" + readPosition);
        // Both values must be non-empty; readPosition is encoded through PluginUtil before it is
        // put in the intent.
        if (!TextUtils.isEmpty(hostFlag) && !TextUtils.isEmpty(readPosition)) {
            Activity currentActivity = APP.getCurrActivity();
            if (currentActivity == null) {
                return;
            }
            Intent intent = new Intent();
            intent.setClassName(currentActivity, "com.torbedor.plugin.ZYReaderActivity");
            intent.putExtra("hostFlag", hostFlag);
            intent.putExtra("readPosition", PluginUtil.ReadPositionEncoder.encode(readPosition));
            intent.putExtra("key_action", 508);
            currentActivity.startActivityForResult(intent, 508);
        }
    }

    /** 加入书架，同一本书只发送一次 */
    public static void addToBookShelf(int bookId, int resType) {
        Logger.log("加入书架，bookId=" + bookId + ", bookType=" + resType);
        Activity currentActivity = APP.getCurrActivity();
        if (currentActivity == null) {
            return;
        }
        // Checked after the activity check, so a call made while no activity exists records
        // nothing and a later call can still send the id.
        if (bookShelfIds.contains(bookId)) {
            return;
        }
        bookShelfIds.add(bookId);
        Intent intent = new Intent();
        intent.setClassName(currentActivity, "com.torbedor.plugin.ZYReaderActivity");
        intent.putExtra("bookId", bookId);
        intent.putExtra("bookType", resType);
        intent.putExtra("key_action", 504);
        currentActivity.startActivityForResult(intent, 504);
    }

    /** 从书架移除 */
    public static void removeFromBookShelf(int bookId) {
        Logger.log("从书架移除，bookId=" + bookId);
        Activity currentActivity = APP.getCurrActivity();
        // Ids of zero or below are ignored; the id is wrapped in a one-element int array under
        // arrayBookId.
        if (currentActivity == null || bookId <= 0) {
            return;
        }
        // Dropping the id lets a later addToBookShelf send it again.
        bookShelfIds.remove(bookId);
        Intent intent = new Intent();
        intent.setClassName(currentActivity, "com.torbedor.plugin.ZYReaderActivity");
        intent.putExtra("arrayBookId", new int[] {bookId});
        intent.putExtra("key_action", 505);
        currentActivity.startActivityForResult(intent, 505);
    }

    /** 把暂存的阅读、有声时长数据写入 bundle */
    public static void putReadStateToBundle(Bundle outState) {
        if (outState == null) {
            return;
        }
        // A missing or empty entry adds nothing, and unparsable JSON is skipped silently, so the
        // bundle may hold only the voice keys. Example:
        // {"bookId":"12","timestampStart":1000,"timestampEnd":5000} gives readBookId "12",
        // readTimestampStart 1000, readTimestampEnd 5000; optLong yields 0 for an absent
        // timestamp.
        String str = SPHelperTemp.getInstance().getString("KEY_BOOKREAD_OPEN_CLOSE", "");
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                outState.putString("readBookId", jsonObject.optString("bookId"));
                outState.putLong("readTimestampStart", jsonObject.optLong("timestampStart"));
                outState.putLong("readTimestampEnd", jsonObject.optLong("timestampEnd"));
            } catch (Exception e) {
            }
        }
        str = SPHelperTemp.getInstance().getString("KEY_VOICE_PLAY_PAUSE", "");
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONObject jsonObject = new JSONObject(str);
                outState.putString("voiceBookId", jsonObject.optString("bookId"));
                outState.putLong("voiceTimestampStart", jsonObject.optLong("timestampStart"));
                outState.putLong("voiceTimestampEnd", jsonObject.optLong("timestampEnd"));
            } catch (Exception e) {
            }
        }
    }

    /**
     * Removes both staged entries; ExternalMessageHandler calls it only after a successful send to
     * the plugin.
     */
    public static void clearReadState() {
        SPHelperTemp.getInstance().removeKey("KEY_BOOKREAD_OPEN_CLOSE");
        SPHelperTemp.getInstance().removeKey("KEY_VOICE_PLAY_PAUSE");
    }

    /** 书籍阅读操作，暂存阅读时长数据 */
    public static void saveReadState() {
        // Data is staged only while the current activity is the TXT book browser, since bookId and
        // hostFlag are read from it.
        if (!(APP.getCurrActivity() instanceof Activity_BookBrowser_TXT)) {
            return;
        }
        // A pending sync becomes readStateDirty, which lets the next startReadSession send even
        // though readStateReady is false.
        if (ReaderPluginBridge.readSyncPending) {
            ReaderPluginBridge.readStateDirty = true;
        }
        int bookId = ((Activity_BookBrowser_TXT) APP.getCurrActivity()).getBookId();
        String hostFlag = ((Activity_BookBrowser_TXT) APP.getCurrActivity()).getHostFlag();
        // Stages only for the open session's book: same positive id, or same non-empty hostFlag.
        // Example: lastReadBookId 7 with browser id 7 passes; lastReadBookId 0 with an empty
        // lastReadHostFlag returns.
        if (!(bookId > 0 && bookId == ReaderPluginBridge.lastReadBookId
                || !TextUtils.isEmpty(ReaderPluginBridge.lastReadHostFlag)
                && ReaderPluginBridge.lastReadHostFlag.equals(hostFlag))) {
            return;
        }
        // The span runs from lastReadTimestamp to now, so each call overwrites the entry with a
        // longer span instead of adding a new one.
        String str = buildReadStateJson(TextUtils.isEmpty(hostFlag) ? "" + bookId : hostFlag, ReaderPluginBridge.lastReadTimestamp);
        SPHelperTemp.getInstance().setString("KEY_BOOKREAD_OPEN_CLOSE", str);
        // Kept so the next startReadSession for the same book can send it as lastPauseTimestamp.
        ReaderPluginBridge.readPauseTimestamp = System.currentTimeMillis();
        Logger.log("书籍阅读操作，暂存数据，str=" + str);
    }

    /** 标记阅读状态待同步 */
    public static void markReadStatePending(int bookId, String hostFlag) {
        // Sets only readSyncPending; saveReadState later turns it into readStateDirty.
        ReaderPluginBridge.readSyncPending = true;
    }

    /** 生成暂存的时长数据 JSON */
    private static String buildReadStateJson(String bookId, long timestampStart) {
        // Built by string concatenation: bookId is quoted, both timestamps are raw longs. Example:
        // bookId "12", start 1000, now 5000 gives
        // {"bookId":"12","timestampStart":1000,"timestampEnd":5000}.
        return "{\"" + JSON_KEY_BOOK_ID + "\":\"" + bookId + "\",\"" + JSON_KEY_TIMESTAMP_START + "\":" + timestampStart
            + ",\"" + JSON_KEY_TIMESTAMP_END + "\":" + System.currentTimeMillis() + "}";
    }

    /** 书籍阅读操作 - 打开 */
    public static void startReadSession(int bookId, String hostFlag) {
        // Proceeds only when ready (initially or after closeReadSession) or dirty (after
        // pauseReadSession or a pending saveReadState); a repeated open otherwise does nothing.
        // Both flags are cleared before the send.
        if (!ReaderPluginBridge.readStateReady && !ReaderPluginBridge.readStateDirty) {
            return;
        }
        ReaderPluginBridge.readStateReady = false;
        ReaderPluginBridge.readStateDirty = false;
        // 不同本书，重置统计时间
        if (!TextUtils.isEmpty(hostFlag) && !hostFlag.equals(ReaderPluginBridge.lastReadHostFlag)) {
            readPauseTimestamp = 0;
        } else if (bookId > 0 && bookId != ReaderPluginBridge.lastReadBookId) {
            readPauseTimestamp = 0;
        }
        // The staged entry is removed and the session recorded only if the intent went out. If no
        // activity existed, both flags stay cleared, so further opens are ignored until a pause or
        // close.
        if (sendReadActionWithPause(bookId, hostFlag, 3, readPauseTimestamp)) {
            SPHelperTemp.getInstance().removeKey("KEY_BOOKREAD_OPEN_CLOSE");
            ReaderPluginBridge.lastReadBookId = bookId;
            ReaderPluginBridge.lastReadHostFlag = hostFlag;
            // Start of the span that saveReadState later writes.
            ReaderPluginBridge.lastReadTimestamp = System.currentTimeMillis();
            readPauseTimestamp = 0;
        }
    }

    /** 书籍阅读操作 - 暂停 */
    public static void pauseReadSession(int bookId, String hostFlag) {
        // Marks dirty before sending action 4, so a following startReadSession may send again.
        ReaderPluginBridge.readStateDirty = true;
        sendReadAction(bookId, hostFlag, 4);
    }

    /** 书籍阅读操作 - 退出 */
    public static void closeReadSession(int bookId, String hostFlag) {
        // All session state is reset afterwards whether or not this send went out.
        sendReadAction(bookId, hostFlag, 4);
        ReaderPluginBridge.lastReadBookId = 0;
        ReaderPluginBridge.lastReadHostFlag = "";
        ReaderPluginBridge.lastReadTimestamp = 0;
        ReaderPluginBridge.readStateReady = true;
        ReaderPluginBridge.readStateDirty = false;
        ReaderPluginBridge.readSyncPending = false;
        SPHelperTemp.getInstance().removeKey("KEY_BOOKREAD_OPEN_CLOSE");
    }

    private static boolean sendReadAction(int bookId, String hostFlag, int action) {
        return sendReadActionWithPause(bookId, hostFlag, action, 0);
    }

    private static boolean sendReadActionWithPause(int bookId, String hostFlag, int action, long pauseTimestamp) {
        Logger.log("书籍阅读操作，bookId=" + bookId + "， aciton=" + action);
        Activity currentActivity = APP.getCurrActivity();
        // A book needs a positive id or a non-empty hostFlag; hostFlag wins when both exist,
        // otherwise the id is sent as a decimal string.
        if (currentActivity == null || (bookId <= 0 && TextUtils.isEmpty(hostFlag))) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(currentActivity, "com.torbedor.plugin.ZYReaderActivity");
        intent.putExtra("bookId", TextUtils.isEmpty(hostFlag) ? "" + bookId : hostFlag);
        intent.putExtra("readOrPlayAction", action);
        // Zero means no pause, so the extra is omitted; sendReadAction always passes zero.
        if (pauseTimestamp > 0) {
            intent.putExtra("lastPauseTimestamp", pauseTimestamp);
        }
        intent.putExtra("key_action", 506);
        currentActivity.startActivityForResult(intent, 506);
        return true;
    }

    /** 有声播放操作 - 开始 */
    public static void startVoicePlayback(int bookId, String coverUrl) {
        // The last played id and start time are recorded only if the intent was sent.
        if (sendVoiceAction(bookId, 1, coverUrl)) {
            SPHelperTemp.getInstance().setInt("KEY_VOICE_LAST_PLAYID", bookId);
            ReaderPluginBridge.lastVoiceBookId = bookId;
            ReaderPluginBridge.lastVoiceTimestamp = System.currentTimeMillis();
        }
    }

    /** 有声播放操作 - 暂停时暂存 */
    public static void onVoicePause(int bookId) {
        Logger.log("有声播放操作，onPause，bookId=" + bookId);
        // A pause for any book other than the current voice session is ignored.
        if (bookId != ReaderPluginBridge.lastVoiceBookId) {
            return;
        }
        // As in saveReadState, each pause overwrites the entry with the span from playback start
        // to now.
        String str = buildReadStateJson("" + bookId, ReaderPluginBridge.lastVoiceTimestamp);
        SPHelperTemp.getInstance().setString("KEY_VOICE_PLAY_PAUSE", str);
        Logger.log("有声播放操作，暂存数据，str=" + str);
    }

    /** 有声播放操作 - 停止 */
    public static void stopVoicePlayback(int bookId) {
        // Voice state is reset whether or not the stop action was sent.
        sendVoiceAction(bookId, 2, null);
        ReaderPluginBridge.lastVoiceBookId = 0;
        ReaderPluginBridge.lastVoiceTimestamp = 0;
        SPHelperTemp.getInstance().removeKey("KEY_VOICE_PLAY_PAUSE");
    }

    private static boolean sendVoiceAction(int bookId, int action, String coverUrl) {
        Logger.log("有声播放操作，bookId=" + bookId + "， aciton=" + action);
        Activity currentActivity = APP.getCurrActivity();
        // Voice actions need a positive id and, unlike reading, send it as an int with no hostFlag
        // form.
        if (currentActivity == null || bookId <= 0) {
            return false;
        }
        Intent intent = new Intent();
        intent.setClassName(currentActivity, "com.torbedor.plugin.ZYReaderActivity");
        intent.putExtra("bookId", bookId);
        // Added only when non-empty, so stop calls pass null.
        if (!TextUtils.isEmpty(coverUrl)) {
            intent.putExtra("bookCoverUrl", coverUrl);
        }
        intent.putExtra("readOrPlayAction", action);
        intent.putExtra("key_action", 507);
        currentActivity.startActivityForResult(intent, 507);
        return true;
    }
}
