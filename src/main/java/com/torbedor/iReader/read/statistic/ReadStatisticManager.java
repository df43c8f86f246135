/*
 * Records which parts of each chapter, and which minutes of each day, a user spends in one open
 * book, as bit arrays saved per user through ReadCountDao and ReadTimeDao and later uploaded as
 * gzip-compressed JSON. The reader drives an instance through onPageChanged, onPause, onResume,
 * onLoginSuccess, refreshReadTime and upload. Each passes checkValid first, and most then call
 * statisticReadCount, which marks the left page's percent range, or statisticReadTime, which marks
 * elapsed minutes. Durations come from SystemClock, mapped onto a wall start time. A per-user
 * minute total is kept in SPHelperBook, and upload(true) ends the instance.
 */
package com.torbedor.iReader.read.statistic;

import android.os.SystemClock;
import android.util.Log;

import com.vellelor.iReaderFree.BuildConfig;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelperBook;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.account.AccountHandler;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.statistic.bean.ReadCountInfo;
import com.torbedor.iReader.read.statistic.bean.ReadTimeInfo;
import app.readcount.ReadCountDao;
import app.readcount.ReadTimeDao;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.Zip;
import com.torbedor.net.AbsHttpChannel;
import com.torbedor.net.HttpChannel;
import com.torbedor.net.OnHttpEventListener;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one book's reading session; instance state changes only through the public entry points,
 * except the two upload status fields, which the HTTP listeners also write.
 */
public class ReadStatisticManager {

    public static final int TYPE_BOOK = 1;

    private static final int ACTION_PAGE_CHANGED = 1;
    private static final int ACTION_ONPAUSE = 2;
    private static final int ACTION_REFRESH = 3;
    private static final int ACTION_UPLOAD = 4;

    /**
     * Values for the two upload status fields; upload treats zero or less (initial or failed) as
     * needing a new upload, while uploading and success are skipped unless the book is closing.
     */
    private static final int UPLOAD_FAIL = -1;
    private static final int UPLOAD_INIT = 0;
    private static final int UPLOAD_UPLOADING = 1;
    private static final int UPLOAD_SUCCESS = 2;

    /**
     * Both limits are milliseconds compared with SystemClock differences: a page shown for 1000 ms
     * or less adds no percent bits, and one page contributes at most 300000 ms of reading time.
     */
    private static final int DURATION_VALID_PAGE_MIN = 1000;// 页面显示多久才能算1次阅读
    private static final int DURATION_VALID_PAGE_MAX = 300000;// 单页最多计入的时长

    /**
     * Used by byteIndex: shifting a bit index right by 3 divides it by 8, giving the byte that
     * holds the bit.
     */
    private static final int ADDRESS_BITS_PER_BYTE = 3;
    /**
     * As an int this is -1, so shifting it left leaves the top bits of the low byte set; only that
     * low byte matters once the mask is ORed into a byte.
     */
    private static final byte BYTE_MASK = (byte) 0xFF;

    /**
     * User name captured at construction; onLoginSuccess compares the current name against it to
     * detect a user switch.
     */
    private String mCurUserName = PluginRely.getUserName();

    private int mStatisticType;//统计类型
    private int mBookId;//当前书本id，非法值为0
    private List<ChapterItem> mLstChapItem;//目录列表
    private boolean isEnd;//书本是否已关闭
    private ReadCountInfo mReadCountInfo;//阅读字数数据库对象
    private ReadTimeInfo mReadTimeInfo;//阅读时长数据库对象
    /**
     * 13 bytes (104 bits), of which indexes 0 to 99 map to whole percents of the chapter, bit 0
     * being the most significant bit of byte 0; the time array below uses the same bit order with
     * one bit per minute.
     */
    private byte[] mArrayReadCount;//该章节的阅读情况数组，bit数为章节字数百分比
    private byte[] mArrayReadTime;//该天的阅读时长数组，bit数为一天的分钟数
    private boolean mIsReadTimeLocal;//是否已有本地时长数据；该值影响是否做上次阅读时间校验

    private float mLastPageMinPercent;//上次页面在本章的起始百分比
    private float mLastPageMaxPercent;//上次页面在本章的结束百分比
    /**
     * The wall start time pairs with mReadStartClock: later wall times are computed as this value
     * plus a clock difference, and every method that changes one of the two also moves the other.
     */
    private long mReadStartTimeStamp;//开始阅读时间点
    private long mReadDayEndTimeStamp;//开始阅读当天的最后时刻
    private long mReadStartClock;//开始计算阅读时长的SystemClock(系统已开机毫秒数)，修改系统时间后仍是真实阅读时长
    private long mReadPageStartClock;//应计算阅读字数的页面阅读开始时系统时钟值
    /**
     * Written both here and from the HTTP listeners; volatile makes those writes visible to
     * whichever thread later calls upload.
     */
    private volatile int mReadCountUploadBeforeClose;//阅读字数上传状态：0初始、1上传中、-1失败、2成功
    private volatile int mReadTimeUploadBeforeClose;//阅读时长上传状态

    /**
     * 获取格式化的总阅读时长
     */
    public static String getTotalReadTimeFormat(int bookId) {
        String strPre = APP.getString(R.string.reading_time_pre);
        int minute = getTotalReadTime(bookId);
        // Example: 45 minutes gives the prefix, 45 and the minute unit; 125 gives hour 2 and
        // remainder 5, so prefix, 2, hour unit, 5, minute unit; 120 leaves out the minute part
        // because the remainder is 0.
        if (minute < 60) {
            return strPre + minute + APP.getString(R.string.reading_time_minute);
        } else {
            int minuteRemainder = minute % 60;
            int hour = minute / 60;
            String strHour = hour + APP.getString(R.string.reading_time_hour);
            if (minuteRemainder > 0) {
                strHour += minuteRemainder + APP.getString(R.string.reading_time_minute);
            }
            return strPre + strHour;
        }
    }

    /**
     * 获取总阅读时长（分钟）
     */
    public static int getTotalReadTime(int bookId) {
        // The key includes the current user name, so each user has a separate total; 0 is returned
        // when nothing is stored.
        return SPHelperBook.getInstance().getInt(getSPReadTimeKey(bookId), 0);
    }

    public ReadStatisticManager(int type, int bookId, int chapId, float minPercent, float maxPercent, List<ChapterItem> lstChapItem) {
        mStatisticType = type;
        mBookId = bookId;
        mLstChapItem = lstChapItem;
        // Setup is skipped when bookId is not positive, and since bookId never changes, every
        // public method then does nothing. The total-time update below asks the server only when
        // this user has no local time records, and its reply arrives asynchronously.
        if (checkValid()) {
            logTest("初始化，bookId=" + mBookId);
            isEnd = false;

            // 更新总阅读时长
            updateTotalReadTime(mStatisticType, mBookId);

            // 初始化该章阅读情况数据库
            initReadCountInfo(chapId);

            // 初始化页面范围
            mLastPageMinPercent = minPercent;
            mLastPageMaxPercent = maxPercent;

            // 初始化阅读时长起始时间
            mReadStartTimeStamp = DATE.getFixedTimeStamp();
            initReadTimeInfo(mReadStartTimeStamp);
            mReadDayEndTimeStamp = getDayEndTime(mReadStartTimeStamp);
            // The page clock starts equal to the range clock, which statisticReadTime reads as no
            // earlier page lying in the current range.
            mReadStartClock = getCurClock();
            mReadPageStartClock = mReadStartClock;
            logTest(true, "开始计时=" + DATE.getDateYMDHMS(new Date(mReadStartTimeStamp)));
        }
    }

    public void onPageChanged(int chapId, float minPercent, float maxPercent) {
        if (checkValid()) {
            // Both statistic calls must run before the page range and page clock are replaced,
            // because they measure and mark the page being left.
            logTest("翻页，chapId=" + chapId + "， " + minPercent + " ～ " + maxPercent);

            // 更新上次页面阅读字数
            statisticReadCount(true, chapId);

            // 更新上次页面阅读时长
            statisticReadTime(true);

            // 更新页面范围
            mLastPageMinPercent = minPercent;
            // Resetting the page clock starts the 1000 ms validity window for the new page; the
            // range clock is left alone, so a run of page turns keeps accumulating into one time
            // range.
            mLastPageMaxPercent = maxPercent;
            mReadPageStartClock = getCurClock();

            // 最后一章上传
            if (mLstChapItem != null && mLstChapItem.size() > 0 && chapId == mLstChapItem.get(mLstChapItem.size() - 1).getId() + 1 && maxPercent > 0.5f) {
                // Uploads without closing once the new chapId equals the last catalog item's id
                // plus one and the page reaches past half; upload then skips each kind whose
                // status is uploading or success.
                upload(false);
            }
        }
    }

    public void onLoginSuccess() {
        // The same name as before does nothing, so repeated login callbacks for one user keep the
        // running session.
        if (checkValid() && !PluginRely.getUserName().equals(mCurUserName)) {
            mCurUserName = PluginRely.getUserName();

            // Pending count and time data are first written into the current records, then both
            // records are reloaded under the new user, the clocks restart from now and both upload
            // statuses return to initial, so the new user's data is uploaded again.
            logTest("切换用户， " + mCurUserName);
            // 更新用户
            statisticReadCount(false, -1);
            statisticReadTime(false);
            // Reloads the same chapter for the new user, or chapter -1 when no record was loaded.
            initReadCountInfo(mReadCountInfo != null ? mReadCountInfo.mChapId : -1);
            mReadCountUploadBeforeClose = 0;
            mReadStartTimeStamp = DATE.getFixedTimeStamp();
            initReadTimeInfo(mReadStartTimeStamp);
            mReadDayEndTimeStamp = getDayEndTime(mReadStartTimeStamp);
            mReadStartClock = getCurClock();
            mReadPageStartClock = mReadStartClock;

            mReadTimeUploadBeforeClose = 0;

            // May fetch the new user's total from the server when that user has no local time
            // records.
            updateTotalReadTime(mStatisticType, mBookId);
        }
    }

    /**
     * 主要考虑跨天，需进行fix处理
     */
    public void onResume() {
        if (checkValid()) {
            // 更新阅读时长起始时间
            long curClock = getCurClock();
            // Moves the wall start forward by the clock time since the last reset, so a paused
            // span is skipped: a range reset at pause at 10:00 and resumed 20 minutes later now
            // starts at 10:20.
            mReadStartTimeStamp = mReadStartTimeStamp + (curClock - mReadStartClock);

            // When that passes the stored day end, the record for the new date is loaded before
            // the day end is recomputed from the new start.
            if (mReadStartTimeStamp > mReadDayEndTimeStamp) {
                initReadTimeInfo(mReadStartTimeStamp);
            }

            mReadDayEndTimeStamp = getDayEndTime(mReadStartTimeStamp);
            mReadStartClock = curClock;
            // Both clocks restart at resume, so the first page afterwards again needs more than
            // 1000 ms to be valid.
            mReadPageStartClock = curClock;
            logTest(true, "重新可见，开始计时=" + DATE.getDateYMDHMS(new Date(mReadStartTimeStamp)));
        }
    }

    public void onPause() {
        if (checkValid()) {
            // Flushes both statistics as non-page-change calls, so the percent data is written to
            // the database and the time is recorded and saved up to this moment.
            logTest( "息屏");

            // 更新上次页面阅读字数
            statisticReadCount(false, -1);

            // 更新上次页面阅读时长
            statisticReadTime(false);
        }
    }

    public void refreshReadTime() {
        if (checkValid()) {
            // Records and saves the reading time up to now; the percent data is not touched.
            logTest(true, "强制刷新");
            statisticReadTime(false);
        }
    }

    public void upload(boolean isBookClose) {
        if (checkValid()) {
            logTest( "上传数据, isClose=" + isBookClose);
            // Once isEnd is set, checkValid fails, so this is the last call that does anything; a
            // closing upload also ignores an earlier success status.
            if (isBookClose) {
                isEnd = true;
            }

            // 字数上传，退出时强制上传
            if (isBookClose || mReadCountUploadBeforeClose <= 0) {
                // The data is flushed to the database first because the upload reads its payload
                // back from the DAO, not from memory.
                statisticReadCount(false, -1);
                uploadReadCount(isBookClose);
            }

            // 时长上传
            if (isBookClose || mReadTimeUploadBeforeClose <= 0) {
                statisticReadTime(false);
                uploadReadTime(isBookClose);
            }
        }
    }

    private void statisticReadCount(boolean isPageChange, int chapId) {
        // 存内存
        final long curClock = getCurClock();
        // Strictly more than 1000 ms on the page is required; a page opened at clock 5000 and left
        // at 6000 adds nothing.
        boolean isValid = (curClock - mReadPageStartClock) > DURATION_VALID_PAGE_MIN;
        if (isValid) {
            // Marks the last page's range, end inclusive, into the current chapter's array: 0.10
            // to 0.155 gives bits 10 to 15 and returns 6, or fewer when some of those bits were
            // set before.
            int addNumber = setData(mArrayReadCount, convertToCountBitIndex(mLastPageMinPercent), convertToCountBitIndex(mLastPageMaxPercent) + 1);
            logTest(false, "设置内存，新增数量=" + addNumber + "，（" + mLastPageMinPercent + " ～ " + mLastPageMaxPercent + "）");
        }

        // 非翻页或切换章节时，将内存数据写入数据库
        if (!isPageChange || mReadCountInfo.mChapId != chapId) {
            // 存数据库
            mReadCountInfo.mData = BASE64.encode(mArrayReadCount);
            // An id above -1 means the row exists; otherwise the insert returns the new id, which
            // is kept so later saves update instead of inserting again.
            if (mReadCountInfo.mId > -1) {
                ReadCountDao.getInstance().update(mReadCountInfo);
            } else {//第一次保存插入
                mReadCountInfo.mId = ReadCountDao.getInstance().insert(mReadCountInfo);
            }
        }

        // 切换章节，从数据库获取新章节的数据
        if (isPageChange && (mReadCountInfo.mChapId != chapId)) {
            // Runs only after the old chapter is saved, since it replaces mReadCountInfo and the
            // array; the page just marked belongs to the old chapter.
            initReadCountInfo(chapId);
        }
    }

    private void statisticReadTime(boolean isPageChange) {
        // 存内存（同天）
        long curClock = getCurClock();
        boolean isValid = (curClock - mReadPageStartClock) > DURATION_VALID_PAGE_MIN;
        // Stays 0 when nothing should be recorded for this call.
        long timeStamp = 0;
        if (!isValid) {//无效页面，为防止用户直接退出丢失阅读状态，这里进行非界面重新可见的存储方案
            // A short page still records when an earlier page lies in the current range (page
            // clock later than range clock), ending the range now so a quick exit keeps that
            // earlier time; with no earlier page nothing is recorded.
            if (mReadPageStartClock > mReadStartClock) {
                timeStamp = mReadStartTimeStamp + (curClock - mReadStartClock);
            }
        } else {//有效页面
            // A page longer than 300000 ms is cut at page start plus five minutes. Example: range
            // and page start at clock 0 and now is 420000, so the end is start plus 300000;
            // because the start later jumps to now, the last two minutes are dropped.
            if (curClock - mReadPageStartClock > DURATION_VALID_PAGE_MAX) {
                timeStamp = mReadStartTimeStamp + (mReadPageStartClock - mReadStartClock) + DURATION_VALID_PAGE_MAX;
            } else if (!isPageChange) {//非翻页（如onPause），直接记录到当前时刻
                timeStamp = mReadStartTimeStamp + (curClock - mReadStartClock);
            }
        }

        if (timeStamp > 0) {
            if (timeStamp > mReadDayEndTimeStamp) {//跨天了
                logTest(true, "跨天了");
                //前一天
                int newMinute = setData(mArrayReadTime, convertToTimeBitIndex(mReadStartTimeStamp), convertToTimeBitIndex(mReadDayEndTimeStamp) + 1);
                logTest(true, "前一天数据，新增数=" + newMinute + "，（" + DATE.getDateYMDHM(mReadStartTimeStamp) + " ~ " + DATE.getDateYMDHM(mReadDayEndTimeStamp) + "）");
                addTotalReadTime(mBookId, newMinute);

                // The old day's record is saved here whatever isPageChange is, because
                // initReadTimeInfo replaces the record and its array next.
                mReadTimeInfo.mData = BASE64.encode(mArrayReadTime);
                if (mReadTimeInfo.mId > -1) {
                    ReadTimeDao.getInstance().update(mReadTimeInfo);
                } else {
                    mReadTimeInfo.mId = ReadTimeDao.getInstance().insert(mReadTimeInfo);
                }

                //当天
                initReadTimeInfo(timeStamp);
                // The range now starts at 00:00:00.001 of the new day, and the clock is moved by
                // the same amount to keep the pairing: a start of 23:50:00.000 at clock C becomes
                // 00:00:00.001 at clock C plus 600001.
                long dayStart = getDayStartTime(timeStamp);
                mReadStartClock = mReadStartClock + (dayStart - mReadStartTimeStamp);
                mReadStartTimeStamp = dayStart;
            }

            boolean isLastMinuteSame = false;//上次记录时间与本次是否在同一分钟
            // Runs once per day record loaded without local data: when the last stored end time
            // falls in the same minute as this one, one minute is subtracted from the total, since
            // that minute was already added.
            if (!mIsReadTimeLocal) {//若无本地数据则处理一下上次阅读时间的同分钟问题
                mIsReadTimeLocal = true;

                long lastTime = SPHelperBook.getInstance().getLong(getSPReadTimeLastTimeKey(mBookId), 0);
                isLastMinuteSame = isInSameMinute(lastTime, timeStamp);
                logTest(true, "数据修正");
            }

            //当天
            int newMinute = setData(mArrayReadTime, convertToTimeBitIndex(mReadStartTimeStamp), convertToTimeBitIndex(timeStamp) + 1);
            // newMinute counts only newly set bits, so minutes already recorded for the day are
            // not added to the total again.
            logTest(true, "当天数据，新增数=" + newMinute + "，（" + DATE.getDateYMDHM(mReadStartTimeStamp) + " ~ " + DATE.getDateYMDHM(timeStamp) + "）");

            // 增加总阅读时长
            SPHelperBook.getInstance().setLong(getSPReadTimeLastTimeKey(mBookId), timeStamp);
            // The end time was just stored under the per-user key for the next same-minute check;
            // a count of 0 or below here leaves the total unchanged.
            addTotalReadTime(mBookId, newMinute - (isLastMinuteSame ? 1 : 0));
            logTest(true, "总时长=" + getTotalReadTime(mBookId));

            // 非翻页时存数据库
            if (!isPageChange) {
                // On a page change the day array stays in memory only; it is written at the next
                // non-page-change flush or when the day rolls over.
                mReadTimeInfo.mData = BASE64.encode(mArrayReadTime);
                if (mReadTimeInfo.mId > -1) {
                    ReadTimeDao.getInstance().update(mReadTimeInfo);
                } else {
                    mReadTimeInfo.mId = ReadTimeDao.getInstance().insert(mReadTimeInfo);
                }
            }

            // Advances the wall start to now and restarts both clocks, so the next range begins
            // where this one ended; in the capped case the time past five minutes is skipped.
            mReadStartTimeStamp = mReadStartTimeStamp + (curClock - mReadStartClock);
            mReadDayEndTimeStamp = getDayEndTime(mReadStartTimeStamp);
            mReadStartClock = curClock;
            mReadPageStartClock = curClock;
        }
    }

    private void uploadReadCount(final boolean isBookClose) {
        // Nothing is sent when isNetInvalid returns true or when no rows exist, and the status
        // then keeps its previous value.
        if (!PluginRely.isNetInvalid()) {
            String jsonData = getReadCountUploadData();
            logTest(false, "上传, isClose=" + isBookClose + ", data=" + jsonData);

            if (!STR.isEmptyNull(jsonData)) {
                // Set before sending, so further non-closing uploads skip counts until the
                // listener reports failure.
                mReadCountUploadBeforeClose = UPLOAD_UPLOADING;
                HttpChannel httpChannel = new HttpChannel();
                httpChannel.setOnHttpEventListener(new OnHttpEventListener() {

                    @Override
                    public void onHttpEvent(AbsHttpChannel absHttpChannel, int what, Object msg) {
                        // Event 0 marks failure; for event 5 the status is set to failure first
                        // and raised to success only when the reply parses and its code is 0, so a
                        // reply that cannot be parsed counts as a failure.
                        switch (what) {
                            case 0:
                                mReadCountUploadBeforeClose = UPLOAD_FAIL;
                                break;
                            case 5://收到服务端返回
                                mReadCountUploadBeforeClose = UPLOAD_FAIL;
                                try {
                                    JSONObject obj = new JSONObject((String) msg);
                                    int ret = obj.optInt("code");
                                    if (ret == 0) {
                                        logTest(false, "上传成功" + ", isClose" + isBookClose);
                                        mReadCountUploadBeforeClose = UPLOAD_SUCCESS;

                                        // After a successful closing upload, the local count rows
                                        // for this book are deleted, using the user name current
                                        // when the reply arrives.
                                        if (isBookClose) {
                                            //上传成功，删除所有本地数据
                                            ReadCountDao.getInstance().deleteByBook(mStatisticType, mBookId, PluginRely.getUserName());
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
                // The body is the JSON of the common fields plus the payload under data,
                // gzip-compressed from its UTF-8 bytes.
                String url = URL.appendURLParam(URL.URL_UPLOAD_READ_COUNT);
                Map<String, String> postData = getCommonPostData(null);
                postData.put("data", jsonData);
                String dataString;
                try {
                    dataString = new JSONObject(postData).toString();
                    byte[] byteData = Zip.gZip(dataString.getBytes("UTF-8"));
                    httpChannel.getUrlString(url, byteData);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String getReadCountUploadData() {
        String dataString = "";
        // Reads every stored chapter row of the book for the current user; with none, the empty
        // string is returned, which the caller treats as nothing to send.
        List<ReadCountInfo> lst = ReadCountDao.getInstance().queryInfoList(mStatisticType, mBookId, PluginRely.getUserName());
        if (lst != null && lst.size() != 0) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("bookId", String.valueOf(mBookId));
                JSONArray jsonChaps = new JSONArray();
                int len = lst.size();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonChap = new JSONObject();
                    jsonChap.put("chapterId", lst.get(i).mChapId);
                    jsonChap.put("chapterNum", lst.get(i).mChapWordCount);
                    jsonChap.put("words", lst.get(i).mData);
                    jsonChaps.put(jsonChap);
                }
                jsonObject.put("chapters", jsonChaps);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dataString = jsonObject.toString();
        }
        return dataString;
    }

    private void uploadReadTime(final boolean isClose) {
        if (!PluginRely.isNetInvalid()) {
            String jsonData = getReadTimeUploadData();
            logTest(true, "上传, isClose=" + isClose + ", data=" + jsonData);

            if (!STR.isEmptyNull(jsonData)) {
                // Same flow as the count upload, with its own status field and with the time
                // records deleted after a successful closing upload.
                mReadTimeUploadBeforeClose = UPLOAD_UPLOADING;
                HttpChannel httpChannel = new HttpChannel();
                httpChannel.setOnHttpEventListener(new OnHttpEventListener() {

                    @Override
                    public void onHttpEvent(AbsHttpChannel absHttpChannel, int what, Object msg) {
                        switch (what) {
                            case 0:
                                mReadTimeUploadBeforeClose = UPLOAD_FAIL;
                                break;
                            case 5://收到服务端返回
                                mReadTimeUploadBeforeClose = UPLOAD_FAIL;
                                try {
                                    JSONObject obj = new JSONObject((String) msg);
                                    int ret = obj.optInt("code");
                                    if (ret == 0) {
                                        logTest(true, "上传成功, isClose=" + isClose);
                                        mReadTimeUploadBeforeClose = UPLOAD_SUCCESS;

                                        if (isClose) {
                                            //上传成功，删除所有本地数据
                                            ReadTimeDao.getInstance().deleteRecords(mStatisticType, mBookId, PluginRely.getUserName());
                                        }
                                    }
                                } catch (Exception e) {
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
                String url = URL.appendURLParam(URL.URL_UPLOAD_READ_TIME);
                Map<String, String> postData = getCommonPostData(null);
                postData.put("data", jsonData);
                String dataString;
                try {
                    dataString = new JSONObject(postData).toString();
                    byte[] byteData = Zip.gZip(dataString.getBytes("UTF-8"));
                    httpChannel.getUrlString(url, byteData);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private String getReadTimeUploadData() {
        String dataString = "";
        // One entry per stored day: key is the yyyyMMdd date and value is the Base64 minute bits.
        List<ReadTimeInfo> lst = ReadTimeDao.getInstance().queryInfoList(mStatisticType, mBookId, PluginRely.getUserName());
        if (lst != null && lst.size() != 0) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("bookId", String.valueOf(mBookId));
                jsonObject.put("bookType", 24);
                JSONArray jsonChaps = new JSONArray();
                int len = lst.size();
                for (int i = 0; i < len; i++) {
                    JSONObject jsonChap = new JSONObject();
                    jsonChap.put("key", lst.get(i).mFormatDate);
                    jsonChap.put("value", lst.get(i).mData);
                    jsonChaps.put(jsonChap);
                }
                jsonObject.put("time", jsonChaps);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dataString = jsonObject.toString();
        }
        return dataString;
    }

    /**
     * Fills the given map, or a new one when it is null, with user, channel, version and device
     * fields, then calls AccountHandler.addSignParam last; the same map is returned.
     */
    private static Map<String, String> getCommonPostData(Map<String, String> postData) {
        if (postData == null) {
            postData = new HashMap<String, String>();
        }
        postData.put("userName", PluginRely.getUserName());
        postData.put("channelId", Device.CUSTOMER_ID);
        postData.put("versionId", Device.APP_UPDATE_VERSION);
        postData.put("device", DeviceInfor.mModelNumber);
        AccountHandler.addSignParam(postData);

        return postData;
    }

    /**
     * A non-positive bookId disables the instance for good, and isEnd does the same after a
     * closing upload.
     */
    private boolean checkValid() {
        return mBookId > 0 && !isEnd;
    }

    private void initReadCountInfo(int chapId) {
        final String user = PluginRely.getUserName();
        // Looks up the stored row by type, book, current user and chapter.
        mReadCountInfo = ReadCountDao.getInstance().queryInfo(mStatisticType, mBookId, user, chapId);
        mArrayReadCount = null;
        // A new row takes the chapter's word count from the catalog; its id is assigned on the
        // first save in statisticReadCount.
        if (mReadCountInfo == null) {//第一次
            mReadCountInfo = new ReadCountInfo();
            mReadCountInfo.mType = mStatisticType;
            mReadCountInfo.mBookId = mBookId;
            mReadCountInfo.mUserName = user;
            mReadCountInfo.mChapId = chapId;
            mReadCountInfo.mChapWordCount = getChapWordCount(chapId);
        } else {
            mArrayReadCount = BASE64.decode(mReadCountInfo.mData);
        }
        // A decoded array of any other length is discarded, so reading for this chapter starts
        // empty.
        if (mArrayReadCount == null || mArrayReadCount.length != 13) {//无效数据或第一次创建，13字节可容纳100个百分比位
            mArrayReadCount = new byte[13];
        }
        logTest(false, "当前章节=" + chapId);
    }

    private void initReadTimeInfo(long timeStamp) {
        final String user = PluginRely.getUserName();
        final String dateString = getFormatDate(timeStamp);
        // One row per book, user and local calendar date in yyyyMMdd form.
        mReadTimeInfo = ReadTimeDao.getInstance().queryInfo(mStatisticType, mBookId, user, dateString);
        mArrayReadTime = null;
        if (mReadTimeInfo == null) {
            mReadTimeInfo = new ReadTimeInfo();
            mReadTimeInfo.mType = mStatisticType;
            mReadTimeInfo.mBookId = mBookId;
            mReadTimeInfo.mUserName = user;
            mReadTimeInfo.mFormatDate = dateString;

            // False makes the next recorded range check the last stored end time for a shared
            // minute.
            mIsReadTimeLocal = false;
        } else {
            mArrayReadTime = BASE64.decode(mReadTimeInfo.mData);

            mIsReadTimeLocal = true;
        }
        if (mArrayReadTime == null || mArrayReadTime.length != 180) {//无效数据，第一次表示创建，180表示等于24*60/8
            mArrayReadTime = new byte[180];
        }
    }

    /**
     * Maps a chapter fraction to a bit index by truncation: 0.375 gives 37, negatives give 0, and
     * 1 or more gives 99.
     */
    private int convertToCountBitIndex(float percent) {
        return percent < 0 ? 0 : (percent >= 1 ? 99 : ((int) (100 * percent)));
    }

    /**
     * Returns the index of the minute that ends at or after the time: 10:05:00 gives 604 and
     * 10:05:30 gives 605, while 00:00:00 is clamped to 0. Milliseconds are ignored.
     */
    private int convertToTimeBitIndex(long timeStamp) {
        final Calendar now = Calendar.getInstance();
        now.setTimeInMillis(timeStamp);
        final int hour = now.get(Calendar.HOUR_OF_DAY);
        final int minute = now.get(Calendar.MINUTE);
        final int second = now.get(Calendar.SECOND);
        // 秒数不为0时计入下一分钟
        return Math.max(0, hour * 60 + minute + (second > 0 ? 1 : 0) - 1);
    }

    /**
     * Same local calendar day at 23:59:59.999 in the default time zone.
     */
    private long getDayEndTime(long timeStamp) {
        final Calendar now = Calendar.getInstance();
        now.setTimeInMillis(timeStamp);
        now.set(Calendar.HOUR_OF_DAY, 23);
        now.set(Calendar.MINUTE, 59);
        now.set(Calendar.SECOND, 59);
        now.set(Calendar.MILLISECOND, 999);
        return now.getTimeInMillis();
    }

    /**
     * Local day start plus one millisecond, used when a time range crosses midnight.
     */
    private long getDayStartTime(long timeStamp) {
        final Calendar now = Calendar.getInstance();
        now.setTimeInMillis(timeStamp);
        now.set(Calendar.HOUR_OF_DAY, 0);
        now.set(Calendar.MINUTE, 0);
        now.set(Calendar.SECOND, 0);
        now.set(Calendar.MILLISECOND, 1);
        return now.getTimeInMillis();
    }

    /**
     * Compares both times formatted to minute precision; a time of 0 or less, such as the default
     * for a missing last end time, gives false.
     */
    private boolean isInSameMinute(long time1, long time2) {
        boolean ret = false;
        if (time1 > 0 && time2 > 0) {
            String date1 = DATE.getDateYMDHM(time1);
            String date2 = DATE.getDateYMDHM(time2);
            ret = date1.equals(date2);
        }
        return ret;
    }

    /**
     * Milliseconds since boot, including sleep; changes to the wall clock do not affect it, so
     * durations are measured with it.
     */
    private long getCurClock() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Returns 0 when the catalog is missing or chapId is outside 1 to the catalog size.
     */
    private int getChapWordCount(int chapId) {
        int chapWordCount = 0;
        if (mLstChapItem != null && chapId > 0 && chapId <= mLstChapItem.size()) {
            chapWordCount = mLstChapItem.get(chapId - 1).mWordCount;//chapId从1开始
        }
        return chapWordCount;
    }

    private static String getCurFormatDate() {
        return getFormatDate(DATE.getFixedTimeStamp());
    }

    private static String getFormatDate(long timeStamp) {
        return Util.getTimeFormatStr(new Date(timeStamp), "yyyyMMdd");
    }

    private static void updateTotalReadTime(final int type, final int bookId) {
        if (bookId > 0) {
            final String user = PluginRely.getUserName();
            // The server is asked only when the user has no local time records; the request is
            // asynchronous, so the caller continues without waiting.
            int localCount = ReadTimeDao.getInstance().countRecords(type, bookId, user);
            if (localCount <= 0) {//本地为空情况
                logTest( "请求总时长");
                HttpChannel httpChannel = new HttpChannel();
                httpChannel.setOnHttpEventListener(new OnHttpEventListener() {

                    @Override
                    public void onHttpEvent(AbsHttpChannel absHttpChannel, int what, Object msg) {
                        switch (what) {
                            case 5:
                                try {
                                    JSONObject obj = new JSONObject((String) msg);
                                    int ret = obj.optInt("code");
                                    if (ret == 0) {
                                        // body holds the server total in minutes, which replaces
                                        // the local total only when larger.
                                        int newTime = obj.optInt("body");
                                        logTest("服务端返回总时长=" + newTime + ", 本地总时长=" + getTotalReadTime(bookId));
                                        updateTotalReadTimeInner(bookId, newTime);
                                    }
                                } catch (Exception e) {
                                }
                                break;
                            default:
                                break;
                        }
                    }
                });
                String url = URL.appendURLParam(URL.URL_READ_TIME);
                Map<String, String> postData = new HashMap<String, String>();
                // bookId is put first so it is already in the map when getCommonPostData adds the
                // shared fields and calls addSignParam.
                postData.put("bookId", String.valueOf(bookId));
                getCommonPostData(postData);
                httpChannel.getUrlString(url, postData);
            }
        }
    }

    /**
     * Keeps the larger total: local 30 and server 45 give 45, while server 20 leaves 30.
     */
    private static void updateTotalReadTimeInner(int bookId, int newCount) {
        if (newCount > 0 && bookId > 0) {
            int totalCount = getTotalReadTime(bookId);
            if (newCount > totalCount) {
                SPHelperBook.getInstance().setInt(getSPReadTimeKey(bookId), newCount);
            }
        }
    }

    /**
     * Counts of 0 or less are ignored, which absorbs the minus one from the same-minute
     * correction.
     */
    private static void addTotalReadTime(int bookId, int count) {
        if (count > 0 && bookId > 0) {
            int totalCount = getTotalReadTime(bookId);
            SPHelperBook.getInstance().setInt(getSPReadTimeKey(bookId), totalCount + count);
        }
    }

    /**
     * Both keys contain the current user name, so totals and last end times are kept per user and
     * per book.
     */
    private static String getSPReadTimeKey(int bookId) {
        return "readTime_" + PluginRely.getUserName() + "_" + bookId;
    }

    private static String getSPReadTimeLastTimeKey(int bookId) {
        return "readTime_lastTime_" + PluginRely.getUserName() + "_" + bookId;
    }

    /**
     * Sets bits fromIndex up to but not including toIndex, counting from the most significant bit
     * of byte 0, and returns how many bits were newly set; out-of-range or reversed arguments
     * return 0, and toIndex may equal the bit length.
     */
    private static int setData(byte[] data, int fromIndex, int toIndex) {
        int valueAdd = 0;
        if (data != null && fromIndex >= 0 && toIndex >= fromIndex && data.length * 8 >= toIndex) {
            int fromByteIndex = byteIndex(fromIndex);
            int toByteIndex = byteIndex(toIndex - 1);

            // Subtraction binds before the shift. Example: fromIndex 3 gives 255 >>> 3 = 0x1F
            // (bits 3 to 7); toIndex 10 gives byte 1 and -1 << 6, low byte 0xC0 (bits 8 and 9);
            // for 3 to 6 within one byte, 0x1F AND 0xFC is 0x1C, bits 3 to 5.
            int firstByteMask = 255 >>> fromIndex - (fromByteIndex * 8);
            int lastByteMask = BYTE_MASK << 8 - (toIndex - toByteIndex * 8);

            if (fromByteIndex == toByteIndex) {//起止在同一字节
                valueAdd = setBit(data, fromByteIndex, (firstByteMask & lastByteMask));
            } else {
                valueAdd = setBit(data, fromByteIndex, firstByteMask);
                for (int i = fromByteIndex + 1; i < toByteIndex; i++) {
                    valueAdd += setBit(data, i, BYTE_MASK);
                }
                valueAdd += setBit(data, toByteIndex, lastByteMask);
            }
        }
        return valueAdd;
    }

    /**
     * ORs the mask into one byte and returns the rise in its set-bit count, so bits already set
     * add nothing: 0x0F with mask 0x3C becomes 0x3F and returns 2.
     */
    private static int setBit(byte[] bytesValue, int byteIndex, int byteMask) {
        int retCount = 0;

        if (bytesValue != null && byteIndex >= 0 && byteIndex < bytesValue.length) {
            int begin = bitCount(bytesValue[byteIndex]);
            bytesValue[byteIndex] |= byteMask;
            int end = bitCount(bytesValue[byteIndex]);
            retCount = end - begin;
        }

        return retCount;
    }

    /**
     * Masks to 0..255 before counting, so a negative byte is not sign-extended into extra one
     * bits.
     */
    private static int bitCount(byte value) {
        int byteInt = value & 0xff;
        return Integer.bitCount(byteInt);
    }

    private static int byteIndex(int bitIndex) {
        return bitIndex >> ADDRESS_BITS_PER_BYTE;
    }

    /**
     * Logs only in debug builds; the second overload tags the message as time or count.
     */
    private static void logTest(String msg) {
        if (BuildConfig.DEBUG) {
            Log.e("阅读统计", msg);
        }
    }

    private static void logTest(boolean isTime, String msg) {
        if (BuildConfig.DEBUG) {
            Log.e("阅读统计 - " + (isTime ? "时长" : "字数"), msg);
        }
    }
}
