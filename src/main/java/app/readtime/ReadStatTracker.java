/*
 * Tracks one user's reading of one book in two persisted forms. The first is a per-day bitmap with
 * one bit per minute of the day, kept in ReadTimeDao and summed into a running minute total in
 * AssetStore. The second, for ordinary books only, is a per-chapter bitmap with one bit per whole
 * percent of the chapter seen, kept in ReadCountDao. Wall-clock time lives in startTime and moves
 * forward by SystemClock.elapsedRealtime deltas from lastResumeTime, while lastActiveTime marks
 * the last page turn and decides what counts as idle. The reader's lifecycle calls drive loading,
 * flushing and the 600 s, then 180 s, upload timers, and both upload outcomes reach UploadListener
 * together. A static path, uploadLocalData, gathers books with pending rows and hands them to
 * BookUploadStarter on the UI thread.
 */
package app.readtime;

import android.os.SystemClock;

import com.torbedor.iReader.DB.AssetStore;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.account.BaseAccountRequest;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.out.Logger;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.statistic.bean.ReadCountInfo;
import com.torbedor.iReader.read.statistic.bean.ReadTimeInfo;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.CryptoUtil;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;
import com.torbedor.read.iReader.plugin.R;
import app.readcount.ReadCountDao;
import app.readcount.ReadTimeDao;
import app.statistic.ReadLogUploader;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance per opened book and user; after uploadData(true) the isActive-guarded entry points
 * ignore calls, so a new session needs a new instance.
 */
public class ReadStatTracker {
    /**
     * Measured on the elapsedRealtime clock; both the count timer and the time timer start at
     * construction time plus this value.
     */
    private static final int FIRST_UPLOAD_DELAY_MS = 600000; // 首次上传前的等待时长
    /**
     * Each upload attempt, successful or not, pushes its own timer this far ahead before doing
     * anything else.
     */
    private static final int UPLOAD_INTERVAL_MS = 180000; // 之后每次上传的间隔
    /**
     * Compared against System.currentTimeMillis in uploadLocalData, unlike the instance timers,
     * which use elapsedRealtime.
     */
    public static final int RETRY_DELAY_MS = 120000; // 无数据时，距下次允许上传本地数据的间隔

    /**
     * Only this type keeps chapter word-count bitmaps, uses a 1 s idle threshold and caps idle
     * time; buildTimeJson sends it to the server as 24.
     */
    public static final int TYPE_BOOK = 1;          // 书籍
    public static final int TYPE_LISTEN = 26;       // 听书
    public static final int TYPE_BIG_CAFE = 27;     // 大咖

    /**
     * Cap, in ms, on idle time credited past the last page turn for books; other types get
     * Integer.MAX_VALUE, which is effectively no cap.
     */
    public static final int SPLIT_THRESHOLD_MS = 300000;    // 书籍空闲时最多计入的时长

    /**
     * Passed by flush-only calls to saveChapterCount; a countInfo whose mChapId equals this value
     * is not written to the DB.
     */
    private static final int INVALID_ID = -1;
    /**
     * Wall-clock ms shared by all instances; uploadLocalData refuses to start before it.
     */
    static volatile long nextAllowedUploadTime; // 不允许请求上传远程数据的时间
    /**
     * Captured once in the constructor and used in every DB query, AssetStore key and upload map;
     * isCurrentUser compares against this snapshot.
     */
    String userName;

    /**
     * Receives one combined callback per upload round from markUploadDone; may be null.
     */
    private UploadListener uploadListener;

    /**
     * Set to true only by uploadData(true); isActive then reports false.
     */
    private boolean closed;
    /**
     * Blocks a second read-time request while one is in flight.
     */
    volatile boolean timeUploading;
    /**
     * Raised when a read-time request is sent and cleared by each DB write in accumulateTime.
     */
    volatile boolean timeDirty;
    /**
     * Combined with countUploadState in markUploadDone; resetUploadFlags sets it back to 0 at the
     * start of uploadData.
     */
    private volatile int timeUploadState; // 上传时间统计结果的状态。0：未开始，1：失败，2：成功

    /**
     * Same roles as the time flags, for the chapter word-count upload; saveChapterCount clears
     * countDirty after it writes.
     */
    volatile boolean countUploading;
    volatile boolean countDirty;
    private volatile int countUploadState;

    /**
     * Makes the near-end-of-book upload in onPageChanged happen at most once per instance.
     */
    private boolean progressReported;
    /**
     * The previous page's sub-page index and percent range, used by updateProgress to smooth jumps
     * and by saveChapterCount to mark the page just left.
     */
    private int prevSubPageIndex;   // 上次的章内页号
    private float prevMinPercent;   // 上次的最小进度
    private float prevMaxPercent;   // 上次的最大进度
    /**
     * Stored exactly as passed to the constructor; isSameBook normalizes only its argument.
     */
    int bookType;
    /**
     * Static counter shared with the batch upload path; uploadLocalData does nothing while it is
     * above zero.
     */
    static volatile int uploadingCount; // 计数器，0表示结束

    /**
     * 获取已保存的阅读总时长（分钟）
     *
     * @param bookType 当前书类型
     * @param bookId   当前书id
     */
    int getSavedMinutes(int bookType, int bookId) {
        // A missing key reads as 0, so a book with no stored total reports 0 minutes.
        return AssetStore.getInstance().getInt(timeKey(bookType, bookId), 0);
    }

    /**
     * Under one hour this builds prefix + minutes + minute suffix; otherwise it builds prefix +
     * hours + hour suffix and adds minutes only when nonzero. For example, 125 gives prefix, 2,
     * hour suffix, 5, minute suffix, while 120 drops the minute part.
     */
    @VersionCode(10400)
    public String formatReadTime(int minutes) {
        String preString = APP.getString(R.string.reading_time_pre);

        String readTimeStr = null;
        int minute = minutes % 60;
        if (minutes < 60) {
            readTimeStr = preString + minutes + APP.getString(R.string.reading_time_minute);
        } else {
            readTimeStr = minutes / 60 + APP.getString(R.string.reading_time_hour);
            if (minute > 0) {
                readTimeStr += (minute + APP.getString(R.string.reading_time_minute));
            }
            return "" + preString + readTimeStr;
        }

        return readTimeStr;
    }

    /**
     * 获取当前阅读时长
     */
    @VersionCode(10400)
    public String getReadTimeText() {
        // Combines the stored total with the span not yet flushed, so the text can change between
        // page turns without any DB write.
        int readMinutes = getReadMinutes();
        return formatReadTime(readMinutes);
    }

    /**
     * Previews the total without touching the bitmaps or storage. It repeats accumulateTime's idle
     * rules to find where the current span ends, then counts the calendar minutes the span
     * touches, from the start of startTime's minute to the end of newTime's minute.
     */
    @VersionCode(10400)
    public int getReadMinutes() {
        int refreshMinute = getSavedMinutes(bookType, bookId);

        final long currTime = elapsedRealtime();
        long newTime = 0;

        // 直接计时
        final boolean idle = (currTime - lastActiveTime) > getIdleThresholdMs();
        // If the reader is not idle but has not turned a page since the last resume or flush,
        // newTime stays 0 and only the saved total is returned.
        if (!idle) {
            if (lastActiveTime > lastResumeTime) {
                newTime = startTime + (currTime - lastResumeTime);
            }
        } else {
            // 空闲超过最大时长时，只计入最大时长
            if (currTime - lastActiveTime > getMaxIdleMs()) {
                // Credits the span up to the last page turn plus the cap. For a book whose last
                // turn was 2 min after resume and which has then been idle 10 min, this gives
                // startTime + 2 min + 5 min.
                newTime = startTime + lastActiveTime - lastResumeTime + getMaxIdleMs();
            } else {
                // Unlike accumulateTime called with withPause, an idle gap under the cap is
                // counted in full here.
                newTime = startTime + (currTime - lastResumeTime);
            }
        }

        // 有新增的计时
        if (newTime > startTime) {
            final Calendar calendar = Calendar.getInstance();

            calendar.setTimeInMillis(startTime);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            final long minuteBegin = calendar.getTimeInMillis();
            calendar.setTimeInMillis(newTime);
            // Setting SECOND to 60 rolls the calendar into the next minute, which marks the end of
            // newTime's minute. For example, startTime 10:05:20 and newTime 10:07:10 span 10:05:00
            // to 10:08:00, which is 3 minutes.
            calendar.set(Calendar.SECOND, 60);
            calendar.set(Calendar.MILLISECOND, 0);
            long maxMinute = (calendar.getTimeInMillis() - minuteBegin) / 60_000;

            final long lastTime = AssetStore.getInstance().getLong(lastTimeKey(bookType, bookId), 0L);
            // 开始计时与上次记录时间在同一分钟时，减去已计入的这一分钟
            if (isSameDay(startTime, lastTime)) {
                // accumulateTime has already added minutes up to the stored lastTime to the total,
                // so that shared minute is taken off once here.
                maxMinute -= 1;
            }

            // maxMinute can drop to 0 after the correction, and then nothing is added.
            if (maxMinute > 0) {
                refreshMinute += maxMinute;
            }
        }

        return refreshMinute;
    }

    /** 是否当前用户，异步返回时方便检查 */
    public boolean isCurrentUser(String userId) {
        // Returns false when either userId or the stored snapshot is null.
        return userId != null && userId.equals(userName);
    }

    /** 是否当前书籍，异步返回时方便检查 */
    public boolean isSameBook(int bookType, int bookId) {
        // Only the argument is normalized, so a caller passing 24 or 5 matches a tracker built
        // with type 1.
        return this.bookType == normalizeBookType(bookType) && this.bookId == bookId;
    }

    /**
     * Tracker without a layout engine: the chapter word count becomes -1 and no progress is read.
     */
    public ReadStatTracker(int bookType, int bookId, int chapId) {
        this(bookType, bookId, chapId, null);
    }

    public ReadStatTracker(int bookType, int bookId, int chapId, LayoutCore layoutCore) {
        // Fields are set before the isActive check, so a tracker with bookId <= 0 still answers
        // isSameBook and isCurrentUser but loads nothing.
        userName = PluginRely.getUserName();
        this.bookType = bookType;
        this.bookId = bookId;
        this.chapterId = chapId;

        if (!isActive()) {
            return;
        }

        logDebug("初始化, userName=" + userName + ", bookId=" + bookId);

        closed = false;

        // 首次向服务器请求时长
        requestTotalTime(bookType, bookId);
        progressReported = false;

        // 首次上传在 600 秒后，之后间隔 180 秒
        final long currTime = elapsedRealtime();
        // The chapter bitmap must be loaded before updateProgress seeds the previous-page range
        // and before any page event reaches saveChapterCount, which dereferences countInfo for
        // books.
        final int chapWordCount = getChapterWordCount(layoutCore);
        loadChapterCount(chapId, chapWordCount);
        updateProgress(layoutCore, true, false);
        nextCountUploadTime = currTime + FIRST_UPLOAD_DELAY_MS;

        // startTime is wall-clock ms, while lastResumeTime and lastActiveTime below come from
        // elapsedRealtime; from here on, startTime moves only by elapsed deltas.
        startTime = DATE.getFixedTimeStamp();
        // 按照用户和书籍读取已阅读的时间数据(bitSet)
        loadTimeInfo(startTime);
        // 23:59:59.999
        dayEndTime = endOfDay(startTime);
        lastResumeTime = currTime;
        lastActiveTime = currTime;
        nextTimeUploadTime = currTime + FIRST_UPLOAD_DELAY_MS;

        logAuto(true, "开始计时=" + DATE.getDateYMDHMS(new Date(startTime)));
    }

    /**
     * Handles one page turn. The steps run in a fixed order because saveChapterCount and
     * accumulateTime judge idleness from lastActiveTime and the previous page's range, which are
     * overwritten afterwards for the new page.
     */
    public void onPageChanged(LayoutCore layoutCore) {
        if (!isActive() || layoutCore == null) {
            return;
        }
        // Events that arrive before the book is opened are dropped entirely, timing included.
        if (!layoutCore.isBookOpened())
        {
            logDebug("翻页, 未开书，返回");
            return;
        }
        int chapterIndex = getChapterIndex(layoutCore);
        int chapWordCount = getChapterWordCount(layoutCore);
        onEvent("chapName:" + layoutCore.getChapterNameCur() + "; 引擎获取的 wordCount:" + chapWordCount);

        boolean isLastIndex = !layoutCore.hasNextChap();
        // Comparing against the old chapterId before overwriting it decides whether updateProgress
        // may smooth against the previous page.
        boolean isNewChapter = chapterId != chapterIndex;
        chapterId = chapterIndex;

        // Within the same chapter this only marks the page just left, in memory; moving to a
        // different chapter writes the old chapter's bitmap and loads the new one.
        saveChapterCount(true, chapterIndex, chapWordCount);
        // With withPause=true, an idle gap shorter than the cap adds nothing yet. No state
        // changes, so that span stays pending and is counted at the next flush once lastActiveTime
        // has moved.
        accumulateTime(true);
        updateProgress(layoutCore, isNewChapter, isLastIndex);
        lastActiveTime = elapsedRealtime();

        // Either timer being past due starts that kind's upload, and both can start on the same
        // turn.
        checkUploadTimer();

        if (!progressReported && !NetworkUtil.isDeviceUnsupported()) {
            // Fires once per instance when there is no next chapter and more than half of the
            // current one is shown, for example a max percent of 0.6; the tail page counts as 1.0.
            if (isLastIndex && getPageMaxPercent(layoutCore) > 0.5f) {
                uploadData(false);
                progressReported = true;
            }
        }
    }

    /**
     * 更新阅读进度。要注意，排版引擎的获取进度的函数，返回的数值可能有跳变：例如从 0.3f 直接到 0.8f。
     * 为了减少跳变，在仅翻一页时，对最小进度或最大进度值进行修正。
     */
    private void updateProgress(LayoutCore layoutCore, boolean isNewChapter, boolean isLastIndex) {
        // A null engine leaves the previous page range unchanged.
        if (layoutCore == null) {
            return;
        }
        float percentMin = layoutCore.getPageMinPercentInChapter();
        float percentMax = getPageMaxPercent(layoutCore);
        int subPageIndex = layoutCore.getChapSubPageIndexCur();
        String log = "";
        if (!isNewChapter) {
            // Moving forward exactly one sub-page with a gap over one percent clamps the new
            // minimum: prevMax 0.30 and a new min of 0.80 give 0.31, so the range later marked
            // starts just past the previous page.
            if (subPageIndex == prevSubPageIndex + 1 && percentMin - prevMaxPercent > 0.01f) {
                float adjusted = prevMaxPercent + 0.01f;
                log = "  [最小进度调整 " + percentMin + " --> " + adjusted + "]";
                percentMin = adjusted;
            } else if (subPageIndex == prevSubPageIndex - 1 && prevMinPercent - percentMax > 0.01f) {
                float adjusted = prevMinPercent - 0.01f;
                log = "  [最大进度调整 " + percentMax + " --> " + adjusted + "]";
                percentMax = adjusted;
            }
        }

        // Stored even when a new chapter skips smoothing, so the next turn compares against this
        // page.
        prevMinPercent = percentMin;
        prevMaxPercent = percentMax;
        prevSubPageIndex = subPageIndex;

        logDebug("更新进度, chapId=" + chapterId + ", isLastIndex=" + isLastIndex + ", " + percentMin + " ～ " + percentMax + log);
    }

    public void onResume() {
        if(!isActive()) {
            return;
        }
        
        final long currTime = elapsedRealtime();
        // Skips the paused span: startTime jumps by the time since lastResumeTime without marking
        // any bits, which keeps it aligned with the wall clock. Anything in that span that was not
        // flushed is not counted.
        startTime += (currTime - lastResumeTime);

        // Crossing the day end while paused reloads the record for the date startTime now falls
        // on.
        if (startTime > dayEndTime) {
            loadTimeInfo(startTime);
        }

        dayEndTime = endOfDay(startTime);
        lastResumeTime = currTime;
        lastActiveTime = currTime;

        logAuto(true, "重新可见, 开始计时=" + DATE.getDateYMDHMS(new Date(startTime)));
    }

    /**
     * 屏幕熄灭时调用
     *
     */
    public void onScreenOff() {
        if(!isActive()) {
            return;
        }
        
        logDebug("息屏");

        // isSwitchChapter=false with INVALID_ID writes the current chapter bitmap without loading
        // another chapter.
        saveChapterCount(false, INVALID_ID, -1);
        // With withPause=false, an idle gap under the cap is counted and the day bitmap is written
        // to the DB.
        accumulateTime(false);
        // 时间大于 5 分钟
        if (TYPE_BOOK != bookType && getSavedMinutes(bookType, bookId) > 5) {
            // Only non-book types upload here, and only once the stored total for the book exceeds
            // 5 minutes.
            logAuto(true, "息屏上传");
            uploadData(false);
        }
    }

    /**
     * 保存未保存的数据
     *
     */
    @VersionCode(10800)
    public void onSaveData() {
        if (!isActive()) {
            return;
        }

        logDebug("保存数据");
        // The same flush as onScreenOff, without the upload.
        saveChapterCount(false, INVALID_ID, -1);
        accumulateTime(false);
    }

    public void forceRefresh() {
        // Not gated by isActive, unlike the other entry points; it flushes time with
        // withPause=false but leaves the chapter bitmap alone.
        logAuto(true, "强制刷新");
        accumulateTime(false);
    }

    private void checkUploadTimer() {
        long currTime = elapsedRealtime();
        // The due time must be strictly passed; each upload method resets its own due time on
        // entry.
        if (currTime > nextCountUploadTime) {
            uploadReadCount(true);
        }
        if (currTime > nextTimeUploadTime) {
            uploadReadTime(true);
        }
    }

    /**
     * 上传数据。
     *
     * @param isClose 是否为关闭上传，如果是，则标识上传后不能再使用该实例。
     */
    public void uploadData(boolean isClose) {
        if (!isActive()) {
            return;
        }

        logDebug("上传数据, isClose=" + isClose);

        if (isClose) {
            // Set before the uploads start, so both requests still run, but later guarded calls
            // are ignored.
            closed = true;
        }
        // Clearing both states first means the listener fires only after both halves of this round
        // have reported.
        resetUploadFlags();
        // Count goes first; each call proceeds even if the other one skipped.
        uploadReadCount(false);
        uploadReadTime(false);
    }

    /**
     * elapsedRealtime of the last page turn, resume or flush; idleness is measured from here.
     */
    private long lastActiveTime;
    /**
     * False while today's record is new and the one-time same-minute correction in accumulateTime
     * has not yet run.
     */
    private boolean dataFixed;
    /**
     * Wall-clock 23:59:59.999 of startTime's day; a span ending past it triggers the day split in
     * accumulateTime.
     */
    private long dayEndTime;
    /**
     * The current wall-clock position is startTime + (elapsedRealtime now - lastResumeTime).
     */
    private long lastResumeTime;
    /**
     * Wall-clock ms where the span not yet counted begins.
     */
    private long startTime;
    int bookId;

    /**
     * elapsedRealtime due times checked by checkUploadTimer.
     */
    long nextCountUploadTime;
    long nextTimeUploadTime;

    private ReadCountInfo countInfo;
    private ReadTimeInfo timeInfo;
    /**
     * 180 bytes, one bit per minute of the current day, with minute 0 in the most significant bit
     * of byte 0.
     */
    private byte[] timeBits;
    /**
     * 13 bytes for book chapters, one bit per whole percent from 0 to 99; the last four bits are
     * unused.
     */
    private byte[] countBits;
    private int chapterId;

    /**
     * @param chapWordCount 排版引擎返回的章节字数
     */
    private void saveChapterCount(boolean isSwitchChapter, int chapId, int chapWordCount) {
        // 只统计书的字数
        if (TYPE_BOOK != bookType) {
            // Non-book types keep no chapter bitmap, and countInfo stays null for them.
            return;
        }

        // 空闲超过阈值时，把当前页的进度范围记入位集
        final boolean idle = (elapsedRealtime() - lastActiveTime) > getIdleThresholdMs();
        // Only a page shown longer than the 1 s book threshold is marked. For example, prevMin
        // 0.31 and prevMax 0.38 set bits 31 through 38, and incremental counts only the bits not
        // already set.
        if (idle) {
            int minIndex = percentToIndex(prevMinPercent);
            int maxIndex = percentToIndex(prevMaxPercent);
            int incremental = countBitsInRange(countBits, minIndex, maxIndex + 1);
            logAuto(false, "设置内存, chapId=" + countInfo.mChapId + ", 新增数量=" + incremental + ", （" +
                    prevMinPercent + " ～ " + prevMaxPercent + "）");
        }

        // insert starts true, so a record with no row id, or whose update touched no row, falls
        // through to an insert.
        boolean insert = true;
        // 未切换章节，或切换到了其他章节时保存
        if (!isSwitchChapter || countInfo.mChapId != chapId) {
            // 保存章节id不为初始值
            if (countInfo.mChapId != INVALID_ID) {
                // The whole bitmap is re-encoded each time; mData is what the DB row stores and
                // what buildCountJson later reads back.
                countInfo.mData = BASE64.encode(countBits); // 转码
                if (countInfo.mId > -1) {
                    long affected = ReadCountDao.getInstance().updateInfo(countInfo);
                    if (affected > 0) {
                        insert = false; // 更新成功就不插入
                        logAuto(false, "DB更新成功, " + countInfo.mUserName + ", " + countInfo.mType + ", " + countInfo.mBookId);
                    } else {
                        logAuto(false, "DB更新失败, msg=" + ReadCountDao.getInstance().lastUpdateError);
                    }
                }
                if (insert) {
                    // On success the row id is kept, so the next save updates instead of
                    // inserting; a negative id makes the next save try inserting again.
                    countInfo.mId = ReadCountDao.getInstance().insertInfo(countInfo); // RowId
                    if (countInfo.mId < 0) { // 插入失败
                        logAuto(false, "DB插入失败, msg=" + ReadCountDao.getInstance().lastInsertError);
                    } else {
                        logAuto(false, "DB插入成功, " + countInfo.mUserName + ", " + countInfo.mType + ", " + countInfo.mBookId);
                    }
                }
                // Cleared after the attempt even when both DB calls failed.
                countDirty = false;
            }
        }

        // 切换了章节
        if (isSwitchChapter && countInfo.mChapId != chapId) {
            // Loading replaces countInfo and countBits, so it must come after the old chapter was
            // written above.
            loadChapterCount(chapId, chapWordCount);
        }
    }

    /**
     * @return 空闲阈值（ms），距上次操作超过这个时长即视为空闲。
     */
    private int getIdleThresholdMs() {
        // Books count as idle after 1 s without a page turn; other types after 5 s.
        return TYPE_BOOK == bookType ? 1_000 : 5_000;
    }

    private int getMaxIdleMs() {
        return TYPE_BOOK == bookType ? SPLIT_THRESHOLD_MS : Integer.MAX_VALUE;
    }

    /**
     * Turns the span since startTime into marked minute bits and adds the newly marked count to
     * the saved total; unless withPause is set, it also writes the day bitmap. Afterwards
     * startTime, lastResumeTime and lastActiveTime all move to now, so the same span is not
     * counted twice.
     */
    private void accumulateTime(boolean withPause) {
        final long currTime = elapsedRealtime();
        long newTime = 0;

        // 是否空闲超过 1 秒[5 秒]
        final boolean idle = (currTime - lastActiveTime) > getIdleThresholdMs();
        if (!idle) {
            // With no page turn since the last resume or flush there is nothing to credit, and the
            // state is left as is.
            if (lastActiveTime > lastResumeTime) {
                newTime = startTime + (currTime - lastResumeTime);
            }
        } else if (currTime - lastActiveTime > getMaxIdleMs()) { // 空闲超过最大时长
            // 超出最大空闲时长的部分不计入
            newTime = startTime + lastActiveTime - lastResumeTime + getMaxIdleMs();
        } else if (!withPause) {
            // Flushes from screen-off, save and upload count an idle gap under the cap in full.
            newTime = startTime + (currTime - lastResumeTime);
        }

        // newTime 0 means there is no span to credit, and the clock fields are left alone.
        if (newTime > 0) {
            // The day split below moves startTime to the new day's start, so the original value is
            // needed to advance the clock correctly at the end.
            final long prevStartTime = startTime;
            // 计时结束时间超过当天 23:59:59.999
            if (newTime > dayEndTime) {
                logAuto(true, "跨天了");
                // For a span starting at 23:58:30, minute is 1438 and maxMinute for 23:59:59.999
                // is 1439, so bits 1438 and 1439 of the old day are set.
                int minute = minuteOfDay(startTime); // 返回当前时间对应的下标，分钟数 0-based
                int maxMinute = minuteOfDay(dayEndTime);

                // 标记前一天剩余的分钟
                int incremental = countBitsInRange(timeBits, minute, maxMinute + 1);
                logAuto(true, "前一天数据，新增数=" + incremental + "，（" + DATE.getDateYMDHM(startTime) + " ~ " + DATE.getDateYMDHM(dayEndTime) + "）");
                // 累加到总时长
                addSavedTime(bookType, bookId, incremental);
                // 将前一天的位集写入数据库
                timeInfo.mData = BASE64.encode(timeBits);
                if (timeInfo.mId > -1) { // 存在记录就修改
                    long affected = ReadTimeDao.getInstance().updateInfo(timeInfo);
                    if (affected < 1) {
                        logAuto(true, "DB更新失败, msg=" + ReadTimeDao.getInstance().updateError);
                    }
                } else { // 否则就插入
                    timeInfo.mId = ReadTimeDao.getInstance().addInfo(timeInfo);
                    if (timeInfo.mId < 0) {
                        logAuto(true, "DB插入失败, msg=" + ReadTimeDao.getInstance().insertError);
                    }
                }

                timeDirty = false;
                // 重新读取当前日期
                loadTimeInfo(newTime);
                // 当天 00:00:00.001
                startTime = startOfDay(newTime);
            }

            // 首次启动计算当前应该补偿的时间
            boolean needFixAdd = false;

            // Runs once per new day record, because loadTimeInfo clears dataFixed only when it
            // creates one.
            if (!dataFixed) {
                dataFixed = true;

                // 上次记录的计时时间
                final long lastTime = AssetStore.getInstance().getLong(lastTimeKey(bookType, bookId), 0L);

                // 如果上次记录时间与本次开始时间在同一分钟，则需要补偿（减一）本次阅读时间
                // isSameDay() 比较到分钟
                needFixAdd = isSameDay(lastTime, startTime);

                logAuto(true, "数据修正, needFixAdd=" + needFixAdd);
            }

            // 每分钟一个 bit，一天共 1440 个
            int newMinutes = minuteOfDay(startTime);

            // Marks from startTime's minute through newTime's minute inclusive. For example,
            // 10:05:30 to 10:07:10 gives indices 605 to 607, three bits, or fewer if some were
            // already set.
            int incremental = countBitsInRange(timeBits, newMinutes, minuteOfDay(newTime) + 1);
            logAuto(true, "当天数据, 新增数=" + incremental + ", （" + DATE.getDateYMDHM(startTime) + " ~ " + DATE.getDateYMDHM(newTime) + "）");

            // 更新最新的数据修改时间
            AssetStore.getInstance().setLong(lastTimeKey(bookType, bookId), newTime);
            // 更新保存的总时长
            addSavedTime(bookType, bookId, incremental - (needFixAdd ? 1 : 0));

            // The total grows only by newly set bits, minus one when the first flush of a new
            // record starts in the minute stored as lastTime; addSavedTime ignores results of zero
            // or below.
            int totalMinutes = getSavedMinutes(bookType, bookId);
            logAuto(true, "总时长=" + totalMinutes);

            // With withPause the bits stay in memory only, until a later non-pausing flush or a
            // day split writes them.
            if (!withPause) {
                // 将其转换成BASE64
                timeInfo.mData = BASE64.encode(timeBits);
                boolean needInsert = true;
                // 更新数据库记录
                if (timeInfo.mId > -1) {
                    long affected = ReadTimeDao.getInstance().updateInfo(timeInfo);
                    if (affected > 0) {
                        needInsert = false;
                    } else {
                        logAuto(true, "DB更新失败, msg=" + ReadTimeDao.getInstance().updateError);
                    }
                }
                if (needInsert) {
                    // 得到行号
                    timeInfo.mId = ReadTimeDao.getInstance().addInfo(timeInfo);
                    if (timeInfo.mId < 0) {
                        logAuto(true, "DB插入失败, msg=" + ReadTimeDao.getInstance().insertError);
                    }
                }
                timeDirty = false;
            }

            // Advances by the full elapsed time rather than to newTime, so minutes beyond the idle
            // cap are skipped rather than counted later.
            startTime = prevStartTime + (currTime - lastResumeTime);
            dayEndTime = endOfDay(startTime);
            lastResumeTime = currTime;
            lastActiveTime = currTime;
        }
    }

    private void uploadReadCount(boolean isTimerEvent) {
        if (TYPE_BOOK != bookType) {
            // Non-book types report the count half as done and successful, so markUploadDone can
            // still fire the listener.
            markUploadDone(false, true);
            return;
        }
        // 下次上传时间
        final long currTime = elapsedRealtime();
        // Rescheduled before any check, so a skipped or failed attempt still waits a full
        // interval.
        nextCountUploadTime = currTime + UPLOAD_INTERVAL_MS;
        logAuto(false, "上传开始, 下次上传间隔：" + UPLOAD_INTERVAL_MS);
        if (isTimerEvent) {
            logAutoUpload(false, "上传开始");
        }
        // Writes the current chapter bitmap so that the DB query in buildCountJson includes it.
        saveChapterCount(false, INVALID_ID, -1);
        // Being offline or having a request in flight counts as a failed round, and nothing is
        // sent.
        if (PluginRely.isNetInvalid() || countUploading) {
            markUploadDone(false, false);
            if (isTimerEvent) {
                logAutoUpload(false, (countUploading ? "正在上传" : "无网络") + ", 返回");
            }
            return;
        }
        // 具体的JSONString
        final String dataJson = buildCountJson();
        logAuto(false, "上传, " + userName + ", " + bookType + ", " + bookId + ", data=" + dataJson);
        if (StringUtil.isEmpty(dataJson)) {
            // Having no stored rows is reported as success.
            markUploadDone(false, true);
            if (isTimerEvent) {
                logAutoUpload(false, "无内容, 返回");
            }
            return;
        }
        // Both flags are raised before the request; the listener receives this tracker,
        // isTimerEvent and the attempt time.
        countUploading = true;
        countDirty = true;
        // 回调
        HttpChannel httpRequest = new HttpChannel();
        httpRequest.setOnHttpEventListener(new ReadCountUploadListener(this, isTimerEvent, currTime));
        String url = URL.appendURLParam(URL.URL_UPLOAD_READ_COUNT);
        Map<String, String> targetMap = addCommonParams(null);
        targetMap.put("data", dataJson); // 将Json数据加密后上传
        try {
            // The signed parameter map, including the JSON under data, is serialized and encrypted
            // as one UTF-8 body.
            byte[] encryptedData = CryptoUtil.encrypt(new JSONObject(targetMap).toString().getBytes("UTF-8"));
            httpRequest.getUrlString(url, encryptedData);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    // 组装上传的JSON数据
    private String buildCountJson() {
        // 获取数据库对应的Book，User下所有的章节信息
        List<ReadCountInfo> list = ReadCountDao.getInstance().queryInfoList(bookType, bookId, userName);
        // An empty list returns "", which uploadReadCount treats as nothing to send; the query
        // error is logged only when the DAO recorded one.
        if (list == null || list.size() == 0) {
            // 查询Sql出错时， 记录错误日志
            if (ReadCountDao.getInstance().lastQueryError != null) {
                logAuto(false, "获取上报数据DB出错, msg=" + ReadCountDao.getInstance().lastQueryError);
            }
            return "";
        }
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("bookId", String.valueOf(bookId));
            JSONArray chapArr = new JSONArray();
            final int count = list.size();
            for (int i = 0; i < count; i++) {
                JSONObject chapObj = new JSONObject();
                // chapterNum carries the stored chapter word count, and words carries the Base64
                // bitmap of percents seen.
                chapObj.put("chapterId", list.get(i).mChapId);
                chapObj.put("chapterNum", list.get(i).mChapWordCount);
                chapObj.put("words", list.get(i).mData);
                // 拼到数组里面
                chapArr.put(chapObj);
            }
            // [{章节1},...,{章节n}]
            dataObj.put("chapters", chapArr);
        } catch (JSONException e) {
            // On a JSON error, the partly built object is still returned.
            e.printStackTrace();
            logAuto(false, "获取上报数据JSON出错, msg=" + Util.getThrowableInfo(e));
        }
        return dataObj.toString();
    }

    /**
     * Mirrors uploadReadCount for the day bitmaps, but first flushes with accumulateTime(false)
     * and applies to every book type.
     */
    private void uploadReadTime(boolean isTimerEvent) {
        final long currTime = elapsedRealtime();
        nextTimeUploadTime = currTime + UPLOAD_INTERVAL_MS;
        logAuto(true, "上传开始, 下次上传间隔：" + UPLOAD_INTERVAL_MS);
        if (isTimerEvent) {
            logAutoUpload(true, "上传开始");
        }
        // 保存数据
        accumulateTime(false);
        // 同时判断一次是否无网络及正在上传状态
        if (PluginRely.isNetInvalid() || timeUploading) {
            markUploadDone(true, false);
            if (isTimerEvent) {
                logAutoUpload(true, (timeUploading ? "正在上传" : "无网络") + ", 返回");
            }
            return;
        }

        final String dataJson = buildTimeJson();
        logAuto(true, "上传, data=" + dataJson);

        if (StringUtil.isEmpty(dataJson)) {
            markUploadDone(true, true);
            if (isTimerEvent) {
                logAutoUpload(true, "无内容, 返回");
            }
            return;
        }

        timeUploading = true;
        timeDirty = true;

        HttpChannel httpRequest = new HttpChannel();
        httpRequest.setOnHttpEventListener(new ReadTimeUploadListener(this, isTimerEvent, currTime));

        String url = URL.appendURLParam(URL.URL_UPLOAD_READ_TIME);
        Map<String, String> targetMap = addCommonParams(null);
        targetMap.put("data", dataJson);

        try {
            byte[] data2 = CryptoUtil.encrypt(new JSONObject(targetMap).toString().getBytes("UTF-8"));
            httpRequest.getUrlString(url, data2);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one key/value pair per stored day: the date key and the Base64 minute bitmap.
     */
    private String buildTimeJson() {
        List<ReadTimeInfo> list = ReadTimeDao.getInstance().queryInfoList(bookType, bookId, userName);
        if (list == null || list.size() == 0) {
            return "";
        }
        JSONObject dataObj = new JSONObject();
        try {
            dataObj.put("bookId", String.valueOf(bookId));
            // Type 1 goes to the server as 24; normalizeBookType maps 24 and 5 back to 1.
            dataObj.put("bookType", (TYPE_BOOK == bookType) ? 24 : bookType);
            JSONArray timeArr = new JSONArray();
            final int count = list.size();
            for (int i = 0; i < count; i++) {
                JSONObject chapObj = new JSONObject();
                chapObj.put("key", list.get(i).mFormatDate);
                chapObj.put("value", list.get(i).mData);
                timeArr.put(chapObj);
            }
            dataObj.put("time", timeArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return dataObj.toString();
    }

    /**
     * Adds user, channel, version and device to the given map, or to a new one when null;
     * signParams runs last, once these entries are present.
     */
    private Map<String, String> addCommonParams(Map<String, String> map) {
        // 实例化
        if (map == null) {
            map = new HashMap<>();
        }
        // 加入账号信息
        map.put("userName", userName);
        // 获取渠道号
        map.put("channelId", Device.CHANNEL_ID);
        // 获取版本号
        map.put("versionId", Device.APP_UPDATE_VERSION);
        // 获取设备型号
        map.put("device", DeviceInfor.mModelNumber);
        // 添加签名
        BaseAccountRequest.signParams(map);
        return map;
    }

    /**
     * Requires a positive bookId and a tracker not closed by uploadData(true).
     */
    private boolean isActive() {
        return bookId > 0 && !closed;
    }

    /**
     * Finds the current user's row for this chapter, or builds a new unsaved one; only a new row
     * records the engine's word count. A stored bitmap that does not decode to exactly 13 bytes is
     * replaced by an empty one.
     */
    private void loadChapterCount(int chapId, int chapWordCount) {
        if (TYPE_BOOK != bookType) {
            return;
        }
        // 获取数据库信息
        countInfo = ReadCountDao.getInstance().queryInfo(bookType, bookId, userName, chapId);
        countBits = null;
        if (null == countInfo) { // 查询不到结果时，创建新的ReadCountInfo，并填充参数
            countInfo = new ReadCountInfo();
            countInfo.mType = bookType;
            countInfo.mBookId = bookId;
            countInfo.mUserName = userName;
            countInfo.mChapId = chapId;
            countInfo.mChapWordCount = chapWordCount;
        } else { // 查询到章节信息
            // data 保存的是当前章节的阅读位集
            countBits = BASE64.decode(countInfo.mData);
        }
        if (countBits == null || countBits.length != 13) {
            countBits = new byte[13];
        }

        logAuto(false, "当前章节=" + chapId);
    }

    /**
     * Loads or creates the record for time_stamp's date. A new record clears dataFixed so the
     * first flush applies the same-minute correction, while an existing one sets it. A bitmap that
     * does not decode to 180 bytes is reset to empty.
     */
    private void loadTimeInfo(long time_stamp) {
        String userHash = userName;
        String date = formatDate(time_stamp);
        timeInfo = ReadTimeDao.getInstance().queryInfo(bookType, bookId, userHash, date);
        timeBits = null;
        // 数据库中无记录时新建
        if (null == timeInfo) {
            timeInfo = new ReadTimeInfo();
            timeInfo.mType = bookType;
            timeInfo.mBookId = bookId; // 书籍ID
            timeInfo.mUserName = userHash; // 用户ID
            timeInfo.mFormatDate = date; // 开始阅读的时间点
            dataFixed = false;
        } else { // 有记录就解析BASE64
            timeBits = BASE64.decode(timeInfo.mData);
            dataFixed = true;
        }
        // 一天 1440 分钟，每分钟一个 bit，共 180 字节
        if (timeBits == null || timeBits.length != 180) {
            timeBits = new byte[180];
        }
    }

    // 当天的分钟下标（0 起，不足一分钟按一分钟计）
    private int minuteOfDay(final long timeInMillis) {
        // Returns hour*60 + minute, minus one when the seconds field is 0, floored at 0;
        // milliseconds are ignored. For example, 10:05:00 gives 604, 10:05:30 gives 605 and
        // 00:00:00 gives 0.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        final int second = calendar.get(Calendar.SECOND);
        return Math.max(0, calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE) + (second > 0 ? 1 : 0) - 1);
    }

    /**
     * 23:59:59.999 of the given instant's day, in the Calendar's default zone.
     */
    private long endOfDay(final long timeInMillis) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /**
     * 00:00:00.001 of the given day; minuteOfDay maps it to index 0.
     */
    private long startOfDay(final long timeInMillis) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 1);
        return calendar.getTimeInMillis();
    }

    /**
     * True only when DATE.getDateYMDHM renders both times the same. A non-positive time, such as a
     * missing lastTime stored as 0, gives false.
     */
    private boolean isSameDay(long timeInMillis1, long timeInMillis2) {
        if (timeInMillis1 <= 0 || timeInMillis2 <= 0) {
            return false;
        }

        // 精确到分钟
        return DATE.getDateYMDHM(timeInMillis1).equals(DATE.getDateYMDHM(timeInMillis2));
    }

    /**
     * Monotonic ms since boot, counting deep sleep, so gaps across screen-off are measured.
     */
    private long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Builds the date key of the day record in yyyyMMdd shape.
     */
    private String formatDate(long timeInMillis) {
        return Util.getTimeFormatStr(new Date(timeInMillis), "yyyyMMdd");
    }

    /**
     * Asks the server for a total only when no local day record exists for this user and book; the
     * reply goes to ReadTimeSyncListener.
     */
    private void requestTotalTime(int bookType, int bookId) {
        if (bookId <= 0) {
            return;
        }
        int count = ReadTimeDao.getInstance().countRecords(bookType, bookId, userName);
        // 没有记录才需要向服务端请求
        if (count > 0) {
            return;
        }
        logRaw(bookType, "请求总时长");
        // 向服务端请求数据
        HttpChannel httpRequest = new HttpChannel();
        httpRequest.setOnHttpEventListener(new ReadTimeSyncListener(this, bookType, bookId));
        String url = URL.appendURLParam(URL.URL_READ_TIME);

        Map<String, String> targetMap = new HashMap<>();
        targetMap.put("bookId", String.valueOf(bookId));
        addCommonParams(targetMap);
        // bookId is added before addCommonParams, so it is in the map when signParams runs.
        httpRequest.getUrlString(url, targetMap);
    }

    /**
     * Keeps the larger of the stored and given totals; zero or negative minutes, or a non-positive
     * bookId, are ignored.
     */
    void saveMaxTime(int bookType, int bookId, int minute) {
        if (minute <= 0 || bookId <= 0) {
            return;
        }
        int curMinute = getSavedMinutes(bookType, bookId);
        if (minute > curMinute) {
            AssetStore.getInstance().setInt(timeKey(bookType, bookId), minute);
        }
    }

    /**
     * Adds to the stored total and ignores non-positive amounts. For example, 3 new bits with the
     * correction add 2, and 1 new bit with the correction adds nothing.
     */
    private void addSavedTime(int bookType, int bookId, int minute) {
        if (minute <= 0 || bookId <= 0) {
            return;
        }
        int lastSaved = getSavedMinutes(bookType, bookId);
        AssetStore.getInstance().setInt(timeKey(bookType, bookId), lastSaved + minute);
    }

    /**
     * 阅读总时长相关联的key
     * 
     */
    final String timeKey(int bookType, int bookId) {
        // Keys are per user and book, for example readTime_<user>_7 for a book and
        // readTime_<user>_7_26 for type 26, so types sharing a book id keep separate totals.
        String timeKey = "readTime" + "_" + userName + "_" + bookId;
        return (TYPE_BOOK != bookType ? timeKey + "_" + bookType : timeKey);
    }

    /**
     * 最后阅读时间相关联的key
     * 
     */
    private String lastTimeKey(int bookType, int bookId) {
        // Stores the wall-clock end of the last flushed span, under the same per-user, per-book,
        // per-type scheme as timeKey.
        String timeKey = "readTime_lastTime" + "_" + userName + "_" + bookId;
        return (TYPE_BOOK != bookType ? timeKey + "_" + bookType : timeKey);
    }

    /**
     * Sets bits [fromIndex, toIndex), most significant bit first in each byte, and returns how
     * many were 0 before. For example, 3 to 13 applies mask 0x1F to byte 0 (bits 3 to 7) and 0xF8
     * to byte 1 (bits 8 to 12), ten bits in all. A null array, negative start, reversed range or
     * end past the array returns 0 and changes nothing.
     */
    private static int countBitsInRange(final byte[] bits, final int fromIndex, final int toIndex) {
        // 检查范围和长度，不合法时返回0
        if (bits == null || fromIndex < 0 || toIndex < fromIndex || bits.length * 8 < toIndex) {
            return 0;
        }

        int newlyMarked = 0; // 新增数量
        int fromByteEx = bitToByteIndex(fromIndex);
        int toByteEx = bitToByteIndex(toIndex - 1);
        int fromMask = 0xFF >>> (fromIndex - fromByteEx * 8);
        // The shift can leave bits above 0xFF in the int; they are dropped when the result is
        // stored into a byte.
        int toMask = 0xFF << (8 - (toIndex - toByteEx * 8));

        // 置位 [fromIndex, toIndex) 范围内的位，并统计新增的位数
        if (fromByteEx == toByteEx) { // 在同一个字节内
            newlyMarked += setBitsAndCount(bits, fromByteEx, fromMask & toMask);
        } else {
            // 当前最小的字节与fromMask算新增数量
            newlyMarked += setBitsAndCount(bits, fromByteEx, fromMask);
            // Bytes strictly between the first and the last are filled whole.
            while (++fromByteEx < toByteEx) {
                // 中间的字节全部置位
                newlyMarked += setBitsAndCount(bits, fromByteEx, 0xFF);
            }
            newlyMarked += setBitsAndCount(bits, toByteEx, toMask);
        }
        return newlyMarked;
    }

    /**
     * Returns how many bits the OR turned on; an index outside the array returns 0.
     */
    private static int setBitsAndCount(final byte[] bits, final int index, final int mask) {
        // 检查索引和长度，不合法时返回0
        if (bits == null || index < 0 || index >= bits.length) {
            return 0;
        }
        final int oldBitCount = countSetBits(bits[index]);
        bits[index] |= mask; // 将mask中为1的位置也设为1
        final int newBitCount = countSetBits(bits[index]);
        return newBitCount - oldBitCount; // 新增数量=新数量-原有数量
    }

    /**
     * Masking with 0xFF stops sign extension of negative bytes from inflating the count.
     */
    private static int countSetBits(final byte bits) {
        return Integer.bitCount(bits & 0xFF);
    }

    /**
     * Untagged log entry; nothing is recorded until attachLogger has created the uploader.
     */
    public void logDebug(String msg) {
        logRaw(bookType, msg);
    }

    /**
     * logIt true tags the entry as time data, false as word-count data.
     */
    void logAuto(boolean logIt, String msg) {
        logTyped(bookType, logIt, msg);
    }

    void logRaw(int bookType, String msg) {
        if (logUploader != null) {
            logUploader.appendLog("", msg);
        }
    }

    private void logTyped(int bookType, boolean logIt, String msg) {
        if (logUploader != null) {
            logUploader.appendLog(logIt ? "时长" : "字数", msg);
        }
    }

    /**
     * Maps a fraction to a percent bucket from 0 to 99: 0.385 gives 38, 1.0 and above give 99, and
     * negatives give 0.
     */
    private int percentToIndex(float percent) {
        if (percent < 0) {
            return 0;
        }
        if (percent >= 1.0f) {
            return 99;
        }
        return (int) (percent * 100);
    }

    /**
     * Converts a bit index to a byte index at 8 bits per byte; 12 gives 1.
     */
    private static int bitToByteIndex(final int bitIndex) {
        return bitIndex >> 3;
    }

    /**
     * Maps 24 and 5 to TYPE_BOOK and leaves every other value unchanged.
     */
    private static int normalizeBookType(int bookType) {
        // 类型 24 和 5 都按书籍处理
        boolean isBook = 24 == bookType || 5 == bookType;
        if (isBook) {
            return TYPE_BOOK;
        }
        return bookType;
    }

    /**
     * Builds a fixed prefix followed by the type's display name, with a fallback for unknown
     * types.
     */
    private static String getTypeName(int bookType) {
        String typeStr;
        switch (bookType) {
            case TYPE_BOOK:
                typeStr = "书籍";
                break;
            case TYPE_LISTEN:
                typeStr = "听书";
                break;
            case TYPE_BIG_CAFE:
                typeStr = "大咖";
                break;
            default:
                typeStr = "未知";
        }
        return "阅读统计 - " + typeStr;
    }

    /**
     * Returns the engine's current chapter index when it has a catalog entry (index >= 0), else
     * -1; a null engine also gives -1.
     */
    public static int getChapterIndex(LayoutCore layoutCore) {
        if (layoutCore == null) {
            return -1;
        }
        int chapterCatalogIndex = layoutCore.getChapterCatalogIndex(layoutCore.getChapIndexCur());
        return chapterCatalogIndex >= 0 ? layoutCore.getChapIndexCur() : -1;
    }

    /**
     * Returns -1 for a null engine, which is what the engine-less constructor passes on.
     */
    public static int getChapterWordCount(LayoutCore layoutCore) {
        if (layoutCore == null) {
            return -1;
        }
        return layoutCore.getChapterWordCount(layoutCore.getChapIndexCur());
    }

    /**
     * 计算章节该章阅读完的最大比例（已读完尾页时直接返回1）
     * 
     */
    public static float getPageMaxPercent(LayoutCore layoutCore) {
        // The tail page reports 1.0, so its range reaches bucket 99 and the final page can
        // complete the chapter.
        if (layoutCore == null) {
            return 0f;
        }
        return layoutCore.isChapTailPageCur() ? 1.0f : layoutCore.getPageMaxPercentInChapter();
    }

    /*----------------------- start· UploadListener ----------------------*/

    public void onEvent(String event) {
        // 空实现
    }

    /**
     * Sets both halves back to 0 (not started) before a new round.
     */
    private void resetUploadFlags() {
        countUploadState = 0;
        timeUploadState = 0;
    }

    /**
     * @param isReadTime true 阅读时长，false 阅读字数
     */
    void markUploadDone(boolean isReadTime, boolean success) {
        // States are 1 for failed and 2 for succeeded. The listener fires on each call that leaves
        // both halves nonzero; after time reports 2 and count reports 1, it gets (true, false).
        if (isReadTime) {
            timeUploadState = success ? 2 : 1;
        } else {
            countUploadState = success ? 2 : 1;
        }
        if (uploadListener != null && timeUploadState > 0 && countUploadState > 0) {
            uploadListener.onUploadState(timeUploadState == 2, countUploadState == 2);
        }
    }

    public void setUploadListener(UploadListener listener) {
        this.uploadListener = listener;
    }

    /*----------------------- end· UploadListener ----------------------*/

    /**
     * 上传本地阅读数据。
     * 
     */
    public static void uploadLocalData(String source) {

        // The gates run in order: a batch in progress, the device check, the shared cool-down,
        // then no pending books; any one of them returns without uploading.
        if (uploadingCount > 0) {
            logUpload(source, "正在上传, 返回");
            return;
        }

        if (NetworkUtil.isDeviceUnsupported()) {
            logUpload(source, "无网络, 返回");
            return;
        }

        // Wall-clock time, matching nextAllowedUploadTime.
        final long currTime = System.currentTimeMillis();
        if (currTime < nextAllowedUploadTime) {
            logUpload(source, "距上次成功不足2分钟, 请稍后再调用");
            return;
        }

        final Set<Integer> bookIds = getPendingIds();
        if (bookIds == null || bookIds.size() <= 0) {
            // Finding no data still starts a 2-minute cool-down, so repeated calls skip the DB
            // queries.
            nextAllowedUploadTime = System.currentTimeMillis() + RETRY_DELAY_MS;
            logUpload(source, "无数据, 不需要上传");
            return;
        }

        // The upload itself starts on the UI thread, with the collected ids and the caller's
        // source label.
        Util.runOnUiThread(new BookUploadStarter(bookIds, source));
    }

    /**
     * @return 当前用户有待上传书籍数据的书id集合，没有时返回null
     */
    static Set<Integer> getPendingIds() {
        // 目前的用户名
        final String userName = PluginRely.getUserName();
        // 获取未上传的阅读时间的书籍
        final Set<Integer> idSet1 = ReadTimeDao.getInstance().getBookIds(TYPE_BOOK, userName);
        // Collects book ids that have stored time rows and ids that have stored count rows, for
        // the current user and type 1.
        final Set<Integer> idSet2 = ReadCountDao.getInstance().queryBookIds(TYPE_BOOK, userName);
        final int count = (idSet1 == null ? 0 : idSet1.size()) + (idSet2 == null ? 0 : idSet2.size());
        if (count == 0) {
            return null;
        }

        // The result is a union, so a book in both sets appears once; the capacity is the sum of
        // both sizes. null is returned earlier when both sets are empty or null.
        Set<Integer> idSet = new HashSet<>(count);
        if (idSet1 != null) {
            idSet.addAll(idSet1);
        }

        if (idSet2 != null) {
            idSet.addAll(idSet2);
        }

        return idSet;
    }

    /**
     * Tagged as an automatic upload, then as time or word count.
     */
    static void logAutoUpload(boolean logIt, String msg) {
        logUpload("自动", (logIt ? "时长" : "字数") + ", " + msg);
    }

    /**
     * Goes straight to Logger, independent of attachLogger.
     */
    static void logUpload(String ty, String msg) {
        Logger.log("上传本地阅读数据，" + ty + "，" + msg);
    }

    /**
     * Called once per round, with whether each half succeeded.
     */
    public interface UploadListener {
        void onUploadState(boolean timeSucceed, boolean countSucceed);
    }

    /**
     * Created by attachLogger; until then the instance log methods drop their messages.
     */
    private ReadLogUploader logUploader;

    /**
     * Reuses a single uploader per tracker and passes this tracker to it on each call.
     */
    public void attachLogger() {
        if (logUploader == null) {
            logUploader = new ReadLogUploader();
        }
        logUploader.upload(this);
    }
}
