package com.torbedor.iReader.read.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageInts;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CoreResources;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.fileDownload.FileDownloadStatus;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.out.ReaderLauncher;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.read.Book.EpubBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.HighLine.ViewHighLight;
import com.torbedor.iReader.read.Tts.TtsController;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.OrderPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.CityWindowEventCallback;
import com.torbedor.iReader.ui.view.bookCityWindow.CityWindowManager;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.WindowAllFont;
import com.torbedor.iReader.ui.window.WindowReadHighlight;
import com.torbedor.iReader.ui.window.WindowReadMenuBar;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import com.torbedor.read.iReader.plugin.R;
import chapter.ChapPackManager;
import chapter.DownloadCenter;
import chapter.PubResDownloadTask;
import autoscroll.AutoScrollController;
import trace.FeeTrace;
import download.DownloadInfo;
import java.lang.reflect.Field;

/**
 * Reader fragment driven by messages from the layout engine and the app, all dispatched through
 * handleMessage. It also serves as the engine's event callback and token loader and observes EPUB
 * font switches.
 */
public class BookBrowserFragment extends BaseFragment<OrderPresenter>
        implements JNIEventCallback, JNITokenLoader, GlobalObserver.EpubFontSwitchObserver
{
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public BookViewContentRoot contentRoot;
    public BookManager mBook;
    public IdeaManager ideaManager;
    /**
     * When above zero, case 90066 uses this as the width the note window is centred over. At zero
     * or below, the display width is used instead.
     */
    int lastErrorFlag = -1;
    private int lastSizeMode;
    /**
     * -1 (or any value up to zero) means case 90066 takes the display height instead.
     */
    int mCustomHeight = -1;
    /**
     * Compared with the chapter ID of a failed chapter in case 112. It is reset to -1 after a
     * failure toast so a later failure does not match it.
     */
    private int lastOrientation;

    boolean isDialogShown;
    IReadWidget readWidget;
    WindowReadMenuBar mMenuBar;
    AutoScrollController mAutoScrollController;
    HighLighter highLighter;
    TtsController ttsController;
    AnimationHelper animationHelper;
    ScrollHelper chapterLoader;
    ChapterAdHandler mPagingController;
    GalleryManager galleryManager;
    GestureDetector mGestureDetector;
    JNINavigationCallback mNavigationCallback;
    Activity_BookBrowser_TXT hostActivity;
    boolean mIsHeadsetTts;
    public static boolean autoScrollEnabled;
    public static boolean isTtsEnabled;

    private Rect clipRect;

    boolean mIsInitialized = false;

    public MotionEvent mLastMotionEvent = null;

    private boolean mIsNightMode;

    private boolean mIsFirstLayout;

    private WindowAllFont mAllFontWindow;

    public boolean isLoading;
    String mReFeeUrl;
    /**
     * When false, chapter and fee failures (cases 111, 90009, 920003/920004, 920005, 405, 406,
     * -119) close the reader. When true, they only stop auto-scroll or are ignored.
     */
    boolean freeReadAllowed;
    private boolean mIsChapListLoading;
    private ArrayMap<String, String> chapterNameMap = new ArrayMap<>();
    /**
     * While set, 920001 does not report a finished download and 920003 shows no progress dialog.
     * 920001 always clears it.
     */
    private boolean feeOrdering;
    private String mCopyrightTip;

    private View.OnKeyListener mKeyListener;
    private JNIDividePageCallback mDividePageCallback;

    private BroadcastReceiver mReceiver;
    private float brightnessLevel;
    private int chapIndexPending = -1;
    int mReadMode;
    boolean drmFlag = false;

    /**
     * Set by case 413 and cleared only by case -119.
     */
    boolean mIsRefreshing = false;

    /**
     * -1 means no chapter. For an online book, case 413 requests a token only when this is 1 or
     * more. Case -119 resets it to -1.
     */
    int mLoginChapterIndex = -1;
    boolean addShelfChecked;

    private CityWindowEventCallback mBookCityListener = new BookCityUrlCallback(this);
    private BookMarkPullHelper chapterBridge;

    /**
     * Reflective access to WindowManager.LayoutParams#buttonBrightness.
     */
    static class ButtonBrightnessHelper {
        /**
         * Cached after the first successful lookup. It stays null when the field cannot be found,
         * which makes setButtonBrightness a no-op.
         */
        private static Field buttonBrightnessField;

        /**
         * Returns true at once when already cached. A failed lookup is logged and returns false,
         * and since the field stays null the next call tries again.
         */
        static boolean findBrightnessField() {
            if (buttonBrightnessField != null) {
                return true;
            }

            try {
                // Resolved by name, so a platform without the field yields false here rather than
                // an error at load time.
                Class<?> class1 = Class.forName("android.view.WindowManager$LayoutParams");
                buttonBrightnessField = class1.getField("buttonBrightness");

                return true;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

            return false;
        }

        /**
         * Does nothing unless findBrightnessField succeeded first. Errors while setting the value
         * are logged and swallowed.
         */
        static void setButtonBrightness(WindowManager.LayoutParams layoutParams, float brightness) {
            if (buttonBrightnessField == null) {
                return;
            }

            try {
                buttonBrightnessField.setFloat(layoutParams, brightness);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Dispatches on msg.what and returns true when the message was handled. Only codes without a
     * case reach super. Listed cases that do nothing (117, 118, 122, 123, 450, 451, 90039, 90040,
     * 90065, 363, 1000) are consumed and never passed on, and neither are cases that return true
     * early.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean result = true;

        switch (msg.what) {
            // msg.obj is the downloaded chapter's path, and an existing file counts as success.
            // postChapterChange(-1) runs in every branch, even after finish(). The progress dialog
            // is hidden even when an exception was swallowed.
            case 111:
                try {
                    String chapPathName = (String) msg.obj;
                    if (!StringUtil.isEmpty(chapPathName) && FILE.isExist(chapPathName)) {
                        layoutCore.notifyDownLoadChapFinish(true);
                    } else if (!freeReadAllowed) {
                        finishWithOpenFailure(9, null, "on case MSG.MSG_ONLINE_CHAP_DOWNLOAD_FINISH::");
                        hostActivity.recordCloseReason("MSG_ONLINE_CHAP_DOWNLOAD_FINISH, chapPathName=" + chapPathName);
                        finish();
                    } else {
                        layoutCore.onStopAutoScroll();
                        layoutCore.notifyDownLoadChapFinish(false);
                    }
                    postChapterChange(-1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hideProgressDialog();
                break;
            case 112:
                // Only a failed chapter whose ID equals lastOrientation shows the failure toast.
                // Any other failure posts 118, which this handler consumes without action.
                if (PATH.getChapIDByChapPathName((String) msg.obj) == lastOrientation) {
                    hideProgressDialog();
                    APP.showToast(getResources().getString(R.string.chapter_accept_fail));
                    lastOrientation = -1;
                } else {
                    APP.sendEmptyMessage(118);
                }
                // The core is told the download failed whichever branch ran above.
                layoutCore.notifyDownLoadChapFinish(false);
                break;
            case 113:
                showChapterMarkWindow(true);
                hideProgressDialog();
                break;
            case 114:
                hideProgressDialog();
                APP.showToast(APP.getString(R.string.refresh_tip_error));
                break;
            case 117:
            case 118:
                break;
            case 119:
                hideProgressDialog();
                APP.showToast(APP.getString(R.string.pack_accept_fail));
                break;
            case 121: {
                DownloadInfo downloadInfo = (DownloadInfo) msg.getData().getSerializable("downloadInfo");
                break;
            }
            case 122:
            case 123:
                break;
            case 405:
                hideProgressDialog();
                // An open online book with free reading keeps running after this failure. Every
                // other book is closed.
                if (isOnlineBook() && freeReadAllowed) {
                    break;
                }
                hostActivity.recordCloseReason("MSG_BOOKOPEN_FAIL_INVALID_TOKEN, [isSerializedEpub=" + isOnlineBook()
                        + ", mCallOnJNIEventBookOpenSuccess=" + freeReadAllowed + "]");
                finish();
                break;
            case 406:
                hideProgressDialog();
                if (isOnlineBook() && freeReadAllowed) {
                    break;
                }
                hostActivity.recordCloseReason("MSG_BOOKOPEN_FAIL_INVALID_TIMESTAMP, [isSerializedEpub=" + isOnlineBook()
                        + ", mCallOnJNIEventBookOpenSuccess=" + freeReadAllowed + "]");
                finish();
                break;
            case 410:
                mBook.reloadBook();
                break;
            case 411:
                layoutCore.reloadChapterPatchItem(false);
                refreshReadingState();
                break;
            case 450:
            case 451:
                break;
            case 2000:
                // Returning here skips onHighlightAdded as well as the menu.
                if (msg.obj == null) {
                    return true;
                }
                showHighlightMenu((TwoPointF) msg.obj, false, false);
                break;
            case 2001:
                // Only line-select mode saves a highlight, but onHighlightAdded runs for every
                // mode. Colour and notes type come from preferences, with the defaults given here.
                if (msg.arg1 == HighLighter.SelectMode.line.ordinal()) {
                    int highlightColor = SPHelper.getInstance().getInt("HighlightColor", -36352);
                    int notesType = SPHelper.getInstance().getInt("HighlightNotesType",
                            HighLighter.NOTES_TYPE_LINE_DEFAULT);
                    try {
                        // Exceptions are swallowed so that feature task 16 and onHighlightAdded
                        // still run.
                        mBook.addHighlight((String) null, highlightColor, notesType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TaskMgr.getInstance().addFeatureTask(16);
                }
                onHighlightAdded();
                break;
            case 7007:
                if (mViewHighLight != null && msg.obj != null && msg.obj instanceof TwoPointF) {
                    mViewHighLight.updatePosition((TwoPointF) msg.obj, msg.arg1);
                }
                break;
            case 7008:
                if (mViewHighLight != null) {
                    mViewHighLight.invalidate();
                }
                break;
            case 7009:
                setMagnifierVisible(msg.arg1 == 1);
                break;
            case 8000:
                onLayoutStart();
                break;
            case 8001:
                onLayoutEnd();
                break;
            case 10101:
                openUrl((String) msg.obj, false, true);
                break;
            case 10102:
                openUrl((String) msg.obj, true, false);
                break;
            case 90001:
                onBookOpenStart();
                break;
            case 90002:
                onBookOpenFailed();
                break;
            case 90003:
                onPageLoaded(false);
                break;
            case 90004:
                try {
                    onBookOpenSuccess();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 90005:
                onPageLoaded(true);
                break;
            case 90006:
                onBookClosed();
                break;
            case 90007:
                onChapterLoaded(false);
                break;
            case 90008:
                onChapterLoaded(true);
                break;
            case 90009:
                // Without free reading and with lastSizeMode above 2, the reader closes instead of
                // starting the download.
                if (!freeReadAllowed && lastSizeMode > 2) {
                    finishWithOpenFailure(9, null, "on case MSG.MSG_JNI_NEED_DOWN_CHAP::");
                    hostActivity.recordCloseReason("MSG_JNI_NEED_DOWN_CHAP");
                    finish();
                    return true;
                }
                onNeedDownloadChapter(msg.arg1, msg.arg2);
                break;
            case 90010:
                onNeedDownloadPack(msg.arg1, msg.arg2);
                break;
            case 90012:
            case 90013:
                updateChapterPosition(msg.arg1);
                break;
            case 90014:
                onBookmarkChanged();
                break;
            case 90016:
                if (!isOnlineBook()) {
                    openBook(msg.arg1);
                }
                break;
            case 90017:
                showLoadingView();
                break;
            case 90018:
                hideLoadingView();
                break;
            case 90019:
                turnPage(-1);
                break;
            case 90020:
                turnPage(1);
                break;
            case 90022:
                stopReading();
                break;
            case 90023:
                onChapterIndexChanged(msg.arg1);
                break;
            case 90024:
                // A message without obj shows an empty tip.
                showChapterTip(msg.obj != null ? ((JNIMessageStrs) msg.obj).str2 : "");
                break;
            case 90025:
                showNotePopup((JNIMessageStrs) msg.obj, clipRect);
                break;
            case 90026:
                openInnerLink((JNIMessageStrs) msg.obj);
                break;
            case 90028:
                showLinkPopup((JNIMessageStrs) msg.obj, clipRect);
                break;
            case 90029:
                showImagePopup((JNIMessageStrs) msg.obj, clipRect);
                break;
            case 90030:
                showIdeaPopup((JNIMessageStrs) msg.obj, msg.arg1, clipRect, false);
                break;
            case 90031:
                showIdeaPopup((JNIMessageStrs) msg.obj, msg.arg1, clipRect, true);
                break;
            case 90032:
                showMediaPopup((JNIMessageStrs) msg.obj, clipRect);
                break;
            case 90034:
                onScrollStateChanged(msg.arg1);
                break;
            case 90035:
                onScrollEnd();
                break;
            case 90036: {
                // msg.obj must carry a JNIMessageInts, because x and y are read without a null
                // check.
                JNIMessageInts ints = (JNIMessageInts) msg.obj;
                onTouchRegion(msg.arg1, msg.arg2, ints.x, ints.y);
                break;
            }
            case 90037:
                // Throwable is caught so a failing menu close or widget callback stays inside this
                // case.
                try {
                    closeReadMenuWindow();
                    onPageTurned(msg.arg1 == 1);
                    if (readWidget != null) {
                        readWidget.onPaging();
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 90038:
                onPagingAnimEnd();
                break;
            case 90039:
            case 90040:
                break;
            case 90041:
                ttsController.stop(BID.ExitFrom.notRecord, false);
                // The TTS window's timeout is cleared to 0 before the window is dismissed.
                if (mControl.isShowing(900000004)) {
                    AbsWindow window = mControl.getWindow(900000004);
                    if (window != null && window instanceof WindowReadTTS) {
                        ((WindowReadTTS) window).setTTSTimeout(0);
                    }
                    mControl.dissmiss(900000004);
                }
                break;
            case 90042:
                ttsController.stop(BID.ExitFrom.back, true);
                break;
            case 90043:
                ttsController.start();
                break;
            case 90044:
                ttsController.resume();
                break;
            case 90045:
                // The notice is off only around this pause, so later pauses show it again. Case
                // 600 pauses the same way.
                ttsController.setShowNotice(false);
                ttsController.pause();
                ttsController.setShowNotice(true);
                break;
            case 90046:
                ttsController.next();
                break;
            case 90047:
                ttsController.restart(true);
                break;
            case 90048:
                onTtsSentence((JNIMessageStrs) msg.obj, msg.arg1, msg.arg2);
                break;
            case 90049:
                // Auto-scroll stops first. If the TTS window is showing, this message only
                // dismisses it; otherwise the read menu opens.
                if (mAutoScrollController != null && mAutoScrollController.isRunning()) {
                    mAutoScrollController.stop();
                }
                if (mControl.isShowing(900000004)) {
                    mControl.dissmiss(900000004);
                    break;
                }
                showReadMenu(0);
                break;
            case 90050:
                onTtsRangeChanged(msg.arg1, msg.arg2);
                break;
            case 90052:
                if (galleryManager != null) {
                    galleryManager.show(clipRect, 2, msg.arg2, msg.arg1, true);
                }
                break;
            case 90053:
                if (galleryManager != null) {
                    galleryManager.show(clipRect, 1, msg.arg2, msg.arg1, false);
                }
                break;
            case 90054:
                if (galleryManager != null) {
                    galleryManager.show(clipRect, 2, msg.arg2, msg.arg1, false);
                }
                break;
            case 90055:
                showGalleryImage((JNIMessageStrs) msg.obj, msg.arg1, msg.arg2);
                break;
            case 90056:
                FeeTrace.getInstance().reset();

                StringBuilder builder = new StringBuilder();
                builder.append("chapFee,MSG_JNI_NEED_DOWN_DRM_TOKEN");
                builder.append(",bookId=").append(msg.arg1);
                // Online books log a 1-based chapter, so arg2 = 4 is logged as chapter 5. Other
                // books log the fixed value -9527 in its place.
                builder.append(",chapter=").append(isOnlineBook() ? msg.arg2 + 1 : -9527);
                FeeTrace.getInstance().append(builder.toString());

                // The same chapter rule applies to the open call. 90056 opens without an ad and
                // 90058 opens with one.
                openChapterNoAd(msg.arg1, isOnlineBook() ? msg.arg2 + 1 : -9527);
                break;
            case 90057:
                hideProgressDialog();
                checkDrm();
                break;
            case 90058:
                FeeTrace.getInstance().reset();

                StringBuilder builder2 = new StringBuilder();
                builder2.append("chapFee,MSG_JNI_DRM_TOKEN_EXPIRE");
                builder2.append(",bookId=").append(msg.arg1);
                builder2.append(",chapter=").append(isOnlineBook() ? msg.arg2 + 1 : -9527);
                FeeTrace.getInstance().append(builder2.toString());

                openChapterWithAd(msg.arg1, isOnlineBook() ? msg.arg2 + 1 : -9527);
                break;
            case 90059:
                closeReadMenuWindow();
                // Requires SDK 14 or above and is skipped while the current page is an HTML fee
                // page. The gallery is dismissed first so both are not shown together.
                if (Build.VERSION.SDK_INT >= 14 && chapterBridge != null && !layoutCore.isHtmlFeePageCur()) {
                    if (galleryManager != null) {
                        galleryManager.dismiss();
                    }
                    chapterBridge.show(msg.arg1, msg.arg2, brightnessLevel);
                }
                break;
            case 90060:
                if (Build.VERSION.SDK_INT >= 14 && chapterBridge != null) {
                    chapterBridge.refresh(msg.arg1);
                }
                break;
            case 90064:
                showPopupByMessage((JNIMessageStrs) msg.obj, clipRect);
                break;
            case 90065:
                break;
            case 90066: {
                ConfigMgr configMgr = ConfigMgr.getInstance();
                configMgr.load();
                RenderConfig config = configMgr.getReadConfig().buildRenderConfig();
                // Centred over the custom width when one is set, otherwise starts at half the display width
                float sx = (lastErrorFlag <= 0
                        ? DeviceInfor.DisplayWidth(getActivity())
                        : lastErrorFlag - APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width)) / 2;
                // Example: display width 1080 and bottom width 200 give sx = 540 and ex = 740. A
                // custom width of 1000 gives sx = (1000 - 200) / 2 = 400 and ex = 600.
                float ex = APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width) + sx;
                // Bottom edge of the window. With no custom height it is the display height, minus
                // the status bar when the system bar is shown. For example, 1920 - 60 = 1860, and
                // an info bar of 50 puts ey at 1810, so the rectangle covers the info bar strip.
                float sy = mCustomHeight <= 0
                        ? DeviceInfor.DisplayHeight(getActivity()) - (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar ? Util.getStatusBarHeight() : 0)
                        : mCustomHeight;
                float ey = sy - config.getInfoBarHeight();
                // The chapter index is passed 1-based.
                showLineNoteWindow(new Rect((int) sx, (int) ey, (int) ex, (int) sy), false, layoutCore.getChapIndexCur() + 1, 0, 0);
                break;
            }
            case 90067: {
                int bookId = msg.arg1;
                int index = msg.arg2;

                // The resource file is stored under index 0 for this book.
                String uri = URL.URL_EPUB_PUB_RES_DOWNLOAD + "&bookId=" + bookId;
                String localPath = PATH.getSerializedEpubResPathName(bookId, 0);

                PubResDownloadTask task = new PubResDownloadTask(bookId, uri, localPath);
                DownloadCenter.getInstance().start(task, new PublicResDownloadCallback(this, localPath, bookId));
                break;
            }
            case 90069:
                if (ttsController != null) {
                    ttsController.stop(BID.ExitFrom.notRecord, true);
                    // TTS stops first. The jump happens only when the requested chapter differs
                    // from the current one, and nothing happens at all when ttsController is null.
                    if (mBook.getChapIndex() != msg.arg1) {
                        layoutCore.onGotoChap(msg.arg1);
                    }
                }
                break;
            case 90070:
                stopReading();
                // Reading stops in every case. A page turn is requested only when the chapter
                // differs.
                if (mBook.getChapIndex() != msg.arg1) {
                    layoutCore.onNextPage(0, 0);
                }
                break;
            case 90071: {
                // Orders for local books, or for any book other than the one open, are ignored.
                // The key joins bookId and chapterId as text, so book 12, chapter 3 gives "123".
                if (msg.obj != null && mBook != null && !mBook.isLocalBook()) {
                    ReadOrder readOrder = (ReadOrder) msg.obj;
                    if (readOrder != null && readOrder.downloadInfo != null && readOrder.downloadInfo.bookId == mBook.getBookItem().mBookID) {
                        String bookKey = String.valueOf(readOrder.downloadInfo.bookId) + readOrder.downloadInfo.chapterId;
                        ReadOrder oldReadOrder = OrderPresenter.readOrderMap.get(bookKey);
                        if (oldReadOrder != null) {
                            OrderPresenter.readOrderMap.remove(oldReadOrder);
                            // Keep a preview value that was already loaded successfully
                            if (!TextUtils.isEmpty(oldReadOrder.mPreReadValue) && !"fee_preview_load_error".equals(oldReadOrder.mPreReadValue))
                                readOrder.mPreReadValue = oldReadOrder.mPreReadValue;
                        }
                        OrderPresenter.readOrderMap.put(String.valueOf(readOrder.downloadInfo.bookId) + readOrder.downloadInfo.chapterId, readOrder);

                        // Only a priced order copies its feeUnit into batchMode. The chapter
                        // change (-2) is posted only when batchMode was 0 before.
                        if (readOrder.downloadInfo != null && readOrder.chargingInfo != null && readOrder.chargingInfo.price > 0.0F) {
                            boolean needChange = mPresenter.batchMode == 0;
                            mPresenter.batchMode = readOrder.downloadInfo.feeUnit;
                            if (needChange)
                                postChapterChange(-2);
                        }

                        // Applies when charging info is absent or the price is not zero. With no
                        // preview yet, the preview is requested from the URL if one exists;
                        // otherwise preview is turned off and the chapter is reposted. An existing
                        // preview just turns preview on.
                        if (readOrder.chargingInfo == null || readOrder.chargingInfo.price != 0.0F) {
                            if (TextUtils.isEmpty(readOrder.mPreReadValue)) {
                                if (TextUtils.isEmpty(readOrder.downloadInfo.chapterPreReadUrl)) {
                                    mPresenter.chapterPreReadEnabled = false;
                                    postChapterChange(readOrder.downloadInfo.chapterId);
                                } else {
                                    mPresenter.chapterPreReadEnabled = true;
                                    mPresenter.requestPreRead(String.valueOf(readOrder.downloadInfo.bookId), readOrder);
                                }
                            } else
                                mPresenter.chapterPreReadEnabled = true;
                        }
                    }
                }
                break;
            }
            case 90072: {
                if (mBook != null && !mBook.isLocalBook()) {
                    int bookId = msg.arg1;
                    // A failure for another book returns true, so super never sees it.
                    if (bookId != mBook.getBookItem().mBookID) return true;
                    int chapterIndex = msg.arg2;

                    String bookKey = String.valueOf(bookId) + chapterIndex;
                    ReadOrder order = OrderPresenter.readOrderMap.get(bookKey);
                    // The "fee_preview_load_error" marker records the failed preview. Case 90071
                    // refuses to carry this marker over to a new order. An order that already
                    // holds a preview keeps it and is not reposted.
                    if (order == null) {
                        ReadOrder emptyOrder = new ReadOrder();
                        emptyOrder.mPreReadValue = "fee_preview_load_error";
                        OrderPresenter.readOrderMap.put(bookKey, emptyOrder);
                        postChapterChange(chapterIndex);
                    } else if (TextUtils.isEmpty(order.mPreReadValue)) {
                        order.mPreReadValue = "fee_preview_load_error";
                        postChapterChange(chapterIndex);
                    }
                }
                if (mMenuBar != null) {
                    if (mMenuBar.isShown())
                        mMenuBar.refreshChapUI();
                }
                break;
            }
            case 90073:
                try {
                    // msg.obj must be an Integer chapter index. Any exception here is ignored.
                    if (msg.obj != null && mBook != null && !mBook.isLocalBook()) {
                        postChapterChange(((Integer) msg.obj).intValue());
                    }
                } catch (Exception e) {
                }
                break;
            case 920001: {
                // Success is reported only outside a fee order and only when arg1 is 1. The
                // chapter change is posted and feeOrdering is cleared in every case.
                if (!feeOrdering && msg.arg1 == 1)
                    layoutCore.notifyDownLoadChapFinish(true);
                postChapterChange(-1);
                feeOrdering = false;
                break;
            }
            case 920002: {
                // The reader closes only while the chapter list is still loading.
                if (mIsChapListLoading) {
                    APP.showToast(APP.getString(R.string.refresh_tip_error));
                    hostActivity.recordCloseReason("MSG_SERIALIZED_EPUB_ONLINE_CHAP_LIST_ERROR");
                    finish();
                }
                break;
            }
            // Falls into 920004 after optionally showing progress. Both close the reader when free
            // reading is not allowed.
            case 920003:
                if (!feeOrdering) {
                    APP.showProgressDialog(CoreResources.STR_PROGRESS_TIP, new ChapPackManager.ProgressCancelListener());
                }
                // fall through
            case 920004:
                if (!freeReadAllowed) {
                    hostActivity.recordCloseReason("MSG_SERIALIZED_EPUB_CANCEL_FONT_TASK");
                    finish();
                    break;
                }
                if (mMenuBar != null && mMenuBar.isShown()) {
                    mMenuBar.refreshChapUI();
                }
                break;
            case 920005:
                if (!freeReadAllowed) {
                    String errorMsg = msg.obj == null ? "" : String.valueOf(msg.obj);
                    // Capped at 3000 characters before being logged, so a 5000-character message
                    // keeps its first 3000.
                    if (errorMsg.length() > 3000)
                        errorMsg = errorMsg.substring(0, 3000);
                    finishWithOpenFailure(9, null, "on case MSG.MSG_SERIALIZED_EPUB_CHAPFEE_FEETASK_FAIL::" + errorMsg);
                    hostActivity.recordCloseReason("MSG_SERIALIZED_EPUB_CHAPFEE_FEETASK_FAIL, " + errorMsg);
                    finish();
                } else {
                    layoutCore.onStopAutoScroll();
                    layoutCore.notifyDownLoadChapFinish(false);
                }
                if (mMenuBar != null) {
                    if (mMenuBar.isShown())
                        mMenuBar.refreshChapUI();
                }
                break;
            case 920017:
                refreshUserState();
                break;
            case 920018:
                onExternalMessage(msg);
                break;
            case 920028: {
                // The window is offered only while addShelfChecked is false and
                // canShowAddShelfWindow agrees.
                boolean allowAdd = !addShelfChecked && canShowAddShelfWindow();
                LOG.D("add2", "MSG_READ_SHOW_ADD_SHELF_WINDOW allow: " + allowAdd);
                if (allowAdd) showAddShelfWindow();
                break;
            }
            case 920029: {
                LOG.D("add2", "MSG_READ_DISMISS_ADD_SHELF_WINDOW mControl: " + mControl);
                if (mControl != null) mControl.dissmiss(900000012);
                break;
            }
            case 920035:
                if (msg.obj != null && msg.obj instanceof RectF) {
                    showFloatWindow((RectF) msg.obj);
                }
                break;
            case 920036:
                refreshReadingState();
                break;
            case -119:
                APP.hideProgressDialog();
                APP.showToast(getResources().getString(R.string.chapter_page_load_error));
                // Only a failure during a refresh started by case 413 resets that state. It closes
                // the reader unless this is an online book with free reading, and returns true so
                // super is skipped.
                if (mIsRefreshing) {
                    mIsRefreshing = false;
                    mLoginChapterIndex = -1;
                    if (!isOnlineBook() || !freeReadAllowed) {
                        hostActivity.recordCloseReason("MSG_ONLINE_CHAP_READ_NOW_ERROR, [isSerializedEpub=" + isOnlineBook() + ", mCallOnJNIEventBookOpenSuccess=" + freeReadAllowed + "]");
                        finish();
                    }
                    return true;
                }
                break;
            case -114:
                // msg.obj must be an Integer. The value 1 turns the catalog status on and any
                // other value turns it off.
                mBook.getBookItem().mBookOverStatus = (Integer) msg.obj;
                layoutCore.setCatalogStatus(((Integer) msg.obj).intValue() == 1);
                break;
            case 250:
                hideProgressDialog();
                APP.showToast(getResources().getString(R.string.chapter_accept_fail));
                lastOrientation = -1;
                break;
            case 300:
                layoutCore.onRefreshPage(false);
                break;
            case 309:
                if (highLighter != null && mBook != null) {
                    highLighter.setBookMarks(mBook.getBookMarks());
                }
                break;
            case 363:
            case 1000:
                break;
            case 413:
                // mIsRefreshing and drmFlag are set before the online check. An online book with
                // no login chapter therefore returns with both still set. Local books reopen
                // through the iReaderEpub URL.
                if (isFinishing()) {
                    return true;
                }
                if (mBook != null && mBook.getBookItem() != null) {
                    mIsRefreshing = true;
                    drmFlag = true;
                    int bookId = mBook.getBookItem().mBookID;
                    if (isOnlineBook()) {
                        if (mLoginChapterIndex < 1) {
                            return true;
                        }
                        // Cancelling this dialog goes to FinishOnCancelListener.
                        APP.showProgressDialog(APP.getString(R.string.loading_order), new FinishOnCancelListener(this), null);
                        FeeTrace.getInstance().append("chapFee,MSG_BOOKOPEN_REQUEST_TOKEN_LOGIN,bookId=" + bookId + ",chapter=" + mLoginChapterIndex);
                        ChapPackManager.getInstance().requestChapter(bookId, mLoginChapterIndex, new ResourceLoadCallback(this), false);
                        break;
                    }
                    String url = "iReaderEpub://book?bookid=" + bookId;
                    mPagingController.openBookUrl(getActivity(), mBook, url);
                    break;
                }
                return true;
            case 600:
                CityWindowManager.getInstance().setCallback(mBookCityListener);
                // When TTS is silent and the fragment is stopped or its content disabled, the
                // pending fee is cancelled. Otherwise TTS pauses quietly, the fee screen opens
                // with request code 4096, and content stays disabled. The progress dialog is
                // hidden in both branches.
                if (!ttsController.isPlaying() && (isStoped() || !contentRoot.isEnabled())) {
                    FeeManager.getInstance().cancelPending();
                } else {
                    if (ttsController.isPlaying()) {
                        ttsController.setShowNotice(false);
                        ttsController.pause();
                        ttsController.setShowNotice(true);
                    }
                    Intent intent = new Intent(getActivity(), ActivityFee.class);
                    intent.putExtra("start_from", 1);
                    startActivityForResult(intent, 4096);
                    contentRoot.setEnabled(false);
                    Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
                }
                APP.hideProgressDialog();
                break;
            case 607:
                isLoading = true;
                break;
            case 627:
                // Without a URL, or with net type -1, this returns true and leaves the progress
                // dialog and pending fee as they are.
                if (TextUtils.isEmpty(mReFeeUrl)) {
                    return true;
                }
                if (Device.getNetType() == -1) {
                    return true;
                }
                if (!isStoped() && contentRoot.isEnabled()) {
                    // Request code 4097. Content stays disabled while the re-fee screen is open.
                    Intent intent = new Intent(getActivity(), ActivityReFee.class);
                    intent.putExtra("url", mReFeeUrl);
                    startActivityForResult(intent, 4097);
                    contentRoot.setEnabled(false);
                    Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
                } else {
                    FeeManager.getInstance().cancelPending();
                }
                APP.hideProgressDialog();
                break;
            case 1141:
                // With free reading, the dialog is hidden before the finishing check. While the
                // chapter list is loading, this message completes the open through
                // onBookOpenSuccess.
                if (freeReadAllowed) {
                    hideProgressDialog();
                }
                if (isFinishing()) {
                    return true;
                }
                if (mIsChapListLoading) {
                    hideProgressDialog();
                    onBookOpenSuccess();
                    break;
                }
                if (freeReadAllowed) {
                    if (isChapterListUpdated()) {
                        reloadChapterList();
                        // mBook must be an EpubBook here, because the cast is unchecked. Its
                        // completion state is written to both the book item and the catalog.
                        int overStatus = ((EpubBook) mBook).isCompleted() ? 1 : 0;
                        if (mBook.getBookItem() != null) {
                            mBook.getBookItem().mBookOverStatus = overStatus;
                        }
                        layoutCore.setCatalogStatus(overStatus != 0);
                        layoutCore.setCatalogUpdated();
                    }
                    showSyncProgressDialog();
                }
                break;
            case 2003:
                mControl.dissmiss(900000003);
                break;
            case 2006:
                if (isFinishing()) {
                    return true;
                }
                // mBook is used below without a null check, so only layoutCore is guarded.
                if (layoutCore == null) {
                    return true;
                }
                mBook.reloadSyncData();
                if (mControl != null && layoutCore.isBookOpened()) {
                    dismissHighLight(true);
                }
                if (ideaManager != null) {
                    ideaManager.refresh();
                }

                showSyncProgressDialog();
                break;
            case 90062: {
                JNIMessageStrs chapInfoMsg = (JNIMessageStrs) msg.obj;
                // Keyed by str1. A later message for the same key replaces the name.
                if (chapInfoMsg != null) chapterNameMap.put(chapInfoMsg.str1, chapInfoMsg.str2);
                break;
            }
            case 99999: {
                if (msg.obj == null) {
                    break;
                }
                FileDownloadStatus status = (FileDownloadStatus) msg.obj;
                if (mAllFontWindow != null) {
                    mAllFontWindow.onDownloadStatus(status);
                }
                // The window registered as 900000003 is cast to WindowReadHighlight without a type
                // check.
                if (mControl.isShowing(900000003)) {
                    ((WindowReadHighlight) mControl.getWindow(900000003)).onDownloadStatus(status);
                }
                break;
            }
            case 920008:
                refreshTheme();
                break;
            case 920042:
                if (msg.arg1 == getBookId()) {
                    int[] bookIds = {getBookId()};
                    mCopyrightTip = msg.obj instanceof String
                            ? String.valueOf(msg.obj)
                            : APP.getString(R.string.tips_copyright_fail);
                    ReaderLauncher.startReaderForBooks(getActivity(), 8472, bookIds);
                }
                break;
            default:
                result = false;
                break;
        }
        // A handled case leaves result true, so super is consulted only for codes without a case.
        return result || super.handleMessage(msg);
    }

}
