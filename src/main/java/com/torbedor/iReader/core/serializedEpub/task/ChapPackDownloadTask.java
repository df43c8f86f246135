/*
 * Downloads the chapters of a serialized EPUB book in rounds. Each round asks a fee endpoint for
 * the next batch of chapter URLs, starting at mNextStartChapId, and downloads them. For some
 * actions the start chapter is downloaded alone first, as a front task or a head-only task. Later
 * batches go into a SerialTaskExecutor, followed by DRM token tasks that cover ten chapter ids
 * each. When the executor finishes, execute() runs again from the next id, until the server
 * reports the end or endIndex is passed. pause() and cancel() stop both the fee task and the
 * executor, and resume() restarts from the saved next id.
 */
package com.torbedor.iReader.core.serializedEpub.task;

import android.net.Uri;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CoreResources;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubDownload;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubUtils;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackDownloadInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.core.serializedEpub.bean.DownloadInfo;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.protocol.JSBookProtocol;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.task.serial.SerialTaskExecutor;
import com.torbedor.iReader.task.serial.TaskObservable;
import com.torbedor.iReader.task.serial.TaskObserver;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.STR;

import java.util.ArrayList;
import java.util.List;

/**
 * A read-order task whose state (next start id, end flag, first-chapter flag) survives pause and
 * resume, so a resumed run continues where the last one stopped.
 */
public final class ChapPackDownloadTask extends ReadOrderTask {

	/**
	 * isend is true when the final batch has finished, or when the first-chapter path sees the
	 * server's end flag.
	 */
	public interface ChapPackDownloadProgressListener {
		void onEventProgress(ProgressInfo progressInfo, boolean isend);
	}

	/**
	 * mMaxChapId copies endIndex, so it is -1 when there is no upper bound, and mNextStartChapId
	 * moves forward as each chapter finishes.
	 */
	public static class ProgressInfo {
		public int mStartChapId;
		public int mMaxChapId;
		public int mNextStartChapId;
	}

	/**
	 * Combined in getKey with book id and action, so book 123 downloaded from the reader gets the
	 * key ChapPackDownloadTask_123_2.
	 */
	public static final String TASK_KEY_PREFIX = "ChapPackDownloadTask_";
	
	/**
	 * Purchased and reader actions get progress reporting; web, reader, fast-download and no-tip
	 * actions may download the start chapter separately; fast-download and no-tip only download
	 * the head chapter up front.
	 */
	public static final int DOWNLOAD_FROM_PURCHASED = 1;
	public static final int DOWNLOAD_FROM_READER = 2;
	public static final int DOWNLOAD_FROM_WEB = 3;
	public static final int DOWNLOAD_FROM_FAST_DOWNLOAD = 4;
	public static final int DOWNLOAD_FROM_SAVETOSHELF_NO_TIP = 5;
	public static final int DOWNLOAD_FROM_SAVETOSHELF_RECOMMENT = 6;
	
	/**
	 * Changed by the constructor: startChapID is removed from downloadURL and the start and end
	 * indexes may be overwritten from the URL.
	 */
	private final ChapPackFeeInfo mChapPackFeeInfo;
	private final int mPackAction;

	private SerialTaskExecutor mSerialTaskExecutor;
	private FeeTask mFeeTask;
	/**
	 * Set from the server's end flag after each fee response, or set here once the next start id
	 * passes endIndex.
	 */
	private boolean isEnd = false;
	/**
	 * Id of the last chapter in the current batch; the next round starts one past it.
	 */
	private int mEndChapId;
	private int mNextStartChapId;
	/**
	 * Set once the first-chapter task reports, so later rounds skip the shelf insert and the
	 * first-chapter path.
	 */
	private boolean isExcutedFirstDownloadTask = false;
	private boolean isOnlyDownloadHead = false;
	private ProgressInfo mProgressInfo;
	private ChapPackDownloadProgressListener mChapPackDownloadProgressListener;
	
	public void setChapPackDownloadProgressListener(final ChapPackDownloadProgressListener chapPackDownloadProgressListener){
		mChapPackDownloadProgressListener = chapPackDownloadProgressListener;
	}

	/**
	 * endIndex of zero or below becomes -1, which means no upper bound. The query's startChapID is
	 * stripped because execute appends its own. For example, with
	 * path?a=1&startChapID=5&endChapID=9, "&startChapID=5" is removed, startIndex becomes 5 and
	 * endIndex becomes 9.
	 */
	public ChapPackDownloadTask(final ChapPackFeeInfo chapPackFeeInfo, final int action) {
		if (chapPackFeeInfo == null) {
			throw new IllegalArgumentException("chapPackInfo can not be null");
		}

		mPackAction = action;
		mChapPackFeeInfo = chapPackFeeInfo;
		if (mChapPackFeeInfo.endIndex <= 0) {
			mChapPackFeeInfo.endIndex = -1;
		}

		try {
			Uri tempUri = Uri.parse(mChapPackFeeInfo.downloadURL);
			String startChapIDStr = tempUri.getQueryParameter("startChapID");
			String endChapIDStr = tempUri.getQueryParameter("endChapID");
			if (!STR.isEmptyNull(startChapIDStr)) {
				int startChapID = Integer.parseInt(startChapIDStr);
				if (startChapID >= 1) {
					String replaceStr = null;
					if (mChapPackFeeInfo.downloadURL.contains("&startChapID=")) {
						replaceStr = "&startChapID=" + startChapID;
					} else if (mChapPackFeeInfo.downloadURL.contains("?startChapID=")) {
						// When startChapID is the first parameter and another follows, only
						// "startChapID=5&" is removed, so path?startChapID=5&b=2 becomes path?b=2
						// and keeps its "?".
						replaceStr = mChapPackFeeInfo.downloadURL.contains("?startChapID=" + startChapID + "&") ? "startChapID=" + startChapID + "&" : "?startChapID=" + startChapID;
					}
					if (!STR.isEmptyNull(replaceStr)) {
						mChapPackFeeInfo.downloadURL = mChapPackFeeInfo.downloadURL.replace(replaceStr, "");
						mChapPackFeeInfo.startIndex = startChapID;
					}
				}
			}
			if (!STR.isEmptyNull(endChapIDStr)) {
				int endChapID = Integer.parseInt(endChapIDStr);
				// An endChapID below 1 is ignored, leaving endIndex as it was.
				if (endChapID >= 1) {
					mChapPackFeeInfo.endIndex = endChapID;
				}
			}
		} catch (final Exception e) {
			if (e != null) {
				CrashHandler.throwCustomCrash(e);
				e.printStackTrace();
			}
		}
		mNextStartChapId = mChapPackFeeInfo.startIndex;
	}

	@Override
	public String getKey() {
		return TASK_KEY_PREFIX + mChapPackFeeInfo.bookId + "_" + mPackAction;
	}

	@Override
	protected int getBookId() {
		return mChapPackFeeInfo.bookId;
	}

	@Override
	public void execute() {
		super.execute();
		// Cancels an earlier fee request so that only the newest response drives the next step.
		if (mFeeTask != null) {
			mFeeTask.cancel();
		}
		if (Device.getNetType() == -1) {
			notifyTaskFail();
			JSBookProtocol.sendAddToShelfMsg(mChapPackFeeInfo.bookId, false);
			return;
		}
		
		if (mPackAction == DOWNLOAD_FROM_PURCHASED || mPackAction == DOWNLOAD_FROM_READER) {
			// Created only once, so a resumed task keeps reporting against the same start and
			// maximum.
			if (mProgressInfo == null) {
				mProgressInfo = new ProgressInfo();
				mProgressInfo.mMaxChapId = mChapPackFeeInfo.endIndex;
				mProgressInfo.mStartChapId = mChapPackFeeInfo.startIndex;
				mProgressInfo.mNextStartChapId = mNextStartChapId;
			}
		}
		// 快速下载和无提示加入书架时只下载首章
		isOnlyDownloadHead = false;
		if (mPackAction == DOWNLOAD_FROM_FAST_DOWNLOAD || mPackAction == DOWNLOAD_FROM_SAVETOSHELF_NO_TIP) {
			isOnlyDownloadHead = true;
			// The shelf insert and header download happen only before the first chapter has been
			// handled; resumed rounds skip them.
			if (!isExcutedFirstDownloadTask) {
				DownloadInfo downloadInfo = new DownloadInfo();
				downloadInfo.bookId = mChapPackFeeInfo.bookId;
				downloadInfo.chapterId = mChapPackFeeInfo.startIndex;
				downloadInfo.bookName = mChapPackFeeInfo.bookName;
				downloadInfo.bookDisplayName = mChapPackFeeInfo.bookDisplayName;
				saveToShelfForFastDownload(downloadInfo, mPackAction == DOWNLOAD_FROM_FAST_DOWNLOAD);
			}
		}
		
		// Only one startChapID appears because the constructor stripped the original one.
		final String feeUrl = URL.appendURLParam(mChapPackFeeInfo.downloadURL) + "&startChapID=" + mNextStartChapId;
		mFeeTask = new FeeTask(feeUrl);
		mFeeTask.addObserver(new TaskObserver() {
			@Override
			public void update(final TaskObservable observable, final boolean taskFinish, final Object data) {
				// A missing response, non-zero code, parse error or empty chapter list all pause
				// any queued header download in head-only mode and fail the task.
				if (taskFinish) {
					final String jsonData = (String) data;
					if (!STR.isEmptyNull(jsonData)) {
						try {
							ChapPackDownloadInfo mPackDownload = JSON.parseObject((String) data, ChapPackDownloadInfo.class);

							if (mPackDownload == null || mPackDownload.code != 0 || mPackDownload.downloadInfos == null || mPackDownload.downloadInfos.chapDownInfoList == null || mPackDownload.downloadInfos.chapDownInfoList.isEmpty()) {
								handleChapFeeErrorForFastDownload();
								notifyTaskFail();
							} else {
								isEnd = mPackDownload.downloadInfos.end;
								executeDownloadTask(mPackDownload.downloadInfos.chapDownInfoList, mPackDownload.downloadInfos.bookId);
							}
						} catch (Exception e) {
							handleChapFeeErrorForFastDownload();
							e.printStackTrace();
							notifyTaskFail();
						}
					} else {
						handleChapFeeErrorForFastDownload();
						notifyTaskFail();
					}
				} else {
					handleChapFeeErrorForFastDownload();
					notifyTaskFail();
				}
			}
		});
		mFeeTask.execute();
	}

	private void executeDownloadTask(final List<ChapPackDownloadInfo.ChapDownloadInfo> chapDownloadInfoList, final int bookId) {
		final ChapPackDownloadInfo.ChapDownloadInfo firstDownloadInfo = chapDownloadInfoList.get(0);
		if (firstDownloadInfo == null) {
			notifyTaskFail();
			return;
		}
		// The first-chapter path applies only on the first round, when the server's first chapter
		// equals the start chapter. Purchased downloads always use the batch path. With startIndex
		// 5 and chapters 5 to 14 returned, only chapter 5 is downloaded here, and the next round
		// asks from 6.
		if ((mPackAction == DOWNLOAD_FROM_WEB || mPackAction == DOWNLOAD_FROM_READER || mPackAction == DOWNLOAD_FROM_FAST_DOWNLOAD || mPackAction == DOWNLOAD_FROM_SAVETOSHELF_NO_TIP)
				&& mNextStartChapId == mChapPackFeeInfo.startIndex && firstDownloadInfo.chapterId == mChapPackFeeInfo.startIndex && !isExcutedFirstDownloadTask) {

			final DownloadInfo downloadInfo = new DownloadInfo();
			downloadInfo.bookName = mChapPackFeeInfo.bookName;
			downloadInfo.bookId = bookId;
			downloadInfo.chapterId = firstDownloadInfo.chapterId;
			downloadInfo.downloadUrl = firstDownloadInfo.url;

			final ChapDownloadTask task = isOnlyDownloadHead ? new ChapDownloadTask(true, downloadInfo) : new ChapDownloadTask(downloadInfo);

			task.addObserverFirst(new TaskObserver() {
				@Override
				public void update(final TaskObservable observable, final boolean taskFinish, final Object data) {
					// The progress dialog stays up only in head-only mode while the TXT reader
					// activity is current.
					if (!isOnlyDownloadHead || APP.getCurrActivity() == null || !(APP.getCurrActivity() instanceof Activity_BookBrowser_TXT)) {
						APP.hideProgressDialog();
					}

					isExcutedFirstDownloadTask = true;
					if (taskFinish) {
						mNextStartChapId = firstDownloadInfo.chapterId + 1;
						if (mProgressInfo != null){
							mProgressInfo.mNextStartChapId = firstDownloadInfo.chapterId + 1;
							if (mChapPackDownloadProgressListener != null) {
								mChapPackDownloadProgressListener.onEventProgress(mProgressInfo, isEnd);
							}
						}
						// 只下载首章时，下次从首章开始，并转入后台任务
						if (isOnlyDownloadHead) {
							mNextStartChapId = firstDownloadInfo.chapterId;
							pause();
							ReadOrderTaskManager.getInstance().tryStartBackgroundTask(ChapPackDownloadTask.this);
						}

						// Finishes now in head-only mode, or when the server says this single
						// chapter was the whole remainder.
						if (isOnlyDownloadHead || (isEnd && chapDownloadInfoList.size() == 1)) {
							notifyTaskFinish();
						}
						if (mPackAction == DOWNLOAD_FROM_WEB) {
							SerializedEpubUtils.openBook(task.getBookFullPathName(), firstDownloadInfo.chapterId, false);
						}
					} else {
						ReadOrderTaskManager.getInstance().removeBackgroundTask(ChapPackDownloadTask.this);
						notifyTaskFail();
					}
					// Message 920001 carries the book's path and 1 or 0 for success.
					final Message message = Message.obtain();
					message.what = 920001;
					final String bookPathName = PATH.getSerializedEpubBookDir(downloadInfo.bookId) + downloadInfo.bookName;
					message.obj = bookPathName;
					message.arg1 = taskFinish ? 1 : 0;
					APP.sendMessage(message);
				}
			});

			// Registered as a background task whenever chapters may remain, so the manager can
			// resume it later.
			if (isOnlyDownloadHead || !isEnd || (isEnd && chapDownloadInfoList.size() > 1)) {
				ReadOrderTaskManager.getInstance().addBackgroundTask(ChapPackDownloadTask.this);
			}

			if (isOnlyDownloadHead) {
				task.execute();
			} else if (mPackAction == DOWNLOAD_FROM_WEB) {
				// Cancelling the opening dialog cancels the front task that carries this chapter.
				APP.showProgressDialog(CoreResources.STR_OPENING_TIP, new APP.OnDialogEventListener() {
					@Override
					public void onCancel(final Object data) {
						APP.hideProgressDialog();
						ReadOrderTaskManager.getInstance().cancelFrontTask();
					}
				}, null);
				ReadOrderTaskManager.getInstance().startFrontTask(task);
			} else if (mPackAction == DOWNLOAD_FROM_READER) {
				APP.sendEmptyMessage(920003);
				ReadOrderTaskManager.getInstance().startFrontTask(task);
			}

		} else{
			// Batch path: each chapter becomes a serial download task, then DRM tokens are fetched
			// in packs.
			int i = 0;
			StringBuilder drmChapIdsBuilder = new StringBuilder();
			final List<String> lstDrmChapIds = new ArrayList<String>();

			// Reused across rounds rather than recreated each time.
			if (mSerialTaskExecutor == null) {
				mSerialTaskExecutor = new SerialTaskExecutor();
			}
			
			for (; i < chapDownloadInfoList.size(); i++) {
				final ChapPackDownloadInfo.ChapDownloadInfo chapDownloadInfo = chapDownloadInfoList.get(i);
				if (i == (chapDownloadInfoList.size() - 1)) {
					mEndChapId = chapDownloadInfo.chapterId;
				}

				final DownloadInfo downloadInfo = new DownloadInfo();
				downloadInfo.bookName = mChapPackFeeInfo.bookName;
				downloadInfo.bookId = bookId;
				downloadInfo.chapterId = chapDownloadInfo.chapterId;
				downloadInfo.downloadUrl = chapDownloadInfo.url;
				// DRM is skipped per chapter because the pack token tasks queued after the
				// downloads handle it.
				downloadInfo.skipDrm = true;

				final ChapDownloadTask task = new ChapDownloadTask(downloadInfo);
				task.addObserver(new TaskObserver() {
					@Override
					public void update(final TaskObservable observable, boolean taskFinish, Object data) {
						// Reports progress only for chapters that succeed, always with isend
						// false; the final call comes from onFinish.
						if (mProgressInfo != null){
							mProgressInfo.mNextStartChapId = chapDownloadInfo.chapterId + 1;
							if (mChapPackDownloadProgressListener != null && taskFinish) {
								mChapPackDownloadProgressListener.onEventProgress(mProgressInfo, false);
							}
						}	
					}
				});
				mSerialTaskExecutor.addTask(task);

				// 按每10章一组拼接drm章节id
				if (i == 0) {
					drmChapIdsBuilder.append(chapDownloadInfo.chapterId);
				} else {
					if (i % 10 == 0) {
						lstDrmChapIds.add(drmChapIdsBuilder.toString());
						drmChapIdsBuilder = new StringBuilder();
						drmChapIdsBuilder.append(chapDownloadInfo.chapterId);
					} else {
						drmChapIdsBuilder.append(",").append(chapDownloadInfo.chapterId);
					}
				}
				// The last group is flushed at the final index; the list is never empty here
				// because execute rejects empty lists.
				if (i == (chapDownloadInfoList.size() - 1)) {
					lstDrmChapIds.add(drmChapIdsBuilder.toString());
				}
			}

			i = 0;
			for (int size = lstDrmChapIds.size(); i < size; i++) {
				// Token tasks are added after every chapter task, so the serial executor runs them
				// after the downloads.
				final DrmPackTokenTask drmPackTokenTask = new DrmPackTokenTask(bookId, lstDrmChapIds.get(i));
				mSerialTaskExecutor.addTask(drmPackTokenTask);
			}

			mSerialTaskExecutor.start(false);
			mSerialTaskExecutor.setTaskExecutorFinishListener(new SerialTaskExecutor.TaskExecutorListener() {
				@Override
				public void onFinish() {
					// For example, with endIndex 20 and a batch ending at chapter 20, the next
					// start is 21, which is past the bound, so the task finishes instead of
					// starting another round.
					if (!isEnd) {
						mNextStartChapId = mEndChapId + 1;
						if (mChapPackFeeInfo.endIndex != -1 && mNextStartChapId > mChapPackFeeInfo.endIndex) {
							isEnd = true;
							notifyTaskFinish();
						} else {
							execute();
						}
					} else {
						// Last batch: sends a final progress event with isend true before
						// finishing.
						if (mProgressInfo != null){
							mProgressInfo.mNextStartChapId = mEndChapId + 1;
							if (mChapPackDownloadProgressListener != null) {
								mChapPackDownloadProgressListener.onEventProgress(mProgressInfo, true);
							}
						}
						notifyTaskFinish();
					}
				}

				@Override
				public void onCancel() {
				}
			});
		}
	}

	@Override
	public void resume() {
		super.resume();
		execute();
	}

	@Override
	public void pause() {
		super.pause();
		if (mFeeTask != null) {
			mFeeTask.cancel();
		}
		if (mSerialTaskExecutor != null) {
			mSerialTaskExecutor.cancel();
		}
	}

	@Override
	public void cancel() {
		super.cancel();
		if (mFeeTask != null) {
			mFeeTask.cancel();
		}
		if (mSerialTaskExecutor != null) {
			mSerialTaskExecutor.cancel();
		}
	}

	@Override
	protected void notifyTaskFail() {
		super.notifyTaskFail();
	}

	/****
	 * 将书籍加入书架，必要时添加书籍头下载任务
	 * 
	 * @param downloadInfo
	 */
	private void saveToShelfForFastDownload(final DownloadInfo downloadInfo, final boolean showToast) {
		// showToast is true only for fast download; the no-tip action adds the book silently.
		if (showToast) {
			APP.hideProgressDialog();
		}

		int ret;
		if (downloadInfo != null) {
			String bookName = PATH.getRealSerializedepubBookName(downloadInfo.bookName);
			final String bookPathName = PATH.getSerializedEpubBookDir(downloadInfo.bookId) + bookName;

			// A book already on the shelf only gets the toast; no new record or header download is
			// made.
			BookItem book = DBAdapter.getInstance().queryBook(bookPathName);
			bookName = FILE.getNameNoPostfix(bookPathName);
			if (book != null) {
				if (showToast) {
					APP.showToast(bookName + CoreResources.STR_ADD_BOOKSHELF_SUCC);
					JSBookProtocol.sendAddToShelfMsg(mChapPackFeeInfo.bookId, true);
				}
			} else {
				// Status 3 means the book file is missing and a header download is queued below; 0
				// means the file already exists.
				int downStatus = 3;
				if (FILE.isExist(bookPathName)) {
					downStatus = 0;
				}

				book = new BookItem();
				book.mFile = bookPathName;
				if (!STR.isEmptyNull(downloadInfo.bookDisplayName)) {
					book.mName = downloadInfo.bookDisplayName;
				} else {
					book.mName = bookName;
					book.mName = PATH.getBookNameNoQuotation(book.mName);
				}
				book.mBookID = downloadInfo.bookId;
				book.mDownUrl = URL.appendURLParam(URL.URL_EPUB_HEADER_DOWNLOAD + downloadInfo.bookId);
				book.mReadTime = System.currentTimeMillis();
				book.mType = 24;
				book.mDownStatus = downStatus;
				book.mDownTotalSize = 0;
				// Stores the position one before the chapter id, clamped at zero, so chapter 5
				// opens at index 4 and chapter 1 at 0.
				book.mReadPosition = core.createPosition(downloadInfo.chapterId - 1 > 0 ? downloadInfo.chapterId - 1 : 0, 0, false);
				book.mClass = ConfigMgr.getInstance().getGeneralConfig().mBookShlefCurrClass;
				book.mCoverPath = PATH.getCoverPathName(book.mType, book.mBookID);

				// A negative result reports failure to the web page; only 0 shows the success
				// toast.
				ret = DBAdapter.getInstance().insertUpdateBook(book);
				if (ret < 0) {
					JSBookProtocol.sendAddToShelfMsg(mChapPackFeeInfo.bookId, false);
				} else {
					if (showToast && ret == 0) {
						APP.showToast(bookName + CoreResources.STR_ADD_BOOKSHELF_SUCC);
						JSBookProtocol.sendAddToShelfMsg(mChapPackFeeInfo.bookId, true);
					}

					APP.sendEmptyMessage(10110);

					// The header download is queued only when the book file did not exist.
					if (downStatus != 0) {
						final SerializedEpubDownload task = new SerializedEpubDownload(showToast);
						task.init(URL.appendURLParam(book.mDownUrl), book.mFile, 0, true);
						task.mDownloadInfo.downloadStatus = 2;
						ReadOrderTaskManager.getInstance().getDownloadManager().addTask(task);
					}
				}
			}
		}
	}


	/**
	 * Used only in head-only mode: if a header download for this book is queued, it is paused and
	 * messages 124 and 120 carry the book's path.
	 */
	private void handleChapFeeErrorForFastDownload() {
		if (isOnlyDownloadHead && mChapPackFeeInfo != null) {
			String bookName = PATH.getRealSerializedepubBookName(mChapPackFeeInfo.bookName);
			final String bookPathName = PATH.getSerializedEpubBookDir(mChapPackFeeInfo.bookId) + bookName;
			if (ReadOrderTaskManager.getInstance().getDownloadManager().isHaveTask(bookPathName)) {
				ReadOrderTaskManager.getInstance().getDownloadManager().pauseTask(bookPathName);
				APP.sendMessage(124, bookPathName);
				APP.sendMessage(120, bookPathName);
			}
		}
	}
}
