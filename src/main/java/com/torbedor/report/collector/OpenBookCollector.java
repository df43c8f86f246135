/*
 * Turns an open-book failure report into a Severity, a message for the user, and a set of values
 * and files to upload. The constructor reads the reason code, book path, book id and
 * serialized-EPUB mark from the report map. check maps the reason code to a severity, consulting
 * network or SD-card state. collectBySelf chooses which logs, book and chapter files to attach for
 * the same code. Both methods fill the base class through setShowUserMessage, addUploadMessage and
 * addUploadFile.
 */
package com.torbedor.report.collector;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.core.drm.DRMUtil;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubUtils;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.STR;
import com.torbedor.report.Severity;
import com.torbedor.report.collector.base.Collector;
import com.torbedor.report.collector.base.CommonCheckerUtils;
import com.torbedor.report.report.ReportField;

import java.io.File;
import java.util.Map;

public class OpenBookCollector extends  Collector{

	/**
	 * ReportManager compares a field's code with this value to also post the raw report map to
	 * OpenBookSlientUploader.
	 */
	public static final int REPORT_CODE = 2; // 基于代码的上报
	/** DRM没有通过 */
	public static final int DRM_NO_TIMESTAMP = 1; // 无时间戳
	public static final int DRM_NO_TOKEN = 2;
	public static final int DRM_INVALID = 3; // 无权阅读
	public static final int APPENDCHAP_FAIL = 4;
	public static final int APPENDCHAP_HEADER_FAIL = 5;
	/**
	 * A reason code missing from a switch does nothing there. For example, DRM_TIMESTAMP_SO_FAIL
	 * gets a severity in check but no files in collectBySelf.
	 */
	public static final int OPEN_BOOK_FAIL_UNKNOW = 6;
	public static final int OPEN_BOOK_POSITION_FAIL = 7;
	public static final int DRM_TIMESTAMP_SO_FAIL = 8; // 时间戳的so调用失败
	/**
	 * These are keys into the report map; scene_reason, which carries the codes above, is read
	 * directly in the constructor.
	 */
	public static final String BOOK_PATH = "bookPath";
	public static final String CHAP_PATH = "chapPath";
	public static final String CHAPTER_ID = "chapter_id";
	public static final String BOOK_ID = "book_id";
	public static final String RES_TYPE = "res_type";
	public static final String IS_OPEN_BOOK= "isOpenBook";
	/** 是否为连载 */
	public static final String SERIALIZED_EPUB_MARK = "serialized_epub_mark";
	
	private String mErrorReason;
	private String mBookPath;
	private String mBookId;
	/**
	 * True only when the serialized_epub_mark entry parses to exactly 1.
	 */
	private boolean isSerializedEpub;

	public OpenBookCollector(ReportField code, Map<String, String> reportData) {
		super(code, reportData);
		mErrorReason = reportData.get("scene_reason");
		mBookPath = reportData.get(BOOK_PATH);
		mBookId = reportData.get(BOOK_ID);
		String temp = reportData.get(SERIALIZED_EPUB_MARK);
		try {
			// A null, empty or non-1 mark gives false, and text that is not a number is caught
			// below with the same result.
			if (!STR.isEmptyNull(temp) && Integer.parseInt(temp) == 1) {
				isSerializedEpub = true;
			} else {
				isSerializedEpub = false;
			}
		} catch (NumberFormatException exception) {
			isSerializedEpub = false;
			exception.printStackTrace();
		}
	}
	
	
	@Override
	public Severity check() {
		Severity severity = Severity.INFO;
		// scene_reason is parsed again on each call. A number outside the listed codes keeps the
		// INFO default and sets no user message.
		switch (Integer.valueOf(mErrorReason)) {
			case DRM_NO_TIMESTAMP:
			case DRM_NO_TOKEN:
				// Without network, a missing timestamp or token is blamed on connectivity (INFO).
				// With network, it is shown as a lack of rights (WARNING).
				if (!CommonCheckerUtils.ping()) {
					severity = Severity.INFO;
					setShowUserMessage(APP.getString(R.string.open_book_drm_no_net));
				} else {
					severity = Severity.WARNING;
					setShowUserMessage(APP.getString(R.string.open_book_no_author));
				}
				break;
			case DRM_INVALID:
				severity = Severity.WARNING;
				setShowUserMessage(APP.getString(R.string.open_book_no_author));
				break;
			// This is the only ERROR case, and the only handled code that shows the user no
			// message.
			case DRM_TIMESTAMP_SO_FAIL:
				severity = Severity.ERROR;
				break;
			case APPENDCHAP_FAIL:
			case APPENDCHAP_HEADER_FAIL:
				// A missing SD card already explains the failure, so it is reported as INFO only.
				if (!CommonCheckerUtils.hasSdcard()) {
					severity = Severity.INFO;
					setShowUserMessage(APP.getString(R.string.open_book_no_sdcard));
				} else {
					severity = Severity.WARNING;
					setShowUserMessage(APP.getString(R.string.append_chap_fail));
				}
				break;
			case OPEN_BOOK_FAIL_UNKNOW:
			case OPEN_BOOK_POSITION_FAIL:
				if (!CommonCheckerUtils.hasSdcard()) {
					severity = Severity.INFO;
					setShowUserMessage(APP.getString(R.string.open_book_no_sdcard));
				} else {
					severity = Severity.WARNING;
					setShowUserMessage(APP.getString(R.string.open_book_fail));
				}
				break;
		}
		return severity;
	}
	@Override
	public void collectBySelf() {
		switch (Integer.valueOf(mErrorReason)) {
		case DRM_NO_TIMESTAMP:
		case DRM_NO_TOKEN:
		case DRM_INVALID:
			// Network monitor logs are attached only if their directories exist; the book's own
			// files are then added by addUploadFile().
			String monitorNetPath = PATH.getMonitorLogPath();
			String monitorNetErrorPath = PATH.getMonitorHttpChannelErrLogPath();
			if (FILE.isDirExist(monitorNetPath)) {
				addUploadFile(new File(monitorNetPath));
			}
			if (FILE.isDirExist(monitorNetErrorPath)) {
				addUploadFile(new File(monitorNetErrorPath));
			}
			addUploadFile();
			break;
		case APPENDCHAP_FAIL:
		case APPENDCHAP_HEADER_FAIL:
			addUploadMessage(BOOK_ID, mBookId);
			if (FILE.isExist(mBookPath)) {
				addUploadFile(new File(mBookPath));
			}
			// The chapter path comes straight from the map rather than from the book id.
			String chapPath = mReportData.get(CHAP_PATH);
			if (FILE.isExist(chapPath)) {
				addUploadFile(new File(chapPath));
			}
			break;
		case OPEN_BOOK_FAIL_UNKNOW:
		case OPEN_BOOK_POSITION_FAIL:
			addUploadFile();
			break;
		}
	}

	/**
	 * Adds the book id as a message, then attaches the book's files. For a serialized EPUB these
	 * are the resource directory, chapter list, chapter file and its two DRM files; otherwise the
	 * DRM expand download path is used. The book file itself is attached in both cases. If the
	 * book id, or for a serialized book the chapter id, is not an integer, only the id message is
	 * added.
	 */
	private void addUploadFile() {
		int bookId;
		// Stays 0 for non-serialized books, where it is not read.
		int chapId = 0;
		addUploadMessage(BOOK_ID, mBookId);
		try {
			bookId = Integer.parseInt(mBookId);
			if (isSerializedEpub) {
				String temp = mReportData.get(CHAPTER_ID);
				chapId = Integer.parseInt(temp);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return;
		}
		if (isSerializedEpub) {
			String resDir = PATH.getSerializedEpubBookResDir(bookId);
			if (SerializedEpubUtils.havePubRes(bookId)) {
				addUploadFile(new File(resDir));
			}
			String chapListPathName = PATH.getChapListPathName_New(bookId);
			if (FILE.isExist(chapListPathName)) {
				addUploadFile(new File(chapListPathName));
			}
			String chapPath = PATH.getSerializedEpubChapPathName(bookId, chapId);
			if (FILE.isExist(chapPath)) {
				addUploadFile(new File(chapPath));
			}
			String drmPathName = DRMUtil.getSerializedEpubDrmPath(bookId, chapId);
			if (FILE.isExist(drmPathName)) {
				addUploadFile(new File(drmPathName));
			}
			String drmExpandPathName = DRMUtil.getSerializedEpubDrmExpandPath(bookId, chapId);
			if (FILE.isExist(drmExpandPathName)) {
				addUploadFile(new File(drmExpandPathName));
			}
		} else {
			// Added whenever the path string is non-empty; no existence check is made here, unlike
			// the other files.
			String path = DRMUtil.getDRMExpandDownloadPath(Integer.valueOf(mBookId));
			if (!STR.isEmptyNull(path)) {
				addUploadFile(new File(path));
			}
		}
		if (FILE.isExist(mBookPath)) {
			addUploadFile(new File(mBookPath));
		}		
	}
}
