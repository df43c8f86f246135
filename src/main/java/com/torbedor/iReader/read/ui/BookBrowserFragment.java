package com.torbedor.iReader.read.ui;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.ContentObserver;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CoreResources;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.online.DownloadOrderInfo;
import com.torbedor.iReader.plugin.PluginHelper;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.CoreCache;
import com.torbedor.iReader.read.Core.Class.StyleHolder;
import com.torbedor.iReader.read.HighLine.ViewHighLight;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tts.TtsController;
import com.torbedor.iReader.read.Tts.TtsListener;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.listener.ProgressButtonListener;
import com.torbedor.iReader.ui.extension.view.listener.ProgressChangeListener;
import com.torbedor.iReader.ui.extension.view.listener.ProgressListener;
import com.torbedor.iReader.ui.extension.view.listener.TextSlideListener;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.OrderPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.CityWindowEventCallback;
import com.torbedor.iReader.ui.view.bookCityWindow.CityWindowManager;
import com.torbedor.iReader.ui.view.bookCityWindow.CityWindowStateCallback;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.IWindowMenu;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowAllFont;
import com.torbedor.iReader.ui.window.WindowChapterMark;
import com.torbedor.iReader.ui.window.WindowLineNote;
import com.torbedor.iReader.ui.window.WindowReadMenuBar;
import com.torbedor.iReader.ui.window.WindowUIChapList;
import com.torbedor.net.HttpChannel;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class BookBrowserFragment extends BaseFragment<OrderPresenter> implements JNIEventCallback, JNITokenLoader,
        GlobalObserver.EpubFontSwitchObserver {

    /**
     * Holds the fragment weakly so IdeaManager callbacks don't keep a destroyed fragment alive.
     * Callbacks become no-ops once it is collected or before layoutCore exists.
     */
    private static class FragmentIdeaListener implements IdeaManager.OnIdeaChangedListener {

        private WeakReference<BookBrowserFragment> fragmentRef;

        public FragmentIdeaListener(BookBrowserFragment fragment) {
            fragmentRef = new WeakReference<BookBrowserFragment>(fragment);
        }

        @Override
        public void onIdeaListChanged(boolean hasIdea, ArrayList<Integer> range) {
            if (fragmentRef == null || fragmentRef.get() == null || fragmentRef.get().layoutCore == null)
                return;

            // Only a change whose chapter range holds chapIndexPending triggers a relayout and
            // refresh. While chapIndexPending is still -1, nothing matches. range must be
            // non-null.
            if (range.contains(fragmentRef.get().chapIndexPending)) {
                fragmentRef.get().layoutCore.applyConfigChange();
                fragmentRef.get().scheduleRefresh();
            }
        }
    }

    /** 通过反射访问 WindowManager.LayoutParams 的 buttonBrightness 字段 */
    static class ButtonBrightnessHelper {
        private static Field buttonBrightnessField;

        // 获取该字段的Field对象
        static boolean findBrightnessField() {
            if (buttonBrightnessField != null) {
                return true;
            }
            try {
                Class<?> clazz = Class.forName("android.view.WindowManager$LayoutParams"); // 使用Class.forName加载指定的Class对象
                buttonBrightnessField = clazz.getField("buttonBrightness"); // 获取指定的Field对象
                return true;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * This is a no-op until findBrightnessField has returned true, so call that first.
         * Reflection errors are printed and the params are left unchanged.
         */
        static void setButtonBrightness(WindowManager.LayoutParams params, float brightness) {
            if (buttonBrightnessField == null) {
                return;
            }
            try {
                buttonBrightnessField.setFloat(params, brightness);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean autoScrollEnabled;
    private static long lastQuickTurnTime = -1L;
    public static boolean isDrmRecoged;
    private boolean mIsFeeChecked;
    boolean loadInProgress;
    private String mSearchKeyword;
    private String mAuthor;
    String bookIdText;
    boolean mIsHeadsetTts;
    private boolean mHasFullscreen;
    boolean hasCatalog;
    private boolean mIsOneFree;
    HighLighter highLighter;
    Searcher mSearcher;
    TtsController ttsController;
    ChapterAdHandler mPagingController;
    private View.OnKeyListener mKeyListener;
    private JNIDividePageCallback mDividePageCallback;
    JNINavigationCallback mNavigationCallback;
    private BroadcastReceiver mReceiver;
    GestureDetector mGestureDetector;
    TouchEventHelper mTouchHelper;
    ScrollHelper chapterLoader;
    AnimationHelper mAnimationHelper;
    private ViewHighLight highLightView;
    int catalogIndex;
    boolean isOpened;
    private boolean isDictEnabled;
    private boolean isAutoOrdered;
    boolean addShelfChecked;
    private PluginHelper pluginHelper;
    private float mLastTouchY;
    private int mTurnCount;
    Activity_BookBrowser_TXT hostActivity;
    private View mRootView;
    boolean mIsFirstShow;
    IReadWidget readWidget;
    AbsWindow mAutoScrollWindow;
    AbsWindow chapterWindow;
    private WindowAllFont mAllFontWindow;
    ReadStat.ReadStatTracker exitListener;
    private ContentObserver brightnessObserver;
    private boolean mIsPendingRefresh;
    private String mBookName;
    private FrameLayout contentContainer;
    private WindowChapterMark chapterMarkWindow;
    WindowLineNote lineNoteWindow;
    private String mFilePath;
    private BookMarkPullHelper chapterBridge;
    AutoScroll.AutoScrollController mAutoScrollController;
    String mDownloadPath;
    BookNote.BookNoteGroup mSelectionHelper;
    SystemBarTintManager tintManager;
    GalleryManager galleryManager;
    boolean mIsDownloading;
    private int gotoChapterIndex;
    WindowReadMenuBar mMenuBar;
    private boolean mIsPaused;
    private FragmentIdeaListener ideaCallback;
    boolean autoScrollPending;
    public boolean isLoading;
    boolean drmSingleButton;
    private boolean isDeleteDialogShown;
    boolean isDrmBlocked;
    String mChapterName;
    private boolean mIsFullscreenSet;
    CommonWindow bookCityWindow;
    boolean mOpenBookVoteByAutoClose;
    public LayoutCore layoutCore;
    public ConfigChanger configChanger;
    public BookViewContentRoot contentRoot;
    public BookManager mBook;
    public String bookPath;
    public IdeaManager ideaManager;
    private boolean isDestroyed;
    private boolean isEpubBook;
    private int mOpenCount;
    private float mTouchDownX;
    boolean mIsMoving;
    private boolean mIsScrolling;
    private Rect clipRect;
    private BookHighLight bookHighLight;
    long lastTimestamp;
    int lastPageIndex = -1;
    int lastErrorFlag = -1;
    Time mTime = new Time();
    boolean isTtsRunning = false;
    MotionEvent mDownEvent = null;
    public MotionEvent lastTouchEvent = null;
    MotionEvent mUpEvent = null;
    private boolean mIsFirstLoad = true;
    private StyleHolder styleHolder = new StyleHolder();
    boolean canTurnPage = true;
    boolean freeReadAllowed = false;
    public String bookKey = "";
    private ArrayMap<String, String> mExtraParams = new ArrayMap<>();
    private int chapIndexPending = -1;
    private int lastChapIndex = -1;
    boolean drmFlag = false;
    boolean mIsRefreshing = false;
    int mLoginChapterIndex = -1;
    private int[] mMargins = {0, 0, 0, 0};
    private int mInfoBarPadding = Util.dipToPixel2(6);
    private boolean mIsPaddingSet = false;
    private boolean mIsAnimEnabled = true;
    private Runnable mPostRunnable = new RefreshPageRunnable(this);
    boolean isNightMode = false;
    ListenerWindowStatus mWindowStatusListener = new BookWindowStatusListener(this);
    ProgressListener mProgressListener = new BookProgressListener(this);
    ProgressButtonListener mProgressButtonListener = new BookProgressButtonListener(this);
    TextSlideListener mTextSlideListener = new BookTextSlideListener(this);
    ProgressChangeListener mProgressChangeListener = new BookProgressChangeListener(this);
    IWindowMenu mWindowMenu = new BookWindowMenuListener(this);
    ListenerMenuBar mLocalMenuBar = new BookMenuBarListener(this);
    private Runnable updateTextPos = new UpdateTextPosRunnable(this);
    private CityWindowEventCallback mBookCityListener = new BookCityEventListener(this);
    private CityWindowStateCallback mBookCityCallback = new BookCityStateListener(this);
    ActionObservable.ActionReceiver mActionReceiver = new DeleteIdeaReceiver(this);
    private boolean mIsResumeDirty = false;

    /**
     * The presenter is set in the constructor so it exists before onCreateView uses it for click
     * tracking.
     */
    public BookBrowserFragment() {
        setPresenter(new OrderPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be an Activity_BookBrowser_TXT, otherwise this cast throws.
        hostActivity = (Activity_BookBrowser_TXT) getActivity();
        isEpubBook = false;
        isLoading = false;
        mTurnCount = 0;
        catalogIndex = -1;
        FeeTrace.Recorder.getInstance().clear();
        // Arguments are read only while mBook is null. A view recreated with a book already loaded
        // keeps its current book and position.
        if (mBook == null) {
            Bundle bundle = getArguments();
            bookPath = bundle.getString(Activity_BookBrowser_TXT.KEY_PATH);
            bookIdText = bundle.getString(Activity_BookBrowser_TXT.KEY_BOOK_ID, "");
            int chap = bundle.getInt(Activity_BookBrowser_TXT.KEY_CHAP_INDEX, -1);
            boolean setPos = bundle.getBoolean(Activity_BookBrowser_TXT.KEY_KEEP_POSITION, false);
            boolean isFromSearch = bundle.getBoolean(Activity_BookBrowser_TXT.KEY_FROM_SEARCH, false);
            isEpubBook = bundle.getBoolean(Activity_BookBrowser_TXT.KEY_IS_EPUB, false);
            gotoChapterIndex = bundle.getInt(Activity_BookBrowser_TXT.KEY_GOTO_CHAPTER, 0);
            String pathStr = bundle.getString(Activity_BookBrowser_TXT.KEY_POSITION);
            // A missing or empty path aborts with no view after clearing the jump flag, so a stale
            // jump can't apply to the next open.
            if (bookPath == null || "".equals(bookPath)) {
                Activity_BookBrowser_TXT.isJumpToChap = false;
                showOpenFailCode(5);
                hostActivity.recordOpenError("mPath is null");
                return null;
            }
            mBook = BookManager.create(bookPath);
            if (mBook != null) {
                mBook.setIsEPUBBook(isEpubBook);
                // A book id from the arguments wins. The item's own id is used only when the
                // argument is missing, since it defaults to "".
                if (mBook.getBookItem() != null && TextUtils.isEmpty(bookIdText)) {
                    bookIdText = String.valueOf(mBook.getBookItem().mBookID);
                }
            }
            if (mBook != null) {
                // Position precedence: KEY_KEEP_POSITION keeps the stored position. Otherwise a
                // chapter index of 0 or more wins, but it is only applied when isJumpToChap is
                // set; in that case KEY_POSITION is ignored even if it is present.
                if (!setPos) {
                    if (chap >= 0) {
                        if (Activity_BookBrowser_TXT.isJumpToChap) {
                            String pos = core.createPosition(chap, 0, false);
                            if (pos != null) {
                                mBook.setPosition(pos);
                            }
                        }
                    } else if (!TextUtils.isEmpty(pathStr)) {
                        mBook.setPosition(pathStr);
                    }
                }
            }
            if (mBook != null && isFromSearch) {
                mBook.getBookItem().mShelfHide = true;
            }
            // isJumpToChap is cleared after every argument read, so a chapter jump applies to a
            // single open only.
            Activity_BookBrowser_TXT.isJumpToChap = false;
        }

        hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mRootView = View.inflate(getActivity(), com.torbedor.read.iReader.plugin.R.layout.browser_txt, null);
        contentContainer = (FrameLayout) mRootView.findViewById(com.torbedor.read.iReader.plugin.R.id.brower_txt_id);
        ConfigMgr.getInstance().mBakDBBookOpening = false;
        CoreCache.getInstance().reset("");
        // With no storage available no view is returned, and none of the setup below runs.
        if (checkSdcardUnavailable()) {
            return null;
        }
        if (mBook == null) {
            APP.showToast(com.torbedor.read.iReader.plugin.R.string.tip_openbook_fail);
            showOpenFailCode(4);
            String log = "mBook is null, [mPath=" + bookPath + "]";
            hostActivity.recordOpenError(log);
            return null;
        }
        String bookmark = mBook.getPosition();
        // An empty bookmark counts as chapter 0 for click tracking.
        int currentChapter = StringUtil.isEmpty(bookmark) ? 0 : core.getPositionChapIndex(bookmark);
        bookKey = ReaderConfig.ReaderConfigUtil.bookTypeName(mBook.getBookItem().mType);
        mPresenter.trackBookClick(mBook.getBookItem(), currentChapter, bookKey);
        isDestroyed = false;
        mPagingController = new ChapterAdHandler();
        mPagingController.setBook(mBook);
        ttsController = new TtsController(APP.getAppContext(), layoutCore, mBook);
        setTtsListener();
        DownloadOrderInfo.getInstance().setPendingId(mBook.getBookItem().mID);
        // API 14 to 22 on Meizu devices only (brand compared ignoring case): the navigation bar is
        // hidden on the content container.
        if (Build.VERSION.SDK_INT < 23 && Build.VERSION.SDK_INT >= 14) {
            if (!TextUtils.isEmpty(Build.BRAND) && "Meizu".equalsIgnoreCase(Build.BRAND)) {
                contentContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
        // These chapter list positions are static and outlive the fragment. They are reset for
        // each opened book so the previous book's tab and positions don't carry over.
        WindowUIChapList.gTabIndex = WindowUIChapList.CHAPTER_INDEX;
        WindowUIChapList.gMarkLastIndex = 0;
        WindowUIChapList.gMarkLastOffset = 0;
        WindowUIChapList.gNotesLastIndex = 0;
        WindowUIChapList.gNotesLastOffset = 0;
        GlobalObserver.getInstance().registerEpubFontSwitchObserver(this);

        ideaCallback = new FragmentIdeaListener(this);
        ideaManager = new IdeaManager(mBook.getBookItem());
        // The book gets only a weak reference. The fragment field is the strong owner and is
        // cleared in onDestroy, after release.
        mBook.setIdeaManager(new WeakReference<IdeaManager>(ideaManager));
        IntentFilter filter = new IntentFilter("action_delete_idea");
        ActionManager.registerBroadcastReceiver(mActionReceiver, filter);
        registerBrightnessObserver();
        return mRootView;
    }

    private void checkCircleUpdate() {
        long circleUpdateTime = SPHelper.getInstance().getLong("circle_update_time" + mBook.getBookItem().mBookID, 0L);
        long curTime = System.currentTimeMillis();
        // 距上次刷新超过 12 小时才重新请求
        if (curTime - circleUpdateTime > 43200000L) {
            HttpChannel request = new HttpChannel();
            request.setOnHttpEventListener(new CircleCountListener(this, curTime));
            request.getUrlString(URL.appendURLParam(URL.URL_CIRCLE_RECENT_COUNT + "&bid=" + mBook.getBookItem().mBookID));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Any Throwable while building the layout core or highlighter is logged as an open error
        // and not rethrown. The fragment then runs with whatever was initialised.
        try {
            initLayoutCore();
            initHighLighter();
        } catch (Throwable throwable) {
            final String log = "onStart, " + Util.getThrowableInfo(throwable);
            hostActivity.recordOpenError(log);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isFinishing())
            return;
        mIsPaused = false;
        syncAutoOrderFlag();
        checkResumeState();
        if (checkSdcardUnavailable())
            return;
        // An unfinished retrieve saves the book item and closes the reader. The shared order state
        // is reset only after finish() has been requested.
        if (DownloadOrderInfo.getInstance().isRetrieving()) {
            isEpubBook = false;
            if (!DownloadOrderInfo.getInstance().isFinish()) {
                BookManager.update(mBook.getBookItem());
                final String log = "onResume, OrderRetrieve.getInstance().isFinish";
                hostActivity.recordFinish(log);
                finish();
                DownloadOrderInfo.getInstance().reset();
                return;
            }
        }
        if (FeeManager.getInstance().hasFeeResult()) {
            this.isLoading = true;
            if (FeeManager.getInstance().isAutoOrder() && mBook.getBookItem() != null) {
                mBook.getBookItem().mAutoOrder = 1;
            }
            boolean isDownloadFileExist = FeeManager.getInstance().isDownloadFileExist();
            String currDownloadPath = FeeManager.getInstance().getDownloadPath();
            if (drmFlag) {
                FeeManager.getInstance().clearChapFee();

                FeeTrace.Recorder.getInstance().clear();
                FeeTrace.Recorder.getInstance().record("chapFee,onResume,bookId=" + mBook.getBookItem().mBookID + ",chapter=-9527");

                openChapterNoAd(mBook.getBookItem().mBookID, -9527);
            } else {
                if (isDownloadFileExist && mBook.getBookItem().mFile.equals(currDownloadPath)) {
                    mBook.getBookItem().mDownStatus = 3;
                    mBook.getBookItem().mDownUrl = FeeManager.getInstance().getDownloadUrl();
                }
                FeeManager.getInstance().clear();
            }
            // Same condition as the branch above. When no DRM reopen is pending and the finished
            // download is this very file, the reader closes instead of continuing with the old
            // file.
            if (isDownloadFileExist && mBook.getBookItem().mFile.equals(currDownloadPath) && !drmFlag) {
                final String log = "onResume, !mIsDownloadFileExist, currDownloadPath="
                        + currDownloadPath;
                hostActivity.recordFinish(log);
                finish();
                return;
            }
            // drmFlag is consumed by a single fee result. A later fee result takes the download
            // path unless the flag is set again.
            drmFlag = false;
        } else if (EBK3Download.BookDownloadManager.getInstance().isOrderPack()) {
            isEpubBook = false;
            EBK3Download.BookDownloadManager.getInstance().setOrderPack(false);
            final String log = "onResume, EBK3DownloadManager.getInstance().isOrderPack";
            hostActivity.recordFinish(log);
            finish();
            return;
        }
        // The ordered flag is cleared here so one purchase is handled by one resume only.
        if (ChapPack.ChapPackManager.getInstance().isOrdered()) {
            isLoading = true;
            ChapPack.ChapPackManager.getInstance().setOrdered(false);
            if (mPresenter != null && 20 != mBook.getBookItem().mFeeUnit) {
                mPresenter.purchaseState = 2;
            }
        }
        onBookClosed();

        applyImmersiveFlags();

        registerTimeReceiver();

        restoreScreenTimeout();

        contentRoot.setEnabled(true);
        hideNavigationBarIfHidden();

        hostActivity.setBrightnessToConfig();
        // Auto scroll is suspended in onPause and resumed here, but only when a layout core exists
        // and that control window is not showing.
        if (layoutCore != null && mControl != null && !mControl.isShowing(900000001)) {
            layoutCore.onResumeAutoScroll();
        }
        if (Build.VERSION.SDK_INT >= 14 && chapterBridge != null) {
            if (!getHandler().hasMessages(910038)) {
                if (contentRoot != null && contentRoot.getTranslationY() != 0) {
                    chapterBridge.onRelease(1);
                }
            }
        }
        // isDictEnabled acts as a one-shot trigger. The pending DRM step runs once, and the login
        // chapter goes back to -1.
        if (isDictEnabled) {
            resumeDrmPending();
            isDictEnabled = false;
            mLoginChapterIndex = -1;
        }

        if (mMenuBar != null && mMenuBar.isShown()) {
            mMenuBar.refreshChapUI();
        }
        if (exitListener != null) {
            exitListener.onResume();
        }

        if (ConfigMgr.getInstance().getGeneralConfig().mReadNightMode) {
            mRootView.invalidate();
        }
    }

    private void checkPendingOrder(boolean needClosePop, final int mask) {
        if (isOnlineBook() && ChapPack.ChapPackManager.getInstance().hasPendingOrder()) {
            this.isLoading = true;
            ChapPack.ChapPackManager.getInstance().clearPendingOrder();
            APP.showProgressDialog(getActivity(), CoreResources.STR_LOADING,
                    new ChapPack.ChapPackManager.CancelListener());
            ChapPack.DownloadCenter.getInstance().checkOrder(new PendingOrderCallback(this, needClosePop, mask));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsPaused = true;
        closeReadMenuWindow();
        if (layoutCore != null) {
            layoutCore.onSuspendAutoScroll();
        }
        if (mBook != null) {
            // The offset is reset to zero on every pause.
            mBook.setOffset(0.0F, 0.0F);
        }
        unregisterTimeReceiver();

        releaseReadStatus();
        if (exitListener != null) {
            exitListener.onScreenOff();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The shared ReadUiManager state overrides the item's auto-order flag only when it holds an
     * entry for this book, mapping true/false to 1/0.
     */
    private void syncAutoOrderFlag() {
        if (mBook != null) {
            BookItem item = mBook.getBookItem();
            if (item != null && ReadUiManager.getInstance().contains(item.mBookID)) {
                item.mAutoOrder = ReadUiManager.getInstance().isAutoOrder(item.mBookID) ? 1 : 0;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        CityWindowManager.getInstance().setEventCallback((CityWindowEventCallback) null);
        ReadUiManager.getInstance().clear();
        GlobalObserver.getInstance().unRegisterEpubFontSwitchObserver(this);
        if (brightnessObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(brightnessObserver);
        }
        if (highLighter != null) {
            highLighter.recycle();
        }
        // TTS is stopped before the layout core is closed. It is released, destroyed and detached
        // from its listener only after that.
        if (ttsController != null) {
            ttsController.stop(BID.RecordType.notRecord, true);
        }
        if (layoutCore != null) {
            layoutCore.close();
        }
        if (mControl != null) {
            mControl.clear();
        }
        releaseSpeechWindow();
        hostActivity.setBrightnessToSystem();
        if (ttsController != null) {
            ttsController.release();
            ttsController.destroy();
            ttsController.setTtsListener((TtsListener) null);
        }
        if (ideaManager != null) {
            // Release runs with chapIndexPending, which may still be -1 if no chapter was pending.
            ideaManager.release(chapIndexPending);
        }
        ideaManager = null;
        ideaCallback = null;
        if (mBook != null) {
            mBook.setIdeaManager((WeakReference<IdeaManager>) null);
        }
        // Unregister failures are swallowed so the fee manager below is still released.
        try {
            ActionManager.unregisterBroadcastReceiver(mActionReceiver);
        } catch (Exception e) {
        }
        FeeManager.getInstance().release();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key press restarts the screen-on timer via restScreenOn, even when a later branch
        // consumes the key.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            hostActivity.restScreenOn();
        }
        // Back pressed while that menu window is showing in immersive mode dismisses it. The
        // follow-up runs 100 ms later, and the key is consumed.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && mControl.isShowing(900000000) && isImmersiveMode()
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            mControl.dissmiss(900000000);
            getHandler().postDelayed(new MenuDismissRunnable(this), 100L);
            return true;
        }
        // While auto scroll runs, Back only stops it. The second half of the next test is always
        // true inside this block, so every other key is consumed too and never reaches mControl.
        if (mAutoScrollController != null && mAutoScrollController.isRunning()) {
            // 如果当前正在自动滚屏
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                mAutoScrollController.stop();
                return true;
            }
            // ttsController is dereferenced before the auto scroll test, so it must be non-null
            // whenever auto scroll is running.
            if (ttsController.isPlaying() && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
                    || mAutoScrollController != null && mAutoScrollController.isRunning()) {
                return true;
            }
        }

        // Open windows handled by mControl get the key before default dispatch.
        if (mControl.dispathKey(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

}
