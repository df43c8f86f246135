/*
 * Tracks how long the current user reads one title and, for books, how much of each chapter they
 * cover. Minutes go into a 180-byte daily bitmap (one bit per minute) and chapter coverage into a
 * 13-byte bitmap of percent indexes; both are Base64-encoded into ReadTimeDao and ReadCountDao
 * rows. readStartTime is a wall-clock time kept in step with SystemClock.elapsedRealtime marks in
 * lastElapsedTime and lastActiveTime, so each save turns the elapsed span since the last mark into
 * wall-clock minutes. Page turns, pause, exit and start save locally, onPageChanged uploads once
 * elapsed deadlines pass, and setStopped forces both uploads.
 */
package app.readtime;

import android.os.SystemClock;

import com.torbedor.iReader.DB.KeyValueDb;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.account.AccountLoginBase;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.out.Logger;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.statistic.bean.ReadChapterTimeInfo;
import com.torbedor.iReader.read.statistic.bean.ReadCountInfo;
import com.torbedor.iReader.read.statistic.bean.ReadTimeInfo;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.BASE64;
import com.torbedor.iReader.tools.DATE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtils;
import com.torbedor.iReader.tools.PayloadCodec;
import com.torbedor.iReader.tools.NetworkUtil;
import com.torbedor.net.HttpChannel;
import com.torbedor.read.iReader.plugin.R;

import java.io.UnsupportedEncodingException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import readlog.ReadLogger;
import app.readcount.ReadCountDao;
import app.readcount.ReadTimeDao;

public class ReadTimeTracker
{
	// 阅读时长统计实例
	// readType	进行的统计, 取值如下
	// 1	书籍, 同时统计阅读进度和阅读时长
	// 26	期刊
	// 27	漫画

	/**
	 * 阅读时长按整分钟保存, 不足一分钟的部分向上取整,
	 * 多记的时长作为 - 时长缺失值 - 保存, 在后续保存时先行抵扣
	 */

	private static final int TIME_UPLOAD_DELAY_MS = 180000;		// 阅读时长同步间隔 180 秒
	private static final int COUNT_UPLOAD_DELAY_MS = 600000;		// 首次同步延迟 600 秒
	/**
	 * Wall-clock millisecond time before which logLocalReadData only logs; it is set two minutes
	 * ahead when no local rows are found.
	 */
	static volatile long sLogBackoffUntil;
	/**
	 * A positive value makes logLocalReadData only log instead of uploading; this class only reads
	 * it.
	 */
	static volatile int sLogSkipCount;
	/**
	 * Called once both the time and the count upload have reported after resetUploadState; true
	 * means that upload succeeded or had nothing to send.
	 */
	public interface ReadStatUploadListener{
		void onUploadResult(boolean timeSuccess, boolean countSuccess);
	}

	/**
	 * Delegates with a null core, so the word count starts as -1 and no page position is seeded.
	 */
	public ReadTimeTracker(int type, int bookId, int chapIndexCur)
	{
		this(type, bookId, chapIndexCur, null);
	}

	public ReadTimeTracker(int type, int bookId, int chapIndexCur, LayoutCore mCore)
	{
		readType = type;
		this.bookId = bookId;
		this.chapterIndex = chapIndexCur;

		// A bookId of zero or less leaves the tracker inert: no records, timers or start time are
		// set, and the isActive-guarded entry points return early.
		if (!isActive())
			return;

		logMessage("" + userName + "" + this.bookId);

		stopped = false;

		// Requests server history only when the local table has no day rows for this type, book
		// and user.
		fetchReadTime(readType, this.bookId);

		hasShownPrompt = false;

		long currTime = getElapsedTime();

		// Loads or creates the chapter's coverage row before updatePageProgress seeds the prevPage
		// fields that saveCount later reads.
		loadCountInfo(chapIndexCur, getChapterWordCount(mCore));
		updatePageProgress(mCore, true, false);

		// 开启定时上传, 首次上传延迟
		nextCountUploadTime = currTime + COUNT_UPLOAD_DELAY_MS;

		// readStartTime must be set before initTimeRecord, because loadTimeRecord derives
		// dayEndMillis from this field rather than from its argument.
		readStartTime = DATE.getFixedTimeStamp();
		initTimeRecord(readStartTime);

		// Both marks equal the construction instant, so the first save measures from here; the
		// time uploader shares the 600-second first delay.
		lastElapsedTime = currTime;
		lastActiveTime = currTime;
		nextTimeUploadTime = nextCountUploadTime;
		logMessage(true, "" + DATE.getDateYMDHMS(new Date(readStartTime)));
	}

	/**
	 * Captured once at construction; this instance's keys, rows and uploads use this name even if
	 * the login later changes.
	 */
	String userName = PluginRely.getUserName();
	int readType, bookId;
	private int chapterIndex;

	// 阅读进度统计的变量
	private ReadCountInfo countInfo;
	/**
	 * 13 bytes give 104 bits, enough for percent indexes 0 to 99 from toPercentIndex; bit 0 is the
	 * high bit of byte 0.
	 */
	private byte[] countBits;

	// 阅读时长统计的变量
	private ReadTimeInfo currentTimeInfo;
	/**
	 * 180 bytes give 1440 bits, one per minute of the day, indexed by getMinuteIndex.
	 */
	private byte[] timeBits;
	/**
	 * True when the current day's row came from the database; the first save while it is false
	 * checks for a minute repeated from the previous save.
	 */
	private boolean hasTimeRecord;
	private boolean stopped;

	// 阅读时间统计
	private long readStartTime;
	/**
	 * elapsedRealtime value matching readStartTime; the wall time of an elapsed instant t is
	 * readStartTime + t - lastElapsedTime.
	 */
	private long lastElapsedTime;
	/**
	 * elapsedRealtime of the latest page turn, resume or save; the span since then decides whether
	 * the page being left counts as read.
	 */
	private long lastActiveTime;

	// 每一天计算阅读时长的最多时间
	private long dayEndMillis;

	// 下一次上传时间, 上传数据为当前存储的所有数据
	long nextCountUploadTime;
	/**
	 * Deadlines in elapsedRealtime; uploadIfDue compares against them, and each upload moves its
	 * own deadline forward before trying.
	 */
	long nextTimeUploadTime;

	// 旧有的统计提示
	private boolean hasShownPrompt;

	/**
	 * Percent range and sub-page index of the page shown before the current turn; saveCount marks
	 * this range, and updatePageProgress uses it to close gaps between neighbouring pages.
	 */
	private float prevPageMinPercent;
	private float prevPageMaxPercent;
	private int prevSubPageIndex;

	public static final int DEFAULT_DELAY_MS = 180000;
	private app.readtime.ReadTimeTracker.ReadStatUploadListener uploadListener;
	// 阅读时长:分钟
	public static final int ONE_MINUTE_MS = 60000;
	public static final int TWO_MINUTES_MS = 120000;
	private static final int MAX_RETRY_COUNT = 3;

	public static final int TYPE_BOOK = 1;
	public static final int TYPE_PERIODICAL = 26;
	public static final int TYPE_COMIC = 27;
	private static final byte INVALID_BYTE = -1;
	private static final int BOOK_GAP_LIMIT_MS = 2000;
	private static final int OTHER_GAP_LIMIT_MS = 5000;
	private static final int MAX_GAP_MS = 5 * ONE_MINUTE_MS;
	private static final int MIN_CHAPTER_COUNT = 5;
	private static final int LEVEL_ONE = 1;
	private static final int LEVEL_TWO = 2;
	private static final int CODE_INVALID = -1;
	private static final int CODE_ZERO = 0;
	private static final int CODE_NONE = -1;
	/**
	 * 0 after resetUploadState and initially, 1 after a failed or skipped upload, 2 after success;
	 * see updateUploadState.
	 */
	private volatile int countUploadState;
	private volatile int timeUploadState;
	volatile boolean timeUploading;
	volatile boolean countUploading;
	/**
	 * Set to true when a request is sent and back to false when a local save writes the matching
	 * rows.
	 */
	volatile boolean countNeedsSave;
	volatile boolean timeNeedsSave;
	private ReadLogger readLogger;
	private ReadChapterTimeInfo chapterTimeInfo;
	private byte[] chapterTimeBits;
	/**
	 * Holds whether the previous saveReadTime saw a dwell longer than the gap limit, so that the
	 * next short-dwell save still credits the span up to it.
	 */
	private boolean wasInvalidRead = false;

	/******************************************阅读统计方法**************************************************/
	@VersionCode(10400)
	public String formatDuration(int minutes)
	{
		// Example: 125 minutes gives the prefix, 2 with the hour text, then 5 with the minute
		// text; 120 gives the prefix and 2 with the hour text only; under 60 only minutes are
		// shown.
		String speed = APP.getString(R.string.reading_time_pre);
		if (minutes < 60)
			return speed + minutes + APP.getString(R.string.reading_time_minute);
		int remainMin = minutes % 60;
		int hours = minutes / 60;
		String hourStr = hours + APP.getString(R.string.reading_time_hour);
		return speed + (remainMin > 0 ? hourStr + remainMin + APP.getString(R.string.reading_time_minute) : hourStr);
	}

	@VersionCode(10400)
	public String getReadTimeText()
	{
		return formatDuration(getReadMinutes());
	}

	@VersionCode(10400)
	public int getReadMinutes()
	{
		// Starts from the minutes already saved in KeyValueDb and adds an estimate of the unsaved
		// span without writing anything.
		int totalMin = getStoredReadCount(readType, bookId);

		long currTime = getElapsedTime();
		// Mirrors saveReadTime. After a dwell longer than the gap limit, the span runs to now, or
		// for books past five minutes to the last activity plus the cap. With a short dwell it
		// counts only if activity happened since the last save; otherwise 0 skips the estimate.
		long endTime = currTime - lastActiveTime > getGapLimitMs() ? currTime - lastActiveTime > getMaxGapMs() ? readStartTime + lastActiveTime - lastElapsedTime + getMaxGapMs() : readStartTime + currTime - lastElapsedTime
				: lastActiveTime > lastElapsedTime ? readStartTime + currTime - lastElapsedTime : 0;
		if (endTime > readStartTime)
		{
			// 加上本次启动以来尚未保存的阅读时长
			long startTime;
			long savedMin;

			// Counts whole clock minutes touched: the start is floored to its minute and the end
			// moved to the start of its next minute. Example: 10:00:20 to 10:02:50 becomes 10:00
			// to 10:03, which is 3.
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(readStartTime);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			startTime = calendar.getTimeInMillis();

			calendar.setTimeInMillis(endTime);
			// Setting SECOND to 60 lets Calendar roll into the following minute.
			calendar.set(Calendar.SECOND, 60);
			calendar.set(Calendar.MILLISECOND, 0);
			savedMin = (calendar.getTimeInMillis() - startTime) / ONE_MINUTE_MS;

			// One minute is subtracted when readStartTime and the end of the last saved segment
			// give the same DATE.getDateYMDHM text.
			long lastReadTime = KeyValueDb.getInstance().getLong(getBookKey(readType, this.bookId), 0L);
			if (isSameDay(readStartTime, lastReadTime))
				savedMin--;

			if (savedMin > 0)
				totalMin = (int) (totalMin + savedMin);
		}
		return totalMin;
	}

	public boolean isCurrentUser(String userName)
	{
		// A null name never matches.
		return userName != null && userName.equals(this.userName);
	}

	public boolean isSameBook(int type, int bookId)
	{
		// normalizeBookType maps types 24 and 5 to TYPE_BOOK, so callers passing those still match
		// a book tracker.
		return readType == normalizeBookType(type) && this.bookId == bookId;
	}

	public void onPageChanged(LayoutCore mCore)
	{
		if (!isActive() || mCore == null)
			return;

		if (!mCore.isBookOpened())
		{
			logMessage("");
			return;
		}

		// Order matters: saveCount and saveReadTime run while the prevPage fields and
		// lastActiveTime still describe the page being left; only afterwards are they moved to the
		// new page.
		int chapIndexCur = getChapterIndex(mCore);
		int wordCount = getChapterWordCount(mCore);
		boolean chapEndFlag = !mCore.hasNextChap();
		boolean chapSwitchFlag = chapterIndex != chapIndexCur;
		chapterIndex = chapIndexCur;

		// Passing the new chapter lets saveCount store the old chapter's row and load the new one
		// when the chapter changed.
		saveCount(true, chapIndexCur, wordCount);
		saveReadTime(!isTrackingEnabled());
		updatePageProgress(mCore, chapSwitchFlag, chapEndFlag);
		// Marks this turn, so the next turn measures how long this page stayed up.
		lastActiveTime = getElapsedTime();
		uploadIfDue();

		// 读到最后一章的后半部分时提交一次统计数据
		if (!hasShownPrompt && !NetworkUtil.isDeviceUnsupported() && chapEndFlag && getPageMaxPercent(mCore) > 0.5f)
		{
			// Runs once per tracker, when a page of a chapter with no next chapter reaches past
			// half; setStopped(false) uploads both data sets without stopping tracking.
			setStopped(false);
			hasShownPrompt = true;
		}

	}

	private void updatePageProgress(LayoutCore mCore, boolean chapSwitchFlag, boolean chapEndFlag)
	{
		if (mCore == null)
			return;

		float pageMinPercent = mCore.getPageMinPercentInChapter();
		float pageMaxPercent = getPageMaxPercent(mCore);
		int subPageIndex = mCore.getChapSubPageIndexCur();

		String state = "";
		if (!chapSwitchFlag)
		{
			// Forward by one sub-page: if the new page starts more than 1% after the previous end,
			// its start is pulled back to the previous end plus 0.01 so the coverage bitmap has no
			// hole. Example: previous end 0.40 and new start 0.45 give 0.41.
			if (subPageIndex == prevSubPageIndex + 1 && pageMinPercent - prevPageMaxPercent > 0.01f)
			{
				state += pageMinPercent + " --> " + (prevPageMaxPercent + 0.01f) + "]";
				pageMinPercent = prevPageMaxPercent + 0.01f;
			}
			else if (subPageIndex == prevSubPageIndex - 1 && prevPageMinPercent - pageMaxPercent > 0.01f)
			{
				// Backward by one sub-page, symmetrically: the new end is raised to just below the
				// previous start.
				state += pageMaxPercent + " --> " + (prevPageMinPercent - 0.01f) + "]";
				pageMaxPercent = prevPageMinPercent - 0.01f;
			}
		}

		// Stored even on a chapter switch, where no adjustment is made, so the next turn compares
		// within the new chapter.
		prevPageMinPercent = pageMinPercent;
		prevPageMaxPercent = pageMaxPercent;
		prevSubPageIndex = subPageIndex;

		logMessage("" + chapterIndex + "" + chapEndFlag + "" + pageMinPercent + "" + pageMaxPercent + state);
	}

	public void onResume()
	{
		if (!isActive())
			return;
		long currTime = getElapsedTime();
		// Moves the wall-clock base forward by the whole pause, so time spent away is not counted;
		// if that passes the end of the loaded day, the new day's row is loaded.
		readStartTime = readStartTime + currTime - lastElapsedTime;
		if (readStartTime > dayEndMillis)
			initTimeRecord(readStartTime);
		lastElapsedTime = currTime;
		lastActiveTime = currTime;
		logMessage(true, "" + DATE.getDateYMDHMS(new Date(readStartTime)));
	}

	public void onPause()
	{
		if (!isActive())
			return;
		logMessage("");

		// CODE_NONE as the chapter makes saveCount write the current row without loading another.
		saveCount(false, CODE_NONE, CODE_NONE);
		saveReadTime(false);

		// 非书籍类型的阅读时长超过阈值时提交一次统计数据
		if (TYPE_BOOK != readType && getStoredReadCount(readType, bookId) > MIN_CHAPTER_COUNT)
		{
			// The stored count checked above already includes the save just made, since
			// saveReadTime runs first.
			logMessage(true, "");
			setStopped(false);
		}
	}

	@VersionCode(10800)
	public void onExit()
	{
		if (!isActive())
			return;
		logMessage("");

		saveCount(false, CODE_NONE, CODE_NONE);
		saveReadTime(false);
	}

	public void onStart()
	{
		logMessage(true, "");
		// Unlike the other lifecycle methods, this one is not gated by isActive.
		saveReadTime(false);
	}

	private void uploadIfDue()
	{
		// Strictly later than the deadline; each upload method reschedules itself first, so a
		// failed attempt waits a full interval.
		long curTime = getElapsedTime();
		if (curTime > nextCountUploadTime)
			uploadReadCount(true);
		if (curTime > nextTimeUploadTime)
			uploadReadTime(true);
	}

	public void setStopped(boolean stopped)
	{
		if (!isActive())
			return;

		logMessage("" + stopped);
		// Only true sets the flag; false leaves an existing stop in place, and uploads follow in
		// both cases.
		if (stopped)
			this.stopped = true;
		// Clearing both states first makes the listener wait until both uploads below report
		// again.
		resetUploadState();
		uploadReadCount(false);
		uploadReadTime(false);
	}

	/******************************************私有功能方法**************************************************/

	private void saveCount(boolean onPaged, int chapIndexCur, int wordCount)
	{
		// Chapter coverage is kept only for books.
		if (TYPE_BOOK != readType)
			return;

		long currTime = getElapsedTime();

		// 超过间隔时, 将上一页的阅读区间记入位图
		if (currTime - lastActiveTime > getGapLimitMs())
		{
			// The page being left counts as read only if it stayed up longer than the gap limit, 2
			// s for books; its percent range is then set in countBits. Example: 0.25 to 0.31 sets
			// bits 25 through 31, giving numDiff 7 if none were set.
			int startIndex = toPercentIndex(prevPageMinPercent);
			int endIndex = toPercentIndex(prevPageMaxPercent);
			int numDiff = countBitsInRange(countBits, startIndex, endIndex + 1); // 结束坐标需要 +1
			logMessage(false, "" + countInfo.mChapId + "" + numDiff + "" + prevPageMinPercent + "" + prevPageMaxPercent + "");
		}

		if ((!onPaged || countInfo.mChapId != chapIndexCur) && countInfo.mChapId != CODE_NONE)
		{
			// Reached when not paging or when the chapter changed, but not for chapter -1; an
			// update is tried first, and an insert follows when no row was updated or none
			// existed.
			countInfo.mData = BASE64.encode(countBits);
			boolean isNew = true;

			// 更新旧纪录
			if (countInfo.mId > -1)
			{
				if (ReadCountDao.getInstance().updateInfo(countInfo) > 0)
					isNew = false;
				else
					logMessage(false, "" + ReadCountDao.getInstance().lastUpdateError);
			}
			// 插入新纪录
			if (isNew)
			{
				countInfo.mId = ReadCountDao.getInstance().insertInfo(countInfo);
				if (countInfo.mId < 0)
					logMessage(false, "" + ReadCountDao.getInstance().lastInsertError);
			}

			countNeedsSave = false;
		}

		// Loads the new chapter only after the old row was written, since loadCountInfo replaces
		// countInfo and countBits.
		if (onPaged && countInfo.mChapId != chapIndexCur)
			loadCountInfo(chapIndexCur, wordCount);
	}

	/**
	 * 2 s for books, 5 s otherwise; a page shown no longer than this is treated as flipped past.
	 */
	private int getGapLimitMs()
	{
		return TYPE_BOOK == readType ? BOOK_GAP_LIMIT_MS : OTHER_GAP_LIMIT_MS;
	}

	/**
	 * Caps the time credited after the last activity at 5 minutes for books; other types are
	 * effectively uncapped.
	 */
	private int getMaxGapMs()
	{
		return TYPE_BOOK == readType ? MAX_GAP_MS : Integer.MAX_VALUE;
	}

	/**
	 * Turns the span since the last save into whole minutes, marks them in timeBits and adds new
	 * minutes to the stored count; unless foreground is true, it also writes the day row.
	 */
	private void saveReadTime(boolean foreground)
	{
		long currTime = getElapsedTime();
		// The dwell of the current page against the gap limit and the cap picks one of four cases
		// for endTime.
		boolean isInactive = currTime - lastActiveTime > getGapLimitMs();
		long endTime;
		if (!isInactive)
		{
			// Short dwell: the span is saved only if the previous call saw a long dwell; otherwise
			// it is dropped by moving the base to now, after rolling the day if needed.
			endTime = readStartTime + currTime - lastElapsedTime;
			if (wasInvalidRead)
			{
				logDebug("无效阅读，但是前页是有效阅读，需要将前面有效的统计进去");
			} else
			{
				if (endTime > dayEndMillis)
					rolloverDay(endTime);
				updateElapsed(currTime);
				endTime = 0L;
				logDebug("连续无效阅读");
			}
		}
		else if (currTime - lastActiveTime > getMaxGapMs())
		{
			// Dwell beyond the cap: the credit ends cap milliseconds after the last activity.
			// Example: for books, with the last turn at +60 s and now at +600 s, endTime is
			// readStartTime plus 60 s plus 300 s.
			endTime = readStartTime + lastActiveTime - lastElapsedTime + getMaxGapMs();
		}
		else if (foreground)
		{
			// Foreground with a dwell between the gap limit and the cap saves nothing now; the
			// span stays unsaved until a later call.
			endTime = 0;
		}
		else
		{
			endTime = readStartTime + currTime - lastElapsedTime;
		}
		// Updated on every call, so only the immediately preceding dwell matters.
		wasInvalidRead = isInactive;
		if (endTime > 0)
		{
			// 保存本地统计数据
			long accumulateTime = getPendingTime(); //因时长向上取整而多记的时间
			// Surplus credited earlier by rounding up is consumed before any new minute is marked.
			long totalReadTime = endTime - readStartTime; //总阅读时长
			logDebug("===================== begin ===========");
			logDebug("本次保存前欠缺时长(单位：毫秒)：" + accumulateTime);
			logDebug("本次实际阅读时长(单位：毫秒)：" + totalReadTime);

			// 是否跨天
			long updateTime = 0;
			// The span crosses the end of the loaded day: the part up to dayEndMillis goes into
			// the old day's row before rolloverDay switches rows.
			if (endTime > dayEndMillis)
			{
				long firstSegmentTime = dayEndMillis - readStartTime;
				// When the surplus covers the old-day part, nothing is marked for that day and the
				// surplus shrinks by that part.
				if (firstSegmentTime <= accumulateTime)
				{
					setPendingTime(accumulateTime - firstSegmentTime);
				}
				else
				{
					// Otherwise the surplus is skipped at the start and the rest rounded up to
					// minutes; the new surplus is the rounding excess.
					readStartTime += accumulateTime;
					long remainingMillis = dayEndMillis - readStartTime;
					long remainingMinutes = toMinutesCeil(remainingMillis);
					long remainingSeconds = remainingMinutes * 60;
					updateTime += remainingSeconds;
					setPendingTime(remainingMinutes * ONE_MINUTE_MS - remainingMillis);

					logMessage(true, "");
					logDebug("");
					int startIndex = getMinuteIndex(readStartTime);
					int endIndex = getMinuteIndex(dayEndMillis) + 1; // 结束坐标需要 +1
					int numDiff = countBitsInRange(timeBits, startIndex, endIndex);
					String dataInfo = "" + numDiff + "" + DATE.getDateYMDHMS(readStartTime) + " ~ " + DATE.getDateYMDHMS(dayEndMillis) + "";
					logMessage(true, dataInfo);
					logDebug(dataInfo);
					// The old day's row is written whatever foreground is.
					addStoredCount(readType, this.bookId, numDiff);

					currentTimeInfo.mData = BASE64.encode(timeBits);
					if (currentTimeInfo.mId > -1)
					{
						if (ReadTimeDao.getInstance().updateInfo(currentTimeInfo) < 1)
							logMessage(true, "" + ReadTimeDao.getInstance().updateError);
					}
					else
					{
						currentTimeInfo.mId = ReadTimeDao.getInstance().addInfo(currentTimeInfo);
						if (currentTimeInfo.mId < 0)
							logMessage(true, "" + ReadTimeDao.getInstance().insertError);
					}

					onTimeSaved(startIndex, endIndex);

					timeNeedsSave = false;
				}

				// readStartTime becomes 00:00:01 of endTime's day, and that day's row is loaded.
				rolloverDay(endTime); // 新的一天
			}

			// 当天首次保存时, 检查上次保存的最后一分钟是否与本次起点相同
			boolean isRepeat = false;
			// isRepeat is true when readStartTime and the last saved end give the same
			// DATE.getDateYMDHM text, checked only on the first save against a newly created day
			// row.
			if (!hasTimeRecord)
			{
				hasTimeRecord = true;
				long lastReadTime = KeyValueDb.getInstance().getLong(getBookKey(readType, this.bookId), 0L);
				isRepeat = isSameDay(readStartTime, lastReadTime);
				logMessage(true, isRepeat + "");
				logDebug(isRepeat + "");
			}

			totalReadTime = endTime - readStartTime;
			accumulateTime = getPendingTime();
			long offset = 0;
			int startIndex, endIndex;
			// The whole span is covered by surplus: no bits are set and the surplus is reduced.
			// Example: a surplus of 30000 and a span of 20000 ms leave 10000.
			if (totalReadTime <= accumulateTime)
			{
				updateTime += offset;
				setPendingTime(accumulateTime - totalReadTime);
			}
			else
			{
				// Example with no surplus: start 10:00:20 and end 10:02:50 give 150000 ms, which
				// rounds to 3 minutes; the segment ends at 10:03:00, bits 600 to 602 are set and a
				// surplus of 30000 is stored.
				readStartTime += accumulateTime;
				long remainingMillis = endTime - readStartTime;
				long remainingDuration = toMinutesCeil(remainingMillis);
				long dataValue = remainingDuration * 60;
				updateTime += dataValue;
				// The segment end is the start's minute plus the rounded minutes, so whole minutes
				// are marked even though readStartTime has seconds.
				long actualDuration = computeSegmentEnd(readStartTime, remainingDuration);
				setPendingTime(remainingDuration * ONE_MINUTE_MS - remainingMillis);

				// 输出本次数据到 log 内, 并记录到数据库
				startIndex = getMinuteIndex(readStartTime);
				endIndex = getMinuteIndex(actualDuration) + 1; // 结束坐标需要 + 1
				int numDiff = countBitsInRange(timeBits, startIndex, endIndex);
				String dataInfo = "" + numDiff + "" + DATE.getDateYMDHMS(readStartTime) + " ~ " + DATE.getDateYMDHMS(actualDuration) + "";
				logMessage(true, dataInfo);
				logDebug(dataInfo);

				// Stores the segment end per book; getReadMinutes and the first save of a day
				// compare against it.
				KeyValueDb.getInstance().putLong(getBookKey(readType, this.bookId), actualDuration);
				// addStoredCount ignores zero or negative offsets, so a single repeated minute
				// adds nothing.
				addStoredCount(readType, this.bookId, numDiff - (isRepeat ? 1 : 0)); // 与上次保存的最后一分钟重复时减去一分钟
				// 显示保存后的阅读时长
				logMessage(true, "" + getStoredReadCount(readType, this.bookId));

				// With foreground true the bits stay only in timeBits; a later non-foreground save
				// writes them.
				if (!foreground)
				{
					currentTimeInfo.mData = BASE64.encode(timeBits);
					boolean isNew = true;
					if (currentTimeInfo.mId > -1)
					{
						if (ReadTimeDao.getInstance().updateInfo(currentTimeInfo) > 0)
							isNew = false;
						else
							logMessage(true, "" + ReadTimeDao.getInstance().updateError);
					}

					if (isNew)
					{
						currentTimeInfo.mId = ReadTimeDao.getInstance().addInfo(currentTimeInfo);
						if (currentTimeInfo.mId < 0)
							logMessage(true, "" + ReadTimeDao.getInstance().insertError);
					}

					onTimeSaved(startIndex, endIndex);
					timeNeedsSave = false;
				}
			}

			logDebug("本次保存时长(单位：毫秒)：" + updateTime);
			logDebug("本次保存后欠缺时长(单位：毫秒)：" + getPendingTime());
			logDebug("===================== end ===========");
			// 更新统计时间基准
			updateElapsed(currTime);
		}
	}

	private void updateElapsed(long currTime)
	{
		// The base moves to now, so a span consumed by surplus or dropped is not measured again.
		readStartTime = readStartTime + currTime - lastElapsedTime;
		lastElapsedTime = currTime;
		lastActiveTime = currTime;
		refreshTimeRecord(readStartTime);
	}

	private void rolloverDay(long endTime)
	{
		// readStartTime is set before loadTimeRecord, so dayEndMillis comes out for the new day.
		readStartTime = getStartOfDay(endTime);
		loadTimeRecord(endTime, true);
	}

	private long computeSegmentEnd(long readStartTime, long remainingDuration)
	{
		// Removes the whole seconds of readStartTime, leaving the minute start plus any leftover
		// milliseconds.
		long minuteDuration = readStartTime / 1000 % 60 * 1000;
		return readStartTime - minuteDuration + remainingDuration * 60 * 1000;
	}

	private long toMinutesCeil(long remainingMillis)
	{
		// Ceiling to minutes, checked by whole seconds: 150000 ms gives 3, and 60500 ms gives 1
		// because the extra half second is under one second.
		return remainingMillis / ONE_MINUTE_MS + (remainingMillis / 1000 % 60 == 0 ? 0 : 1);
	}

	private void uploadReadCount(boolean termSignal)
	{
		// Non-book types have no coverage data and report success at once, so the listener can
		// still fire.
		if (TYPE_BOOK != readType)
		{
			updateUploadState(false, true);
			return;
		}

		long currTime = getElapsedTime();
		// Rescheduled before any check, so a skipped or failed attempt still waits
		// DEFAULT_DELAY_MS.
		nextCountUploadTime = currTime + DEFAULT_DELAY_MS;

		logMessage(false, "");

		if (termSignal)
			logWithLabel(false, "");

		// Saves the current chapter's row first, so the query in buildReadCountJson includes it.
		saveCount(false, CODE_NONE, CODE_NONE);

		// No network, or an upload already in flight, counts as a failed result.
		if (PluginRely.isNetInvalid() || countUploading)
		{
			updateUploadState(false, false);
			if (termSignal)
				logWithLabel(false, (countUploading ? "" : "") + "");
			return;
		}

		// An empty string means no stored rows and counts as success.
		String jsonStr = buildReadCountJson();
		logMessage(false, "" + jsonStr);
		if (StringUtils.isEmpty(jsonStr))
		{
			updateUploadState(false, true);
			if (termSignal)
				logWithLabel(false, "");
			return;
		}

		// Set before sending; CountUploadListener receives this tracker, termSignal and the
		// request time.
		countUploading = true;
		countNeedsSave = true;

		HttpChannel request = new HttpChannel();
		request.setOnHttpEventListener(new CountUploadListener(this, termSignal, currTime));
		// The body is the JSON of the common parameters plus data, UTF-8 encoded and passed
		// through PayloadCodec.encode.
		String url = URL.appendURLParam(URL.URL_UPLOAD_READ_COUNT);
		Map<String, String> paramMap = addCommonParams(null);
		paramMap.put("data", jsonStr);

		try
		{
			request.getUrlString(url, PayloadCodec.encode(new JSONObject(paramMap).toString().getBytes("UTF-8")));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	private String buildReadCountJson()
	{
		// 按章节组装阅读进度数据: bookId, chapters[chapterId, chapterNum, words]

		List<ReadCountInfo> infoList = ReadCountDao.getInstance().queryInfoList(readType, bookId, userName);
		// One chapters entry per stored row for this book and user, holding the chapter id, word
		// count and Base64 coverage bitmap.
		if (infoList == null || infoList.size() == 0)
			return "";

		JSONObject bookObj = new JSONObject();
		try
		{
			bookObj.put("bookId", String.valueOf(bookId));

			JSONArray chapterArr = new JSONArray();
			for (int i = 0, len = infoList.size(); i < len; i++)
			{
				JSONObject chapObj = new JSONObject();
				chapObj.put("chapterId", infoList.get(i).mChapId);
				chapObj.put("chapterNum", infoList.get(i).mChapWordCount);
				chapObj.put("words", infoList.get(i).mData);
				chapterArr.put(chapObj);
			}
			bookObj.put("chapters", chapterArr);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return bookObj.toString();
	}

	private void uploadReadTime(boolean termSignal)
	{
		// Same flow as uploadReadCount but for day rows and for every type; saveReadTime(false)
		// first writes the current day row.
		long currTime = getElapsedTime();
		nextTimeUploadTime = currTime + TIME_UPLOAD_DELAY_MS;

		logMessage(true, "");

		if (termSignal)
			logWithLabel(true, "");

		saveReadTime(false);

		if (PluginRely.isNetInvalid() || timeUploading)
		{
			updateUploadState(true, false);
			if (termSignal)
				logWithLabel(true, (timeUploading ? "" : "") + "");
			return;
		}

		String jsonStr = buildReadTimeJson();
		logMessage(true, "" + jsonStr);
		if (StringUtils.isEmpty(jsonStr))
		{
			updateUploadState(true, true);
			if (termSignal)
				logWithLabel(true, "");
			return;
		}

		timeUploading = true;
		timeNeedsSave = true;

		HttpChannel request = new HttpChannel();
		request.setOnHttpEventListener(new TimeUploadListener(this, termSignal, currTime));
		String url = URL.appendURLParam(URL.URL_UPLOAD_READ_TIME);
		Map<String, String> paramMap = addCommonParams(null);
		paramMap.put("data", jsonStr);

		try
		{
			request.getUrlString(url, PayloadCodec.encode(new JSONObject(paramMap).toString().getBytes("UTF-8")));
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	private String buildReadTimeJson()
	{
		// 按日期组装阅读时长数据: bookId, bookType, time[key, value]
		// 书籍类型上传时 bookType 为 24

		List<ReadTimeInfo> infoList = ReadTimeDao.getInstance().queryInfoList(readType, bookId, userName);
		if (infoList == null || infoList.size() == 0)
			return "";

		JSONObject bookObj = new JSONObject();
		try
		{
			bookObj.put("bookId", String.valueOf(bookId));
			// Books are sent as type 24, which normalizeBookType maps back to TYPE_BOOK.
			bookObj.put("bookType", TYPE_BOOK == readType ? 24 : readType);

			JSONArray dateArr = new JSONArray();
			for (int i = 0, len = infoList.size(); i < len; i++)
			{
				JSONObject dateObj = new JSONObject();
				dateObj.put("key", infoList.get(i).mFormatDate);
				dateObj.put("value", infoList.get(i).mData);
				dateArr.put(dateObj);
			}
			bookObj.put("time", dateArr);
			appendTimeJson(bookObj);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return bookObj.toString();
	}

	private Map<String, String> addCommonParams(Map<String, String> paramMap)
	{
		// null creates a new map; otherwise the caller's map is filled and returned.
		if (paramMap == null)
			paramMap = new HashMap<>();

		paramMap.put("userName", userName);
		paramMap.put("channelId", Device.CHANNEL_ID);
		paramMap.put("versionId", Device.APP_UPDATE_VERSION);
		paramMap.put("device", DeviceInfor.mModelNumber);
		// Signing runs after the common fields are put.
		AccountLoginBase.signParams(paramMap);
		return paramMap;
	}

	private boolean isActive()
	{
		// A non-positive bookId or a stop from setStopped(true) turns the tracking calls off.
		return 0 < bookId && !stopped;
	}

	private void loadCountInfo(int chapId, int wordCount)
	{
		if (TYPE_BOOK != readType)
			return;

		// When queryInfo returns null, a new row with the given word count is built, and its bits
		// start empty.
		countInfo = ReadCountDao.getInstance().queryInfo(readType, bookId, userName, chapId);
		// countBits 以位图记录章节内已读的百分比区间
		countBits = null;

		if (countInfo == null)
		{
			countInfo = new ReadCountInfo();
			countInfo.mType = readType;
			countInfo.mBookId = bookId;
			countInfo.mUserName = userName;
			countInfo.mChapId = chapId;
			countInfo.mChapWordCount = wordCount;
		}
		else
		{
			countBits = BASE64.decode(countInfo.mData);
		}

		// Decoded data of the wrong length is discarded and replaced by 13 zero bytes.
		if (countBits == null || countBits.length != 13)
			countBits = new byte[13];

		logMessage(false, "" + chapId);
	}

	private void initTimeRecord(long startTime)
	{
		loadTimeRecord(startTime, false);
	}

	private void loadTimeRecord(long startTime, boolean force)
	{
		String userName = this.userName;
		String formatDate = formatDate(startTime);

		currentTimeInfo = ReadTimeDao.getInstance().queryInfo(readType, this.bookId, userName, formatDate);
		// hasTimeRecord below records whether a row exists for the formatted date.
		timeBits = null;

		if (currentTimeInfo == null)
		{
			currentTimeInfo = new ReadTimeInfo();
			currentTimeInfo.mType = readType;
			currentTimeInfo.mBookId = this.bookId;
			currentTimeInfo.mUserName = userName;
			currentTimeInfo.mFormatDate = formatDate;
			hasTimeRecord = false;
		}
		else
		{
			timeBits = BASE64.decode(currentTimeInfo.mData);
			hasTimeRecord = true;
		}

		// 1440比特位, 一天的所有分钟数
		if (timeBits == null || timeBits.length != 180)
			timeBits = new byte[180];

		// Uses the readStartTime field, not startTime, so callers set the field first.
		dayEndMillis = getEndOfDay(readStartTime);

		persistRecord(userName, formatDate, force);
	}

	private int getMinuteIndex(long targetTime)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(targetTime);
		// Rounds the minute index up, then subtracts one: 10:00:20 gives 600 and 10:03:00 gives
		// 602, so a range ending exactly on a minute does not mark the following minute; 00:00:00
		// gives -1.
		return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE) + ((calendar.get(Calendar.SECOND) > 0) ? 1 : 0) - 1;
	}

	private long getEndOfDay(long startTime)
	{
		// Last millisecond of the calendar day in the default time zone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startTime);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		return calendar.getTimeInMillis();
	}

	private long getStartOfDay(long startTime)
	{
		// The milliseconds of the input are kept.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startTime);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 1);
		return calendar.getTimeInMillis();
	}

	private boolean isSameDay(long time1, long time2)
	{
		// Zero or negative times never match.
		return (time1 > 0 && time2 > 0) && DATE.getDateYMDHM(time1).equals(DATE.getDateYMDHM(time2));
	}

	private long getElapsedTime()
	{
		// Counts from boot and ignores wall-clock changes, so elapsed spans stay correct while
		// readStartTime supplies the wall time.
		return SystemClock.elapsedRealtime();
	}

	private String formatDate(long startTime)
	{
		return Util.getTimeFormatStr(new Date(startTime), "");
	}

	// 本地没有该书的时长记录时, 向服务端请求阅读时长数据
	private void fetchReadTime(int readType, int bookId)
	{
		if (bookId <= 0)
			return;

		int idx = ReadTimeDao.getInstance().countRecords(readType, bookId, userName);
		if (idx > 0)
			return;

		logRecord(readType, "");
		HttpChannel request = new HttpChannel();
		request.setOnHttpEventListener(new ChapterTimeFetchListener(this, readType, bookId));
		String url = URL.appendURLParam(URL.URL_READ_TIME);
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("bookId", String.valueOf(bookId));
		addCommonParams(paramMap);
		request.getUrlString(url, paramMap);
	}

	void updateMaxCount(int readType, int bookId, int numDiff)
	{
		// Raises the stored minutes to numDiff only when numDiff is larger; non-positive numDiff
		// or bookId is ignored.
		if (numDiff <= 0 || bookId <= 0)
			return;

		int currCount = getStoredReadCount(readType, bookId);
		if (numDiff > currCount)
			KeyValueDb.getInstance().putInt(getCountKey(readType, bookId), numDiff);
	}

	int getStoredReadCount(int readType, int bookId)
	{
		return KeyValueDb.getInstance().getInt(getCountKey(readType, bookId), 0);
	}

	private void addStoredCount(int readType, int bookId, int offset)
	{
		if (offset <= 0 || bookId <= 0)
			return;

		int currCount = getStoredReadCount(readType, bookId);
		KeyValueDb.getInstance().putInt(getCountKey(readType, bookId), currCount + offset);
	}

	final String getCountKey(int readType, int bookId)
	{
		// Books use readTime_<user>_<bookId>; other types append _<type>, so a book and a
		// periodical with the same id keep separate totals.
		String key = "readTime" + "_" + userName + "_" + bookId;
		if (TYPE_BOOK != readType)
			key += "_" + readType;
		return key;
	}

	private String getBookKey(int readType, int bookId)
	{
		// Same pattern; holds the wall time at which the last saved segment ended.
		String key = "readTime_lastTime" + "_" + userName + "_" + bookId;
		if (TYPE_BOOK != readType)
			key += "_" + readType;
		return key;
	}

	private String getUserTypeKey(int readType)
	{
		// Keyed by user and type only, so one rounding surplus is shared by all titles of that
		// type for the user.
		String key = userName;
		if (TYPE_BOOK != readType)
			key += "_" + readType;
		return key;
	}

	private long getPendingTime()
	{
		return KeyValueDb.getInstance().getLong(getUserTypeKey(readType), 0L);
	}

	private void setPendingTime(long pendingTime)
	{
		KeyValueDb.getInstance().putLong(getUserTypeKey(readType), pendingTime);
	}

	private static int toByteIndex(int offset)
	{
		return offset >> 3;
	}

	private static int countBitsInRange(byte[] bitset, int offsetBits, int sizeBits)
	{
		// Sets to 1 every bit from offsetBits to sizeBits - 1 and returns how many were 0 before;
		// callers use that as newly read minutes or percents. Out-of-range arguments set nothing.
		if (bitset == null)
			return 0;

		// 参数校验
		if (offsetBits < 0 || sizeBits < offsetBits || bitset.length * 8 < sizeBits)
			return 0;

		// 获取起始字节的位置和偏移
		int startByteIdx = toByteIndex(offsetBits);
		// Bits run from the high end: offset 0 within a byte is mask 0x80.
		int startByteOffsetBits = offsetBits - startByteIdx * 8;

		// 获取结束字节的位置和偏移
		int endByteIdx = toByteIndex(sizeBits - 1); // - 1 避免落到下一字节处
		// Example: offset 600 and size 603 fall in byte 75; the start mask 0xff and the end mask,
		// whose low byte is 0xe0, combine to the top three bits.
		int endByteOffsetBits = sizeBits - endByteIdx * 8;

		// 获取代码使用的掩码
		int startMask = 0xff >>> startByteOffsetBits;
		// The end mask carries extra high bits; setBitsInByte casts to byte, so only the low eight
		// matter.
		int endMask = 0xffffffff << (8 - endByteOffsetBits);

		// 对首尾字节进行掩码处理后统计
		int changed = 0;
		if (startByteIdx == endByteIdx)
		{
			changed = setBitsInByte(bitset, startByteIdx, startMask & endMask);
		}
		else
		{
			changed = setBitsInByte(bitset, startByteIdx, startMask);
			for (int i = startByteIdx + 1; i < endByteIdx; i++)
				changed += setBitsInByte(bitset, i, 0xffffffff);
			changed += setBitsInByte(bitset, endByteIdx, endMask);
		}
		return changed;
	}

	private static int setBitsInByte(byte[] bitset, int requestedByte, int bits)
	{
		if (bitset == null)
			return 0;

		// 边界检测
		if (requestedByte < 0 || requestedByte >= bitset.length)
			return 0;

		// Returns the growth in set bits; OR never clears a bit, so the result is zero or more.
		int init = countBits(bitset[requestedByte]);
		bitset[requestedByte] = (byte) (bits | (int) bitset[requestedByte]);
		int fin = countBits(bitset[requestedByte]);

		return fin - init;
	}

	private static int countBits(byte by)
	{
		// Masking with 0xff stops the sign extension of negative bytes from adding 24 bits.
		return Integer.bitCount((int) by & 0xff);
	}

	public int getBookId()
	{
		return bookId;
	}

	private static int normalizeBookType(int type)
	{
		// 24 is also what buildReadTimeJson sends for books.
		boolean isBookFormat = 24 == type || 5 == type;
		return isBookFormat ? TYPE_BOOK : type;
	}

	/******************************************日志方法**************************************************/
	public void logMessage(String str)
	{
		logRecord(readType, str);
	}

	void logMessage(boolean local, String str)
	{
		logRecordFlag(readType, local, str);
	}

	// 写入统计日志
	void logRecord(int readType, String str)
	{
		// Does nothing until initLogger has run.
		if (readLogger != null)
			readLogger.log("", str);
	}

	private void logRecordFlag(int type, boolean local, String str)
	{
		if (readLogger != null)
			readLogger.log(local ? "" : "", str);
	}

	static String getTypeLabel(int readType)
	{
		return "" + getReadTypeName(readType);
	}

	public static int getChapterIndex(LayoutCore mCore)
	{
		// -1 when the core is missing or the current chapter has no catalog entry.
		boolean valid = mCore != null && mCore.getChapterCatalogIndex(mCore.getChapIndexCur()) >= 0;
		return valid ? mCore.getChapIndexCur() : -1;
	}

	public static int getChapterWordCount(LayoutCore mCore)
	{
		// -1 without a core.
		return mCore == null ? -1 : mCore.getChapterWordCount(mCore.getChapIndexCur());
	}

	public static float getPageMaxPercent(LayoutCore mCore)
	{
		if (mCore == null)
			return 0.f;
		// The tail page reports 1, so the last page's range reaches index 99.
		return mCore.isChapTailPageCur() ? 1.f : mCore.getPageMaxPercentInChapter();
	}

	private void resetUploadState()
	{
		countUploadState = CODE_ZERO;
		timeUploadState = CODE_ZERO;
	}

	void updateUploadState(boolean isTime, boolean result)
	{
		if (isTime)
			timeUploadState = result ? LEVEL_TWO : LEVEL_ONE;
		else
			countUploadState = result ? LEVEL_TWO : LEVEL_ONE;

		// Fires only when both states are nonzero; each later result fires again until
		// resetUploadState clears them.
		if (uploadListener != null && timeUploadState > CODE_ZERO && countUploadState > CODE_ZERO)
			uploadListener.onUploadResult(timeUploadState == LEVEL_TWO, countUploadState == LEVEL_TWO);
	}

	public void setUploadListener(app.readtime.ReadTimeTracker.ReadStatUploadListener uploadListener)
	{
		this.uploadListener = uploadListener;
	}

	public static void logLocalReadData(String prompt)
	{
		// Uploads only when there is no skip count, the device check passes and the backoff has
		// ended.
		if (sLogSkipCount > 0)
		{
			logUploadMessage(prompt, "");
		}
		else if (NetworkUtil.isDeviceUnsupported())
		{
			logUploadMessage(prompt, "");
		}
		else if (System.currentTimeMillis() < sLogBackoffUntil)
		{
			logUploadMessage(prompt, "");
		}
		else
		{
			// Type-to-book-id sets from both tables; when there is data, the work goes to
			// UploadAllTask on the UI thread.
			Map<Integer, Set<Integer>> map = getMergedTableData();
			if (map != null && map.size() > 0)
				Util.runOnUiThread(new UploadAllTask(map, prompt));
			else
			{
				// Nothing is stored, so querying waits two minutes.
				sLogBackoffUntil = System.currentTimeMillis() + TWO_MINUTES_MS;
				logUploadMessage(prompt, "");
			}
		}
	}

	static Map<Integer, Set<Integer>> getMergedTableData()
	{
		final String userName = PluginRely.getUserName();
		// Both tables are read through ReadTimeDao.queryIdMap, each with its own table name.
		final Map<Integer, Set<Integer>> timeMap = ReadTimeDao.queryIdMap(ReadTimeDao.getInstance().getTableName(), userName);
		final Map<Integer, Set<Integer>> countMap = ReadTimeDao.queryIdMap(ReadCountDao.getInstance().getTableName(), userName);
		if (timeMap == null && countMap == null)
			return null;

		Map<Integer, Set<Integer>> quiredMap = new HashMap<>(0x3);
		if (timeMap != null)
			quiredMap.putAll(timeMap);
		if (countMap != null)
		{
			for (Map.Entry<Integer, Set<Integer>> entry : countMap.entrySet())
			{
				int readType = entry.getKey();
				Set<Integer> bookList = entry.getValue();

				// When a type appears in both maps, the count ids are added into the set taken
				// from the time map, and that set is kept.
				Set<Integer> mergedBooks = quiredMap.get(readType);
				if (mergedBooks != null)
				{
					mergedBooks.addAll(bookList);
					bookList = mergedBooks;
				}
				quiredMap.put(readType, bookList);
			}
		}
		return quiredMap;
	}

	static void logWithLabel(boolean local, String str)
	{
		logUploadMessage("", (local ? "" : "") + ", " + str);
	}

	static void logUploadMessage(String prompt, String message)
	{
		Logger.log("上传本地阅读数据，" + prompt + "" + message);
	}



	// 以下为空实现的方法

	private void appendTimeJson(JSONObject bookObj)
	{
		return;
	}

	private void refreshTimeRecord(long readStartTime)
	{
		// Does nothing while isTrackingEnabled returns false.
		if (!isTrackingEnabled())
			return;
		persistRecord(userName, formatDate(readStartTime), false);
	}

	public void onChapterChanged(int chapterId, boolean flush)
	{
		// Updated before the gated work, so a later onPageChanged sees this chapter as already
		// current and reports no switch.
		chapterIndex = chapterId;
		if (isTrackingEnabled())
		{
			if (flush)
				refreshTimeRecord(readStartTime);
			else
				saveReadTime(false);
		}
	}

	private boolean isTrackingEnabled()
	{
		return false;
	}

	private void onTimeSaved(int startIndex, int endIndex)
	{
		return;
	}

	final void reset()
	{
		return;
	}

	private void logInfo(String details)
	{
		return;
	}

	private void logDebug(String prompt)
	{
		return;
	}

	private void persistRecord(String userName, String formatDate, boolean force)
	{
		return;
	}

	public void initLogger()
	{
		if (readLogger == null)
			readLogger = new ReadLogger();
		// The logger is created once, but attach runs on every call.
		readLogger.attach(this);
	}

	private static String getReadTypeName(int value)
	{
		String typeName = "";
		// Types not listed get an empty name.
		switch (value)
		{
		case TYPE_PERIODICAL:
			typeName = "";
			break;
		case TYPE_COMIC:
			typeName = "";
			break;
		case 1:
			typeName = "";
			break;
		}
		return typeName;
	}

	private int toPercentIndex(float percent)
	{
		// Maps a percent to a bit index: below 0 gives 0, 1 or above gives 99, and anything else
		// is truncated, so 0.505 gives 50 and 0.999 gives 99.
		if (percent < 0.f)
			return 0;
		if (percent >= 1.f)
			return 99;
		return (int) (percent * 100.f);
	}
}
