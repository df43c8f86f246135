/*
 * Turns order payloads from the server ("Action" plus a nested "Data" JSON string) into chapter
 * and chapter-pack work run through ReadOrderTaskManager, as one process-wide instance. A payload
 * is parsed into a ReadOrder, its DownloadInfo is remembered, and routing then hops to the UI
 * thread: single chapters go through dispatchSingleDownload, which either opens the paid order
 * page or starts a chapter task, while chapter packs go through dispatchChapPackDownload, which
 * can first run a pack fee task. chapFee builds a chapter fee URL and feeds a good response back
 * into the same single-chapter path. An "order" action parks a chapter task and records the book
 * path and chapter, which openOrderBook later consumes and resetOrder clears. The dispatch,
 * chapFee and task-starting methods touch UI and tasks, so several of them throw when not on the
 * main thread.
 */
package com.torbedor.iReader.core.serializedEpub.task;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CoreResources;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubUtils;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.core.serializedEpub.bean.DownloadInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.FirstOrderDialogHelper;
import com.torbedor.iReader.task.serial.TaskObservable;
import com.torbedor.iReader.task.serial.TaskObserver;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.SDCARD;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;

import org.json.JSONObject;

/**
 * 订阅阅读订单任务处理者
 *
 */
public final class ReadOrderTaskDispatcher {

    /**
     * Action names are matched case-insensitively against the payload's "Action" field; the
     * chapter-pack name is protected, so other classes in this package can reuse it.
     */
    private static final String ACTION_ONLINEREADER = "onlineReader";
    private static final String ACTION_DOWNLOAD = "download";
    private static final String ACTION_ORDER = "order";
    private static final String ACTION_READNOW = "readNow";
    private static final String ACTION_QRDOWNLOAD = "QRDownload";
    protected static final String ACTION_CHAPPACKDOWNLOAD = "chapPackDownload";

    /**
     * Set to true only in downSingleChap, when an "order" action parks a chapter task;
     * mOrderChapId and mOrderBookPathName are recorded at the same moment, and resetOrder clears
     * all three together.
     */
    private boolean isOrdering;
    private int mOrderChapId;
    private String mOrderBookPathName;
    /**
     * This class only ever sets the flag to true (in chapPackDownload and on paid
     * auto-subscription in dispatchSingleDownload); clearing it is left to callers of
     * setCurrFeeSuccess or setOrdered.
     */
    private boolean mIsCurrFeeSuccess;
    /** The download info of the last order dispatched, which the reader reads back for its book. */
    private DownloadInfo mLastDownloadInfo;

    /** The fee unit the last order gave for this book, or 0 when it was for another book. */
    public int getFeeUnit(int bookId) {
        // The field is read once into a local, so the null check and the read use the same object
        // even if a new dispatch replaces it meanwhile. Example: the last order was for book 42
        // with feeUnit 10, so getFeeUnit(42) returns 10 and getFeeUnit(7) returns 0.
        DownloadInfo info = mLastDownloadInfo;
        return info != null && info.bookId == bookId ? info.feeUnit : 0;
    }

    /** The display name the last order gave for this book, or null when it was for another book. */
    public String getBookName(int bookId) {
        // The same book-id guard as getFeeUnit; before any order carrying a DownloadInfo has been
        // dispatched, this returns null for every book.
        DownloadInfo info = mLastDownloadInfo;
        return info != null && info.bookId == bookId ? info.bookDisplayName : null;
    }

	/**
	 * The flag records that some fee or pack step ran, not which book it ran for; isOrdered
	 * returns the same value.
	 */
	public boolean isCurrFeeSuccess() {
		return mIsCurrFeeSuccess;
	}

	public void setCurrFeeSuccess(boolean currFeeSuccess) {
		mIsCurrFeeSuccess = currFeeSuccess;
	}

	/**
	 * Holder idiom: INSTANCE is built when getInstance first touches this nested class, and class
	 * initialization in the JVM runs once, so every thread gets the same dispatcher.
	 */
	private static class ReadOrderDispatcherHolder {
		private static final ReadOrderTaskDispatcher INSTANCE = new ReadOrderTaskDispatcher();
	}

	private ReadOrderTaskDispatcher() {
	}

    public static ReadOrderTaskDispatcher getInstance() {
		return ReadOrderDispatcherHolder.INSTANCE;
	}

    /**
     * Cancel handler for the progress dialogs this class shows: it hides the dialog and cancels
     * the manager's front task. downSingleChap tests for this type to tell whether an order flow
     * already owns the visible dialog, so order dialogs should use this listener or a subclass of
     * it.
     */
    public static class OnReadOrderDialogEventListener implements APP.OnDialogEventListener {

		@Override
		public void onCancel(Object param) {
			APP.hideProgressDialog();
			ReadOrderTaskManager.getInstance().cancelFrontTask();
		}

	}

    public final boolean isOrdering() {
        return isOrdering;
    }

    /**
     * The shelf turns ordering off when it shows again: an order left pending by the reader is dropped.
     */
    public void setEnabled(boolean enabled) {
        // Passing true does nothing and no enabled state is kept; only the pending order is
        // dropped.
        if (!enabled) {
            resetOrder();
        }
    }

    /**
     * The three fields are cleared together so openOrderBook can never pair a stale book path with
     * a newer chapter id.
     */
    public final void resetOrder() {
        isOrdering = false;
        mOrderBookPathName = null;
        mOrderChapId = 0;
    }

    /**
     * Does nothing unless downSingleChap parked an "order" chapter task; otherwise it shows the
     * opening dialog and attaches an observer to that parked front task.
     */
    public final void openOrderBook() {
        if (isOrdering) {
            // The override also drops the pending order, so a cancelled open is not retried by a
            // later call.
            APP.showProgressDialog(CoreResources.STR_OPENING_TIP, new OnReadOrderDialogEventListener() {
                @Override
                public void onCancel(Object param) {
                    super.onCancel(param);
                    resetOrder();
                }
            }, null);

            ReadOrderTaskManager.getInstance().startFrontTaskWithObserver(new TaskObserver() {

                @Override
                public void update(TaskObservable observable, boolean success, Object object) {
                    APP.hideProgressDialog();
                    if (success) {
                        // The fields are read when the task finishes, which is why resetOrder must
                        // stay after this call rather than before it.
                        SerializedEpubUtils.openBook(mOrderBookPathName, mOrderChapId, false);
                    } else {
                        APP.showToast(APP.getResources().getString(R.string.chapter_accept_fail));
                    }
                    // Runs on success and on failure alike, so each parked order is opened at most
                    // once.
                    resetOrder();
                }
            });
        }
    }

    /**
	 * 分发订阅相关
	 *
	 * @param json
	 */
	public final void dispatchReadOrder(JSONObject json) {
		// A null payload, or an empty or missing Action or Data, produces no order and no
		// feedback.
		if (json != null) {
            try {
                String action = json.optString("Action");
                String data = json.optString("Data");
                if (!STR.isEmptyNull(action)
                        && !STR.isEmptyNull(data)) {
					ReadOrder order = null;
					// Data arrives as a JSON string inside the payload, so it is parsed a second
					// time; a malformed string throws and lands in the catch below.
					JSONObject mJsonData2 = new JSONObject(data);
					/* 是否章节包下载 */
					if (action.equalsIgnoreCase(ACTION_CHAPPACKDOWNLOAD)) {
                        mJsonData2.optString("bookCatalog");
                        // The whole Data string is bound onto ChapPackFeeInfo by field name; this
                        // order carries only mChapPackInfo and its downloadInfo stays null.
                        ChapPackFeeInfo chapPackInfo = JSON.parseObject(data, ChapPackFeeInfo.class);
						order = new ReadOrder();
						order.mChapPackInfo = chapPackInfo;
                    /* 是否扫二维码下配 */
                    } else if (action.equalsIgnoreCase(ACTION_QRDOWNLOAD)) {
                        // The QR path builds the DownloadInfo by hand, with 0 or empty defaults
                        // for missing keys and chapterId 0. Routing in
                        // dispatchReadOrder(ReadOrder) acts on a QR order only when Type is 5;
                        // with any other type no branch matches.
                        int bookId = mJsonData2.optInt("BookId", 0);
                        String bookName = mJsonData2.optString("FileName", "");
                        int type = mJsonData2.optInt("Type", 0);
                        String downloadUrl = mJsonData2.optString("DownloadURL", "");
                        DownloadInfo downloadInfo = new DownloadInfo();
                        downloadInfo.bookId = bookId;
                        downloadInfo.bookName = bookName;
                        downloadInfo.type = type;
                        downloadInfo.downloadUrl = downloadUrl;
                        downloadInfo.chapterId = 0;

                        mJsonData2.optString("bookCatalog");
                        order = new ReadOrder();
                        order.downloadInfo = downloadInfo;
                    } else {
						// Every other action requires a "Charging" object; getJSONObject throws
						// when it is absent, so the catch reports the failure and no order is
						// dispatched.
						JSONObject jsonCharging = mJsonData2.getJSONObject("Charging");
						int isBuy = jsonCharging.optInt("isBuy", 0);
						// When the purchase completed while the fee page is current and that page
						// was launched with start_from 1, a feeUnit of 10 ends the dispatch here
						// after only message 601 is sent.
						if (isBuy == 1 && APP.getCurrActivity() != null && APP.getCurrActivity() instanceof ActivityFee) {
							JSONObject mJsonDownloadInfo = mJsonData2.getJSONObject("DownloadInfo");
							int feeUnit = 0;
							if (mJsonDownloadInfo != null) {
								feeUnit = mJsonDownloadInfo.optInt("FeeUnit", 0);
							}
							ActivityFee activity = (ActivityFee) APP.getCurrActivity();
		                    if(feeUnit == 10 && activity.getStartFrom() == 1) {
					            APP.sendEmptyMessage(601);
					            return;
			                }
						}
                        // The remaining Data is bound onto ReadOrder by field name, which fills
                        // downloadInfo and chargingInfo used by the routing.
                        order = JSON.parseObject(data, ReadOrder.class);
                        // IsWarn is stored twice in FeeManager, once on the instance and once
                        // through the static updateAutoOrder; chapFee later reads isAutoOrder to
                        // pick the save_assets value.
                        if (jsonCharging.has("IsWarn")) {
                            boolean IsWarn = jsonCharging.getBoolean("IsWarn");
                            FeeManager.getInstance().setAutoOrderBookID(order.downloadInfo.bookId, IsWarn);
                            FeeManager.updateAutoOrder(order.downloadInfo.bookId, IsWarn);
                        }
					}
					if (order != null) {
						// The outer Action always overwrites whatever the parsed order holds,
						// because all routing keys on this field.
						order.action = action;
						dispatchReadOrder(order);
					}
				}
			} catch (Exception ex) {
				// Any parse or runtime failure is reported through CrashHandler and then
				// swallowed, so the caller gets no signal.
				if (ex != null) {
					CrashHandler.throwCustomCrash(ex);
					ex.printStackTrace();
				}
			}
		}
	}

    public void dispatchReadOrder(final ReadOrder readOrder) {
        if (readOrder != null && readOrder.downloadInfo != null) {
            // DownloadInfo is recorded at once on the calling thread, so getFeeUnit and
            // getBookName see the new book before the posted routing runs; the routing itself is
            // posted because the single and pack download paths throw off the main thread.
            mLastDownloadInfo = readOrder.downloadInfo;
        }
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (readOrder != null) {
                    String action = readOrder.action;
                    // Single-chapter route: any onlineReader order, or a download or order action
                    // whose type is 2. For onlineReader the type test is never reached, so
                    // downloadInfo need not be read there.
                    if (action.equalsIgnoreCase(ACTION_ONLINEREADER)
                            || (action.equalsIgnoreCase(ACTION_DOWNLOAD) && readOrder.downloadInfo.type == 2)
                            || (action.equalsIgnoreCase(ACTION_ORDER) && readOrder.downloadInfo.type == 2)) {
                        dispatchSingleDownload(readOrder, null, false);
                        // 章节包
                    } else if (action.equalsIgnoreCase(ACTION_CHAPPACKDOWNLOAD)) {
                        // Default actionType 3 runs the pack as a front task under the opening
                        // dialog; 2 is used when the current fee page was launched with start_from
                        // 1. payURL is passed on, so a non-empty value makes
                        // dispatchChapPackDownload run a pack fee task first.
                        int actionType = 3;
                        if (APP.getCurrActivity() != null) {
                            if (APP.getCurrActivity() instanceof ActivityFee) {
                                ActivityFee activity = (ActivityFee) APP.getCurrActivity();
                                if (activity.getStartFrom() == 1) {
                                    actionType = 2;
                                }
                            }
                        }
                        dispatchChapPackDownload(actionType, readOrder.mChapPackInfo.payURL, readOrder.mChapPackInfo, null, null);
                        // 整本下载,立即阅读,整本购买(订阅章节包)
                    } else if (action.equalsIgnoreCase(ACTION_READNOW)
                            || (action.equalsIgnoreCase(ACTION_ORDER) && readOrder.downloadInfo.type == 5) // 引擎调用购买
                            || ((action.equalsIgnoreCase(ACTION_DOWNLOAD)
                            || action.equalsIgnoreCase(ACTION_QRDOWNLOAD)) && readOrder.downloadInfo.type == 5)) { // M端调用
                        // Chapter-pack route: readNow, or order, download or QRDownload with type
                        // 5; the pack starts at chapter 1 unless an order supplies a later
                        // chapter.
                        int startChapId = 1;
                        // 已缓存章节包小说，立即阅读直接打开
                        if (action.equalsIgnoreCase(ACTION_READNOW)) {
                            String bookName = PATH.getRealSerializedepubBookName(readOrder.downloadInfo.bookName);
                            String bookFilePathName = PATH.getSerializedEpubBookDir(readOrder.downloadInfo.bookId) + bookName;
                            // When the book file and its chapter files are already on disk, the
                            // book opens at chapter 1 and no download starts.
                            if (FILE.isExist(bookFilePathName)
                                    && SerializedEpubUtils.isChapFileExit(readOrder.downloadInfo.bookId)) {
                                SerializedEpubUtils.openBook(bookFilePathName, 1, true);
                                return;
                            }
                            /* 是否整本购买:订阅章节包 */
                        } else if (action.equalsIgnoreCase(ACTION_ORDER)) {
                            APP.showToast(R.string.buy_success_read);
                            APP.sendEmptyMessage(601);
                            startChapId = readOrder.downloadInfo.chapterId;
                            // Chapter ids below 1 clamp to 1: a chapterId of 0 starts the pack at
                            // chapter 1, while 12 starts it at 12.
                            startChapId = startChapId < 1 ? 1 : startChapId;
                            // 章节包首次支付
                            if (readOrder.chargingInfo.firstPay) {
                                FirstOrderDialogHelper.needShowDialog();
                            }
                        /* M端：余票不足跳收银台购买 */
                        } else if (action.equalsIgnoreCase(ACTION_DOWNLOAD) && readOrder.chargingInfo != null
                                && readOrder.chargingInfo.price > 0) {
                            showOrderPage(readOrder);
                            return;
                        }

                        ChapPackFeeInfo chapPackInfo = new ChapPackFeeInfo();
                        chapPackInfo.bookId = readOrder.downloadInfo.bookId;
                        chapPackInfo.bookName = readOrder.downloadInfo.bookName;
                        chapPackInfo.downloadURL = readOrder.downloadInfo.downloadUrl;
                        chapPackInfo.startIndex = startChapId;
                        chapPackInfo.endIndex = -1;
                        chapPackInfo.bookDisplayName = readOrder.downloadInfo.bookDisplayName;

                        // Download or QR orders with type 5 use actionType 4, which makes
                        // chapPackDownload execute the task directly instead of through the
                        // manager. The start_from check runs last, so a fee page launched with
                        // start_from 1 turns any of these into 2.
                        int actionType = 3;
                        if ((action.equalsIgnoreCase(ACTION_DOWNLOAD) || action.equalsIgnoreCase(ACTION_QRDOWNLOAD))
                                && readOrder.downloadInfo.type == 5) {
                            actionType = 4;
                        }
                        if (APP.getCurrActivity() != null) {
                            if (APP.getCurrActivity() instanceof ActivityFee) {
                                ActivityFee activity = (ActivityFee) APP.getCurrActivity();
                                if (activity.getStartFrom() == 1) {
                                    actionType = 2;
                                }
                            }
                        }
                        dispatchChapPackDownload(actionType, null, chapPackInfo, null, null);
                    }
                }
            }
        });
    }

    /**
     * Convenience overload: it posts to the UI thread and passes a null fee URL, so no fee task
     * runs and the pack download starts directly, subject to the existing-book check.
     */
    public void dispatchChapPackDownload(final int action, final ChapPackFeeInfo chapPackInfo) {
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dispatchChapPackDownload(action, null, chapPackInfo, null, null);
            }
        });
    }

    public void dispatchChapPackDownload(final int action, final ChapPackFeeInfo chapPackInfo, final TaskObserver taskObservable,
                                         final ChapPackDownloadTask.ChapPackDownloadProgressListener chapPackDownloadProgressListener) {
        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dispatchChapPackDownload(action, null, chapPackInfo, taskObservable, chapPackDownloadProgressListener);
            }
        });
    }

    public void dispatchChapPackDownload(final int action, final String chapPackFeeUrl, final ChapPackFeeInfo chapPackInfo, final TaskObserver taskObservable,
                                         final ChapPackDownloadTask.ChapPackDownloadProgressListener chapPackDownloadProgressListener) {
        // Thread rule: the violation is reported to CrashHandler and also thrown to the caller.
        if (!isInMainThread()) {
            RuntimeException ex = new RuntimeException(
                    "dispatchChapPackDownload method should call in MainThread");
            CrashHandler.throwCustomCrash(ex);
            throw ex;
        }

        // Work starts only for a positive action with pack info present and when tryOpenExitEpub
        // returns false; action 0 or a true result starts no task at all.
        if (action > 0 && chapPackInfo != null
                && (!SerializedEpubUtils.tryOpenExitEpub(action, 1, chapPackInfo.bookName, chapPackInfo.bookId))) {
            // With a fee URL, a ChapPackFeeTask runs first as the front task under the dealing
            // dialog. Its result is cast to ChapPackFeeInfo and replaces the info passed in;
            // action 1 then only sends message 920018 with it, while every other action goes on to
            // chapPackDownload.
            if (!STR.isEmptyNull(chapPackFeeUrl)) {
                FeeTask feeTask = new ChapPackFeeTask(chapPackFeeUrl, action, chapPackInfo);

                APP.showProgressDialog(CoreResources.STR_DEALING_TIP, new OnReadOrderDialogEventListener());
                ReadOrderTaskManager.getInstance().startFrontTask(feeTask, new TaskObserver() {

                    @Override
                    public void update(TaskObservable obserable, boolean success, Object object) {
                        APP.hideProgressDialog();
                        if (success) {
                            ChapPackFeeInfo chapPackInfo = (ChapPackFeeInfo) object;
                            if (action == 1) {
                                APP.sendMessage(920018, chapPackInfo);
                            } else {
                                chapPackDownload(chapPackInfo, action, taskObservable, chapPackDownloadProgressListener);
                            }
                        } else {
                            APP.showToast(APP.getResources().getString(R.string.pack_accept_fail));
                        }
                    }
                });
            } else {
                chapPackDownload(chapPackInfo, action, taskObservable, chapPackDownloadProgressListener);
            }
        }
    }

    // 为已存在的章节包下载任务重新绑定进度监听
    public boolean attachDownloadPurchasedChapTask(String bookId, ChapPackDownloadTask.ChapPackDownloadProgressListener chapPackDownloadProgressListener) {
        // Two tasks may exist for one book, stored under the purchased key and the reader key; the
        // listener is attached to each one found. Returns true when either exists, and the casts
        // expect both keys to hold ChapPackDownloadTask instances.
        boolean isReplaceBuy = false;
        String purchasedTaskKey = SerializedEpubUtils.getPackDownloadPurchasedTaskKey(bookId);
        ReadOrderTask readOrderTask = ReadOrderTaskManager.getInstance().getTask(purchasedTaskKey);
        if (readOrderTask != null) {
            ChapPackDownloadTask packDownloadTask = (ChapPackDownloadTask) readOrderTask;
            packDownloadTask.setChapPackDownloadProgressListener(chapPackDownloadProgressListener);
            isReplaceBuy = true;
        }
        ReadOrderTask readOrderTask2 = ReadOrderTaskManager.getInstance().getTask(SerializedEpubUtils.getPackDownloadReaderTaskKey(bookId));
        if (readOrderTask2 != null) {
            ChapPackDownloadTask packDownloadTask2 = (ChapPackDownloadTask) readOrderTask2;
            packDownloadTask2.setChapPackDownloadProgressListener(chapPackDownloadProgressListener);
            isReplaceBuy = true;
        }
        return isReplaceBuy;
    }

    /**
     * 请求章节
     *
     * @param bookId
     * @param chapId
     * @param taskObserver
     * @param isCache
     */
    public void chapFee(final int bookId, final int chapId, final TaskObserver taskObserver, final boolean isCache) {
        // Thread rule as in dispatchChapPackDownload: reported, then thrown.
        if (!isInMainThread()) {
            RuntimeException ex = new RuntimeException(
                    "chapFee method should call in MainThread");
            CrashHandler.throwCustomCrash(ex);
            throw ex;
        }

        // Example: bookId 100 and chapId 5 give URL_CHAP_FEE + "100&cp=5" run through
        // appendURLParam, then "&save_assets=1" when auto-order is on for book 100, or
        // "&save_assets=0" otherwise.
        String feeUrl = URL.appendURLParam(URL.URL_CHAP_FEE + bookId + "&cp=" + chapId);
        if (FeeManager.isAutoOrder(bookId)) {
            feeUrl = feeUrl + "&save_assets=1";
        } else {
            feeUrl = feeUrl + "&save_assets=0";
        }
        FeeTask feeTask = new FeeTask(feeUrl);
        // A final copy, so the observer below can include the URL in its error reports.
        final String finalFeeUrl = feeUrl;
        feeTask.addObserver(new TaskObserver() {

            @Override
            public void update(TaskObservable obserable, boolean success, Object object) {
                if (success) {
                    try {
                        // A good response is a JSON string with code 0 and a body holding Action
                        // and Data. Only an order with a positive bookId continues: message 90071
                        // carries the order, and dispatchSingleDownload gets the same observer and
                        // cache mode.
                        JSONObject originalJson = new JSONObject((String) object);
                        int code = originalJson.optInt("code");
                        if (code == 0) {
                            JSONObject bodyJson = originalJson.optJSONObject("body");
                            String action = bodyJson.optString("Action");
                            String data = bodyJson.optString("Data");
                            if (!STR.isEmptyNull(action) && !STR.isEmptyNull(data)) {
                                ReadOrder readOrder = JSON.parseObject(data, ReadOrder.class);
                                if (readOrder != null && readOrder.downloadInfo != null) {
                                    if (readOrder.downloadInfo.bookId > 0) {
                                        readOrder.action = action;
                                        APP.sendMessage(90071, readOrder);
                                        dispatchSingleDownload(readOrder, taskObserver, isCache);
                                        return;
                                    }
                                }
                            }
                        }
                        // Every other outcome falls through to here. In foreground mode the dialog
                        // is hidden, a toast is shown, and an error string with the URL and raw
                        // data is sent; message 90072 with bookId and chapId is sent in both
                        // modes. The tags 2, 3 and 4 in the strings separate a bad payload, an
                        // exception and a failed task.
                        if (!isCache) {
                            APP.hideProgressDialog();
                            APP.showToast(APP.getResources().getString(R.string.chapter_accept_fail));
                            String errorMsg = "feetask 2: feeUrl=" + finalFeeUrl + " ; data=" + object;
                            APP.sendMessage(920005, errorMsg);
                        }
                        APP.sendMessage(90072, bookId, chapId);
                    } catch (Exception e) {
                        e.printStackTrace();
                        APP.hideProgressDialog();
                        if (!isCache) {
                            APP.hideProgressDialog();
                            APP.showToast(APP.getResources().getString(R.string.chapter_accept_fail));
                            String errorMsg = "feetask 3: feeUrl=" + finalFeeUrl + " ; data=" + object + " ; Exception="
                                    + e.getMessage();
                            APP.sendMessage(920005, errorMsg);
                        }
                        APP.sendMessage(90072, bookId, chapId);
                    }
                } else {
                    if (!isCache) {
                        APP.hideProgressDialog();
                        APP.showToast(APP.getResources().getString(R.string.chapter_accept_fail));
                        String errorMsg = "feetask 4: feeUrl=" + finalFeeUrl + " ; data=" + (object == null ? "" : object);
                        APP.sendMessage(920005, errorMsg);
                    }
                    APP.sendMessage(90072, bookId, chapId);
                }
            }

        });
        // Cache mode starts the fee task through tryStartBackgroundTask and shows no UI; otherwise
        // it becomes the front task.
        if (isCache) {
            ReadOrderTaskManager.getInstance().tryStartBackgroundTask(feeTask);
        } else {
            ReadOrderTaskManager.getInstance().startFrontTask(feeTask);
        }
    }

    /**
     * 下载单章
     *
     * @param readOrder
     * @param taskObserver
     */
    private void dispatchSingleDownload(ReadOrder readOrder, TaskObserver taskObserver, boolean isBackgroundTask) {
        // Unlike the other thread checks, this one throws without a CrashHandler report.
        if (!isInMainThread()) {
            throw new RuntimeException(
                    "dispatchSingleDownload method should call in MainThread");
        }

        // Without chargingInfo nothing happens, and nextCacheMaxNum is not updated either.
        if (readOrder != null && readOrder.chargingInfo != null) {
            // The order page is chosen when price is nonzero, the action is not "order", feeType
            // is not -1, and then the action is download, or feeType is not 2, or the book is not
            // on auto-order. Example: onlineReader with price 30, feeType 2 and auto-order on
            // fails the last group, so the chapter downloads; with auto-order off, the order page
            // opens.
            if ((readOrder.chargingInfo.price != 0)
                    && !readOrder.action.equalsIgnoreCase(ACTION_ORDER)
                    && readOrder.chargingInfo.feeType != -1
                    && (readOrder.action.equalsIgnoreCase(ACTION_DOWNLOAD) || readOrder.chargingInfo.feeType != 2
                    || !FeeManager.isAutoOrder(readOrder.downloadInfo.bookId))) {
                // Background cache requests never open the order page, so that chapter is simply
                // not fetched.
                if (!isBackgroundTask) {
                    showOrderPage(readOrder);
                }
            } else {
                // 自动订阅
                if (readOrder.chargingInfo.feeType != 0 && readOrder.chargingInfo.feeType != -1) {
                    getInstance().setCurrFeeSuccess(true);
                    APP.sendEmptyMessage(607);
                }
                downSingleChap(readOrder, taskObserver, isBackgroundTask);
            }
            // nextCacheMaxNum is applied from every response that has charging info, whichever
            // branch ran.
            ReadOrderTaskManager.getInstance().setNextCacheChapMaxNum(readOrder.chargingInfo.nextCacheMaxNum);
        }
    }

    private void downSingleChap(ReadOrder readOrder, TaskObserver taskObserver, boolean isBackgroundTask) {
        if (readOrder != null && readOrder.downloadInfo != null) {
            // When there is no storage or no free space, a toast is shown and the passed observer
            // is never called.
            if (!SDCARD.hasSdcard()) {
                APP.showToast(APP.getAppContext().getResources().getString(R.string.tip_sdcard_error));
                return;
            }
            if (!SDCARD.hasFreeSpace()) {
                APP.showToast(APP.getAppContext().getResources().getString(R.string.storage_not_min_freeSpcae));
                return;
            }

            ChapDownloadTask chapDownloadTask = new ChapDownloadTask(readOrder.downloadInfo);
            // In background mode the observer is attached to the task itself before
            // tryStartBackgroundTask.
            if (isBackgroundTask) {
                chapDownloadTask.addObserver(taskObserver);
                ReadOrderTaskManager.getInstance().tryStartBackgroundTask(chapDownloadTask);
            } else {
                // A download finished on a fee page launched with start_from 1 runs the chapter in
                // the background with a success toast and no dialog; a feeUnit of 10 also sets
                // PluginRely.mRefreshBookDetail.
                if (readOrder.action.equalsIgnoreCase(ACTION_DOWNLOAD)
                        && APP.getCurrActivity() != null
                        && APP.getCurrActivity() instanceof ActivityFee) {
                    ActivityFee activity = (ActivityFee) APP.getCurrActivity();
                    if (activity.getStartFrom() == 1) {
                        APP.sendEmptyMessage(601);
                        if (readOrder.downloadInfo != null && readOrder.downloadInfo.feeUnit == 10) {
                            PluginRely.mRefreshBookDetail = true;
                        }
                        ReadOrderTaskManager.getInstance().tryStartBackgroundTask(chapDownloadTask);
                        APP.showToast(APP.getString(R.string.buy_sucess));
                        return;
                    }
                }

                // 已显示订单进度框时不再重复显示
                boolean isR = true;
                if (APP.getCurrActivity() != null) {
                    if (APP.getCurrActivity() instanceof ActivityBase) {
                        if (((ActivityBase) APP.getCurrActivity()).isDialogProgressShown()) {
                            APP.CancelCallback listener = ((ActivityBase) APP.getCurrActivity()).getDialogProgressListener();
                            if (listener != null && listener instanceof OnReadOrderDialogEventListener) {
                                isR = false;
                            }
                        }
                    }
                }

                if (isR) {
                    APP.showProgressDialog(CoreResources.STR_OPENING_TIP, new OnReadOrderDialogEventListener());
                }

                // The first matching case wins: the reader is current, the action is "order",
                // tryOpenExitEpub succeeds, or else local files are checked before the generic
                // fetch.
                if (APP.getCurrActivity() != null && APP.getCurrActivity() instanceof Activity_BookBrowser_TXT) { // 阅读直接请求章节
                    ReadOrderTaskManager.getInstance().startFrontTask(chapDownloadTask, taskObserver);
                } else if (readOrder.action.equalsIgnoreCase(ACTION_ORDER)) { // 立即购买加载一章
                    // The task is handed over with setFrontTask without the caller's observer; the
                    // fields recorded next let openOrderBook later call startFrontTaskWithObserver
                    // and open this chapter.
                    ReadOrderTaskManager.getInstance().setFrontTask(chapDownloadTask);
                    isOrdering = true;
                    mOrderChapId = readOrder.downloadInfo.chapterId;
                    mOrderBookPathName = chapDownloadTask.getBookFullPathName();
                    APP.sendEmptyMessage(601);
                    if (readOrder.downloadInfo != null && readOrder.downloadInfo.feeUnit == 10) {
                        PluginRely.mRefreshBookDetail = true;
                    }
                // 章节包请求章节(1.章节包已存在直接打开,2.章节包下载完成第一章是解压好的,直接打开)
                } else if (!SerializedEpubUtils.tryOpenExitEpub(-1,
                        readOrder.downloadInfo.chapterId, readOrder.downloadInfo.bookName,
                        readOrder.downloadInfo.bookId)) {
                    // Drm或免费章且存在直接打开
                    if (ACTION_DOWNLOAD.equalsIgnoreCase(readOrder.action)) {
                        String chapPathName = PATH.getSerializedEpubChapPathName(readOrder.downloadInfo.bookId,
                                readOrder.downloadInfo.chapterId);
                        if (FILE.isExist(chapDownloadTask.getBookFullPathName()) && FILE.isExist(chapPathName)) {
                            SerializedEpubUtils.openBook(chapDownloadTask.getBookFullPathName(), readOrder.downloadInfo.chapterId, false);
                            return;
                        }
                    }

                    // 在线阅读请求章节,跳过已有的
                    if (FILE.isExist(chapDownloadTask.getBookFullPathName())
                            && ACTION_ONLINEREADER.equalsIgnoreCase(readOrder.action)
                            && SerializedEpubUtils.isChapFileExit(readOrder.downloadInfo.bookId)) {
                        SerializedEpubUtils.openBook(chapDownloadTask.getBookFullPathName(),
                                readOrder.downloadInfo.chapterId, true);
                    } else {
                        if (ACTION_ONLINEREADER.equalsIgnoreCase(readOrder.action)){
                            chapDownloadTask.setIsOnlineRead(true);
                        }

                        // 通用获取章节内容
                        ReadOrderTaskManager.getInstance().setFrontTask(chapDownloadTask);
                        SerializedEpubUtils.openBook(chapDownloadTask.getBookFullPathName(), readOrder.downloadInfo.bookId, readOrder.downloadInfo.chapterId, false);
                    }
                }
            }
        }
    }

    private void showOrderPage(final ReadOrder readOrder) {
        // Fetches the order page with a FeeTask on orderUrl (with URL params appended), then
        // launches ActivityFee for result with request code 4096. The raw response is passed as
        // feeInfo and the unmodified orderUrl as feeUrl.
        APP.showProgressDialog(APP.getString(R.string.loading_order), new OnReadOrderDialogEventListener());
        FeeTask feeTask = new FeeTask(URL.appendURLParam(readOrder.chargingInfo.orderUrl));

        ReadOrderTaskManager.getInstance().startFrontTask(feeTask, new TaskObserver() {

            @Override
            public void update(TaskObservable observable, boolean success, Object data) {
                if (success) {
                    APP.hideProgressDialog();
                    // With no current activity, the dialog is hidden and no page opens.
                    if (APP.getCurrActivity() != null) {
                        Bundle b = new Bundle();
                        b.putString("feeKey", "-1");
                        b.putString("feeUrl", readOrder.chargingInfo.orderUrl);
                        b.putString("feeInfo", (String) data);
                        Intent intent = new Intent(
                                APP.getCurrActivity(),
                                ActivityFee.class);
                        if (APP.getCurrActivity() instanceof Activity_BookBrowser_TXT) {
                            // start_from is 1 when launched from Activity_BookBrowser_TXT and 2
                            // otherwise; the start_from 1 checks elsewhere in this class read the
                            // fee page back through getStartFrom.
                            intent.putExtra("start_from", 1);
                        } else {
                            intent.putExtra("start_from", 2);
                        }
                        intent.putExtras(b);
                        APP.getCurrActivity().startActivityForResult(
                                intent, 4096);
                        Util.overridePendingTransition(APP.getCurrActivity(),
                                R.anim.slide_in_bottom_500, 0);
                    }
                } else {
                    APP.hideProgressDialog();
                }
            }
        });
    }

    /**
     * The action selects how the task runs: 2 starts a front task, 1 a background task, 3 a front
     * task under the opening dialog with a failure toast, and 4, 5 or 6 call execute directly. Any
     * other value builds the task without starting it.
     */
    private void chapPackDownload(final ChapPackFeeInfo chapPackInfo, final int action, final TaskObserver taskObservable,
                                  final ChapPackDownloadTask.ChapPackDownloadProgressListener chapPackDownloadProgressListener) {
        ChapPackDownloadTask chapPackDownloadTask = new ChapPackDownloadTask(chapPackInfo, action);
        if (taskObservable != null) {
            chapPackDownloadTask.addObserver(taskObservable);
        }
        if (chapPackDownloadProgressListener != null) {
            chapPackDownloadTask.setChapPackDownloadProgressListener(chapPackDownloadProgressListener);
        }
        if (action == 2) {
            ReadOrderTaskManager.getInstance().startFrontTask(chapPackDownloadTask);
        } else if (action == 1) {
            ReadOrderTaskManager.getInstance().tryStartBackgroundTask(chapPackDownloadTask);
        } else if (action == 3) {
            APP.showProgressDialog(CoreResources.STR_OPENING_TIP, new OnReadOrderDialogEventListener());
            ReadOrderTaskManager.getInstance().startFrontTask(chapPackDownloadTask,
                    new TaskObserver() {
                        @Override
                        public void update(TaskObservable obserable, boolean success, Object object) {
                            APP.hideProgressDialog();
                            if (!success) {
                                APP.showToast(APP.getResources().getString(R.string.pack_accept_fail));
                            }
                        }
                    });
        } else if(action == 5
                || action == 4
                || action == 6) {
            chapPackDownloadTask.execute();
        }

        // The flag and message 607 follow for every action, before the task's own result is known.
        getInstance().setCurrFeeSuccess(true);

        APP.sendEmptyMessage(607);
    }


    // 阅读页、目录等处的叫法(ChapPackManager)

    public void startDownload(int action, String chapPackFeeUrl, ChapPackFeeInfo chapPackInfo, TaskObserver taskObserver,
                              ChapPackDownloadTask.ChapPackDownloadProgressListener progressListener) {
        // Pass-through alias with the same arguments, so the fee-URL and thread rules of
        // dispatchChapPackDownload apply unchanged.
        dispatchChapPackDownload(action, chapPackFeeUrl, chapPackInfo, taskObserver, progressListener);
    }

    public void download(int action, ChapPackFeeInfo chapPackInfo, TaskObserver taskObserver,
                         ChapPackDownloadTask.ChapPackDownloadProgressListener progressListener) {
        // Alias for the posting overload, so it is safe to call from any thread.
        dispatchChapPackDownload(action, chapPackInfo, taskObserver, progressListener);
    }

    public void requestChapter(int bookId, int chapId, TaskObserver taskObserver, boolean isCache) {
        // requestChapter, downloadChapter, order and autoOrder all call chapFee the same way; the
        // name changes nothing, and save_assets still comes from FeeManager.isAutoOrder.
        chapFee(bookId, chapId, taskObserver, isCache);
    }

    public void downloadChapter(int bookId, int chapId, TaskObserver taskObserver, boolean isCache) {
        chapFee(bookId, chapId, taskObserver, isCache);
    }

    public void order(int bookId, int chapId, TaskObserver taskObserver, boolean isCache) {
        chapFee(bookId, chapId, taskObserver, isCache);
    }

    public void autoOrder(int bookId, int chapId, TaskObserver taskObserver, boolean isCache) {
        chapFee(bookId, chapId, taskObserver, isCache);
    }

    public boolean registerProgressListener(String bookId, ChapPackDownloadTask.ChapPackDownloadProgressListener listener) {
        // The three listener methods are identical and return whether either pack task for the
        // book was found.
        return attachDownloadPurchasedChapTask(bookId, listener);
    }

    public boolean requestChapPacks(String bookId, ChapPackDownloadTask.ChapPackDownloadProgressListener listener) {
        return attachDownloadPurchasedChapTask(bookId, listener);
    }

    public boolean setCallback(String bookId, ChapPackDownloadTask.ChapPackDownloadProgressListener listener) {
        return attachDownloadPurchasedChapTask(bookId, listener);
    }

    public boolean isOrdered() {
        // Reads the fee flag, not the pending-order state; hasPendingOrder is the one that reports
        // isOrdering.
        return isCurrFeeSuccess();
    }

    public void setOrdered(boolean ordered) {
        setCurrFeeSuccess(ordered);
    }

    public boolean hasPendingOrder() {
        return isOrdering();
    }

    public void clearPendingOrder() {
        resetOrder();
    }

    /**
     * 订购页(请求码 4096)付费成功后打开已购买的章节
     */
    public void handleAuthResult() {
        // Does nothing unless an "order" action left a parked chapter task.
        openOrderBook();
    }

    /**
     * 阅读页关闭: 取消这本书的后台任务
     */
    public void clearDownloading(String bookId, Object unused) {
        try {
            // bookId must parse as a decimal int: "123" cancels the tasks for book 123, while
            // "abc" only prints the stack trace. The second argument is not used.
            ReadOrderTaskManager.getInstance().cancelBookTasks(Integer.parseInt(bookId));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    protected boolean isInMainThread() {
        // Compares this thread's Looper with the main Looper; a thread without a Looper gets null
        // from myLooper, so the check returns false.
        return (Looper.myLooper() == Looper.getMainLooper());
    }

}
