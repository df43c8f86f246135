package com.torbedor.iReader.read.ui;

import android.graphics.Rect;
import android.os.Build;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Entrance.EntranceLauncher;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.SerialEpubChapterItem;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.AppText;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.core.fee.RefundManager;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.idea.IdeaBubbleConfig;
import com.torbedor.iReader.idea.IdeaTipConfig;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.module.proxy.BusinessProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.OrderPresenter;
import bookshelf.BookShelfUtil;
import bookshelf.OrderLogger;
import chapfee.ChapPackManager;
import chapfee.ChapterTask;
import chapfee.DownloadCenter;
import guide.GuideUtil;
import readcenter.AutoScrollController;
import app.readtime.ReadStatTracker;
import report.FeeLogger;
import report.OpenErrorFilter;
import stat.EventReporter;
import statscene.SceneType;
import task.TaskExecutor;
import java.lang.reflect.Field;
import java.util.List;

/**
 * Reader fragment that drives the layout engine: it opens the book, loads the catalog into the
 * engine, handles engine messages and links, and starts chapter downloads and fee windows.
 */
public class BookBrowserFragment extends BaseFragment<OrderPresenter> implements JNIEventCallback, JNITokenLoader, GlobalObserver.EpubFontSwitchObserver {
    Activity_BookBrowser_TXT hostActivity;
    private FrameLayout contentContainer;
    public com.torbedor.iReader.read.Book.BookManager mBook;
    public LayoutCore layoutCore;
    public com.torbedor.iReader.idea.IdeaManager ideaManager;
    public ConfigChanger configChanger;
    private IdeaCallback ideaCallback;
    ReadStatTracker exitListener;
    AutoScrollController mAutoScrollController;
    ScrollHelper chapterLoader;
    GalleryManager galleryManager;
    AnimationHelper feeWindow;
    IReadWidget readWidget;
    HighLighter highLighter;
    ChapterAdHandler mPagingController;
    private BookMarkPullHelper chapterBridge;
    com.torbedor.iReader.read.Tts.TtsController ttsController;
    AudioPlayerController mLayoutHelper;
    Searcher mSearcher;
    private JNIDividePageCallback mDividePageCallback;
    private View.OnKeyListener keyListener;
    MotionEvent downTouchEvent = null, mLastMotionEvent = null;
    public MotionEvent lastTouchEvent = null;
    public BookViewContentRoot contentRoot;
    public String bookPath;
    boolean mIsTtsMode;
    private float brightnessLevel;
    public static boolean isTtsEnabled;
    public static boolean autoScrollEnabled;
    private int lastOrientation;
    private int lastSizeMode;
    public boolean isLoading;
    long lastTimestamp;
    private boolean isEpubBook;
    private boolean isClosing;

    private String mFilePath;
    private String bookFilePath;
    String bookIdText;
    String extraTag;

    private boolean mIsChapListLoading;
    boolean mIsDownloading;
    boolean freeReadAllowed;
    String openTrace;
    private boolean feeOrdering;
    boolean isInitialized;

    private int gotoChapterIndex;

    private boolean mIsResumeDirty;
    private boolean mPendingRefresh;
    private Rect clipRect;

    int lastErrorFlag = -1;
    boolean mIsInitialized = false;

    public String bookKey = "";

    private int chapIndexPending = -1;
    private boolean feePageSwitchOn = true;

    int catalogIndex;

    /**
     * Static, so it is shared by every instance of this fragment; -1 means no quick turn has been
     * recorded yet.
     */
    private static long lastQuickTurnTime = -1;

    /**
     * 通过反射访问 WindowManager.LayoutParams 的 buttonBrightness 字段
     */
    static class ButtonBrightnessCompat {
        /**
         * Filled only by a successful isSupported() lookup; a failed lookup leaves it null, so the
         * reflection is tried again on the next call.
         */
        private static Field buttonBrightnessField;

        static boolean isSupported() {
            if (buttonBrightnessField != null) {
                return true;
            }
            try {
                buttonBrightnessField = Class.forName("android.view.WindowManager$LayoutParams").getField("buttonBrightness");
                return true;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Does nothing until isSupported() has found the field at least once, because nothing else
         * sets it.
         */
        static void setButtonBrightness(WindowManager.LayoutParams params, float value) {
            if (buttonBrightnessField == null) {
                return;
            }
            try {
                buttonBrightnessField.setFloat(params, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rebuilds the engine catalog as one clear, start, items, over sequence. Returns false when
     * there is no engine, the book is not online, or its chapter list is null or empty. Only
     * SerialEpubChapterItem entries are added; null and other items are skipped, but the sequence
     * is still closed.
     */
    private boolean loadCatalog() {
        if (layoutCore == null) {
            return false;
        }

        if (isOnlineBook()) {
            List<ChapterItem> chapters = mBook.getChapterList(false);
            if (chapters != null) {
                int count = chapters.size();
                if (count <= 0)
                    return false;

                // Clearing first keeps entries from an earlier load out of the new catalog.
                layoutCore.clearCatalogList();
                layoutCore.addCatalogStart(mBook.getCatalogBookId(), mBook.getCatalogChapterCount());
                for (int i = 0; i < count; ++i) {

                    ChapterItem item = chapters.get(i);
                    if (item == null) {
                        continue;
                    }

                    if (item instanceof SerialEpubChapterItem) {
                        SerialEpubChapterItem serialItem = (SerialEpubChapterItem) item;

                        layoutCore.addCatalogItem(serialItem.mName, serialItem.mWordCount, serialItem.getChapIndex(),
                                serialItem.getEditVersion(), serialItem.isDeleted());

                        // A null file list is written back as "" so split() works. "".split(";")
                        // gives one empty string, so the engine receives [""] rather than null.
                        if (serialItem.mChapFiles == null) {
                            serialItem.mChapFiles = "";
                        }

                        // Empty word or size strings are passed as null; otherwise each part is
                        // parsed, keeping positions aligned with the file list.
                        layoutCore.addCatalogData(serialItem.getChapIndex(), serialItem.mLevel,
                                serialItem.mChapFiles.split(";"),
                                TextUtils.isEmpty(serialItem.mChapWords) ? null : parseIntArray(serialItem.mChapWords
                                        .split(";")),
                                TextUtils.isEmpty(serialItem.mChapSizes) ? null : parseIntArray(serialItem.mChapSizes
                                        .split(";")));
                    }
                }

                layoutCore.addCatalogOver();

                mIsResumeDirty = true;

                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for null or empty input. An unparseable or blank entry becomes -1 instead of
     * being dropped, so the output length always equals the input length. For example, "12; x;30"
     * gives [12, -1, 30].
     */
    private static int[] parseIntArray(String[] strs) {
        if (strs == null || strs.length == 0) {
            return null;
        }
        int[] result = new int[strs.length];
        for (int i = 0; i < strs.length; i++) {
            try {
                result[i] = Integer.parseInt(strs[i].trim());
            } catch (NumberFormatException e) {
                result[i] = -1;
            }
        }
        return result;
    }

    /**
     * Clamps the stored speed to 1..100. The toast shows 101 - speed, so stored 1 displays as 100
     * and stored 100 as 1. For example, stored 40 with offset +5 becomes 45 and displays 56.
     */
    private void changeAutoScrollSpeed(int offset) {
        int speed = ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed;
        speed += offset;

        if (speed > 100) {
            speed = 100;
        }

        if (speed < 1) {
            speed = 1;
        }

        configChanger.autoScrollSpeedTo(speed);
        layoutCore.setConfigScrollSpeed(speed);

        APP.showToast(APP.getString(com.torbedor.read.iReader.plugin.R.string.tip_scroll_speed) + (101 - speed));
    }

    /**
     * The engine is attached before prepare(). Gesture and key setup only runs here when the book
     * is already prepared; otherwise onBookOpenSuccess() does it after the open.
     */
    private final void initBookLoad() {
        if (mBook != null) {
            mBook.setLayoutCore(layoutCore);
            if (!mBook.isPrepared()) {
                mBook.prepare();
            } else {
                initGestureDetector();
                initKeyListener();
            }
        }
    }

    private final void hideBookMenu() {
        hostActivity.hideMenu();
    }

    private final void onBookOpenFail(boolean drmError) {
        // A DRM failure reports code 4 and any other failure reports code 1. The message labels
        // the flag notSupport.
        final int errorCode = drmError ? 4 : 1;
        showOpenFailCode(errorCode);
        hostActivity.onOpenFailed("onJNIEventBookOpenFail, notSupport=" + drmError);
        finish();
    }

    /**
     * Loads a cached catalog before checking open readiness. If the open is not ready, some online
     * errors keep the fragment waiting behind a progress dialog and every other case finishes with
     * a failure. If it is ready, an online catalog that was not cached is loaded now, and the rest
     * of setup follows.
     */
    final void onBookOpenSuccess() {
        hostActivity.clearLoadingView();
        mIsChapListLoading = false;
        mIsDownloading = false;

        //加载目录
        if (isOnlineBook()) {
            if (mBook.isCatalogCached()) {
                if (loadCatalog()) {
                    onBookOpened();
                    // The cast requires every online book to be a SerialEpubBook; any other type
                    // throws here.
                    layoutCore.setCatalogStatus(((com.torbedor.iReader.read.Book.SerialEpubBook) mBook).isBookOver());
                    if (mBook.getBookItem() != null) {
                        mBook.getBookItem().mBookOverStatus = ((com.torbedor.iReader.read.Book.SerialEpubBook) mBook).isBookOver()
                                ? 1
                                : 0;
                    }
                }
            }
        } else {
            // For local books the finished status is only ever set to true here, never reset to
            // false.
            if (mBook.getBookItem() != null && mBook.getBookItem().mBookOverStatus == 1) {
                layoutCore.setCatalogStatus(true);
            }
        }
        if (!isOnlineBook()) {
            if (mBook.isCatalogCached()) {
                onBookOpened();
            }
        }
        boolean isPreOpen = mBook.isOpenReady();
        // Pending messages 90056 and 90057 are dropped only once the open is ready.
        if (isPreOpen && getHandler() != null) {
            getHandler().removeMessages(90056);
            getHandler().removeMessages(90057);
        }
        int feeUnit = ChapPackManager.getInstance().getFeeUnit(getBookId());
        // Only a positive fee unit that differs from the stored one overwrites it; the presenter
        // always receives the book item's value.
        if (feeUnit > 0 && mBook.getBookItem().mFeeUnit != feeUnit) {
            mBook.getBookItem().mFeeUnit = feeUnit;
        }
        mPresenter.feeUnit = mBook.getBookItem().mFeeUnit;
        String bookName = ChapPackManager.getInstance().getBookName(getBookId());
        if (!TextUtils.isEmpty(bookName) && !bookName.equals(mBook.getBookItem().mName)) {
            mBook.getBookItem().mName = bookName;
        }
        feePageSwitchOn = SPHelper.getInstance().getBoolean("readFeePageSwitch", true);
        if (!isPreOpen) {
            if (isOnlineBook()) {
                ZLError zlError = layoutCore.getOpenError();
                // These codes return without finishing and leave the progress dialog up. 601 and
                // 603 also bump lastSizeMode, and 613 also marks the chapter list as loading.
                if (zlError != null && (zlError.code == 601
                        || zlError.code == 603
                        || zlError.code == 607
                        || zlError.code == 608
                        || zlError.code == 609
                        || zlError.code == 610
                        || zlError.code == 613)) {
                    if (zlError.code == 601
                            || zlError.code == 603) {
                        lastSizeMode++;
                    }
                    showProgressDialog(getResources().getString(com.torbedor.read.iReader.plugin.R.string.opening_tip)
                            , new FragmentCancelListener(this), null);
                    if (zlError.code == 613) {
                        mIsChapListLoading = true;
                    }
                    return;
                }
            }
            // Stays -1 when there is no engine or no open error, so the log can tell that case
            // apart from a real code.
            int errCode = -1;
            if (layoutCore == null || layoutCore.getOpenError() == null) {
            } else {
                errCode = layoutCore.getOpenError().code;
            }
            finishWithOpenFailure(9, null,
                    "on onJNIEventBookOpenSuccess -- getOpenError=" + errCode + "::");
            hostActivity.onOpenFailed("onJNIEventBookOpenSuccess, errorCode=" + errCode);
            finish();
            return;
        } else {
            if (isOnlineBook()) {
                if (!mBook.isCatalogCached()) {
                    if (loadCatalog()) {
                        onBookOpened();
                        layoutCore.setCatalogStatus(((com.torbedor.iReader.read.Book.SerialEpubBook) mBook).isBookOver());
                        if (mBook.getBookItem() != null) {
                            mBook.getBookItem().mBookOverStatus = ((com.torbedor.iReader.read.Book.SerialEpubBook) mBook).isBookOver()
                                    ? 1
                                    : 0;
                        }
                    }
                }
            }
        }

        //调节弹窗间隔
        if (isOnlineBook()) {
            // These are static config fields, so the values apply to every reader. Online books
            // without a cached catalog get 5/5/20; all other books get 1/1/4.
            if (!mBook.isCatalogCached()) {
                IdeaTipConfig.firstInterval = 5;
                IdeaTipConfig.nextInterval = 5;

                IdeaBubbleConfig.firstInterval = 5;
                IdeaBubbleConfig.nextInterval = 5;
                IdeaBubbleConfig.maxInterval = 20;
            } else {
                IdeaTipConfig.firstInterval = 1;
                IdeaTipConfig.nextInterval = 1;

                IdeaBubbleConfig.firstInterval = 1;
                IdeaBubbleConfig.nextInterval = 1;
                IdeaBubbleConfig.maxInterval = 4;
            }
        } else {
            IdeaTipConfig.firstInterval = 1;
            IdeaTipConfig.nextInterval = 1;

            IdeaBubbleConfig.firstInterval = 1;
            IdeaBubbleConfig.nextInterval = 1;
            IdeaBubbleConfig.maxInterval = 4;
        }

        //IdeaCallback
        chapIndexPending = layoutCore.getChapIndexCur() + 1;
        // Ideas are requested for one past the engine's current index; for example, engine chapter
        // 0 loads ideas for 1.
        ideaManager.loadChapterIdeas(chapIndexPending, ideaCallback);

        gotoBookPosition(mBook.getChapterIndex());
        loadAnnotations();
        initGestureDetector();
        initKeyListener();
        // A new helper replaces any previous one on every successful open.
        chapterBridge = new BookMarkPullHelper(hostActivity, contentRoot, highLighter, layoutCore, mBook);
        chapterBridge.setFragment(this);
        if (readWidget == null) {
            // Created only once per fragment. If the proxy returns null, no widget data is set and
            // creation is tried again on the next open.
            readWidget = ProxyFactory.createProxy(BusinessProxy.class).getReadWidget(this.getActivity(), contentContainer);
            if (readWidget != null) {
                readWidget.initDataManager(String.valueOf(mBook.getBookItem().mBookID), getCurrentChapter());
                readWidget.setBookName(mBook.getBookItem().mName);
                readWidget.setFileName(bookPath);
            }
        }
        BookItem book = mBook.getBookItem();
        bookIdText = book == null ? "0" : String.valueOf(book.mBookID);

        if (book != null) {
            // A cover download is started only for positive book ids whose cover file is missing.
            if (book.mBookID > 0) {
                //封面文件不存在时，手动下载书籍封面
                if (!FILE.isExist(book.mCoverPath)) {
                    String url = BookShelfUtil.getCoverDownloadUrl(book.mType, book.mBookID);
                    String imgPathName = PATH.getCoverPathName(book.mType, book.mBookID);
                    VolleyLoader.getInstance().get(url, imgPathName, null);
                }
            }
        }
        if (GuideUtil.shouldShow("GuideReadCenter")) {
            if (mAutoScrollController == null)
                mAutoScrollController = new AutoScrollController();
            mAutoScrollController.show(getActivity());
        }

        //添加图片管理
        galleryManager = new GalleryManager(hostActivity, layoutCore);

        checkCircleUpdate();

        // 0 means no jump. Any other value N moves the engine to chapter N - 1, offset 0; for
        // example, 3 goes to chapter 2.
        if (gotoChapterIndex != 0) {
            layoutCore.onGotoPosition(core.createPosition(gotoChapterIndex - 1, 0, false));
        }
        // Marks that a first open has finished. Later chapter turns and token opens check this
        // flag to choose their dialog, report channel and whether to rerun this method.
        freeReadAllowed = true;
        if (mBook != null && mBook.getBookItem() != null && mBook.getBookItem().mNewChapCount > 0) {
            layoutCore.setNetMaxChapterIndex(mBook.getBookItem().mNewChapCount);
        }
        showDeleteContentDialog();

        checkShowAddShelf();
        if (mPresenter != null) {
            // The refund and order checks run before the refund log for this book is cleared
            // below.
            if (RefundManager.hasAsset(mBook.getBookItem().mBookID)) {
                mPresenter.purchaseState = 2;
            }
            if (OrderLogger.hasRecord(mBook.getBookItem().mBookID)) {
                mPresenter.checkOrder(mBook.getBookItem().mBookID);
            }
        }
        //书籍打开后清除退款记录
        RefundManager.clearRefundLog(getBookId());
        initTtsHelper();
        // Set only here, at the end of a completed open.
        isClosing = true;
        this.mPresenter.onBookReady(getBookId());
    }


    private void initTtsHelper() {
        // Created once, and only when an engine exists.
        if (exitListener == null && layoutCore != null) {
            exitListener = new ReadStatTracker(1, getBookId(),
                    ReadStatTracker.getPosition(layoutCore), layoutCore);
        }
    }

    /**
     * When the signed-in user no longer matches, the old tracker is stopped and finished, and a
     * new one starts for the current user and position.
     */
    private void refreshTtsHelper() {
        if (exitListener != null && !exitListener.isUser(PluginRely.getUserName())) {
            exitListener.stop();
            exitListener.finish(true);
            exitListener = null;
            initTtsHelper();
        }
    }


    private int getCurrentChapter() {
        return mBook != null ? mBook.getChapterIndex() : 0;
    }

    private final void showFirstPageTip() {
        ttsController.stop(BID.StopReason.reachEnd, true);
        APP.showToast(com.torbedor.read.iReader.plugin.R.string.tip_already_first_page);
    }


    private final void toggleAutoRead(boolean next) {
        if (Util.inQuickClick()) {
            return;
        }
        // True when the controller was not in Play status. It is read before stop() changes that
        // status.
        boolean isPlaying = !ttsController.isStatus(TTSStatus.Play);
        // Speech stops even if the turn is refused by the checks below.
        ttsController.stop(BID.StopReason.reachEnd, true);
        if (mBook.isTurnBlocked()) {
            return;
        }
        closeReadMenuWindow();
        releaseSpeechWindow();

        if (layoutCore.isHtmlFeePageCur()) {
            return;
        }
        int interval = 0;
        // A call within 1000 ms after the last turn is ignored. For example, a last turn at t
        // blocks a call at t+400 but allows one at t+1200. The initial -1 lets the first call
        // through.
        if (System.currentTimeMillis() - lastQuickTurnTime > 0 && System.currentTimeMillis() - lastQuickTurnTime < 1000) {
            interval = 1;
        }
        if (isPlaying && interval == 0) {

            resetLoadingFlag(!next);
            lastQuickTurnTime = System.currentTimeMillis();
        }
    }

    private final void handleTailPageAd(JNIMessageStrs msg, int x, int y) {
        // Stored for every message, whether or not it is a tail-page ad.
        mFilePath = msg.str1;
        if (!TextUtils.isEmpty(msg.str1) && msg.str1.startsWith("insertTailPageAD:")) {
            // The prefix is stripped, so "insertTailPageAD:abc" yields "abc".
            int length = "insertTailPageAD:".length();
            String bookFilePath = msg.str1.substring(length);
            this.bookFilePath = bookFilePath;
            if (mPagingController != null) {
                mPagingController.setChapPageAdId(this.bookFilePath);
            }
            reportChapAdShow(bookFilePath);
        } else {
            if (mBook != null && mBook.getBookItem() != null) {
                String bookName = mBook.getBookItem().mName;
                String mBookID = String.valueOf(mBook.getBookItem().mBookID);
            }
        }
    }

    private final void onMessageHandled(int msgType) {
        refreshPage();
    }

    private final void showFeeDialog(JNIMessageStrs msg, int code, Rect r_, boolean isChapter) {
        if (layoutCore.isHtmlFeePageCur())
            return;
        // A copy is taken so the caller's rect is not changed. Below API 19 with the system bar
        // shown, it moves down by the status bar height; for example, top 100 with a 24 px bar
        // becomes 124.
        Rect r = new Rect(r_);
        if (Build.VERSION.SDK_INT < 19 && ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            int offset = Util.getStatusBarHeight();
            r.top += offset;
            r.bottom += offset;
        }
        feeWindow = new AnimationHelper(getActivity(), contentContainer, r, new FeeWindowListener(this));
        feeWindow.show(layoutCore, msg.str1, msg.str2, isChapter, false);
    }

    private final void handleMessageStr(JNIMessageStrs msg) {
        if (mPagingController == null || mBook == null || mBook.getBookItem() == null) {
            return;
        }
        if (!TextUtils.isEmpty(msg.str1)) {
            int chapterId = mBook.getChapterIndex();
            // In effect mode 3 the chapter comes from lastOrientation instead of the book's index.
            if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
                chapterId = lastOrientation;
            }

            // for html feepage handle
            if ("fee_reload".equals(msg.str1)) {
                // Each keyword command is handled and returns before the prefix dispatch below.
                mPresenter.reloadFee(String.valueOf(mBook.getBookItem().mBookID), chapterId);
                return;
            }

            // for html feepage handle
            if ("chapter_order".equals(msg.str1)) {
                onSerializedChapForward(mBook.getBookItem().mBookID, chapterId);
                return;
            }

            if ("batch_order".equals(msg.str1)) {
                showBatchOrder(0);
                feeOrdering = false;
                return;
            }

            if ("ad_button_href".equals(msg.str1)) {
                if (OrderPresenter.readOrderMap != null && OrderPresenter.readOrderMap.size() > 0) {
                    // The key joins the book id and chapter + 1 as text; for example, book 123 and
                    // chapter 4 give "1235".
                    ReadOrder readOrder = OrderPresenter.readOrderMap.get(mBook.getBookItem().mBookID + "" + (chapterId + 1));
                    if (readOrder != null && readOrder.mAdInfo != null && !TextUtils.isEmpty(readOrder.mAdInfo.mUrl)) {
                        EntranceLauncher.open(readOrder.mAdInfo.mUrl, "");
                        return;
                    }
                }
                // An ad_button_href message always stops here, even when no matching order or link
                // is found.
                return;
            }
        }

        // Any string that is not a keyword, including an empty one, falls through to this prefix
        // dispatch.
        if (msg.str1.startsWith("iReaderChapAdv://")) {
            mPagingController.openChapAdv(getActivity(), msg.str1);
        } else if (msg.str1.startsWith("iReaderComment://")) {
            onReadingStarted();
        } else {
            mPagingController.openLink(getActivity(), mBook, msg.str1);
        }
    }

    private final void showNoteView(JNIMessageStrs msg, Rect r) {
        mLayoutHelper = new AudioPlayerController(getActivity(), contentContainer, mBook);
        mLayoutHelper.setCallback(new NoteViewCallback(this));
        mLayoutHelper.show(msg.str1);
    }

    private final void showReadingPendant(JNIMessageStrs msg, Rect r) {
        closeReadMenuWindow();
        chapterLoader = new ScrollHelper(getActivity(), mBook, contentContainer, r);
        chapterLoader.setListener(new PendantCloseListener(this));
        if (readWidget != null) {
            readWidget.hideReadingPendantView();
        }
        chapterLoader.show(msg.str1);
    }

    private final void showPopupByMessage(JNIMessageStrs msg, Rect r) {
        if (msg == null) {
            return;
        }
        showLinkPopup(msg.str1, r, null);
    }

    private final void showPopupByMessageText(JNIMessageStrs msg, Rect r) {
        showTextPopup(msg.str1, r);
    }

    private final void setClipRect(int left, int top, int right, int bottom) {
        // One Rect is kept and overwritten on every call.
        if (clipRect == null) {
            clipRect = new Rect();
        }
        clipRect.left = left;
        clipRect.top = top;
        clipRect.right = right;
        clipRect.bottom = bottom;
    }

    private final void keepScreenOn() {
        hostActivity.mForceScreenOn = true;
        if (getHandler() != null) {
            // Removing the queued off-screen runnable keeps it from turning the screen off after
            // it is forced on.
            getHandler().removeCallbacks(hostActivity.mOffScreenRunnable);
        }
        hostActivity.setScreenOn();
    }

    private final void quitAutoRead() {
        layoutCore.mIsAutoScrolling = false;
        hostActivity.mForceScreenOn = false;
        hostActivity.restScreenOn();

        APP.showToast(com.torbedor.read.iReader.plugin.R.string.auto_read_quit);
        mControl.dissmiss(900000001);
        hostActivity.offScreenOn();

        // The quit task runs 300 ms later, after the toast and the menu dismissal above.
        getHandler().postDelayed(new AutoReadQuitTask(this), 300);
    }

    private final void stopAutoScroll() {
        layoutCore.onStopAutoScroll();
    }

    private final void forwardMessage(JNIMessageStrs msgHolder, int x, int y) {
        ttsController.onJNIMessage(msgHolder, x, y);
    }

    private final void setBookIdAndSync(int bookId) {
        // A bookId of 0 keeps the current id, but the background sync always runs.
        if (bookId != 0) {
            mBook.getBookItem().mBookID = bookId;
        }
        TaskExecutor.execute(new BookIdSyncTask(this));
    }

    /**
     * This, the backward and the jump handlers all do the same thing and only act for online
     * books.
     */
    private final void onSerializedChapForward(int bookId, int chapter) {
        if (isOnlineBook()) {
            onSerializedChapTurn(bookId, chapter);
        }
    }

    private final void onSerializedChapBackward(int bookId, int chapter) {
        if (isOnlineBook()) {
            onSerializedChapTurn(bookId, chapter);
        }
    }

    private final void onSerializedChapJump(int bookId, int chapter) {
        if (isOnlineBook()) {
            onSerializedChapTurn(bookId, chapter);
        }
    }

    private void onSerializedChapTurn(int bookId, int chapter) {
        // The caller passes the current chapter and the next one is opened; for example, chapter 4
        // checks the file for chapter 5.
        int nextChaper = chapter + 1;
        if (FILE.isExist(PATH.getSerializedEpubChapPathName(bookId, nextChaper))) {
            // If the chapter file exists before any open has finished, the first-open path runs
            // instead of a plain chapter switch.
            if (!freeReadAllowed) {
                onBookOpenSuccess();
            } else {
                openTrace = "onSerializedEpubJNITurnChap.isExist";
                onChapterDownloaded(bookId, nextChaper, false);
                postChapterChange(nextChaper);
            }
        } else {
            // The fee log is reset so it only holds this download's trail. The callback gets the
            // original chapter, not the next one.
            FeeLogger.getInstance().reset();
            FeeLogger.getInstance().log("chapFee,onSerializedEpubJNITurnChap,bookId=" + bookId + ",chapter=" + nextChaper);
            ChapPackManager.getInstance().downloadChapter(bookId, nextChaper, new ChapterDownloadCallback(this, bookId, chapter), false);
            showProgressDialog(AppText.loadingTip, new ChapterDownloadCancelListener(this), null);
        }
    }

    public final void gotoBookPosition(int pos) {
        mBook.setPosition(pos);
    }

    private final void openChapterNoAd(int bookId, int chapter) {
        openBookWithRetry(bookId, chapter, false);
    }

    private final void openChapterWithAd(int bookId, int chapter) {
        openBookWithRetry(bookId, chapter, true);
    }


    private final void openBookWithRetry(final int bookId, final int chapter, final boolean isSupportAD) {
        if (freeReadAllowed) {
            mIsDownloading = false;
            showProgressDialog(getResources().getString(com.torbedor.read.iReader.plugin.R.string.opening_tip)
                    , new TokenCancelListener(this), null);
        }
        // The id is written before the network check, so it is kept even when the open fails.
        mBook.getBookItem().mBookID = bookId;
        // -1 means no network. In that case the open fails with code 6 and no download starts.
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            hideProgressDialog();
            showOpenFailCode(6);
            getHandler().sendEmptyMessage(405);
            return;
        }

        // Online books fail when the requested chapter equals catalogIndex; other books fail when
        // isInitialized is set.
        boolean openFailed = isOnlineBook() ? catalogIndex == chapter : isInitialized;
        if (openFailed) {
            hideProgressDialog();
            showOpenFailCode(8);
            getHandler().sendEmptyMessage(405);
            if (OpenErrorFilter.shouldReport(bookPath)) {
                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("book_id", String.valueOf(bookId));
                params.put("bookPath", bookPath);
                ZLError error = null;
                if (isOnlineBook()) {
                    error = layoutCore.getLastError();
                    params.put("serialized_epub_mark", String.valueOf(1));
                    params.put("chapter_id", String.valueOf(chapter));
                } else {
                    error = layoutCore.getOpenError();
                }
                if (error != null) {
                    params.put("scene_reason_code", String.valueOf(error.code));
                    String errorMsg = error.toString();
                    String s = "";
                    if (layoutCore.getOpenError() != null) {
                        s = layoutCore.getOpenError().toString();
                    }
                    params.put("error_msg", isOnlineBook() ? ("getLastError=" + errorMsg + " ; " + "getOpenError=" + s + " ; " + openTrace)
                            : errorMsg);
                }
                params.put("scene_reason", String.valueOf(3));
                // "0" marks a request made after the first open. Those reports go to the fee log;
                // the rest go to the open-book event.
                params.put("isOpenBook", freeReadAllowed ? "0" : "1");
                if (freeReadAllowed) {
                    FeeLogger.getInstance().report(params);
                } else {
                    EventReporter.report(SceneType.OPEN_BOOK, params);
                }
            }
            return;
        }
        FeeLogger.getInstance().log("chapFee,onJNIEventDRMTokenInner,bookId=" + bookId + ",chapter=" + chapter);

        ChapterTask chapTask = new ChapterTask(bookId, chapter, isSupportAD);
        DownloadCenter.getInstance().start(chapTask, new TokenDownloadCallback(this, chapter, bookId));
    }
}
