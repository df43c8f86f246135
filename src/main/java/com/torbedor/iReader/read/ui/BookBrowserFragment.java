/*
 * Runs the reading screen of one book: it builds mBook from the fragment arguments, drives the
 * native layout engine LayoutCore and serves as that engine's event callback and token loader.
 * Order matters: onCreateView makes the book, read-aloud controller and idea manager; onStart
 * makes the engine and highlighter and starts the load; the engine's open-success message (90004)
 * leads to onBookOpenSuccess, which loads the catalog, input handling and helpers. Engine and app
 * events arrive as Message codes handled in handleMessage, and fee and login screens report back
 * through onActivityResult. freeReadAllowed, set at the end of a full open, decides whether a
 * failure closes the reader or only stops the chapter.
 */
package com.torbedor.iReader.read.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import com.torbedor.iReader.DB.AssetStore;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.EntranceLauncher;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIDividePageCallback;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.parser.SerialEpubChapterItem;
import com.torbedor.iReader.JNI.reflect.TypefaceManager;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.JNI.ui.JNIMessageInts;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNINavigationCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.CollectionEventLogger;
import com.torbedor.iReader.Platform.Collection.EventCollector;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CoreResources;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.cache.VolleyLoader;
import notemodel.BookNoteGroup;
import com.torbedor.iReader.core.drm.DRMHelper;
import com.torbedor.iReader.core.ebk3.EBK3DownloadManager;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.core.fee.RefundManager;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.core.serializedEpub.bean.ReadOrder;
import com.torbedor.iReader.fileDownload.DownloadTask;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.guide.function.ui.GuideUI;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.idea.IdeaBubbleConfig;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.idea.IdeaTipConfig;
import com.torbedor.iReader.idea.bean.NoteBean;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.module.proxy.BusinessProxy;
import com.torbedor.iReader.module.proxy.ProxyFactory;
import com.torbedor.iReader.online.DownloadOrderInfo;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.out.ReaderLauncher;
import com.torbedor.iReader.plugin.DictPlugin;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginHelper;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginTTS;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Book.EpubBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Core.Class.CoreCache;
import com.torbedor.iReader.read.Core.Class.StyleHolder;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.HighLine.TaggingLayout;
import com.torbedor.iReader.read.HighLine.TaggingView;
import com.torbedor.iReader.read.HighLine.ViewHighLight;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tts.TtsController;
import com.torbedor.iReader.read.Tts.TtsListener;
import com.torbedor.iReader.task.TaskMgr;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.DeviceCompat;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ReadSettings;
import com.torbedor.iReader.tools.SdCardUtil;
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
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.DefaultView;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.IWindowMenu;
import com.torbedor.iReader.ui.window.ListenerMenuBar;
import com.torbedor.iReader.ui.window.ListenerWindowStatus;
import com.torbedor.iReader.ui.window.WindowAddShelfNotice;
import com.torbedor.iReader.ui.window.WindowAllFont;
import com.torbedor.iReader.ui.window.WindowAutoScroll;
import com.torbedor.iReader.ui.window.WindowChapterMark;
import com.torbedor.iReader.ui.window.WindowGravity;
import com.torbedor.iReader.ui.window.WindowLineNote;
import com.torbedor.iReader.ui.window.WindowReadHighlight;
import com.torbedor.iReader.ui.window.WindowReadMenuBar;
import com.torbedor.iReader.ui.window.WindowReadNoteBubble;
import com.torbedor.iReader.ui.window.WindowReadNoteHighlight;
import com.torbedor.iReader.ui.window.WindowReadQuick;
import com.torbedor.iReader.ui.window.WindowReadSearch;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import com.torbedor.iReader.ui.window.WindowSite;
import com.torbedor.iReader.ui.window.WindowUIChapList;
import com.torbedor.net.HttpChannel;
import com.torbedor.report.ReportManager;
import com.torbedor.report.report.ReportField;
import com.torbedor.report.collector.OpenBookSlientUploader;
import com.torbedor.report.collector.OpenBookUtil;
import com.torbedor.read.iReader.plugin.R;
import app.reader.helper.ReaderConfigUtil;
import app.readtime.ReadStatTracker;
import autoscroll.AutoScrollController;
import bookcache.BookCacheManager;
import bookcache.BookStateManager;
import bookpath.BookPathUtil;
import bookshelf.BookShelfUtil;
import bookshelf.OrderLogger;
import cache.BookCache;
import chap.ChapPackHelper;
import com.torbedor.iReader.core.serializedEpub.task.DrmTokenTask;
import task.DownloadCallback;
import com.torbedor.iReader.core.serializedEpub.task.ReadOrderTaskDispatcher;
import com.torbedor.iReader.core.serializedEpub.task.ChapPackDownloadTask;
import com.torbedor.iReader.core.serializedEpub.task.ReadOrderTaskManager;
import download.TokenDownloader;
import note.sync.BookIdeaKeys;
import note.sync.BookMarkSyncManager;
import shelf.ShelfBookInfo;
import statusbar.StatusBarHelper;
import task.TaskExecutor;
import trace.TraceLog;
import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 书籍阅读页面：负责页面的实现，事件的分发
 * <p>
 * Reader fragment driven by messages from the layout engine and the app, all dispatched through
 * handleMessage. It also serves as the engine's event callback and token loader and observes EPUB
 * font switches.
 */
public class BookBrowserFragment extends BaseFragment<OrderPresenter> implements JNIEventCallback, JNITokenLoader,
        GlobalObserver.EpubFontSwitchObserver {

    /**
     * Idea-change listener that holds the fragment only through a WeakReference, so the
     * IdeaManager keeping this listener does not keep a destroyed fragment reachable; events that
     * arrive after the fragment is collected, or before onStart has created layoutCore, are
     * dropped.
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

            // 只要涉及当前章节的想法页有变化 都重新加载当前chapIdx章
            // Only a change whose chapter range holds chapIndexPending triggers a relayout and
            // refresh. While chapIndexPending is still -1, nothing matches. range must be
            // non-null.
            if (range.contains(fragmentRef.get().chapIndexPending)) {
                // A matching change asks the engine to apply its configuration again;
                // scheduleRefresh then merges a burst of such notifications into one page refresh
                // 200 ms later.
                fragmentRef.get().layoutCore.applyConfigChange();
                fragmentRef.get().scheduleRefresh();
            }
        }
    }

    /** 通过反射访问 WindowManager.LayoutParams 的 buttonBrightness 字段 */
    static class ButtonBrightnessHelper {
        /**
         * Looked up once and kept in this static for the whole process; it stays null while the
         * platform class has no public buttonBrightness field, and setButtonBrightness then does
         * nothing.
         */
        private static Field buttonBrightnessField;

        // 获取该字段的Field对象
        static boolean findBrightnessField() {
            // After one successful lookup every later call returns true at once; a failed lookup
            // is not cached, so each call tries again.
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

        static void setButtonBrightness(WindowManager.LayoutParams params, float brightness) {
            // Callers must have had findBrightnessField return true first; otherwise nothing is
            // written.
            if (buttonBrightnessField == null) {
                return;
            }
            try {
                // Only the passed LayoutParams object changes; the value reaches the window only
                // when the caller applies those params to it, and a reflection failure is printed
                // and ignored.
                buttonBrightnessField.setFloat(params, brightness);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    public static boolean autoScrollEnabled;
    /**
     * Time of the last accepted auto-read turn, shared by every instance because it is static;
     * toggleAutoRead ignores a second call within 1000 ms of it, and the initial -1 lets the first
     * call pass because now minus -1 is far above 1000.
     */
    private static long lastQuickTurnTime = -1L;
    public static boolean isDrmRecoged;
    /**
     * 是否竖排
     */
    private boolean mIsVerticalLayout;
    /**
     * Set by onBookOpenStart (message 90001) and cleared by onPageLoaded; finish does nothing
     * while the engine exists, reports no open book and this flag is false.
     */
    boolean loadInProgress;
    private String mSearchKeyword;
    private String mAuthor;
    /**
     * Book id as text: read from KEY_BOOK_ID, filled from the BookItem when that argument is
     * empty, and replaced by the item's id ("0" without an item) after a successful open;
     * getBookId2 parses it when the item's own id is not positive.
     */
    String bookIdText;
    /**
     * 是否使用耳机听书
     */
    boolean mIsHeadsetTts;
    private boolean mHasFullscreen;
    /**
     * Set by onBookOpened to whether the book reports any catalog entries.
     */
    boolean hasCatalog;
    private boolean mIsOneFree;
    /**
     * 荧光笔
     */
    HighLighter highLighter;
    /**
     * 负责书内搜索
     */
    Searcher mSearcher;
    /**
     * TTS 控制
     */
    TtsController ttsController;
    /**
     * Created in onCreateView with the book; URL strings from the engine (handleMessageStr,
     * openUrl, showLinkPopup) and the post-login reload of message 413 are handed to it.
     */
    ChapterAdHandler mChapterAdHandler;
    /**
     * 硬按键事件监听
     */
    private View.OnKeyListener mKeyListener;
    private JNIDividePageCallback mDividePageCallback;
    JNINavigationCallback mNavigationCallback;
    private BroadcastReceiver mReceiver;
    /**
     * 手势识别
     */
    GestureDetector mGestureDetector;
    TouchDetector mTouchHelper;
    VideoViewInBook mVideoViewInBook;
    ImageViewInBook mImageViewInBook;
    private ViewHighLight highLightView;
    /**
     * Chapter marker used by openBookWithRetry: for an online book a request whose chapter equals
     * it counts as a repeated failure. It starts at -1, and onNavigated resets it to -1 once the
     * current 1-based chapter no longer equals it.
     */
    int catalogIndex;
    /**
     * Set true by onBookOpened once the catalog is in the engine.
     */
    boolean isOpened;
    /**
     * Consumed by onResume: when true, the waiting DRM open is resumed through resumeDrmPending,
     * and the flag and mLoginChapterIndex are cleared.
     */
    private boolean isDictEnabled;
    private boolean isAutoOrdered;
    /**
     * When true, finish does not release a temporary book that has no database row, and both
     * add-to-shelf prompts (checkShowAddWindow and message 920028) stay hidden.
     */
    boolean addShelfChecked;
    private PluginHelper pluginHelper;
    private float mLastTouchY;
    private int mTurnCount;
    Activity_BookBrowser_TXT hostActivity;
    /**
     * 核心View的根节点
     */
    private View mRootView;
    boolean mIsFirstShow;
    /**
     * Created after the first successful open through ProxyFactory and may stay null, so every use
     * checks it; it receives paging, configuration, multi-window and refresh events and is
     * finished when the reader closes.
     */
    IReadWidget readWidget;
    AbsWindow mAutoScrollWindow; // 自动滚屏面板
    AbsWindow chapterWindow; // 听书面板
    private WindowAllFont mAllFontWindow; // 字体面板
    /***
     * 阅读统计
     */
    ReadStatTracker mReadStatTracker;
    /**
     * Registered in onCreateView for the system brightness setting and unregistered in onDestroy.
     */
    private ContentObserver brightnessObserver;
    private boolean mIsPendingRefresh;
    private String mBookName;
    /**
     * 阅读页面底层容器
     */
    private FrameLayout contentContainer;
    /**
     * 目录书签面板
     */
    private WindowChapterMark chapterMarkWindow;
    /**
     * 划线笔记面板
     */
    WindowLineNote lineNoteWindow;
    private String mFilePath;
    /**
     * Built at the end of a successful open; on API 14 and up it receives pull drags (90059) and
     * releases (90060), and onResume releases it when the content root was left translated.
     */
    private BookMarkPullHelper mBookMarkPullHelper;
    /**
     * 自动翻页控制器
     */
    AutoScrollController mAutoScrollController;
    String mDownloadPath;
    BookNoteGroup mCloudProgress;
    SystemBarTintManager tintManager;
    GalleryManager galleryManager;
    /**
     * Cleared by onBookOpenSuccess and openBookWithRetry; while true, showOpenFailTip sends no
     * failure report for codes 1 and 9.
     */
    boolean mIsDownloading;
    /**
     * 1-based chapter from KEY_GOTO_CHAPTER; a non-zero value makes onBookOpenSuccess jump to
     * engine chapter gotoChapterIndex - 1 at its first page, so 3 opens index 2, and 0 leaves the
     * position alone.
     */
    private int gotoChapterIndex;
    WindowReadMenuBar mMenuBar;
    private boolean mIsPaused;
    /**
     * Created in onCreateView, handed to ideaManager.cacheData each time chapIndexPending changes,
     * and dropped in onDestroy.
     */
    private FragmentIdeaListener ideaCallback;
    /**
     * True while the engine reports a non-zero scroll state (90034); when a purchase is cancelled
     * (result of request 4096) while turning is allowed, message 627 is sent and the flag cleared.
     */
    boolean autoScrollPending;
    /**
     * Set when a purchase, order or pending order comes back (onResume, checkPendingOrder, message
     * 607); finish and shouldRedirectToShelf then remove a temporary book only while the
     * presenter's purchaseState is 0. releaseBookResources clears it.
     */
    public boolean isLoading;
    /**
     * Set by handleDrmError: true only for DRM status 3, whose dialog keeps a single button.
     */
    boolean drmSingleButton;
    private boolean isDeleteDialogShown;
    /**
     * When true, checkDrm fails at once with open-fail code 7 and message 406 instead of asking
     * for a new time stamp.
     */
    boolean isDrmBlocked;
    String mChapterName;
    private boolean mIsFullscreenSet;
    CommonWindow bookCityWindow;
    boolean mOpenBookVoteByAutoClose;
    /**
     * 排版核心，接收各项排版参数
     */
    public LayoutCore layoutCore;
    /**
     * 控制layoutCore参数的变更
     */
    public ConfigChanger configChanger;
    /**
     * 阅读页面的root
     */
    public BookViewContentRoot contentRoot;
    /**
     * 当前书籍信息
     */
    public BookManager mBook;
    public String bookPath;
    /**
     * 笔记管理类
     */
    public IdeaManager ideaManager;
    /**
     * False from onCreateView; when true, finishWithOpenFailure reports result code 0 instead of
     * 4, and releaseBookResources sets a result asking to skip the close animation unless an open
     * failure already set one (mHasFullscreen).
     */
    private boolean isDestroyed;
    /**
     * From KEY_IS_EPUB; finish and shouldRedirectToShelf treat the book as temporary only while
     * this is true and mBook.isTemporary() holds. Order and pack returns in onResume and
     * releaseBookResources clear it.
     */
    private boolean isEpubBook;
    private int mOpenCount;
    private float mTouchDownX;
    boolean mIsMoving;
    private boolean mIsScrolling;
    /**
     * Screen rectangle of the last engine element, set by message 90036 or showIdeaPopup and read
     * by the note, link, image, idea and pendant popups and the gallery messages; the same Rect
     * instance is reused, and it stays null until first set.
     */
    private Rect clipRect;
    /**
     * Highlight the current action applies to: loaded from the database when a stored highlight is
     * tapped (onHighLightClick) and null for a fresh long-press selection, which is how copy,
     * colour, note and delete choose between editing and creating. clearHighLightSelection resets
     * it.
     */
    private BookHighLight bookHighLight;
    /**
     * Id of the highlight or note openAnnotation just created. When the note editor (requests
     * 8465/8466) returns empty or cancelled, that record is removed once and the id set to -1;
     * saveNote reloads the record by this id when bookHighLight has been cleared.
     */
    long mPendingHighlightId;
    /**
     * Last book chapter index seen by onNavigated; the initial -1 makes the first navigation
     * always store the position.
     */
    int lastPageIndex = -1;
    /**
     * Surface width in pixels, -1 until known; applyReadConfig and message 90066 use the display
     * size while it is not positive.
     */
    int mSurfaceWidth = -1;
    Time mTime = new Time();
    boolean isGalleryTouching = false;
    MotionEvent mDownEvent = null;
    public MotionEvent lastTouchEvent = null;
    MotionEvent mUpEvent = null;
    private boolean mIsFirstLoad = true;
    private StyleHolder styleHolder = new StyleHolder();
    /**
     * Reset to true after every purchase result of request 4096 except the early return for a
     * cancelled refresh; a cancelled purchase sends 627 only while it is true.
     */
    boolean canTurnPage = true;
    /**
     * False until onBookOpenSuccess has run to its end. Before that most chapter, token and DRM
     * failures close the reader and reports go to ReportManager; after it they only stop the
     * chapter and reports go to the silent uploader.
     */
    boolean freeReadAllowed = false;
    public String bookKey = "";
    private ArrayMap<String, String> mExtraParams = new ArrayMap<>();
    /**
     * 1-based chapter whose ideas are cached (engine chapter + 1), set after the open and whenever
     * onNavigated sees another chapter; -1 before the first open, so no idea change matches it.
     */
    private int chapIndexPending = -1;
    private int lastChapIndex = -1;
    /**
     * Set by message 413; the next onResume with a fee result then reopens through the DRM token
     * path with chapter value -9527 instead of clearing the fee state, and clears the flag.
     */
    boolean drmFlag = false;
    /**
     * True while a reload asked for after login (413) is under way; purchase (4096), read-aloud
     * login (8451) and page-load error (-119) handling close the reader on failure while it is
     * set.
     */
    boolean mIsRefreshing = false;
    /**
     * Chapter used for the post-login reload of an online book (413, resumeDrmPending,
     * checkPendingOrder); -1 means none, and 413 does nothing for values below 1.
     */
    int mLoginChapterIndex = -1;
    /**
     * 全屏模式下上、下、左、右的边距
     */
    private int[] mMargins = {0, 0, 0, 0};
    /**
     * vivo 全面屏竖屏无导航键时，为底部infobar预留的空隙
     */
    private int mInfoBarPadding = Util.dipToPixel2(6);
    private boolean mIsPaddingSet = false;
    private boolean mIsAnimEnabled = true;
    /**
     * Posted by scheduleRefresh 200 ms after the first of a burst of refresh requests.
     */
    private Runnable mPostRunnable = new RefreshPageRunnable(this);
    /**
     * 防止重复执行刷新
     */
    boolean isRefreshScheduled = false;
    /**
     * Listener objects created once per fragment, each given this fragment, and handed to the
     * windows and menus that report back to it.
     */
    ListenerWindowStatus mWindowStatusListener = new BookWindowStatusListener(this);
    ProgressListener mProgressListener = new BookProgressListener(this);
    ProgressButtonListener mProgressButtonListener = new BookProgressButtonListener(this);
    TextSlideListener mTextSlideListener = new BookTextSlideListener(this);
    ProgressChangeListener mProgressChangeListener = new BookProgressChangeListener(this);
    IWindowMenu mWindowMenu = new BookWindowMenuListener(this);
    ListenerMenuBar mLocalMenuBar = new BookMenuBarListener(this);
    private Runnable updateTextPos = new RefreshRunnable(this);
    private CityWindowEventCallback mBookCityListener = new BookCityUrlCallback(this);
    private CityWindowStateCallback mBookCityCallback = new BookCityStateListener(this);
    ActionObservable.ActionReceiver mActionReceiver = new HighlightActionReceiver(this);
    /**
     * Set when loadCatalog has put an online catalog into the engine; the next resume then applies
     * the read config again and refreshes, and showSyncProgressDialog does not offer the cloud
     * position of an online book until it is set.
     */
    private boolean mIsResumeDirty = false;
    AudioPlayerController mAudioPlayerController;
    /**
     * Static flag set after the settings screens (requests 9, 17, 18) return, just before the
     * engine is asked to render again.
     */
    public static boolean isSurfaceSizeDirty;
    boolean isDialogShown;
    private boolean isClosing;
    private boolean hasNavigated;
    private String mCopyrightTip;
    private DictPlugin dictPlugin;
    /**
     * Counts opens that stopped on engine error 601 or 603; once above 2, a chapter download
     * request (90009) before free reading closes the reader.
     */
    private int mOpenRetryCount;
    int mSurfaceHeight = -1;
    /**
     * Chapter id whose download failure shows a toast (message 112); reset to -1 after a failure
     * toast, and used as the chapter by handleMessageStr in effect mode 3.
     */
    private int mRequestedChapterId;

    public MotionEvent mLastMotionEvent = null;

    private boolean mIsNightMode;

    private boolean mIsFirstLayout;
    /**
     * URL that message 627 opens in ActivityReFee; while it is empty, 627 does nothing.
     */
    String mReFeeUrl;
    /**
     * Set when the open stopped on engine error 613; the next message 1141 then completes the
     * open, and a chapter-list error (920002) closes the reader.
     */
    private boolean mIsChapListLoading;
    /**
     * Chapter name lookup filled by message 90062 from str1 to str2.
     */
    private ArrayMap<String, String> chapterNameMap = new ArrayMap<>();
    /**
     * True from startFeeOrder until message 920001 or a batch_order command; while true, 920003
     * shows no progress dialog, 920001 does not report the chapter download to the engine, and
     * requestChapPackDownload is allowed to run.
     */
    private boolean feeOrdering;
    int mReadMode;

    /**
     * While true, startTtsFlow returns without doing anything.
     */
    boolean mIsBookOpened;
    private String mBookPath;
    boolean mIsTtsMode;
    /**
     * Ad id taken from the last tail-page ad message, the text after its insertTailPageAD: prefix.
     */
    String bookFilePath;
    /**
     * Trace text added to the failure report of an online book in openBookWithRetry;
     * onSerializedChapTurn sets it when the next chapter file already exists.
     */
    String extraTag;
    String openTrace;
    /**
     * For a local book, openBookWithRetry treats a true value as a repeated failure and stops with
     * code 8.
     */
    boolean isInitialized;
    /**
     * Read from the readFeePageSwitch preference (default true) after each successful open.
     */
    private boolean feePageSwitchOn = true;
    /**
     * Root whose size the Rect overload of showLineNoteWindow uses; both sizes are 0 while it is
     * null.
     */
    private View rootContentView;
    /**
     * Static request, consumed by checkResumeState, to apply the config and refresh on the next
     * resume.
     */
    public static boolean sNeedRefresh;
    /**
     * showLostFontsTip shows its tip only while this, mGuideWindow and mTipView are all null.
     */
    FloatTipWindow mFloatTipWindow;
    GuideUI mGuideWindow;
    ReadTipView mTipView;
    int mPendingState;
    boolean mIsVisible;
    /**
     * One-shot guard: showSyncProgressDialog sets it before its last checks, so the cloud position
     * is offered at most once per fragment, even when a later check then stops the offer.
     */
    boolean isCloudProgressOffered;
    private boolean isPageSwitch;
    public boolean mNeedReload;
    boolean mIsFirstResume = true;
    boolean mHasRestored = false;
    boolean isChapterReady;
    boolean isPageLoaded;

    /**
     * The presenter exists before any lifecycle callback, since onCreateView already uses it for
     * click tracking.
     */
    public BookBrowserFragment() {
        setPresenter(new OrderPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host must be Activity_BookBrowser_TXT; any other host makes this cast throw.
        hostActivity = (Activity_BookBrowser_TXT) getActivity();
        isEpubBook = false;
        isLoading = false;
        mTurnCount = 0;
        catalogIndex = -1;
        TraceLog.getInstance().clear();
        // Arguments are read only while no book exists, so a view recreated for the same fragment
        // keeps mBook and its position.
        if (mBook == null) {
            Bundle bundle = getArguments();
            bookPath = bundle.getString(Activity_BookBrowser_TXT.KEY_PATH);
            bookIdText = bundle.getString(Activity_BookBrowser_TXT.KEY_BOOK_ID, "");
            int chap = bundle.getInt(Activity_BookBrowser_TXT.KEY_CHAP_INDEX, -1);
            // chap is -1 when absent; setPos (KEY_KEEP_POSITION) keeps the position stored in the
            // book and ignores both chap and KEY_POSITION.
            boolean setPos = bundle.getBoolean(Activity_BookBrowser_TXT.KEY_KEEP_POSITION, false);
            boolean isFromSearch = bundle.getBoolean(Activity_BookBrowser_TXT.KEY_FROM_SEARCH, false);
            isEpubBook = bundle.getBoolean(Activity_BookBrowser_TXT.KEY_IS_EPUB, false);
            gotoChapterIndex = bundle.getInt(Activity_BookBrowser_TXT.KEY_GOTO_CHAPTER, 0);
            String pathStr = bundle.getString(Activity_BookBrowser_TXT.KEY_POSITION);
            // Without a path the open fails with code 5 and no view is returned; the static jump
            // flag is cleared so it does not carry into the next open.
            if (bookPath == null || "".equals(bookPath)) {
                Activity_BookBrowser_TXT.isJumpToChap = false;
                showOpenFailCode(5);
                hostActivity.recordOpenError("mPath is null");
                return null;
            }
            // create may return null; that case fails later with code 4, after the SD card check.
            mBook = BookManager.create(bookPath);
            if (mBook != null) {
                mBook.setIsEPUBBook(isEpubBook);
                if (mBook.getBookItem() != null && TextUtils.isEmpty(bookIdText)) {
                    bookIdText = String.valueOf(mBook.getBookItem().mBookID);
                }
            }
            if (mBook != null) {
                // Position choice: a chapter at its first page when chap >= 0 and the static
                // isJumpToChap is set, otherwise the KEY_POSITION string, otherwise the position
                // stored in the book. A chap >= 0 without the jump flag does not fall back to
                // KEY_POSITION.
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
            // A book opened from search is hidden from the shelf; canAddToShelf later counts
            // mShelfHide as not on the shelf.
            if (mBook != null && isFromSearch) {
                mBook.getBookItem().mShelfHide = true;
            }
            // One-shot: the jump flag applies to this open only.
            Activity_BookBrowser_TXT.isJumpToChap = false;
        }

        // The requested orientation is set to landscape each time the view is created.
        hostActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mRootView = View.inflate(getActivity(), com.torbedor.read.iReader.plugin.R.layout.browser_txt, null);
        contentContainer = (FrameLayout) mRootView.findViewById(com.torbedor.read.iReader.plugin.R.id.brower_txt_id);
        // finish and shouldRedirectToShelf check this flag before removing a temporary book, so it
        // is cleared for each new open.
        ConfigMgr.getInstance().mBakDBBookOpening = false;
        CoreCache.getInstance().reset("");
        // An SD card problem already finishes the reader inside checkSdcardException, and no view
        // is returned.
        if (checkSdcardException()) {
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
        // Chapter taken from the stored position string, 0 without one; it is only passed to click
        // tracking.
        int currentChapter = StringUtil.isEmpty(bookmark) ? 0 : core.getPositionChapIndex(bookmark);
        bookKey = ReaderConfigUtil.bookTypeName(mBook.getBookItem().mType);
        mPresenter.trackBookClick(mBook.getBookItem(), currentChapter, bookKey);
        isDestroyed = false;
        mChapterAdHandler = new ChapterAdHandler();
        mChapterAdHandler.setBook(mBook);
        // layoutCore can still be null here on the first creation; initLayoutCore later hands the
        // controller the engine through setLayoutCore.
        ttsController = new TtsController(APP.getAppContext(), layoutCore, mBook);
        setTtsListener();
        DownloadOrderInfo.getInstance().setPendingId(mBook.getBookItem().mID);
        // On API 14 to 22 and one device brand the navigation bar is hidden on the container.
        if (Build.VERSION.SDK_INT < 23 && Build.VERSION.SDK_INT >= 14) {
            if (!TextUtils.isEmpty(Build.BRAND) && "Meizu".equalsIgnoreCase(Build.BRAND)) {
                contentContainer.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
        // Static catalog-window state is reset so each opened book starts on the chapter tab at
        // the top of its lists.
        WindowUIChapList.gTabIndex = WindowUIChapList.CHAPTER_INDEX;
        WindowUIChapList.gMarkLastIndex = 0;
        WindowUIChapList.gMarkLastOffset = 0;
        WindowUIChapList.gNotesLastIndex = 0;
        WindowUIChapList.gNotesLastOffset = 0;
        // Registered here and unregistered in onDestroy; onEpubFontSwitchRefresh is the callback.
        GlobalObserver.getInstance().registerEpubFontSwitchObserver(this);

        ideaCallback = new FragmentIdeaListener(this);
        // The fragment owns the IdeaManager; the book gets only a weak reference to it, and
        // onDestroy clears both.
        ideaManager = new IdeaManager(mBook.getBookItem());
        mBook.setIdeaManager(new WeakReference<IdeaManager>(ideaManager));
        IntentFilter filter = new IntentFilter("action_delete_idea");
        // mActionReceiver hears action_delete_idea broadcasts until onDestroy unregisters it.
        ActionManager.registerBroadcastReceiver(mActionReceiver, filter);
        // The brightness observer stays registered until onDestroy.
        registerBrightnessObserver();
        return mRootView;
    }

    private void checkCircleUpdate() {
        // Last request time per book, kept under a key ending in the book id; the default 0 makes
        // the first check always send the request.
        long circleUpdateTime = SPHelper.getInstance().getLong("circle_update_time" + mBook.getBookItem().mBookID, 0L);
        long curTime = System.currentTimeMillis();
        // 距上次刷新超过 12 小时才重新请求
        if (curTime - circleUpdateTime > 43200000L) {
            HttpChannel request = new HttpChannel();
            // curTime goes to the listener together with the request.
            request.setOnHttpEventListener(new CircleCountListener(this, curTime));
            request.getUrlString(URL.appendURLParam(URL.URL_CIRCLE_RECENT_COUNT + "&bid=" + mBook.getBookItem().mBookID));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Order matters: initLayoutCore creates the engine and, through applyReadConfig,
        // configChanger; initHighLighter binds both; initBookLoad hands the engine to the book and
        // starts the open. Any Throwable is only recorded as an open error, and the reader stays.
        try {
            initLayoutCore();
            initHighLighter();
            initBookLoad();
        } catch (Throwable throwable) {
            final String log = "onStart, " + Util.getThrowableInfo(throwable);
            hostActivity.recordOpenError(log);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing is resumed while the activity is finishing.
        if (isFinishing())
            return;
        mIsPaused = false;
        syncAutoOrderFlag();
        // Runs before the other resume steps so changed read settings are applied first.
        checkResumeState();
        if (checkSdcardException())
            return;
        // An order retrieval that has not finished closes the reader after saving the book item;
        // the retrieval state is reset after finish.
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
        // A purchase result is waiting: loading is marked and the auto-order choice stored; then
        // either the book reopens through the DRM token path (drmFlag from message 413, chapter
        // value -9527), or, when the downloaded file is this book's file, download status 3 and
        // its URL are recorded before the fee state is cleared.
        if (FeeManager.getInstance().hasFeeResult()) {
            this.isLoading = true;
            if (FeeManager.getInstance().isAutoOrder() && mBook.getBookItem() != null) {
                mBook.getBookItem().mAutoOrder = 1;
            }
            boolean isDownloadFileExist = FeeManager.getInstance().isDownloadFileExist();
            String currDownloadPath = FeeManager.getInstance().getDownloadPath();
            if (drmFlag) {
                FeeManager.getInstance().clearChapFee();

                TraceLog.getInstance().clear();
                TraceLog.getInstance().record("chapFee,onResume,bookId=" + mBook.getBookItem().mBookID + ",chapter=-9527");

                openChapterNoAd(mBook.getBookItem().mBookID, -9527);
            } else {
                if (isDownloadFileExist && mBook.getBookItem().mFile.equals(currDownloadPath)) {
                    mBook.getBookItem().mDownStatus = 3;
                    mBook.getBookItem().mDownUrl = FeeManager.getInstance().getDownloadUrl();
                }
                FeeManager.getInstance().clear();
            }
            // A finished whole-file download of this book, outside the DRM path, closes the
            // reader.
            if (isDownloadFileExist && mBook.getBookItem().mFile.equals(currDownloadPath) && !drmFlag) {
                final String log = "onResume, !mIsDownloadFileExist, currDownloadPath="
                        + currDownloadPath;
                hostActivity.recordFinish(log);
                finish();
                return;
            }
            // drmFlag serves one resume only.
            drmFlag = false;
        } else if (EBK3DownloadManager.getInstance().isOrderPack()) {
            isEpubBook = false;
            EBK3DownloadManager.getInstance().setOrderPack(false);
            final String log = "onResume, EBK3DownloadManager.getInstance().isOrderPack";
            hostActivity.recordFinish(log);
            finish();
            return;
        }
        // A completed read order marks loading; purchaseState becomes 2 unless the book's fee unit
        // is 20.
        if (ReadOrderTaskDispatcher.getInstance().isOrdered()) {
            isLoading = true;
            ReadOrderTaskDispatcher.getInstance().setOrdered(false);
            if (mPresenter != null && 20 != mBook.getBookItem().mFeeUnit) {
                mPresenter.purchaseState = 2;
            }
        }
        onBookClosed();

        updateSystemBar();

        registerTimeReceiver();

        startScreenOn();

        // The purchase screens (messages 600 and 627) disable the content root before they start;
        // it is enabled again here.
        contentRoot.setEnabled(true);
        hideNavigationBarIfHidden();

        hostActivity.setBrightnessToConfig();
        // Auto-scroll resumes only when the window shown under id 900000001 by
        // showAutoScrollWindow is not showing.
        if (layoutCore != null && mControl != null && !mControl.isShowing(900000001)) {
            layoutCore.onResumeAutoScroll();
        }
        // A content root left pulled down (non-zero translationY) is released, unless message
        // 910038 from onConfigurationChanged is still pending.
        if (Build.VERSION.SDK_INT >= 14 && mBookMarkPullHelper != null) {
            if (!getHandler().hasMessages(910038)) {
                if (contentRoot != null && contentRoot.getTranslationY() != 0) {
                    mBookMarkPullHelper.onRelease(1);
                }
            }
        }
        // resumeDrmPending runs at most once per setting of isDictEnabled.
        if (isDictEnabled) {
            resumeDrmPending();
            isDictEnabled = false;
            mLoginChapterIndex = -1;
        }

        if (mMenuBar != null && mMenuBar.isShown()) {
            mMenuBar.refreshChapUI();
        }
        if (mReadStatTracker != null) {
            mReadStatTracker.onResume();
        }

        // In night mode the root view is redrawn on resume.
        if (ConfigMgr.getInstance().getGeneralConfig().mReadNightMode) {
            mRootView.invalidate();
        }
    }

    private void checkPendingOrder(boolean needClosePop, final int mask) {
        // Runs only for an online book with a pending order: loading is marked, the pending flag
        // cleared, a progress dialog shown and the order checked; needClosePop and mask go on to
        // PendingOrderCallback.
        if (isOnlineBook() && ReadOrderTaskDispatcher.getInstance().hasPendingOrder()) {
            this.isLoading = true;
            ReadOrderTaskDispatcher.getInstance().clearPendingOrder();
            APP.showProgressDialog(getActivity(), CoreResources.STR_LOADING,
                    new ReadOrderTaskDispatcher.OnReadOrderDialogEventListener());
            ReadOrderTaskManager.getInstance().checkOrder(new PendingOrderCallback(this, needClosePop, mask));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mIsPaused = true;
        // Tips over the page are closed on pause.
        closeReadMenuWindow();
        if (layoutCore != null) {
            // Auto-scroll is suspended here and resumed by onResume.
            layoutCore.onSuspendAutoScroll();
        }
        if (mBook != null) {
            // The read position is saved on every pause.
            mBook.setOffset(0.0F, 0.0F);
        }
        // The time and battery receiver is dropped on every pause and registered again on resume,
        // as is the screen-timeout observer in releaseScreenOn.
        unregisterTimeReceiver();

        releaseScreenOn();
        if (mReadStatTracker != null) {
            mReadStatTracker.onScreenOff();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void syncAutoOrderFlag() {
        if (mBook != null) {
            BookItem item = mBook.getBookItem();
            // ReadUiManager's per-book choice, when it has one, overrides mAutoOrder: 1 for auto
            // order, 0 otherwise.
            if (item != null && ReadUiManager.getInstance().contains(item.mBookID)) {
                item.mAutoOrder = ReadUiManager.getInstance().isAutoOrder(item.mBookID) ? 1 : 0;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Teardown order: the book-city callback and UI state first, then observers, highlighter,
        // read-aloud stop, engine close, windows, read-aloud release, and the idea manager last.
        CityWindowManager.getInstance().setEventCallback((CityWindowEventCallback) null);
        ReadUiManager.getInstance().clear();
        GlobalObserver.getInstance().unRegisterEpubFontSwitchObserver(this);
        if (brightnessObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(brightnessObserver);
        }
        if (highLighter != null) {
            highLighter.recycle();
        }
        if (ttsController != null) {
            // Read-aloud is stopped before the engine closes; the controller is released and its
            // listener dropped after.
            ttsController.stop(BID.StopReason.notRecord, true);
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
            // The idea manager is released for chapIndexPending, the chapter whose ideas it
            // cached.
            ideaManager.release(chapIndexPending);
        }
        ideaManager = null;
        ideaCallback = null;
        if (mBook != null) {
            mBook.setIdeaManager((WeakReference<IdeaManager>) null);
        }
        // Any exception from unregistering the action receiver is ignored.
        try {
            ActionManager.unregisterBroadcastReceiver(mActionReceiver);
        } catch (Exception e) {
        }
        FeeManager.getInstance().release();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Any key press restarts the screen-on timer.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            hostActivity.restScreenOn();
        }
        // In immersive mode, back while the window with id 900000000 shows only dismisses it and
        // closes the navigation bar 100 ms later.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && mControl.isShowing(900000000) && isImmersive()
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            mControl.dissmiss(900000000);
            getHandler().postDelayed(new CloseNavBarRunnable(this), 100L);
            return true;
        }
        // While auto-scroll runs, back stops it and every other key is consumed as well.
        if (mAutoScrollController != null && mAutoScrollController.isRunning()) {
            // 如果当前正在自动滚屏
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                mAutoScrollController.stop();
                return true;
            }
            if (ttsController.isPlaying() && (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
                    || mAutoScrollController != null && mAutoScrollController.isRunning()) {
                return true;
            }
        }

        // The window controller sees the key before the base class.
        if (mControl.dispathKey(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Key-down routing order: gallery, enlarged image, video, audio volume while playing,
        // book-city window, hardware key listener, then the search key; the first handler that
        // takes the key ends the routing.
        if (galleryManager != null && galleryManager.onKeyDown(keyCode, event)) {
            return true;
        }

        if (mImageViewInBook != null && mImageViewInBook.onKeyDown(keyCode, event)) {
            return true;
        }
        if (mVideoViewInBook != null && mVideoViewInBook.onKeyDown(keyCode, event)) {
            return true;
        }
        if (mAudioPlayerController != null && mAudioPlayerController.isPlaybackActive() && mAudioPlayerController.onVolumeKeyDown(keyCode, event)) {
            return true;
        }
        // Any key while the book-city window shows closes it as a back press and is consumed.
        if (bookCityWindow != null && bookCityWindow.isShown()) {
            CityWindowManager.getInstance().close(KeyEvent.KEYCODE_BACK, bookCityWindow);
            return true;
        }
        // The hardware key listener passes the key to the engine, for example for page turns.
        if (mKeyListener != null) {
            boolean intercept = mKeyListener.onKey(null, keyCode, event);
            if (intercept) {
                return intercept;
            }
        }
        // The search key opens search only when no window shows, and still goes on to the base
        // class.
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
            if (!mControl.hasShowWindow()) {
                openSearchWindow(false);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Key-up goes to the video view first, then to the hardware key listener, so the engine
        // sees both halves of a key press.
        if (mVideoViewInBook != null && mVideoViewInBook.onKeyUp(keyCode, event)) {
            return true;
        }
        if (mKeyListener != null) {
            boolean intercept = mKeyListener.onKey(null, keyCode, event);
            if (intercept) {
                return intercept;
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The touch-down y is kept for the bookmark pull drag (90059).
            mLastTouchY = event.getY();
            hostActivity.restScreenOn();
        }
        // A finger lifted while the highlight view is still waiting to show (8000 pending) cancels
        // it and clears the selection.
        if (event.getAction() == MotionEvent.ACTION_UP && getHandler() != null
                && getHandler().hasMessages(8000)) {
            getHandler().removeMessages(8000);
            clearHighLightSelection();
        }

        // A showing highlight view also gets every event, before normal dispatch.
        if (highLightView != null && highLightView.isShown())
            highLightView.onTouchEvent(event);

        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            // 9: a settings screen returned; config and input listeners are rebuilt, and the
            // engine renders again with a dirty surface size.
            case 9:
                applyReadConfig();
                setTouchAndKeyListeners();
                isSurfaceSizeDirty = true;
                layoutCore.requestRender();
                break;
            // 17 and 18: as 9, and the navigation bar is hidden again.
            case 17:
            case 18:
                applyReadConfig();
                hideNavigationBarIfHidden();
                setTouchAndKeyListeners();
                isSurfaceSizeDirty = true;
                layoutCore.requestRender();
                break;
            // 4096: the purchase screen started by startFeeOrder and by message 600.
            case 4096:
                // Cancelled: auto-scroll stops, a pending scroll state asks for the re-fee screen
                // (627), read-aloud stops with reason fee and its window closes, and the reader
                // closes unless free reading is allowed.
                if (resultCode == Activity.RESULT_CANCELED) {
                    layoutCore.onStopAutoScroll();
                    if (autoScrollPending && canTurnPage) {

                        getHandler().sendEmptyMessage(627);

                        autoScrollPending = false;
                    }
                    ttsController.stop(BID.StopReason.fee, true);

                    if (mControl.isShowing(900000004)) {
                        mControl.dissmiss(900000004);
                    }

                    if (mIsRefreshing) {
                        mIsRefreshing = false;
                        mLoginChapterIndex = -1;
                        if (!isOnlineBook() || !freeReadAllowed)
                            finish();
                        // This returns before the shared reset at the end of this case, so it
                        // clears the login fields itself and skips applyImmersiveFlags.
                        // canTurnPage keeps its value on this path.
                        return;
                    }

                    if (!freeReadAllowed) {
                        finish();
                    }
                } else if (resultCode == Activity.RESULT_OK) {
                    boolean downloadWholeBook = false;
                    if (data != null) {
                        downloadWholeBook = data.getBooleanExtra("downloadWholeBook", false);
                    }
                    if (downloadWholeBook) {
                        requestChapPackDownload();
                    }

                    // A refresh of a local book after purchase asks the plugin side to refresh the
                    // book detail.
                    if (mIsRefreshing && !isOnlineBook()) {
                        PluginRely.mRefreshBookDetail = true;
                    }
                    // Reads mIsRefreshing and mLoginChapterIndex, so it must run before the reset
                    // after this branch.
                    checkPendingOrder(mIsRefreshing, mLoginChapterIndex);

                    if (data != null) {
                        // After a login from the purchase screen, a new fee order starts from the
                        // current chapter.
                        if (data.getBooleanExtra("from_login", false)) {
                            orderChapter(0);
                        }
                    }

                    // With a catalog window, its chapter-pack state is requested again.
                    if (chapterMarkWindow != null) {
                        ReadOrderTaskDispatcher.getInstance().requestChapPacks(getBookIdText(), getChapPackListener());
                    }

                    RefundManager.clearRefundLog(getBookId2());
                }
                // Shared reset for both results.
                mIsRefreshing = false;
                mLoginChapterIndex = -1;
                canTurnPage = true;
                break;
            // 8451: read-aloud login screen. Auto-scroll stops; on OK the read-stat tracker
            // follows the account; during a refresh OK reloads through 413, anything else resets
            // and may close. This path returns before updateSystemBar.
            case 8451:
                layoutCore.onStopAutoScroll();

                if (Activity.RESULT_OK == resultCode) {
                    refreshTtsHelper();
                }
                if (mIsRefreshing) {
                    if (Activity.RESULT_OK == resultCode) {
                        getHandler().sendEmptyMessage(413);
                    } else {
                        mIsRefreshing = false;
                        mLoginChapterIndex = -1;
                        if (!isOnlineBook() || !freeReadAllowed) {
                            finish();
                        }
                    }
                    return;
                }
                break;
            // 8465 edits an existing note from the line-note window; 8466 is the new annotation
            // started by openAnnotation.
            case 8465:
            case 8466:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    boolean noChange = data.getBooleanExtra("publisherNoChange", false);
                    String content = data.getStringExtra("publisherContent");
                    // An unchanged, empty result removes the highlight openAnnotation created,
                    // once per positive id.
                    if (noChange) {
                        if (TextUtils.isEmpty(content)) {
                            if (mPresenter != null && bookHighLight != null) {
                                // Setting mPendingHighlightId to -1 before removing makes the
                                // highlight removal happen once per positive id.
                                if (mPendingHighlightId > 0) {
                                    mPendingHighlightId = -1;
                                    mPresenter.removeHighLight(mBook, bookHighLight);
                                }
                            }
                        }
                    } else {
                        // Changed text: 8466 saves it as the note's remark, 8465 updates the open
                        // line-note window.
                        String id = data.getStringExtra("publisherId");
                        if (requestCode == 8466) {
                            saveNote(content);
                            APP.showToast(R.string.save_success);
                        } else if (lineNoteWindow != null && lineNoteWindow.isShown()) {
                            lineNoteWindow.updateNoteFinish(id, content);
                        }
                    }
                } else {
                    // Cancelled or no data: the pending highlight is removed as above.
                    if (mPresenter != null && bookHighLight != null) {
                        if (mPendingHighlightId > 0) {
                            mPendingHighlightId = -1;
                            mPresenter.removeHighLight(mBook, bookHighLight);
                        }
                    }
                }
                // 8466 always drops the selection, without a redraw.
                if (requestCode == 8466) {
                    dismissHighLight(false);
                }
                break;
            case 8472:
                APP.showToast(mCopyrightTip);
                releaseBook();
                mBook = null;
                finish();
                break;
            // 28672: OK lets the read-stat tracker follow a changed account.
            case 28672:
                if (resultCode == Activity.RESULT_OK) {
                    refreshTtsHelper();
                }
                break;
            default:
                break;
        }

        // System bars are restored after every result except the paths that return early.
        updateSystemBar();
    }

    final boolean shouldRedirectToShelf() {
        // True only for a temporary EPUB book before isClosing is set at the end of a full open:
        // when not loading and the book has no database row and no backup open, or when loading
        // and purchaseState is 0.
        if (isClosing) {
            return false;
        }
        BookItem tempBookItem = null;
        if (mBook != null && mBook.getBookItem() != null) {
            tempBookItem = DBAdapter.getInstance().queryBookIDWithoutPath(mBook.getBookItem().mBookID, mBook.getBookItem().mFile);
        }
        if (isEpubBook && mBook != null && mBook.isTemporary()) {
            if (!isLoading) {
                if (tempBookItem == null && !ConfigMgr.getInstance().mBakDBBookOpening) {
                    return true;
                }
            } else if (mPresenter != null && mPresenter.purchaseState == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void finish() {

        try {
            // Read-aloud exits before any check, even when finish then returns.
            if (ttsController != null)
                ttsController.exit();

            // Nothing else happens while the engine exists but has neither an open book nor an
            // open in progress.
            if ((layoutCore != null) && !layoutCore.isBookOpened() && !loadInProgress) {
                return;
            }
            // An online book whose chapter cache is still downloading shows a dialog and finish
            // stops here; SaveFooterListener receives the choice.
            if (showDownloadCacheDialog()){
                return;
            }

            DownloadOrderInfo.getInstance().clearPendingId();

            // Temporary EPUB handling runs only before isClosing is set: while loading only with
            // purchaseState 0, otherwise always.
            boolean epubBook = isEpubBook && mBook != null && mBook.isTemporary();
            boolean shouldHandleRedirect = false;
            BookItem bookItem = mBook == null ? null : mBook.getBookItem();
            boolean wasLoading = mPresenter != null && mPresenter.purchaseState == 0;


            if (!isClosing && epubBook) {
                if (isLoading) {
                    shouldHandleRedirect = wasLoading;
                } else {
                    shouldHandleRedirect = true;
                }
            }
            if (shouldHandleRedirect) {
                // On the shelf, the database row is deleted; off the shelf, the book is released
                // unless a backup open or the add-to-shelf choice keeps it.
                BookItem tempBookItem = null;
                if (bookItem != null) {
                    tempBookItem = DBAdapter.getInstance().queryBookIDWithoutPath(bookItem.mBookID, bookItem.mFile);
                }
                if (tempBookItem != null) { // 已加入书架
                    DBAdapter.getInstance().deleteBook(tempBookItem.mID);
                } else if (!ConfigMgr.getInstance().mBakDBBookOpening && !addShelfChecked) { // 未加入书架
                    releaseBook();
                }
            }
            // The static order map is shared by all reader instances and emptied on each finish.
            if (OrderPresenter.readOrderMap != null) {
                OrderPresenter.readOrderMap.clear();
            }
            closeReader();
        } catch (Exception e) {
            // A failure anywhere above still clears the book status, releases the theme and closes
            // the activity.
            APP.clearBookStatus();
            ThemeManager.getInstance().release();
            getActivity().finish();
        }
    }

    final void closeReader() {
        releaseBookResources(false);
    }

    private void releaseBookResources(boolean async) {
        // async true would skip saving progress; the only call here passes false.
        APP.clearBookStatus();
        try {
            isLoading = false;
            isEpubBook = false;
            // The static online navigation URL is cleared so the next screen does not reuse it.
            URL.URL_NAVI_BOOKBROWSER_2_ONLINE = "";

            if (mBook != null && !async)
                mBook.saveProgress(0.0F, 0.0F);

            if (highLighter != null) {
                highLighter.recycle();
            }

            if (layoutCore != null) {
                // The engine is closed and its open cancelled, in that order.
                layoutCore.close();
                layoutCore.cancelOpen();
            }

            Intent data;
            // A destroyed fragment without an open-failure result asks the caller to skip the
            // close animation; isDestroyed is then reset.
            if (isDestroyed && !mHasFullscreen) {
                data = new Intent();
                data.putExtra("disableCloseAnim", true);
                setResult(Activity.RESULT_OK, data);
                getActivity().setResult(Activity.RESULT_OK, data);
                isDestroyed = false;
            }
            if (mBook != null) {
                BookItem bookItem = mBook.getBookItem();

                // Bookmarks are synced under the item id and the device brand plus model.
                BookMarkSyncManager.getInstance().sync(bookItem.mID, DeviceInfor.mBrand + DeviceInfor.mModelNumber);

                // tell the bookshelf which book was closed
                if (APP.mBookShelfHandler != null) {
                    ShelfBookInfo bookInfo = new ShelfBookInfo();
                    bookInfo.resourceType = bookItem.mResourceType;
                    bookInfo.filePath = bookItem.mFile;
                    bookInfo.coverPath = bookItem.mCoverPath;
                    bookInfo.type = bookItem.mType;
                    bookInfo.name = bookItem.mName;
                    bookInfo.bookId = bookItem.mBookID;
                    bookInfo.inFolder = (DBAdapter.isFolderTypeBookShelf(bookItem.mClass));

                    // The shelf handler gets message 1111115 with the closed book's details.
                    Message msg = Message.obtain();
                    msg.what = 1111115;
                    msg.obj = bookInfo;
                    APP.mBookShelfHandler.sendMessage(msg);
                }
            }
            if (readWidget != null) {
                readWidget.finish();
            }
        } catch (Exception e) {
            // Exceptions in the steps above are only logged; the cleanup below still runs.
            LOG.I("LOG", "===iReader Browser exitReader sava book===");
        }

        // Final cleanup: stats uploaded, book cache and pack helper reset, theme released, the
        // pending add-to-shelf prompt (920028) removed so it cannot fire later, and the activity
        // finished with the exit animation.
        if (mReadStatTracker != null) {
            mReadStatTracker.uploadData(true);
        }
        BookCache.release(getBookId2());
        ChapPackHelper.reset();
        ThemeManager.getInstance().release();
        getHandler().removeMessages(920028);
        getActivity().finish();
        Util.overridePendingTransition(getActivity(), 0, R.anim.anim_book_read_out);
    }

    /**
     * Reports an open failure with the default message; see finishWithOpenFailure.
     */
    void showOpenFailCode(int errorCode) {
        showOpenFailDialog(errorCode, null);
    }

    private void showOpenFailDialog(int errorCode, String errMsg) {
        finishWithOpenFailure(errorCode, errMsg, "");
    }

    /** The open failed: the reader closes as finishWithOpenFailure does. */
    void exit(int errorCode, String errMsg, String statMsg) {
        finishWithOpenFailure(errorCode, errMsg, statMsg);
    }

    void logAccept(int errorCode, String errMsg, String statMsg) {
        finishWithOpenFailure(errorCode, errMsg, statMsg);
    }

    void finishWithOpenFailure(int errorCode, String errMsg, String statMsg) {
        // Records an open failure without closing: the activity result (0 when destroyed, 4
        // otherwise) carries the code, the message and whether no book existed, and styleHolder
        // keeps code and message for showOpenFailTip. Callers call finish themselves;
        // mHasFullscreen keeps releaseBookResources from replacing this result.
        int resultCode = isDestroyed ? 0 : 4;

        Intent extra = new Intent();
        extra.putExtra("OpenFailCode", errorCode);
        extra.putExtra("OpenFailMessage", errMsg);
        extra.putExtra("openBookOrderKeep", mBook == null);
        setResult(resultCode, extra);
        getActivity().setResult(resultCode, extra);
        styleHolder.code = errorCode;
        styleHolder.message = errMsg;
        mHasFullscreen = true;

        // 提示错误信息
        showOpenFailTip(statMsg);
    }

    // 提示错误信息
    private void showOpenFailTip(String statMsg) {
        // Code 0 means no failure was recorded, so nothing is shown.
        if (styleHolder != null && styleHolder.code != 0) {
            int failCode = styleHolder.code;
            String tip = styleHolder.message;
            // Message choice: 20704 keeps a passed message or uses the expired text, 20706 shows
            // the passed message as it is, other listed codes use fixed texts, and unlisted codes
            // depend on whether an online book is in free reading.
            switch (failCode) {
                case 20704:
                    if (TextUtils.isEmpty(tip)) {
                        tip = getString(R.string.tip_openbook_fail_drm_expired);
                    }
                    break;
                case 1:
                case 9:
                    tip = getString(R.string.tip_openbook_fail);
                    break;
                case 2:
                case 3:
                    tip = getString(R.string.tip_openbook_fail);
                    break;
                case 4:
                    tip = getString(R.string.tip_openbook_fail_nosupport);
                    break;
                case 6:
                    tip = getString(R.string.tip_openbook_fail_drm_net_invalid);
                    break;
                case 7:
                    tip = getString(R.string.tip_openbook_fail_drm_no_timestamp);
                    break;
                case 8:
                    tip = getString(R.string.tip_openbook_fail_drm_invalid);
                    break;
                case 10:
                    tip = getString(R.string.network_general_error);
                    break;
                case 20706:
                    // the message passed with the failure is shown as it is
                    break;
                case 20707:
                    tip = getString(R.string.tip_openbook_fail_drm_usr_invalid);
                    break;
                default: {
                    if (isOnlineBook() && freeReadAllowed) {
                        tip = getString(R.string.chapter_accept_fail);
                    } else {
                        tip = getString(R.string.tip_openbook_fail);
                    }
                    break;
                }

            }

            // only failures 1 and 9 are reported together with the engine error
            if ((failCode == 1 || failCode == 9) && !mIsDownloading && OpenBookUtil.shouldCollect(bookPath)) {
                // The report carries the book id and path; an online book adds the engine's last
                // error and its 1-based chapter, a local book the open error.
                ArrayMap<String, String> params = new ArrayMap<>();
                params.put("book_id", getBookIdText());
                params.put("bookPath", bookPath);
                ZLError error = null;
                if (isOnlineBook()) {
                    error = layoutCore.getLastError();
                    params.put("serialized_epub_mark", String.valueOf(1));
                    params.put("chapter_id", String.valueOf(core.getPositionChapIndex(layoutCore.getPosition()) + 1));
                } else {
                    error = (layoutCore.getOpenError());
                }
                // Only a positive engine error code is reported; 408 instead marks the book for
                // download again and sends nothing.
                if (error != null && error.code > 0) {
                    if (error.code == 408) {
                        APP.setReDownloadBookItem(mBook.getBookItem());
                    } else {
                        params.put("scene_reason_code", String.valueOf(error.code));
                        String errMsg = error.toString();
                        if (isOnlineBook()) {
                            errMsg = "getLastError=" + errMsg + " ; getOpenError=" + (layoutCore.getOpenError() == null ? "" : layoutCore.getOpenError().toString());
                        }
                        params.put("error_msg", (statMsg == null ? "" : statMsg) + errMsg);
                        // scene_reason is 6 for failure 1 and 7 for failure 9; before free reading
                        // the report goes to ReportManager, afterwards to the silent uploader.
                        params.put("scene_reason", failCode == 1 ? "6" : "7");
                        params.put("isOpenBook", freeReadAllowed ? "0" : "1");
                        if (freeReadAllowed) {
                            OpenBookSlientUploader.getInstance().post(params);
                        } else {
                            ReportManager.report(ReportField.OPEN_BOOK, params);
                        }
                    }
                }
            }

            // No toast for an empty text, as with 20706 and no message.
            if (!TextUtils.isEmpty(tip)) {
                APP.showToast(tip);
            }
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every handled code leaves result true, so the base class sees only unknown codes (the ||
        // below stops at true); a few cases return early instead.
        boolean result = true;

        switch (msg.what) {
            // 111: a chapter download finished, with the chapter file path in obj. A present file
            // tells the engine it succeeded; a missing one closes the reader before free reading
            // (code 9), or stops auto-scroll and reports failure after it. postChapterChange(-1)
            // follows, and the dialog always hides.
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
                // Only a failed chapter whose ID equals mRequestedChapterId shows the failure toast.
                // Any other failure posts 118, which this handler consumes without action.
                if (PATH.getChapIDByChapPathName((String) msg.obj) == mRequestedChapterId) {
                    hideProgressDialog();
                    APP.showToast(getResources().getString(R.string.chapter_accept_fail));
                    mRequestedChapterId = -1;
                } else {
                    APP.sendEmptyMessage(118);
                }
                // The engine hears of the failure in both branches.
                layoutCore.notifyDownLoadChapFinish(false);
                break;
            // 113: the catalog window opens with bookmarks.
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
                com.torbedor.iReader.core.download.DOWNLOAD_INFO downloadInfo = (com.torbedor.iReader.core.download.DOWNLOAD_INFO) msg.getData().getSerializable("downloadInfo");
                break;
            }
            case 122:
            case 123:
                break;
            // 405: sent by openBookWithRetry after an open failure. During free reading an online
            // book only loses the dialog; otherwise the reader closes.
            case 405:
                hideProgressDialog();
                if (isOnlineBook() && freeReadAllowed) {
                    break;
                }
                hostActivity.recordCloseReason("MSG_BOOKOPEN_FAIL_INVALID_TOKEN, [isSerializedEpub=" + isOnlineBook()
                        + ", mCallOnJNIEventBookOpenSuccess=" + freeReadAllowed + "]");
                finish();
                break;
            // 406: as 405, sent after a failed DRM time check.
            case 406:
                hideProgressDialog();
                if (isOnlineBook() && freeReadAllowed) {
                    break;
                }
                hostActivity.recordCloseReason("MSG_BOOKOPEN_FAIL_INVALID_TIMESTAMP, [isSerializedEpub=" + isOnlineBook()
                        + ", mCallOnJNIEventBookOpenSuccess=" + freeReadAllowed + "]");
                finish();
                break;
            // 410: the book reloads after the DRM time was set for a non-online book.
            case 410:
                mBook.reloadBook();
                break;
            // 411: the engine reloads the chapter patch item, then page and menu refresh.
            case 411:
                layoutCore.reloadChapterPatchItem(false);
                refreshReadingState();
                break;
            case 450:
            case 451:
                break;
            // 2000: the highlight window for a fresh selection; obj carries the selection's two
            // points.
            case 2000:
                if (msg.obj == null) {
                    return true;
                }
                showHighLightWindow((TwoPointF) msg.obj, false, false);
                break;
            // 2001: a selection in line mode becomes a highlight with the stored colour and notes
            // type, counted as feature task 16; the selection is dismissed in every mode.
            case 2001:
                if (msg.arg1 == HighLighter.SelectMode.line.ordinal()) {
                    int highlightColor = SPHelper.getInstance().getInt("HighlightColor", -36352);
                    int notesType = SPHelper.getInstance().getInt("HighlightNotesType",
                            HighLighter.NOTES_TYPE_LINE_DEFAULT);
                    try {
                        mBook.addHighlight((String) null, highlightColor, notesType);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    TaskMgr.getInstance().addFeatureTask(16);
                }
                onHighlightAdded();
                break;
            // 7007: new selection points for the highlight view.
            case 7007:
                if (highLightView != null && msg.obj != null && msg.obj instanceof TwoPointF) {
                    highLightView.setPoints((TwoPointF) msg.obj, msg.arg1);
                }
                break;
            case 7008:
                if (highLightView != null) {
                    highLightView.invalidate();
                }
                break;
            case 7009:
                setViewVisible(msg.arg1 == 1);
                break;
            // 8000 and 8001 add and remove the highlight overlay; a finger lifted before 8000
            // arrives cancels it in dispatchTouchEvent.
            case 8000:
                showHighLightView();
                break;
            case 8001:
                hideHighLightView();
                break;
            // 10101 opens an outer link, 10102 an inner one that may stay in the book.
            case 10101:
                openUrl((String) msg.obj, false, true);
                break;
            case 10102:
                openUrl((String) msg.obj, true, false);
                break;
            // 90001 to 90008 are engine open, page and chapter events.
            case 90001:
                onBookOpenStart();
                break;
            case 90002:
                onBookOpenFail(false);
                break;
            case 90003:
                onPageLoaded(false);
                break;
            // A Throwable in the open handling is printed so the handler goes on.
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
                // Without free reading and with mOpenRetryCount above 2, the reader closes instead of
                // starting the download.
                if (!freeReadAllowed && mOpenRetryCount > 2) {
                    finishWithOpenFailure(9, null, "on case MSG.MSG_JNI_NEED_DOWN_CHAP::");
                    hostActivity.recordCloseReason("MSG_JNI_NEED_DOWN_CHAP");
                    finish();
                    return true;
                }
                // arg1 is the book id and arg2 the 0-based chapter.
                onSerializedChapJump(msg.arg1, msg.arg2);
                break;
            case 90010:
                requestChapPackDownload();
                break;
            // 90012/90013 refresh the menu's chapter display.
            case 90012:
            case 90013:
                updateChapterPosition(msg.arg1);
                break;
            case 90014:
                onBookmarkChanged();
                break;
            // 90016: only a non-online book moves to the chapter in arg1.
            case 90016:
                if (!isOnlineBook()) {
                    gotoBookPosition(msg.arg1);
                }
                break;
            case 90017:
                showLoadingView();
                break;
            case 90018:
                hideLoadingView();
                break;
            // 90019 turns back and 90020 forward, as the volume keys do.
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
            // 90024: the chapter tip is str2 of the message, nothing when obj is null.
            case 90024:
                showChapterTip(msg.obj != null ? ((JNIMessageStrs) msg.obj).str2 : "");
                break;
            case 90025:
                showNoteView((JNIMessageStrs) msg.obj, clipRect);
                break;
            case 90026:
                handleMessageStr((JNIMessageStrs) msg.obj);
                break;
            case 90028:
                showPopupByMessage((JNIMessageStrs) msg.obj, clipRect);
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
                showReadingPendant((JNIMessageStrs) msg.obj, clipRect);
                break;
            case 90034:
                onScrollStateChanged(msg.arg1);
                break;
            case 90035:
                quitAutoRead();
                break;
            // 90036: arg1 and arg2 are left and top, ints.x and ints.y right and bottom; it comes
            // before the popup messages that read clipRect.
            case 90036: {
                JNIMessageInts ints = (JNIMessageInts) msg.obj;
                setClipRect(msg.arg1, msg.arg2, ints.x, ints.y);
                break;
            }
            // 90037: a page turned (arg1 1 for forward); tips close and the widget is told; any
            // Throwable is printed.
            case 90037:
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
            // 90041: read-aloud stops without a record, and an open read-aloud window has its
            // timeout set to 0 and closes.
            case 90041:
                ttsController.stop(BID.StopReason.notRecord, false);
                if (mControl.isShowing(900000004)) {
                    AbsWindow window = mControl.getWindow(900000004);
                    if (window != null && window instanceof WindowReadTTS) {
                        ((WindowReadTTS) window).setTTSTimeout(0);
                    }
                    mControl.dissmiss(900000004);
                }
                break;
            // 90042 to 90047 are read-aloud commands: stop with reason back, start, resume, quiet
            // pause, next, restart.
            case 90042:
                ttsController.stop(BID.StopReason.back, true);
                break;
            case 90043:
                ttsController.start();
                break;
            case 90044:
                ttsController.resume();
                break;
            // The notice is off for this pause only and turned back on after.
            case 90045:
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
                forwardMessage((JNIMessageStrs) msg.obj, msg.arg1, msg.arg2);
                break;
            // 90049: a tap stops auto-scroll; if the read-aloud window shows, closing it is the
            // whole action, otherwise the menu toggles.
            case 90049:
                if (mAutoScrollController != null && mAutoScrollController.isRunning()) {
                    mAutoScrollController.stop();
                }
                if (mControl.isShowing(900000004)) {
                    mControl.dissmiss(900000004);
                    break;
                }
                toggleMenu();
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
                handleTailPageAd((JNIMessageStrs) msg.obj, msg.arg1, msg.arg2);
                break;
            // 90056: the engine needs a DRM token. The chapter is arg2 + 1 for an online book
            // (engine chapter 4 becomes 5) and -9527 otherwise; the open runs without ad support.
            case 90056:
                TraceLog.getInstance().reset();

                StringBuilder builder = new StringBuilder();
                builder.append("chapFee,MSG_JNI_NEED_DOWN_DRM_TOKEN");
                builder.append(",bookId=").append(msg.arg1);
                builder.append(",chapter=").append(isOnlineBook() ? msg.arg2 + 1 : -9527);
                TraceLog.getInstance().append(builder.toString());

                openChapterNoAd(msg.arg1, isOnlineBook() ? msg.arg2 + 1 : -9527);
                break;
            // 90057: the dialog hides and the DRM time stamp is checked.
            case 90057:
                hideProgressDialog();
                checkDrm();
                break;
            // 90058: an expired token; as 90056 but with ad support.
            case 90058:
                TraceLog.getInstance().reset();

                StringBuilder builder2 = new StringBuilder();
                builder2.append("chapFee,MSG_JNI_DRM_TOKEN_EXPIRE");
                builder2.append(",bookId=").append(msg.arg1);
                builder2.append(",chapter=").append(isOnlineBook() ? msg.arg2 + 1 : -9527);
                TraceLog.getInstance().append(builder2.toString());

                openChapterWithAd(msg.arg1, isOnlineBook() ? msg.arg2 + 1 : -9527);
                break;
            // 90059: a pull drag on API 14 and up, never on an HTML fee page; the gallery closes
            // first and the drag uses the touch-down y.
            case 90059:
                closeReadMenuWindow();
                if (Build.VERSION.SDK_INT >= 14 && mBookMarkPullHelper != null && !layoutCore.isHtmlFeePageCur()) {
                    if (galleryManager != null) {
                        galleryManager.dismiss();
                    }
                    mBookMarkPullHelper.onDrag(msg.arg1, msg.arg2, mLastTouchY);
                }
                break;
            case 90060:
                if (Build.VERSION.SDK_INT >= 14 && mBookMarkPullHelper != null) {
                    mBookMarkPullHelper.onRelease(msg.arg1);
                }
                break;
            case 90064:
                showPopupByMessage((JNIMessageStrs) msg.obj, clipRect);
                break;
            case 90065:
                break;
            // 90066: the line-note window anchored on the bottom info bar.
            case 90066: {
                ConfigMgr configMgr = ConfigMgr.getInstance();
                configMgr.load();
                RenderConfig config = configMgr.getReadConfig().buildRenderConfig();
                // Centred over the custom width when one is set, otherwise starts at half the display width
                float sx = (mSurfaceWidth <= 0
                        ? DeviceInfor.DisplayWidth(getActivity())
                        : mSurfaceWidth - APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width)) / 2;
                // Example: a surface 1080 wide and a 200 px idea width give sx 440 and ex 640;
                // with height 2000 and a 60 px info bar the rect is (440, 1940, 640, 2000).
                float ex = APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width) + sx;
                float sy = mSurfaceHeight <= 0
                        ? DeviceInfor.DisplayHeight(getActivity()) - (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar ? Util.getStatusBarHeight() : 0)
                        : mSurfaceHeight;
                float ey = sy - config.getInfoBarHeight();
                // The chapter passed is 1-based.
                showLineNoteWindow(new Rect((int) sx, (int) ey, (int) ex, (int) sy), false, layoutCore.getChapIndexCur() + 1, 0, 0);
                break;
            }
            // 90067: downloads the public resources of book arg1 into resource path 0 of that
            // book.
            case 90067: {
                int bookId = msg.arg1;
                int index = msg.arg2;

                String uri = URL.URL_EPUB_PUB_RES_DOWNLOAD + "&bookId=" + bookId;
                String localPath = PATH.getSerializedEpubResPathName(bookId, 0);

                com.torbedor.iReader.core.serializedEpub.task.DownloadTask task = new com.torbedor.iReader.core.serializedEpub.task.DownloadTask(bookId, uri, localPath);
                ReadOrderTaskManager.getInstance().start(task, new PublicResDownloadCallback(this, localPath, bookId));
                break;
            }
            // 90069: read-aloud stops and the engine moves to chapter arg1 when the book is
            // elsewhere.
            case 90069:
                if (ttsController != null) {
                    ttsController.stop(BID.StopReason.notRecord, true);
                    if (mBook.getChapIndex() != msg.arg1) {
                        layoutCore.onGotoChap(msg.arg1);
                    }
                }
                break;
            // 90070: read-aloud stops and the engine turns one page when the book's chapter
            // differs from arg1.
            case 90070:
                stopReading();
                if (mBook.getChapIndex() != msg.arg1) {
                    layoutCore.onNextPage(0, 0);
                }
                break;
            // 90071: a read order for this online book. Orders are keyed by the book id followed
            // by the chapter id as text, so book 123 chapter 4 gives "1234".
            case 90071: {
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
                        // A preview already loaded for the chapter is carried to the new order
                        // unless it is the load-error marker.
                        OrderPresenter.readOrderMap.put(String.valueOf(readOrder.downloadInfo.bookId) + readOrder.downloadInfo.chapterId, readOrder);

                        // A priced order switches batchMode to its fee unit; the first switch from
                        // 0 also posts a chapter change with -2.
                        if (readOrder.downloadInfo != null && readOrder.chargingInfo != null && readOrder.chargingInfo.price > 0.0F) {
                            boolean needChange = mPresenter.batchMode == 0;
                            mPresenter.batchMode = readOrder.downloadInfo.feeUnit;
                            if (needChange)
                                postChapterChange(-2);
                        }

                        // For a priced order, or one without charging data: no preview and no
                        // preview URL turns preview off and rebuilds the chapter, a preview URL
                        // starts loading it, and an existing preview just turns preview on.
                        if (readOrder.chargingInfo == null || readOrder.chargingInfo.price != 0.0F) {
                            if (TextUtils.isEmpty(readOrder.mPreReadValue)) {
                                if (TextUtils.isEmpty(readOrder.downloadInfo.chapterPreReadUrl)) {
                                    mPresenter.chapterPreReadEnabled = false;
                                    postChapterChange(readOrder.downloadInfo.chapterId);
                                } else {
                                    mPresenter.chapterPreReadEnabled = true;
                                    mPresenter.loadChapterPreRead(String.valueOf(readOrder.downloadInfo.bookId), readOrder);
                                }
                            } else
                                mPresenter.chapterPreReadEnabled = true;
                        }
                    }
                }
                break;
            }
            // 90072: a preview failed for chapter arg2 of this book. The error marker is stored,
            // in a new empty order when none exists, and the chapter rebuilt; an order that
            // already has a preview keeps it.
            case 90072: {
                if (mBook != null && !mBook.isLocalBook()) {
                    int bookId = msg.arg1;
                    if (bookId != mBook.getBookItem().mBookID) return true;
                    int chapterIndex = msg.arg2;

                    String bookKey = String.valueOf(bookId) + chapterIndex;
                    ReadOrder order = OrderPresenter.readOrderMap.get(bookKey);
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
                // The menu refreshes in every case.
                if (mMenuBar != null) {
                    if (mMenuBar.isShown())
                        mMenuBar.refreshChapUI();
                }
                break;
            }
            // 90073: rebuild the chapter in obj; a bad obj is ignored.
            case 90073:
                try {
                    if (msg.obj != null && mBook != null && !mBook.isLocalBook()) {
                        postChapterChange(((Integer) msg.obj).intValue());
                    }
                } catch (Exception e) {
                }
                break;
            // 920001: an order ended; the engine hears of the chapter download only outside a fee
            // order and with arg1 1, the chapter change -1 is posted and feeOrdering ends.
            case 920001: {
                if (!feeOrdering && msg.arg1 == 1)
                    layoutCore.notifyDownLoadChapFinish(true);
                postChapterChange(-1);
                feeOrdering = false;
                break;
            }
            // 920002: a chapter-list error closes the reader only while the open waits for the
            // list (613).
            case 920002: {
                if (mIsChapListLoading) {
                    APP.showToast(APP.getString(R.string.refresh_tip_error));
                    hostActivity.recordCloseReason("MSG_SERIALIZED_EPUB_ONLINE_CHAP_LIST_ERROR");
                    finish();
                }
                break;
            }
            // 920003 shows a progress dialog outside a fee order and continues into 920004: before
            // free reading the reader closes, otherwise the menu refreshes.
            case 920003:
                if (!feeOrdering) {
                    APP.showProgressDialog(CoreResources.STR_PROGRESS_TIP, new ReadOrderTaskDispatcher.OnReadOrderDialogEventListener());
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
            // 920005: a fee task failed. Before free reading the reader closes with code 9 and the
            // error text cut to 3000 characters; after it auto-scroll stops and the engine hears
            // of the failure.
            case 920005:
                if (!freeReadAllowed) {
                    String errorMsg = msg.obj == null ? "" : String.valueOf(msg.obj);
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
            // 920017: the account changed, and an open book reloads.
            case 920017:
                refreshUserState();
                break;
            case 920018:
                onExternalMessage(msg);
                break;
            // 920028 arrives 300000 ms (5 minutes) after checkShowAddWindow; the shelf condition
            // is checked again on arrival.
            case 920028: {
                boolean allowAdd = !addShelfChecked && canAddToShelf();
                LOG.D("add2", "MSG_READ_SHOW_ADD_SHELF_WINDOW allow: " + allowAdd);
                if (allowAdd) showAddShelfWindow();
                break;
            }
            // 920029 closes the prompt 5000 ms after showAddShelfWindow.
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
            // -119: a chapter page failed to load. During a refresh the login fields reset and the
            // reader closes unless an online book is in free reading.
            case -119:
                APP.hideProgressDialog();
                APP.showToast(getResources().getString(R.string.chapter_page_load_error));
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
            // -114: obj is the book's over status and must be an Integer; 1 marks the catalog
            // complete.
            case -114:
                mBook.getBookItem().mBookOverStatus = (Integer) msg.obj;
                layoutCore.setCatalogStatus(((Integer) msg.obj).intValue() == 1);
                break;
            // 250: a chapter request failed.
            case 250:
                hideProgressDialog();
                APP.showToast(getResources().getString(R.string.chapter_accept_fail));
                mRequestedChapterId = -1;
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
            // 413: reload after login. It sets mIsRefreshing and drmFlag, so the next resume with
            // a fee result reopens through the DRM path. An online book needs mLoginChapterIndex
            // of at least 1 and requests that chapter under a progress dialog; other books hand a
            // book URL built from the id to the ad handler.
            case 413:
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
                        APP.showProgressDialog(APP.getString(R.string.loading_order), new FinishOnCancelListener(this), null);
                        TraceLog.getInstance().append("chapFee,MSG_BOOKOPEN_REQUEST_TOKEN_LOGIN,bookId=" + bookId + ",chapter=" + mLoginChapterIndex);
                        ReadOrderTaskDispatcher.getInstance().requestChapter(bookId, mLoginChapterIndex, new ResourceLoadCallback(this), false);
                        break;
                    }
                    String url = "iReaderEpub://book?bookid=" + bookId;
                    mChapterAdHandler.handleUrl(getActivity(), mBook, url);
                    break;
                }
                return true;
            // 600: the purchase screen. When read-aloud is silent and the fragment is stopped or
            // its content disabled, the pending fee is cancelled; otherwise playing read-aloud
            // pauses quietly and the screen opens with request 4096.
            case 600:
                CityWindowManager.getInstance().setCallback(mBookCityListener);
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
                    // The content root stays disabled until onResume enables it.
                    contentRoot.setEnabled(false);
                    Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);
                }
                APP.hideProgressDialog();
                break;
            case 607:
                isLoading = true;
                break;
            // 627: the re-fee screen (request 4097) opens only with a URL and a network, and only
            // while the fragment runs and its content is enabled; otherwise the pending fee is
            // cancelled.
            case 627:
                if (TextUtils.isEmpty(mReFeeUrl)) {
                    return true;
                }
                if (Device.getNetType() == -1) {
                    return true;
                }
                if (!isStoped() && contentRoot.isEnabled()) {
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
            // 1141: while the open waits for the list (613) the open completes here; during free
            // reading an updated list is loaded into the engine with its completion status, then
            // the cloud position may be offered. The cast needs an EpubBook.
            case 1141:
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
            // 2006: synced data reloads, an open selection is dropped, notes refresh, and the
            // cloud position may be offered.
            case 2006:
                if (isFinishing()) {
                    return true;
                }
                if (layoutCore == null) {
                    return true;
                }
                mBook.reloadSyncData();
                if (mControl != null && layoutCore.isBookOpened()) {
                    dismissHighLight(true);
                }
                if (ideaManager != null) {
                    ideaManager.refreshNote();
                }

                showSyncProgressDialog();
                break;
            // 90062: maps str1 to str2 in chapterNameMap.
            case 90062: {
                JNIMessageStrs chapInfoMsg = (JNIMessageStrs) msg.obj;
                if (chapInfoMsg != null) chapterNameMap.put(chapInfoMsg.str1, chapInfoMsg.str2);
                break;
            }
            // 99999: a download status goes to the font window and, when shown, the highlight
            // window.
            case 99999: {
                if (msg.obj == null) {
                    break;
                }
                DownloadTask status = (DownloadTask) msg.obj;
                if (mAllFontWindow != null) {
                    mAllFontWindow.onDownloadStatus(status);
                }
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
        return result || super.handleMessage(msg);
    }

    /**
     * isRefreshScheduled stays true from here until the posted runnable runs. Repeated calls within that
     * time are dropped, so bursts collapse into one refresh 200 ms later.
     */
    final void scheduleRefresh() {
        if (isRefreshScheduled) {
            // 防止2次执行
            return;
        }
        isRefreshScheduled = true;
        // Removing before posting keeps at most one copy queued.
        getHandler().removeCallbacks(mPostRunnable);
        getHandler().postDelayed(mPostRunnable, 200);
    }

    final void applyReadConfig() {
        ConfigMgr instance = ConfigMgr.getInstance();
        // Config is loaded from storage on every call, so changes written by other screens are
        // picked up.
        instance.load();
        Config_Read configRead = instance.getReadConfig();
        RenderConfig renderConfig = configRead.buildRenderConfig();
        //apply to core
        ViewConfiguration configuration = ViewConfiguration.get(getActivity());
        // Minimum move is 1.5 times the scaled touch slop, truncated: a slop of 15 px gives 22.
        int minMoveDistance = (int) (configuration.getScaledTouchSlop() * 1.5);
        core.setMinMoveDistance(minMoveDistance);

        // 翻页效果
        layoutCore.setConfigEffectMode(configRead.mBookEffectMode);

        layoutCore.setConfigEnableFlag(configRead.getEnableFlag());

        // 正文背景
        layoutCore.setConfigBg(renderConfig.getBgColor(), renderConfig.getBgImgPath(), renderConfig.isUseBgImgPath());

        // 字体颜色
        layoutCore.setConfigFontColor(renderConfig.getFontColor());

        // 行间距
        layoutCore.setConfigLineSpaceInnerPer(configRead.mRead_Style.mLineSpace * 0.5f);

        // With the line before, inner line spacing is half the configured value and outer the full
        // value, so 1.0 gives 0.5 and 1.0; paragraph spacing below uses its value for both.
        layoutCore.setConfigLineSpacePer(configRead.mRead_Style.mLineSpace);

        // 段间距
        layoutCore.setConfigSectSpaceInnerPer(configRead.mRead_Style.mSectSpace);

        layoutCore.setConfigSectSpacePer(configRead.mRead_Style.mSectSpace);

        // 自动滚屏模式
        layoutCore.setConfigScrollMode(configRead.mAutoScrollMode);

        // 自动滚屏的速度设置
        layoutCore.setConfigScrollSpeed(configRead.mAutoScrollSpeed);

        // 中文字体
        layoutCore.setConfigFontFamily(configRead.mFontFamily);
        // 英文字体
        // 如果是“跟随中文”则英文字体与中文字体设置为一致的字体
        layoutCore.setConfigFontEnFamily("跟随中文".equals(configRead.mFontEnFamily) ? configRead.mFontFamily : configRead.mFontEnFamily);

        // 默认字号
        layoutCore.setConfigDefFontSize(renderConfig.getDefFontSize());

        // 字号
        layoutCore.setConfigFontSize(renderConfig.getFontSize());

        // 信息栏字号
        layoutCore.setConfigInfobarFontSize(renderConfig.getInfobarFontSize());

        // 图片选中边框
        layoutCore.setConfigActiveImageBorder(3.0F);

        // 分别为左上右下边栏边界设置
        layoutCore.setConfigMargin(renderConfig.getMarginLeft(), renderConfig.getMarginTop(), renderConfig.getMarginRight(), renderConfig.getMarginBottom());

        // A host that is not ActivityBase counts as portrait without a navigation bar.
        boolean mIsPortrait = true;
        boolean hasNavigationBar = false;
        if (getActivity() != null && getActivity() instanceof ActivityBase) {
            hasNavigationBar = ((ActivityBase) getActivity()).phoneHasNav();
            mIsPortrait = APP.isScreenPortrait;
        }
        // 上 下 左 右
        boolean showTopInfo;
        boolean showBottomInfo;
        boolean showLeftInfo;
        // Top padding becomes the notch height only on a notched screen with both top info bar and
        // system bar hidden, the book not loading, and portrait or the top pane of a split screen.
        showTopInfo = (ReadSettings.isNotchScreen && !configRead.mEnableShowTopInfobar && !configRead.mEnableShowSysBar && !isBookLoading()) && (mIsPortrait || (APP.isInMultiWindowMode && !APP.isInMultiWindowBottom));


        // Bottom padding becomes the notch height on a notched portrait screen with the bottom
        // info bar hidden, no navigation bar and the book not loading.
        showBottomInfo = ReadSettings.isNotchScreen && !configRead.mEnableShowBottomInfobar && !hasNavigationBar && !isBookLoading() && mIsPortrait;
        // In landscape on a notched screen without a navigation bar, right padding is at least two
        // thirds of the notch height: notch 90 gives at least 60.
        showLeftInfo = ReadSettings.isNotchScreen && !hasNavigationBar && !mIsPortrait;
        //刷边距
        int paddingLeft;
        // Landscape left padding on a notched screen is at least 1.2 times mMargins[0]: margin 50
        // and configured 40 give 60.
        if (ReadSettings.isNotchScreen && !mIsPortrait) {
            paddingLeft = (int) Math.max(renderConfig.getPaddingLeft(), mMargins[0] * 1.2);
        } else {
            paddingLeft = renderConfig.getPaddingLeft();
        }
        layoutCore.setConfigPadding(paddingLeft,
                showTopInfo ? ReadSettings.notchHeight : renderConfig.getPaddingTop(),
                showLeftInfo ? Math.max(ReadSettings.notchHeight * 2 / 3, renderConfig.getPaddingRight()) : renderConfig.getPaddingRight(),
                showBottomInfo ? ReadSettings.notchHeight : renderConfig.getPaddingBottom());
        // Middle ridge width is configured in dp and converted to pixels.
        layoutCore.setConfigMiddleRidge(Util.dipToPixel(APP.getAppContext(), configRead.mMiddleRidgeWidth));
        layoutCore.setConfigLowMemory(DeviceInfor.isLowMemory(getActivity()));

        //vivo全面屏手机手势导航在下方，单独留出空隙
        if (ReadSettings.isNotchScreen && Util.isVivoPhone() && mIsPortrait && !hasNavigationBar) {
            // The bottom info bar gets mInfoBarPadding (6 dp) extra in that case.
            layoutCore.setConfigInfobarH(renderConfig.getInfoBarHeight(), renderConfig.getInfoBarHeight() + mInfoBarPadding);
        } else {
            layoutCore.setConfigInfobarH(renderConfig.getInfoBarHeight());
        }

        // A book that declares its own layout direction overrides the user's vertical setting.
        if (mBook != null && mBook.hasLayoutDirection()) {
            mIsVerticalLayout = mBook.isVerticalLayout();
        } else {
            mIsVerticalLayout = configRead.mIsVLayout;
        }
        // The highlighter follows the same direction and surface size.
        layoutCore.setConfigIsVerticalLayout(mIsVerticalLayout);
        if (highLighter != null) {
            highLighter.setIsVertical(mIsVerticalLayout);
            highLighter.setCurrentWidth(mSurfaceWidth, mSurfaceHeight);
        }

        // 使用配置更新
        configChanger = new ConfigChanger(layoutCore);
        //笔记弹出区域设置
        int densityWidth = mSurfaceWidth <= 0 ? DeviceInfor.DisplayWidth(getActivity()) : mSurfaceWidth - APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width);
        // Idea popup rect: with surface 1080 and idea width 200, densityWidth 880 gives left 440
        // and right 640, centred; without a surface size left is half the display width.
        int left = densityWidth / 2;
        int right = APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width) + left;
        // A positive mSurfaceHeight is used as the bottom edge as it stands. Otherwise the display
        // height is used, minus the status bar height only when the system bar is shown.
        int bottom = mSurfaceHeight <= 0 ? DeviceInfor.DisplayHeight(getActivity()) - (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar ? Util.getStatusBarHeight() : 0) : mSurfaceHeight;

        // top lies the info bar height above bottom.
        int top = bottom - renderConfig.getInfoBarHeight();
        // 笔记弹出位置设置(左上右下)
        layoutCore.setInformationIdeaRectParam(new RectF(left, top, right, bottom));
        // Serial full progress is on only for custom progress mode 0.
        layoutCore.setEnableSerialFullProgress(ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode == 0);
    }

    final void updateFullscreenBg() {
        // Fullscreen background is forced unless the screen is portrait and mSurfaceHeight /
        // mSurfaceWidth is below 1.89. With 2160 / 1080 = 2.0 it is forced. With both still at
        // their initial -1 the ratio is 1.0, so in portrait it is not forced.
        if (hostActivity.isScreenPortrait() && !(mSurfaceHeight * 1.0f / mSurfaceWidth >= 1.89f)) {
            layoutCore.setForceFullscreenBgContainLayout(false);
        } else {
            layoutCore.setForceFullscreenBgContainLayout(true);
        }
    }

    private void initLayoutCore() {
        contentRoot = (BookViewContentRoot) mRootView.findViewById(R.id.bookview_content_root);
        // The engine is created once per fragment and only then is the read config applied here;
        // later calls rely on callers such as checkResumeState.
        if (layoutCore == null) {
            layoutCore = new LayoutCore(contentRoot);
            contentRoot.setSurfaceCallback(new SurfaceCallback(this));
            // 底层回调接口
            layoutCore.setEventCallback(this);
            // 底层加载回调
            layoutCore.setTokenLoader(this);
            //读取配置文件参数，作为排版参数
            applyReadConfig();
        }
        // The fine-book flag and the read-aloud engine are set on every start.
        layoutCore.setFineBook(mBook.isFineBook());
        //将tts需要的core传给ttsController
        ttsController.setLayoutCore(layoutCore);
        if (mSearcher == null) {
            mSearcher = new Searcher(layoutCore);
            setSearchListener();
        }
        // A fine book follows the user's EPUB font switch; every other book uses the system font.
        if (mBook.isFineBook()) {
            layoutCore.setIsMainTextUseSystemFont(ConfigMgr.getInstance().getReadConfig().mEnableEpubChangeFont);
        } else {
            layoutCore.setIsMainTextUseSystemFont(true);
        }
    }

    private void initHighLighter() {
        // Created once with the fragment handler and rebound on every start; configChanger comes
        // from applyReadConfig, so initLayoutCore must run first.
        if (highLighter == null) {
            highLighter = new HighLighter(getHandler());
        }
        highLighter.setIsVertical(mIsVerticalLayout);
        highLighter.setIdeaManager(ideaManager);
        highLighter.setConfigChanger(configChanger);
        highLighter.setCore(layoutCore);
        //设置core绘制回调
        layoutCore.setCoreDrawCallback(highLighter);
        highLighter.setBookMarks(mBook.getBookMarks());

    }

    final void initGestureDetector() {
        // The touch listener is installed only when the book and content root exist; TouchDetector
        // feeds the engine.
        mGestureDetector = new TouchDetector(new GestureListener());
        if (mBook != null && contentRoot != null && contentRoot != null) {
            contentRoot.setLongClickable(true);
            contentRoot.setOnTouchListener(new FragmentTouchListener(this));
        }
    }

    /**
     * 初始化key listener，接受硬键点击事件，传递给layoutcore
     */
    private void initKeyListener() {
        mKeyListener = new HardKeyListener();
    }

    /**
     * Sends hardware keys to the engine; with any window shown, volume keys return false so the
     * window or system handles them.
     */
    class HardKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // 有窗口显示时，音量键不交给core处理
            if (mControl.hasShowWindow()) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        return false;
                    default:
                        break;
                }

            }
            // 转换跟jni交互的事件对应值
            int jniKeyEventCode = Util.getJNIKeyEventCode(event);
            int jniKeyEventAction = Util.getJNIKeyEventAction(event);
            //底层处理keycode,如翻页
            return layoutCore.onKey(jniKeyEventCode, jniKeyEventAction);
        }
    }

    private void registerTimeReceiver() {
        // Registered only once between resume and pause; ACTION_TIME_TICK reaches only receivers
        // registered in code, and a registration failure is logged.
        if (mReceiver == null) {
            mReceiver = new TimeTickReceiver(this);
            IntentFilter intent = new IntentFilter();
            intent.addAction(Intent.ACTION_TIME_TICK);
            intent.addAction(Intent.ACTION_BATTERY_CHANGED);
            try {
                getActivity().registerReceiver(mReceiver, intent);
            } catch (Throwable e) {
                LOG.e(e);
            }
        }
    }

    private void unregisterTimeReceiver() {
        // Unregistering a receiver that is not registered throws; the exception is printed and
        // mReceiver is nulled either way so the next resume registers anew.
        try {
            getActivity().unregisterReceiver(mReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            mReceiver = null;
        }
    }

    /**
     * 设置文本转语音的状态监听
     */
    private void setTtsListener() {
        ttsController.setStatusListener(new TtsStatusListener(this));
    }

    private void setSearchListener() {
        mSearcher.setListener(new SearchListener(this));
    }

    private void setTouchAndKeyListeners() {
        // New touch and key listeners are made only when the content root exists.
        if (contentRoot != null) {
            contentRoot.setOnTouchListener(new FragmentTouchListener(this));
            mKeyListener = new HardKeyListener();
        }
    }

    @Override
    public void onEpubFontSwitchRefresh(boolean isEpubFont) {
        if (layoutCore != null) {
            if (mBook instanceof EpubBook && mBook.isFineBook()) {
                layoutCore.setIsMainTextUseSystemFont(isEpubFont);
            } else {
                layoutCore.setIsMainTextUseSystemFont(isEpubFont);
            }
        }
        // Each switch is logged as a font_change click with open or close.
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "font";
        eventMapData.cli_res_type = "font_change";
        ArrayMap extMap = new ArrayMap<>();
        extMap.put("type", isEpubFont ? "open" : "close");
        eventMapData.ext = extMap;
        Util.clickEvent(eventMapData);
    }

    final void showAllFontWindow() {
        // A new font window each time; mAllFontWindow keeps it for download status (99999) and
        // getBottomViews.
        mAllFontWindow = new WindowAllFont(getActivity());
        mAllFontWindow.setConfigChanger(configChanger);
        mAllFontWindow.setListenerWindowStatus(new AllFontWindowListener(this));
        mControl.show(900000011, mAllFontWindow);
    }


    /**
     * 阅读菜单栏的显示和隐藏
     */
    public void toggleMenu() {

        // Does nothing until the book is open, or while auto-scroll is active.
        if (layoutCore == null || (!layoutCore.isBookOpened())) {
            return;
        }
        if (mAutoScrollController != null && mAutoScrollController.isActive()) {
            return;
        }
        closeReadMenuWindow();
        // A menu that can close is closed and nothing more happens.
        if (mControl.canCloseMenu()) {
            mControl.dissmiss(900000000);
            return;
        }
        // When the menu cannot open, only a showing read-aloud window is closed to make room;
        // otherwise nothing happens.
        if (!mControl.canOpenMenu()) {
            if (!mControl.isShowing(900000004)) {
                return;
            }
            mControl.dissmiss(900000004);
        }
        // The navigation bar opens first; in immersive mode the menu bar shows 100 ms later,
        // otherwise at once.
        SystemBarUtil.openNavigationBar(getActivity());
        boolean immersiveMode = isImmersive();
        getHandler().postDelayed(new ShowMenuBarTask(this, immersiveMode), immersiveMode ? 100 : 0);
    }

    /** Bookmarks deleted from the menu: their deletion is synced as saveBookMarks does. */
    void postCouponFreeTimeMsgToNative(ArrayList<BookMark> bookMarkList) {
        saveBookMarks(bookMarkList);
    }

    void saveBookMarks(ArrayList<BookMark> bookMarkList) {
        // Without a unique book id nothing syncs; a null list syncs an empty key list.
        String uniqueId = BookIdeaKeys.getBookId(mBook.getBookItem());
        String bookUniqueId = uniqueId;
        if (StringUtil.isEmpty(bookUniqueId)) {
            return;
        }
        ArrayList<String> keyList = new ArrayList<String>();
        int markCount = bookMarkList == null ? 0 : bookMarkList.size();
        for (int i = 0; i < markCount; i++) {
            BookMark bookmark = bookMarkList.get(i);
            // One key per bookmark, from the book id and the mark's position; the keys are synced
            // with type 1.
            String key = BookIdeaKeys.getMarkKey(bookUniqueId, bookmark.mPositon);
            keyList.add(key);
        }
        BookMarkSyncManager.getInstance().syncBookMarks(1, bookUniqueId, keyList);
    }

    final void startTtsFlow() {
        // Returns at once while mIsBookOpened is true; otherwise NightModeToggleTask runs behind a
        // snapshot of the page.
        if (mIsBookOpened) {
            return;
        }
        runWithOverlaySnapshot(new NightModeToggleTask(this));
    }

    void startTts() {
        //htmlfee页不能进行tts
        if (layoutCore.isHtmlFeePageCur()) {
            APP.showToast(R.string.book_pre_read_tts);
            return;
        }
        // 书籍不支持听书
        if (mBook != null && !mBook.isTtsEnabled()) {
            APP.showToast(R.string.book_forbiden_tts);
            return;
        }
        String path = FileDownloadConfig.getDownloadFullPath("plugin_tts");
        DownloadTask fileDownload = FileDownloadManager.getInstance().getTask(path);
        SPHelperTemp sp = SPHelperTemp.getInstance();
        float currentVersion = sp.getFloat("tts_plug_version", 0);
        PluginTTS pluginTts = new PluginTTS("plugin_tts");
        // An installed read-aloud plugin below version 2.0 prompts for reinstall and stops.
        if (pluginTts.isInstall(0, false) && pluginTts.getCurrVersion() < 2.0) {
            ttsController.promptReinstall();
            return;
        }
        // The update prompt needs an existing download task and a newest version above the stored
        // one, which is then stored: stored 2.1 and newest 2.3 prompt once, after which 2.3 is not
        // below 2.3 and read-aloud starts.
        double newestVersion = PluginUtil.getPluginNewestVersion("plugin_tts");
        // 发现新版本升级提示
        if (fileDownload != null && currentVersion < newestVersion && pluginTts.hasUpdate(newestVersion)) {
            sp.setFloat("tts_plug_version", (float) newestVersion);
            ttsController.promptUpdate();
        } else {
            ttsController.start();
        }
    }

    void runWithOverlaySnapshot(final Runnable runnable) {
        // Both engine bitmaps are laid over the page so it stays visible while the runnable
        // changes it; without either bitmap the runnable runs at once.
        Bitmap bg = layoutCore.getBgBitmap();
        Bitmap layoutCoreShot = layoutCore.getFontBitmap();
        if (bg == null || layoutCoreShot == null) {
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        final ImageView backgroundView = new ImageView(getActivity());
        final ImageView fontView = new ImageView(getActivity());
        backgroundView.setScaleType(ImageView.ScaleType.FIT_XY);
        fontView.setScaleType(ImageView.ScaleType.FIT_XY);
        backgroundView.setImageBitmap(bg);
        fontView.setImageBitmap(layoutCoreShot);
        // The background view goes right above contentRoot and the text view above that; the text
        // view is as tall as its bitmap.
        int index = contentContainer.indexOfChild(contentRoot);
        contentContainer.addView(backgroundView, index + 1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        contentContainer.addView(fontView, index + 2, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, layoutCoreShot.getHeight()));
        // After 100 ms OverlayRemoveRunnable gets the runnable and both views.
        getHandler().postDelayed(new OverlayRemoveRunnable(this, runnable, backgroundView, fontView), 100);
    }

    /***
     * 设置自动滚屏面板
     */
    void showAutoScrollWindow() {
        // Auto-scroll is suspended while its panel is open.
        layoutCore.onSuspendAutoScroll();
        WindowAutoScroll windowAutoScroll = new WindowAutoScroll(getActivity().getApplicationContext());
        mAutoScrollWindow = windowAutoScroll;
        int max = 100, min = 1;
        int maxV = 101;
        Config_Read mConfig = ConfigMgr.getInstance().getReadConfig();
        // The slider value is 101 minus the speed, so speed 100 shows 1 and speed 1 shows 100.
        int value = maxV - mConfig.mAutoScrollSpeed;
        windowAutoScroll.init(max, min, value);
        windowAutoScroll.setListenerAutoScroll(new AutoScrollListener(this, windowAutoScroll));
        windowAutoScroll.setListenerWindowStatus(new AutoScrollStatusListener(this, windowAutoScroll));
        SharedPreferences sp = APP.getAppContext().getSharedPreferences("ReadSetting", APP.getPreferenceMode());
        windowAutoScroll.setAutoScrollListener(new AutoScrollSettingListener(this, sp, windowAutoScroll));
        mControl.show(900000001, windowAutoScroll);
        // The scroll mode text comes from the ReadSetting preference, default 0.
        int anInt = sp.getInt("AutoScrollMode", 0);
        windowAutoScroll.setAotoScrollText(anInt);
    }

    void showTtsWindow(int show) {
        // Playing read-aloud is stopped quietly before the window opens.
        if (ttsController.isInStatus(TTSStatus.Play)) {
            ttsController.setStatusNotify(false);
            ttsController.stopPlay();
            ttsController.setStatusNotify(true);
        }

        Config_Read mConfig = ConfigMgr.getInstance().getReadConfig();
        int tts = 0;
        // The checked mode is 0 for TTS mode 0 and 1 for any other.
        if (mConfig.mTTSMode != 0) {
            tts = 1;
        }
        WindowReadTTS windowTTS = new WindowReadTTS(getActivity().getApplicationContext());
        chapterWindow = windowTTS;
        if (mIsHeadsetTts)
            windowTTS.showRelationTing();
        windowTTS.setListener(new TtsPanelListener(this, windowTTS));
        windowTTS.setListenerWindowStatus(new TtsWindowStatusListener(this, windowTTS));
        windowTTS.init(mConfig.mTTSSpeed, ttsController.getLocalVoiceNames(), ttsController.getLocalVoiceIds(),
                ttsController.getOnlineVoiceNames(), ttsController.getOnlineVoiceIds(), ttsController.getLocalVoiceDefault(), ttsController.getOnlineVoiceDefault());
        mControl.show(900000004, windowTTS);
        windowTTS.setTTSCheckText(tts, mConfig.mTTSVoiceL, mConfig.mTTSVoiceO);
    }

    private void showLineNoteWindow(long showId) {
        // Window sized from the root view, 0 when it does not exist; the id to show goes into the
        // static sHighLightId.
        int viewWidth = 0, viewHeight = 0;
        if (mRootView != null) {
            viewWidth = mRootView.getWidth();
            viewHeight = mRootView.getHeight();
        }
        lineNoteWindow = new WindowLineNote(getActivity(), layoutCore, mBook, configChanger.getRenderConfig(), viewWidth, viewHeight);
        lineNoteWindow.setIdeaManager(ideaManager);
        WindowLineNote.sHighLightId = showId;
        lineNoteWindow.setFragment(this);
        lineNoteWindow.setListenerWindowStatus(new ReadWindowStatusListener(this));
        lineNoteWindow.setListenerItemClick(new HighlightSelectListener(this));
        lineNoteWindow.tryLoad(mControl);
    }

    void showChapterMarkWindow(boolean needShowBookMark) {
            // The catalog window is created once and reused; listeners, read time, ownership and
            // stats are set on every opening.
            if (chapterMarkWindow == null) {
                int viewWidth = 0, viewHeight = 0;
                if (mRootView != null) {
                    viewWidth = mRootView.getWidth();
                    viewHeight = mRootView.getHeight();
                }
                chapterMarkWindow = new WindowChapterMark(getActivity(), layoutCore, mBook, configChanger.getRenderConfig(), viewWidth, viewHeight);
            }

            if (mReadStatTracker != null) {
                chapterMarkWindow.setTotalReadTime(mReadStatTracker.getReadTimeText());
            }

            chapterMarkWindow.setIsUserAssets(mPresenter.isPurchased());

            chapterMarkWindow.setListenerWindowStatus(new BookIdWindowStatusListener(this));
            chapterMarkWindow.setListenerItemClick(new ChapterBookmarkListener(this));
            chapterMarkWindow.tryLoad(mControl);
            chapterMarkWindow.setReadStatisticManager(mReadStatTracker);
            CollectionEventLogger.logClick(this, getBookIdText(),
                    "a_toc", "目录");
    }

    private boolean loadCatalog() {
        // Only an online book with a non-empty chapter list loads; the catalog is rebuilt from
        // scratch and mIsResumeDirty set. Local books and empty lists return false.
        if (layoutCore == null) {
            return false;
        }

        if (isOnlineBook()) {
            List<ChapterItem> chapters = mBook.getChapterList(false);
            if (chapters != null) {
                int count = chapters.size();
                if (count <= 0)
                    return false;

                layoutCore.clearCatalogList();
                layoutCore.addCatalogStart(mBook.getCatalogBookId(), mBook.getCatalogChapterCount());
                for (int i = 0; i < count; ++i) {

                    ChapterItem item = chapters.get(i);
                    if (item == null) {
                        continue;
                    }

                    // Only SerialEpubChapterItem entries are added; null and other items are
                    // skipped.
                    if (item instanceof SerialEpubChapterItem) {
                        SerialEpubChapterItem serialItem = (SerialEpubChapterItem) item;

                        layoutCore.addCatalogItem(serialItem.mName, serialItem.mWordCount, serialItem.getChapIndex(),
                                serialItem.getEditVersion(), serialItem.isDeleted());

                        // A null file list becomes "", which splits into one empty name.
                        if (serialItem.mChapFiles == null) {
                            serialItem.mChapFiles = "";
                        }

                        // Word and size lists are null when empty, otherwise parsed per chapter
                        // file.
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

    private static int[] parseIntArray(String[] strs) {
        // Entries that do not parse become -1: "12; x;5" gives 12, -1, 5; null or empty input
        // gives null.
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

    void changeAutoScrollSpeed(int offset) {
        int speed = ConfigMgr.getInstance().getReadConfig().mAutoScrollSpeed;
        speed += offset;

        // Speed is clamped to 1..100; the toast shows 101 minus it to match the slider, so 95 plus
        // 10 gives 100 and shows 1.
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

    private final void initBookLoad() {
        // An unprepared book starts preparing and input is set up after the open; a prepared book
        // gets gestures and keys now.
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
        // drmError gives code 4, otherwise 1; the reader closes either way.
        final int errorCode = drmError ? 4 : 1;
        showOpenFailCode(errorCode);
        hostActivity.onOpenFailed("onJNIEventBookOpenFail, notSupport=" + drmError);
        finish();
    }

    final void onBookOpenSuccess() {
        // Reached from the engine (90004), a chapter list (1141), a DRM time check, a present
        // chapter file or a resumed DRM open; a waiting error returns early so a later call can
        // finish the open.
        hostActivity.clearLoadingView();
        mIsChapListLoading = false;
        mIsDownloading = false;

        //加载目录
        if (isOnlineBook()) {
            // An online book with a cached catalog loads it before the open check; the completion
            // status comes from the SerialEpubBook cast.
            if (mBook.isCatalogCached()) {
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
        } else {
            // A local book marked over (1) has its catalog marked complete.
            if (mBook.getBookItem() != null && mBook.getBookItem().mBookOverStatus == 1) {
                layoutCore.setCatalogStatus(true);
            }
        }
        if (!isOnlineBook()) {
            if (mBook.isCatalogCached()) {
                onBookOpened();
            }
        }
        // isOpenReady decides success; when ready, pending token messages 90056 and 90057 are
        // dropped.
        boolean isPreOpen = mBook.isOpenReady();
        if (isPreOpen && getHandler() != null) {
            getHandler().removeMessages(90056);
            getHandler().removeMessages(90057);
        }
        // A positive server fee unit overrides the item's, and a non-empty server name replaces
        // its name.
        int feeUnit = ReadOrderTaskDispatcher.getInstance().getFeeUnit(getBookId());
        if (feeUnit > 0 && mBook.getBookItem().mFeeUnit != feeUnit) {
            mBook.getBookItem().mFeeUnit = feeUnit;
        }
        mPresenter.feeUnit = mBook.getBookItem().mFeeUnit;
        String bookName = ReadOrderTaskDispatcher.getInstance().getBookName(getBookId());
        if (!TextUtils.isEmpty(bookName) && !bookName.equals(mBook.getBookItem().mName)) {
            mBook.getBookItem().mName = bookName;
        }
        feePageSwitchOn = SPHelper.getInstance().getBoolean("readFeePageSwitch", true);
        if (!isPreOpen) {
            if (isOnlineBook()) {
                ZLError zlError = layoutCore.getOpenError();
                // These codes return without finishing and leave the progress dialog up. 601 and
                // 603 also bump mOpenRetryCount, and 613 also marks the chapter list as loading.
                if (zlError != null && (zlError.code == 601
                        || zlError.code == 603
                        || zlError.code == 607
                        || zlError.code == 608
                        || zlError.code == 609
                        || zlError.code == 610
                        || zlError.code == 613)) {
                    if (zlError.code == 601
                            || zlError.code == 603) {
                        mOpenRetryCount++;
                    }
                    showProgressDialog(getResources().getString(com.torbedor.read.iReader.plugin.R.string.opening_tip)
                            , new FragmentCancelListener(this), null);
                    if (zlError.code == 613) {
                        mIsChapListLoading = true;
                    }
                    return;
                }
            }
            // Any other failure closes with code 9 and the engine's error code, -1 when there is
            // none.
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
            // An online book without a cached catalog loads it once the open succeeded.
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
            // Idea tip and bubble intervals are static: 5, 5 and 20 for an online book without a
            // cached catalog, 1, 1 and 4 otherwise.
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
        // Ideas for the 1-based current chapter are cached; the listener reacts only to that
        // chapter.
        ideaManager.cacheData(chapIndexPending, ideaCallback);

        gotoBookPosition(mBook.getChapterIndex());
        loadAnnotations();
        initGestureDetector();
        initKeyListener();
        // The bookmark pull helper is rebuilt on each success.
        mBookMarkPullHelper = new BookMarkPullHelper(hostActivity, contentRoot, highLighter, layoutCore, mBook);
        mBookMarkPullHelper.setFragment(this);
        if (readWidget == null) {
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
            // A cover is fetched only for a positive book id whose cover file is missing.
            if (book.mBookID > 0) {
                //封面文件不存在时，手动下载书籍封面
                if (!FILE.isExist(book.mCoverPath)) {
                    String url = BookShelfUtil.getCoverDownloadUrl(book.mType, book.mBookID);
                    String imgPathName = PATH.getCoverPathName(book.mType, book.mBookID);
                    VolleyLoader.getInstance().get(url, imgPathName, null);
                }
            }
        }
        // The reading guide shows while the GuideReadCenter flag is false.
        if (!SPHelperTemp.getInstance().getBoolean("GuideReadCenter", false)) {
            if (mAutoScrollController == null)
                mAutoScrollController = new AutoScrollController();
            mAutoScrollController.show(getActivity());
        }

        //添加图片管理
        galleryManager = new GalleryManager(hostActivity, layoutCore);

        checkCircleUpdate();

        // gotoChapterIndex is 1-based, so the engine gets it minus one.
        if (gotoChapterIndex != 0) {
            layoutCore.onGotoPosition(core.createPosition(gotoChapterIndex - 1, 0, false));
        }
        // From here failures stop the chapter instead of closing the reader.
        freeReadAllowed = true;
        if (mBook != null && mBook.getBookItem() != null && mBook.getBookItem().mNewChapCount > 0) {
            layoutCore.setNetMaxChapterIndex(mBook.getBookItem().mNewChapCount);
        }
        showDeleteContentDialog();

        // The add-to-shelf prompt is scheduled for 5 minutes later.
        checkShowAddWindow();
        if (mPresenter != null) {
            // A book with a refund asset counts as bought (purchaseState 2), and one with an order
            // record has its order checked.
            if (RefundManager.hasAsset(mBook.getBookItem().mBookID)) {
                mPresenter.purchaseState = 2;
            }
            if (OrderLogger.hasRecord(mBook.getBookItem().mBookID)) {
                mPresenter.checkOrder(mBook.getBookItem().mBookID);
            }
        }
        //书籍打开后清除退款记录
        RefundManager.clearRefundLog(getBookId2());
        initTtsHelper();
        initDictPlugin();
        // isClosing true makes later finish calls skip the temporary-book removal.
        isClosing = true;
        this.mPresenter.requestReadMessage(getBookId2());
    }


    private void initTtsHelper() {
        // Created once after the open, with type 1, the book id and the engine's chapter.
        if (mReadStatTracker == null && layoutCore != null) {
            mReadStatTracker = new ReadStatTracker(1, getBookId(),
                    ReadStatTracker.getChapterIndex(layoutCore), layoutCore);
        }
    }

    private void refreshTtsHelper() {
        // When another user is logged in, the old tracker's data is saved and uploaded and a new
        // one made.
        if (mReadStatTracker != null && !mReadStatTracker.isCurrentUser(PluginRely.getUserName())) {
            mReadStatTracker.onSaveData();
            mReadStatTracker.uploadData(true);
            mReadStatTracker = null;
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
        // Ignored during a quick click, when turning is blocked or on an HTML fee page; read-aloud
        // stops first unless the quick click returns.
        if (Util.inQuickClick()) {
            return;
        }
        boolean isPlaying = !ttsController.isStatus(TTSStatus.Play);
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
        // A second call within 1000 ms of lastQuickTurnTime does nothing: last at 0 and now at 400
        // ms gives interval 1.
        if (System.currentTimeMillis() - lastQuickTurnTime > 0 && System.currentTimeMillis() - lastQuickTurnTime < 1000) {
            interval = 1;
        }
        if (isPlaying && interval == 0) {

            resetLoadingFlag(!next);
            lastQuickTurnTime = System.currentTimeMillis();
        }
    }

    private final void handleTailPageAd(JNIMessageStrs msg, int x, int y) {
        mFilePath = msg.str1;
        // A tail-page ad message carries the ad id after the prefix: insertTailPageAD:abc gives
        // abc.
        if (!TextUtils.isEmpty(msg.str1) && msg.str1.startsWith("insertTailPageAD:")) {
            int length = "insertTailPageAD:".length();
            String bookFilePath = msg.str1.substring(length);
            this.bookFilePath = bookFilePath;
            if (mChapterAdHandler != null) {
                mChapterAdHandler.setChapPageAdId(this.bookFilePath);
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
        Rect r = new Rect(r_);
        // Below API 19 with the system bar shown, the copy of the rect moves down by the status
        // bar height; the caller's rect is unchanged.
        if (Build.VERSION.SDK_INT < 19 && ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            int offset = Util.getStatusBarHeight();
            r.top += offset;
            r.bottom += offset;
        }
        mImageViewInBook = new ImageViewInBook(getActivity(), contentContainer, r, new FeeWindowListener(this));
        mImageViewInBook.show(layoutCore, msg.str1, msg.str2, isChapter, false);
    }

    private final void handleMessageStr(JNIMessageStrs msg) {
        // Engine commands and URLs from HTML pages; nothing happens without the ad handler or a
        // book item.
        if (mChapterAdHandler == null || mBook == null || mBook.getBookItem() == null) {
            return;
        }
        if (!TextUtils.isEmpty(msg.str1)) {
            int chapterId = mBook.getChapterIndex();
            // In effect mode 3 the chapter comes from mRequestedChapterId instead of the book's index.
            if (ConfigMgr.getInstance().getReadConfig().mBookEffectMode == 3) {
                chapterId = mRequestedChapterId;
            }

            // for html feepage handle
            if ("fee_reload".equals(msg.str1)) {
                // Reloads the fee preview of the chapter.
                mPresenter.onChapterPreReadClick(String.valueOf(mBook.getBookItem().mBookID), chapterId);
                return;
            }

            // for html feepage handle
            if ("chapter_order".equals(msg.str1)) {
                // Orders the next chapter: onSerializedChapTurn works on chapterId + 1.
                onSerializedChapForward(mBook.getBookItem().mBookID, chapterId);
                return;
            }

            if ("batch_order".equals(msg.str1)) {
                // A batch order ends the fee-order flag right after starting the purchase.
                showBatchOrder(0);
                feeOrdering = false;
                return;
            }

            if ("ad_button_href".equals(msg.str1)) {
                if (OrderPresenter.readOrderMap != null && OrderPresenter.readOrderMap.size() > 0) {
                    // The order key uses the 1-based chapter: book 123 at chapter index 4 looks up
                    // "1235".
                    ReadOrder readOrder = OrderPresenter.readOrderMap.get(mBook.getBookItem().mBookID + "" + (chapterId + 1));
                    if (readOrder != null && readOrder.mAdInfo != null && !TextUtils.isEmpty(readOrder.mAdInfo.mUrl)) {
                        EntranceLauncher.open(readOrder.mAdInfo.mUrl, "");
                        return;
                    }
                }
                return;
            }
        }

        // Other text is routed by its scheme prefix: chapter-ad links, comment links, or the
        // general URL handler.
        if (msg.str1.startsWith("iReaderChapAdv://")) {
            mChapterAdHandler.handleChapAdUrl(getActivity(), msg.str1);
        } else if (msg.str1.startsWith("iReaderComment://")) {
            onReadingStarted();
        } else {
            mChapterAdHandler.handleUrl(getActivity(), mBook, msg.str1);
        }
    }

    private final void showNoteView(JNIMessageStrs msg, Rect r) {
        // A new audio controller per message plays str1; onKeyDown gives it the volume keys while
        // it plays.
        mAudioPlayerController = new AudioPlayerController(getActivity(), contentContainer, mBook);
        mAudioPlayerController.setCallback(new NoteViewCallback(this));
        mAudioPlayerController.play(msg.str1);
    }

    private final void showReadingPendant(JNIMessageStrs msg, Rect r) {
        closeReadMenuWindow();
        // A video view opens over the clip rect; the widget's pendant view hides first.
        mVideoViewInBook = new VideoViewInBook(getActivity(), mBook, contentContainer, r);
        mVideoViewInBook.setListener(new PendantViewListener(this));
        if (readWidget != null) {
            readWidget.hideReadingPendantView();
        }
        mVideoViewInBook.showVideo(msg.str1);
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
        // The same Rect is reused, so a popup holding it sees later changes.
        if (clipRect == null) {
            clipRect = new Rect();
        }
        clipRect.left = left;
        clipRect.top = top;
        clipRect.right = right;
        clipRect.bottom = bottom;
    }

    private final void keepScreenOn() {
        // Forces the screen on and cancels the scheduled screen-off.
        hostActivity.mForceScreenOn = true;
        if (getHandler() != null) {
            getHandler().removeCallbacks(hostActivity.mOffScreenRunnable);
        }
        hostActivity.setScreenOn();
    }

    final void quitAutoRead() {
        // Auto-read stops, the screen timer restarts, and AutoReadQuitTask runs 300 ms later.
        layoutCore.mIsAutoScrolling = false;
        hostActivity.mForceScreenOn = false;
        hostActivity.restScreenOn();

        APP.showToast(com.torbedor.read.iReader.plugin.R.string.auto_read_quit);
        mControl.dissmiss(900000001);
        hostActivity.offScreenOn();

        getHandler().postDelayed(new AutoReadQuitTask(this), 300);
    }

    private final void stopAutoScroll() {
        layoutCore.onStopAutoScroll();
    }

    private final void forwardMessage(JNIMessageStrs msgHolder, int x, int y) {
        ttsController.onJNIMessage(msgHolder, x, y);
    }

    private final void setBookIdAndSync(int bookId) {
        // A zero id keeps the current one; the sync runs on the task executor.
        if (bookId != 0) {
            mBook.getBookItem().mBookID = bookId;
        }
        TaskExecutor.execute(new BookIdSyncTask(this));
    }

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
        // The engine's chapter is 0-based and files are 1-based: chapter 4 checks the file of
        // chapter 5.
        int nextChaper = chapter + 1;
        if (FILE.isExist(PATH.getSerializedEpubChapPathName(bookId, nextChaper))) {
            // A present file completes the open before free reading, or tells the engine and posts
            // a change for that chapter after.
            if (!freeReadAllowed) {
                onBookOpenSuccess();
            } else {
                openTrace = "onSerializedEpubJNITurnChap.isExist";
                onChapterDownloaded(bookId, nextChaper, false);
                postChapterChange(nextChaper);
            }
        } else {
            // A missing file starts a download under a progress dialog.
            TraceLog.getInstance().reset();
            TraceLog.getInstance().write("chapFee,onSerializedEpubJNITurnChap,bookId=" + bookId + ",chapter=" + nextChaper);
            ReadOrderTaskDispatcher.getInstance().downloadChapter(bookId, nextChaper, new SerializedEpubChapTurnListener(this, bookId, chapter), false);
            showProgressDialog(CoreResources.STR_LOADING, new StopAutoScrollCancelListener(this), null);
        }
    }

    public final void gotoBookPosition(int pos) {
        mBook.setPosition(pos);
    }

    /** A chapter with no preview to load goes to the chapter (from the cache). */
    public void onJNIEventDownChapByCache(int chapIndex) {
        gotoBookPosition(chapIndex);
    }

    private final void openChapterNoAd(int bookId, int chapter) {
        openBookWithRetry(bookId, chapter, false);
    }

    private final void openChapterWithAd(int bookId, int chapter) {
        openBookWithRetry(bookId, chapter, true);
    }


    final void openBookWithRetry(final int bookId, final int chapter, final boolean isSupportAD) {
        // During free reading a progress dialog with a cancel listener shows.
        if (freeReadAllowed) {
            mIsDownloading = false;
            showProgressDialog(getResources().getString(com.torbedor.read.iReader.plugin.R.string.opening_tip)
                    , new PendingCancelListener(this), null);
        }
        // The item's book id is overwritten with bookId before anything else.
        mBook.getBookItem().mBookID = bookId;
        // No network: code 6 and message 405.
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            hideProgressDialog();
            showOpenFailCode(6);
            getHandler().sendEmptyMessage(405);
            return;
        }

        // A repeated request fails: an online book when the chapter equals catalogIndex, a local
        // book once isInitialized is set. It reports scene 3 with the engine errors and, online,
        // the open trace.
        boolean openFailed = isOnlineBook() ? catalogIndex == chapter : isInitialized;
        if (openFailed) {
            hideProgressDialog();
            showOpenFailCode(8);
            getHandler().sendEmptyMessage(405);
            if (OpenBookUtil.shouldCollect(bookPath)) {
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
                params.put("isOpenBook", freeReadAllowed ? "0" : "1");
                if (freeReadAllowed) {
                    OpenBookSlientUploader.getInstance().post(params);
                } else {
                    ReportManager.report(ReportField.OPEN_BOOK, params);
                }
            }
            return;
        }
        TraceLog.getInstance().write("chapFee,onJNIEventDRMTokenInner,bookId=" + bookId + ",chapter=" + chapter);

        // Otherwise a DRM token task starts with the ad flag.
        DrmTokenTask chapTask = new DrmTokenTask(bookId, chapter, isSupportAD);
        ReadOrderTaskManager.getInstance().start(chapTask, new SerializedEpubDrmListener(this, chapter, bookId));
    }

    /**
     * 设置DRM内核时间，失败时提示打开失败并上报
     */
    boolean checkTimeStamp(String timeStamp, String extra) {
        // The server time stamp is tried first; when it is empty or rejected the phone time in
        // seconds is tried, and the detail keeps both results, such as setMemTime=3 followed by a
        // working phone time.
        String errorDetail = "";
        int setResult = -1;
        if (!StringUtil.isEmpty(timeStamp)) {
            setResult = core.setMemTime(timeStamp);
            if (setResult != 0) {
                errorDetail = "setMemTime=" + setResult + ",timeStamp=" + timeStamp;
            }
        }

        if (setResult != 0) {
            long now = System.currentTimeMillis() / 1000;
            setResult = core.setPhoneCurtTime(now);
            if (setResult != 0) {
                errorDetail = errorDetail + " ; setPhoneCurtTime=" + setResult + ",curTime=" + now;
            }
        }

        // Success completes the open of an online book before free reading, or reloads a local
        // book through 410.
        if (setResult == 0) {
            if (isOnlineBook()) {
                if (!freeReadAllowed) {
                    onBookOpenSuccess();
                }
            } else {
                getHandler().sendEmptyMessage(410);
            }
        } else {
            // Failure: code 7, message 406, and a scene 8 report with the stored service time and
            // the caller's extra text.
            showOpenFailCode(7);
            getHandler().sendEmptyMessage(406);
            errorDetail = errorDetail + " ; SPtime=" + SPHelper.getInstance().getString("DRM_CORE_PREFIX_EpubServiceTime", "") + " ; " + extra;

            ArrayMap<String, String> packageActivityName = new ArrayMap<>();
            packageActivityName.put("book_id", getBookIdText());
            packageActivityName.put("bookPath", bookPath);
            packageActivityName.put("error_msg", errorDetail);
            packageActivityName.put("scene_reason", String.valueOf(8));
            packageActivityName.put("isOpenBook", (freeReadAllowed ? "0" : "1"));
            if (freeReadAllowed) {
                OpenBookSlientUploader.getInstance().post(packageActivityName);
            } else {
                ReportManager.report(ReportField.OPEN_BOOK, packageActivityName);
            }
        }

        return setResult == 0;
    }

    private final void checkDrm() {
        LOG.E("LOG", "down DRM TimeStamp");
        // Without a network only the phone time is tried.
        int networkType = DeviceInfor.getNetTypeImmediately(APP.getAppContext());
        if (networkType == -1) {
            checkTimeStamp(null, "NET_TYPE_INVALID=true");
            return;
        }
        if (isDrmBlocked) {
            showOpenFailCode(7);
            getHandler().sendEmptyMessage(406);
            return;
        }
        // Otherwise a new time stamp is requested; DrmTimeStampCallback gets the result.
        DRMHelper drmHelper = new DRMHelper();
        drmHelper.setCallback(new DrmTimeStampCallback(this));
        drmHelper.refreshTimeStamp();
    }

    /**
     * 点击高亮：笔记则切换菜单，否则弹出高亮窗口
     */
    final void onHighLightClick(int keyId) {
        LOG.I("LOG", "----------onJNIEventHighLightClick-----------");
        // An unknown key does nothing; a note toggles the menu, a highlight opens its window over
        // clipRect.
        bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(keyId);
        if (bookHighLight == null) {
            return;
        }

        // 笔记
        if (bookHighLight.isNote()) {
            highLighter.clearPicture();
            layoutCore.exitHighlight();
            toggleMenu();
        } else {
            if (clipRect != null) {
                TwoPointF rect = new TwoPointF();
                rect.mPoint1 = new PointF(clipRect.left, clipRect.top);
                rect.mPoint2 = new PointF(clipRect.right, clipRect.bottom);
                showHighLightWindow(rect, true, true);
            }
        }
    }

    private final void showHighLightView() {
        // A new selection has no stored highlight.
        bookHighLight = null;
        // The overlay is sized to the content root's measured size and added to its parent over
        // the page.
        highLightView = new ViewHighLight(getActivity().getApplicationContext(), getHandler(), highLighter, layoutCore,
                true, contentRoot.getMeasuredWidth(), contentRoot.getMeasuredHeight());
        ViewGroup parent = ((ViewGroup) contentRoot.getParent());
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if (parent != null) {
            parent.addView(highLightView, params);
            highLightView.invalidate();
        }
    }

    private final void hideHighLightView() {
        if (highLightView != null) {
            ViewGroup parent = (ViewGroup) (highLightView.getParent());
            if (parent != null) {
                parent.removeView(highLightView);
            }
            mControl.dissmiss(900000003);
        }
        highLightView = null;
    }

    final void setViewVisible(boolean kind) {
        LOG.E("LOG", "setVisibility:" + kind);
    }

    // 滚动模式下长按时的提示，最多提示3次
    private final void showScrollLongPressTip() {
        int count = SPHelperTemp.getInstance().getInt("SCROLL_LONG", 0) + 1;
        if (count <= 3) {
            APP.showToast(R.string.tip_no_longpress_on_scroll);
            SPHelperTemp.getInstance().setInt("SCROLL_LONG", count);
        }
    }

    private final void checkUnsupportedFonts() {
        layoutCore.onRefreshInfobar();
        if (mBook.needCheckFonts()) {
            String[] unSupportFonts = layoutCore.getUnSupportFonts();
            TypefaceManager.getInstance().fixZYFontName(unSupportFonts);
            if (unSupportFonts != null) {
                for (int i = 0; i < unSupportFonts.length; i++) {
                    LOG.E("LOG", "unsp font:" + unSupportFonts[i]);
                }
            }
            showLostFontsTip(unSupportFonts);
        }

        if (mDividePageCallback != null) {
            mDividePageCallback.onEnd();
        }
    }

    private final void notifyDividePageStart() {
        if (mDividePageCallback != null) {
            mDividePageCallback.onStart();
        }
    }

    private final void notifyDividePageChange(int process) {
        if (mDividePageCallback != null) {
            mDividePageCallback.onChange(process);
        }
    }

    private final void onNavigated(boolean isSucess) {
        // hasNavigated stays true once any navigation succeeded.
        hasNavigated |= isSucess;
        if (mNavigationCallback != null) {
            mNavigationCallback.onNavigationSuccess();
        }
        //停止语音播放
        if (ttsController.isSpeaking()) {
            ttsController.stop();
        }
        if (galleryManager != null) {
            galleryManager.refresh();
        }
        // A chapter change caches the new chapter's ideas and refreshes the widget.
        if (chapIndexPending != layoutCore.getChapIndexCur() + 1) {
            chapIndexPending = layoutCore.getChapIndexCur() + 1;
            ideaManager.cacheData(chapIndexPending, ideaCallback);
            if (readWidget != null) {
                readWidget.refresh(getBookIdText());
            }
        }

        int index = mBook.getChapterIndex();
        if (lastPageIndex != index) {
            // catalogIndex is cleared once the 1-based chapter no longer matches it.
            if (catalogIndex > -1 && catalogIndex != index + 1) {
                catalogIndex = -1;
            }
            lastPageIndex = index;
            gotoBookPosition(lastPageIndex);
        }
        if (mReadStatTracker != null) {
            mReadStatTracker.onPageChanged(layoutCore);
        }
    }

    private final void showHighLightWindow(TwoPointF rect, final boolean startListener, final boolean isFromNote) {
        int contentViewWidth = contentRoot.getMeasuredWidth();
        int contentViewHeight = contentRoot.getMeasuredHeight();

        boolean isShowRubber = false;
        int highlightColor;
        int id;
        // The eraser shows for a stored plain highlight, or for a selection when either of the
        // engine's two overlap checks is true.
        if (bookHighLight != null) {
            // 点击笔记
            isShowRubber = !bookHighLight.isNote();
            highlightColor = bookHighLight.color;
            id = bookHighLight.notesType;
        } else {
            // 长按选择
            isShowRubber = layoutCore.isHighlightOverlap(0)
                    || layoutCore.isHighlightOverlap(1);
            highlightColor = SPHelper.getInstance()
                    .getInt("HighlightColor", -36352);
            id = SPHelper.getInstance().getInt("HighlightNotesType", HighLighter.NOTES_TYPE_LINE_DEFAULT);
        }

        final WindowReadHighlight highlightWindow = new WindowReadHighlight(getActivity(), rect);
        highlightWindow.setShowRubber(isShowRubber);
        highlightWindow.noPaddingTop = true;
        highlightWindow.setNotesType(id);
        // Focus is enabled only when opened from a tap on a stored highlight.
        if (startListener) {
            highlightWindow.enableFocus();
        } else {
            highlightWindow.disableFocus();
        }

        highlightWindow.setListenerWindowStatus(new HighlightWindowStatusListener(this, highlightWindow, startListener));

        // 高亮窗口点击
        highlightWindow.setListener(new ReadMenuClickListener(this, highlightColor, id));

        mControl.show(900000003, highlightWindow);
        highlightWindow.setParams(contentViewWidth, contentViewHeight);

        // 增加词典
        if (isDictPluginInstalled()) {
            // With the dictionary plugin, the text is lowercased for lookup; a failure keeps it as
            // it is.
            String text = getHighLightText();
            try {
                text = text.toLowerCase();
            } catch (Throwable e) {
            }

            highlightWindow.setDictText(text, dictPlugin != null ? dictPlugin.getDictData() : null);
        }
    }

    @TargetApi(11)
    private float getViewTranslation(View view, boolean isHorizontal) {
        return isHorizontal ? view.getTranslationX() : view.getTranslationY();
    }

    private final void prepareTagging(String extra, Rect rect) {
        Resources resources = getResources();

        resources.getDimensionPixelSize(R.dimen.padding_margin_15);
        resources.getDimensionPixelSize(R.dimen.padding_margin_10);
        DeviceInfor.DisplayWidth(getActivity());
    }

    private final void showTaggingWindow(String extra, Rect rect, final View.OnClickListener onClickListener) {
        int contentViewWidth = contentRoot.getMeasuredWidth();
        int contentViewHeight = contentRoot.getMeasuredHeight();

        Resources resources = getResources();

        int paddingMargin15 = resources.getDimensionPixelSize(R.dimen.padding_margin_15);
        int paddingMargin10 = resources.getDimensionPixelSize(R.dimen.padding_margin_10);
        // Maximum width is the display width minus four times padding_margin_15.
        int maxWidth = DeviceInfor.DisplayWidth(getActivity()) - (paddingMargin15 << 2);

        TaggingLayout taggingView = new TaggingLayout(getActivity());
        TaggingView text = new TaggingView(getActivity().getApplicationContext(), extra, maxWidth);

        int windowWidth = text.mWidth + paddingMargin15 * 2;
        int windowHeight = text.mHeight + paddingMargin10 * 2 + taggingView.getTriangleHeight();
        // 窗口左上角的位置
        int windowX = rect.left + (rect.right - rect.left) / 2 - windowWidth / 2;
        // Example: rect 100..300 with top 500, text 400x200, paddings 30 and 20, triangle 20:
        // width 460, height 260, x -30 moved to 30, y 235.
        int windowY = rect.top - windowHeight - 5;

        // 三角宽度
        int tH = taggingView.getTriangleWidth();
        if (windowX < 0) {
            windowX = paddingMargin15;
        } else if (windowX + windowWidth > contentViewWidth) {
            windowX = contentViewWidth - windowWidth - paddingMargin15;
        }
        // 三角在窗口中的位置
        int tx = rect.left + (rect.right - rect.left) / 2 - (tH / 2 + windowX);

        taggingView.setTriangle(tx, true);
        int y = 0;
        float pivotY;
        pivotY = 0F;

        // With no room above, the window goes to the larger side: below with the triangle flipped
        // and pivot 0, or above with pivot 1, its height cut to the space there.
        if (windowY < 0) {
            // 选中文字上方放不下
            y = rect.top - 5;
            int dy = contentViewHeight - rect.bottom - 5;
            if (y < dy) {
                y = rect.bottom;
                taggingView.setTriangle(tx, false);
                windowY = y;
                windowHeight = dy > windowHeight ? windowHeight : dy;
                pivotY = 0F;
            } else {
                windowHeight = y > windowHeight ? windowHeight : y;
                windowY = rect.top - windowHeight;
                pivotY = 1F;
            }
        } else {
            pivotY = 1F;
        }

        ScrollView scrollView = new ScrollView(getActivity());
        scrollView.setLayoutParams(new WindowManager.LayoutParams(maxWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.addView(text);
        scrollView.setVerticalScrollBarEnabled(false);
        taggingView.addView(scrollView);
        taggingView.setBackgroundColor(Color.TRANSPARENT);
        taggingView.setPadding(paddingMargin15, paddingMargin10, paddingMargin15, paddingMargin10);

        if (onClickListener != null) {
            text.setOnClickListener(onClickListener);
        }
        WindowSite textWindow = new WindowSite(getActivity()
                .getApplicationContext(), windowX, windowY, windowWidth, windowHeight);
        // The pivot x is the rect centre's share of the window width.
        textWindow.setWindowPivotY(pivotY, ((rect.left + (rect.right - rect.left) / 2) - windowX) * 1.0F / windowWidth);
        textWindow.setBodyView(taggingView);
        mControl.show(900000002, textWindow);
    }

    /**
     * 显示划线笔记窗口
     */
    private final void showLineNoteWindow(Rect rect, boolean isView, int iRes, int mCurrentColor, int listItemRes) {

        // Size comes from rootContentView, 0 while it is null.
        View rootView = rootContentView;
        int wRoot = 0, hRoot = 0;
        if (rootView != null) {
            wRoot = rootView.getWidth();
            hRoot = rootView.getHeight();
        }
        lineNoteWindow = new WindowLineNote(getActivity(), layoutCore, mBook,
                configChanger.getRenderConfig(), wRoot, hRoot);
        lineNoteWindow.setIdeaManager(ideaManager);
        lineNoteWindow.setFragment(this);
        lineNoteWindow.setListenerWindowStatus(new ReadWindowClosedListener(this));
        lineNoteWindow.setListenerItemClick(new HighlightNavListener(this));
        lineNoteWindow.tryLoad(mControl);
    }

    final void clearHighLightSelection() {
        // Dropping the stored highlight first makes the next action a new selection.
        bookHighLight = null;
        dismissHighLight(true);
    }

    private void dismissHighLight(boolean requestDraw) {
        // Window closed, selection picture cleared and engine out of highlight mode; a redraw
        // follows only when asked for.
        mControl.dissmiss(900000003);
        highLighter.clearPicture();
        layoutCore.exitHighlight();

        if (requestDraw) {
            scheduleRefresh();
        }
    }

    /* 清除高亮选择 */
    private void onSelectionCleared(int i, String content) {
        clearHighLightSelection();
    }

    final void copyHighLightText() {
        String highlightText = getHighLightText();
        // With the language setting on, the text is converted with convertStrFanJian mode 1 before
        // copying.
        if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
            highlightText = core.convertStrFanJian(highlightText, 1);
        }
        if (Util.setClipTxt(highlightText)) {
            APP.showToast(getResources().getString(R.string.content_copy));
        }
        clearHighLightSelection();
        CollectionEventLogger.logEvent(this, highlightText, "a_copy", "复制");
    }

    final String getHighLightText() {
        String text;
        // A stored highlight gives its summary; a selection gives the engine's text, asking again
        // with argument 1 when argument 0 returns empty.
        if (bookHighLight != null) {
            text = bookHighLight.summary;
        } else {
            text = layoutCore.getHighlightContent(-1, 0);
            if (TextUtils.isEmpty(text)) {
                text = layoutCore.getHighlightContent(-1, 1);
            }
        }
        return text;
    }

    private int getHighLightNotesType() {
        int id = 0;
        // The stored highlight's type, or 1 when the engine has no selection text for argument 0.
        if (bookHighLight != null) {
            id = bookHighLight.notesType;
        } else {
            String content = layoutCore.getHighlightContent(-1, 0);
            if (TextUtils.isEmpty(content)) {
                id = 1;
            }
        }
        return id;
    }

    final void openAnnotation() {
        long id;
        // 新增一条划线
        if (bookHighLight == null) {
            // Three cases: no stored highlight adds one with notes type 2, a plain highlight
            // becomes a note, a note is edited as it is; the record is then read back from the
            // database by id.
            int highlightColor = SPHelper.getInstance().getInt("HighlightColor", -36352);
            // mPendingHighlightId keeps the new id so saveNote can find the record again if
            // bookHighLight has been cleared.
            id = mPendingHighlightId = mBook.addHighlight(null, highlightColor, 2);
        }
        //新增一个笔记
        else if (!bookHighLight.isNote()) {
            id = mPendingHighlightId = mBook.addNote(bookHighLight);
        } else {
            id = bookHighLight.id;
        }

        TaskMgr.getInstance().addFeatureTask(16);
        bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(id);

        // 查询失败
        if (bookHighLight == null) {
            // A failed read shows the already-exists toast only when no positive id was created;
            // otherwise it returns quietly.
            if (mPendingHighlightId <= 0) {
                APP.showToast(R.string.add_bookNote_isExist);
                dismissHighLight(false);
                return;
            }
            return;
        }

        // The editor starts with request 8466, whose result onActivityResult saves or removes.
        String idea = bookHighLight.remark;
        String paragraphe = bookHighLight.summary;
        if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
            if (!TextUtils.isEmpty(paragraphe))
                paragraphe = core.convertStrFanJian(paragraphe, 1);
        }

        // 打开笔记插件
        PluginRely.jumpPublisherAnnotation(String.valueOf(id), idea, paragraphe, 8466, true);
        CollectionEventLogger.logEvent(this, "", "a_annotate", "批注");
    }

    void saveNote(String str) {
        // Empty text saves nothing and leaves the selection.
        if (TextUtils.isEmpty(str)) {
            return;
        }
        // A cleared bookHighLight is read back by the id openAnnotation stored.
        if (bookHighLight == null) {
            bookHighLight = DBAdapter.getInstance().queryHighLightByKeyID(mPendingHighlightId);
        }
        // The idea location is filled in only while chapterId is still 0, that is, not yet set.
        // The chapter is stored 1-based.
        if (bookHighLight != null && bookHighLight.mIdea != null && bookHighLight.mIdea.chapterId == 0) {
            // 设置笔记所属章节、段落及段落偏移
            bookHighLight.mIdea.chapterId = layoutCore.getHighlightParagraphChapterIndex() + 1;
            bookHighLight.mIdea.paragraphId = layoutCore.getHighlightParagraphID();
            bookHighLight.mIdea.paragraphOffset = layoutCore.getHighlightParagraphSrcOff();
            bookHighLight.mIdea.notesId = bookHighLight.id;
            ideaManager.addNote(bookHighLight);
        }
        // 添加笔记
        mBook.addRemark(bookHighLight, str);
        // The note goes to the idea manager again after the remark is added.
        ideaManager.addNote(bookHighLight);

        //高亮图标显示
        if (bookHighLight != null) {
            // The saved note stays emphasised until resetNoteHighlight.
            HighLighter.sNoteIdForStrong = bookHighLight.id;
        }

        clearHighLightSelection();

        scheduleRefresh();

        mControl.dissmiss(900000002);
    }

    private void addDefaultHighLight() {
        // Only for a new selection; a negative id means the highlight already exists.
        if (bookHighLight == null) {
            int highlightColor = SPHelper.getInstance().getInt("HighlightColor", -36352);
            int notesType = SPHelper.getInstance().getInt("HighlightNotesType", HighLighter.NOTES_TYPE_LINE_DEFAULT);
            // 新增一条划线
            long id = mBook.addHighlight(null, highlightColor, notesType);
            TaskMgr.getInstance().addFeatureTask(16);
            if (id < 0) {
                APP.showToast(R.string.add_bookNote_isExist);
            }
            clearHighLightSelection();
        }
    }

    final void deleteHighLight() {
        // A stored highlight is deleted and its deletion synced with type 2 when the book has a
        // sync key; without a stored one the engine's selected highlights are deleted.
        if (bookHighLight != null) {
            mBook.deleteHighlight(bookHighLight);
            if (bookHighLight != null) {
                String bookName = BookIdeaKeys.getSyncKey(mBook.getBookItem());
                if (!StringUtil.isBlank(bookName)) {
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(bookHighLight.unique);
                    BookMarkSyncManager.getInstance().deleteMarks(2, bookName, list);
                }
                bookHighLight = null;
            }
        } else {
            mBook.deleteSelectedHighlights();
        }
        clearHighLightSelection();
    }

    public String getBookIdText() {
        return String.valueOf(getBookId2());
    }

    public String getBookName() {
        if (mBook != null && mBook.getBookItem() != null) {
            return mBook.getBookItem().mName;
        } else {
            return "";
        }
    }

    final int getBookId() {
        return getBookId2();
    }

    final int getBookId2() {
        // The item's id wins when positive; otherwise bookIdText is parsed, and bad text gives 0:
        // id 0 with "1234" gives 1234, with "abc" 0.
        int bookId = 0;
        if (mBook != null && mBook.getBookItem() != null) {
            bookId = mBook.getBookItem().mBookID;
        }
        try {
            if (bookId <= 0) {
                bookId = Integer.parseInt(bookIdText);
            }
        } catch (Exception ex) {
            bookId = 0;
        }
        return bookId;
    }

    private void setHighLightColor(int color) {
        applyHighLightColorDirect(color, true);
    }

    final void setHighLightColorAndType(int color, int notesType) {
        applyHighLightStyle(color, notesType, true);
    }

    private void applyHighLightColor(int color, boolean updateExisting) {
        applyHighLightColorDirect(color, updateExisting);
    }

    private void applyHighLightColorDirect(int color, boolean updateExisting) {
        applyHighLightStyle(color, 0, updateExisting);
    }

    private void applyHighLightStyle(int color, int notesType, boolean updateExisting) {
        // Only notes types 0 and 1 are kept; any other becomes 1, so 2 gives 1. Colour and type
        // are stored as the new defaults.
        boolean lineMode = notesType == 0 || notesType == 1;
        notesType = lineMode ? notesType : 1;
        SPHelper.getInstance().setInt("HighlightColor", color);
        SPHelper.getInstance().setInt("HighlightNotesType", notesType);

        if (highLighter != null) {
            highLighter.setSelectColor(color);
        }
        // A new selection adds a highlight; a note changes only its type; a plain highlight is
        // edited in the book and engine, redrawn and updated in the idea manager.
        if (bookHighLight == null) {
            // 新增一条划线
            long id = mBook.addHighlight(null, color, notesType);
            if (id < 0) {
                APP.showToast(R.string.add_bookNote_isExist);
            }
        } else {
            // 是笔记，只改变图片样式
            if (bookHighLight.isNote()) {
                long id = mBook.setNoteType((NoteBean) bookHighLight, notesType);
                if (id < 0) {
                    APP.showToast(R.string.add_failed);
                }
            } else {
                // 文字划线
                int oldNotesType = bookHighLight.notesType;

                mBook.editHighlight(bookHighLight, color, notesType);
                layoutCore.editHighlightItem(bookHighLight.id, oldNotesType, bookHighLight.getType());

                // 更新
                layoutCore.onRefreshPage(false);
                ideaManager.updateNote(bookHighLight);
            }
        }

        clearHighLightSelection();
        CollectionEventLogger.logEvent(this, "", "a_highlight", "划线");
    }

    private void showErrorDialog() {
        // Six error kinds, indexes 0 to 5.
        Map<Integer, String> dataList = new ArrayMap<>();
        dataList.put(0, APP.getString(R.string.book_error_font));
        dataList.put(1, APP.getString(R.string.book_error_content));
        dataList.put(2, APP.getString(R.string.book_error_chapSort));
        dataList.put(3, APP.getString(R.string.book_error_ad));
        dataList.put(4, APP.getString(R.string.book_error_contentTitle));
        dataList.put(5, APP.getString(R.string.book_error_other));
        mListDialogHelper = new ListDialogHelper(getActivity(), dataList);

        ListDialogItemClickListener dropListener = new ListDialogItemClickListener(this);
        mListDialogHelper.buildDialogSys(getActivity(), dropListener, new DialogDismissListener(this)).show();
    }

    private boolean checkSdcardException() {
        // Internal books skip the SD card check; a failure is logged and closes the reader.
        if ((mBook == null || !PATH.isInternalBook(mBook.getBookItem().mFile)) && Util.toastSdcard()) {
            hostActivity.logException("isSDCardException, [hasSdcard=" + SdCardUtil.hasSdcard() + ", getStorageFreeSpace="
                    + SdCardUtil.getStorageFreeSpace() + ", getSDCardDir=" + SdCardUtil.getSDCardDir()
                    + "]");
            finish();
            return true;
        }
        return false;
    }

    final boolean isGuideWindowShowing() {
        return mGuideWindow != null && mGuideWindow.isShowing();
    }

    void updateSystemBar() {
        // Bars are left alone while a menu shows; otherwise fullscreen follows the system bar
        // setting.
        if (mControl.hasShowMenu()) {
            return;
        }
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (!DeviceCompat.sSkipTintBar) {
                tintManager = SystemBarUtil.getSystemBar(getActivity(), true);
            }
        } else {
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            SystemBarUtil.setSystemBarNoFull(getActivity());
        }
    }

    private boolean isImmersive() {
        return ConfigMgr.getInstance().getReadConfig().isImmersive();
    }

    private void startScreenOn() {
        registerScreenObserver();
        try {
            // The system screen timeout is read into the host's timer, and the observer keeps it
            // current.
            hostActivity.mScreenTimeOut = Settings.System.getInt(getActivity().getContentResolver(), "screen_off_timeout");
            hostActivity.restScreenOn();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void releaseScreenOn() {
        unregisterScreenObserver();
    }

    private void dismissFloatTipWindow() {
        if (mFloatTipWindow != null && mFloatTipWindow.isShowing()) {
            mFloatTipWindow.dismiss();
        }
        mFloatTipWindow = null;
    }

    private void relocateFloatTipWindow() {
        if (mFloatTipWindow != null && mFloatTipWindow.isShowing()) {
            mFloatTipWindow.relocate();
        }
    }

    private void dismissTipView() {
        if (mTipView != null) {
            mTipView.dismiss();
        }
        mTipView = null;
    }

    // Shows the lost-fonts download hint at most once a day
    private void showLostFontsTip(String[] fontNames) {
        if (fontNames == null) {
            return;
        }
        // Shown only without guide, float tip or tip view, once per day, when some font name is
        // non-empty and no window shows; the date is stored when it shows.
        if (mGuideWindow == null && mFloatTipWindow == null && mTipView == null) {
            SPHelperTemp instance = SPHelperTemp.getInstance();
            boolean hasLostFont = false;
            if (Util.isToday(instance.getInt("showLostFonts", 0))) {
                return;
            }
            for (int index = 0; index < fontNames.length; index++) {
                if (!TextUtils.isEmpty(fontNames[index])) {
                    hasLostFont = true;
                    break;
                }
            }
            if (hasLostFont && !mControl.hasShowWindow()) {
                SPHelperTemp.getInstance().setInt("showLostFonts", Util.getCurrDate());
                WindowGravity gravity = new WindowGravity(getActivity().getApplicationContext());
                View view = LayoutInflater.from(getActivity().getApplicationContext())
                        .inflate(R.layout.read_fonts_download, null);
                gravity.setBodyView(view);
                gravity.setBodyGravity(80);
                view.setOnClickListener(new FontButtonClickListener(this));
                gravity.setButtomBackground(R.drawable.bg_bar_buttom);
                mControl.show(900000004, gravity);
            }
        }
    }

    void openSearchWindow(boolean loadRecord) {
        showSearchWindow((String) null, loadRecord);
    }

    void createSearchWindow(boolean loadRecord) {
        openSearchWindow(loadRecord);
    }

    void showSearchDialog(boolean loadRecord) {
        openSearchWindow(loadRecord);
    }

    private void showSearchWindow(String keyword, boolean loadRecord) {
        // Nothing without a searcher.
        if (mSearcher == null) {
            return;
        }
        WindowReadSearch search = new WindowReadSearch(getActivity(), mSearcher);
        search.isImmersive = isImmersive();
        search.mIsScreenPortrait = hostActivity != null && APP.isScreenPortrait;
        search.setListenerWindowStatus(new SearchWindowCloseListener(this, search));
        mControl.show(800000000, search);
        search.setContentPadding(search.isImmersive ? DeviceInfor.getNavigationBarHeight(getActivity()) : 0);
        if (loadRecord) {
            search.loadSearchRecord();
        }
        search.setOnItemClickListener(new SearchItemClickListener(this, search));
        if (!TextUtils.isEmpty(keyword)) {
            search.search(keyword);
        }
        // The current position is stored as the search start.
        String position = layoutCore.getPosition();
        mBook.setSearchStartPosition(position);
        updateHighLightView();
    }

    final void showQuickMenu() {
        showQuickWindow();
    }

    final void showQuickWindow() {
        WindowReadQuick quick = new WindowReadQuick(getActivity().getApplicationContext());
        quick.setListenerWindowStatus(new QuickWindowCloseListener(this, quick));
        quick.setSearchRectListener(new QuickWindowClickListener(this, quick));
        mControl.show(900000002, quick);
        // QuickWindowShowTask runs after the window is shown.
        getHandler().post(new QuickWindowShowTask(this));
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // In a single window the float tip is relocated; in multi-window the float tip, or else
        // the guide, is dismissed.
        if (!hostActivity.isInMultiWindow()) {
            relocateFloatTipWindow();
        } else if (mFloatTipWindow != null && mFloatTipWindow.isShowing()) {
            mFloatTipWindow.dismiss();
        } else if (mGuideWindow != null && mGuideWindow.isShowing()) {
            mGuideWindow.dismiss();
        }
        refreshReadLayout();
        // 910038 pending for 100 ms keeps onResume from releasing the pull; ConfigChangedTask runs
        // after 500 ms.
        getHandler().sendEmptyMessageDelayed(910038, 100L);
        getHandler().postDelayed(new ConfigChangedTask(this), 500L);
        if (mFloatTipWindow != null) {
            mFloatTipWindow.updateOffset(0);
        }
        if (highLightView != null) {
            updateHighLightView();
        }
        if (readWidget != null) {
            readWidget.onConfigurationChanged(configuration);
        }
        hideNavigationBarIfHidden();
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (mFloatTipWindow != null && mFloatTipWindow.isShowing()) {
            mFloatTipWindow.dismiss();
        }
        if (mGuideWindow != null && mGuideWindow.isShowing()) {
            mGuideWindow.dismiss();
        }
        resetWindowsForMultiWindow();
        if (readWidget != null) {
            readWidget.onCustomMultiWindowChanged(isInMultiWindowMode);
        }
    }

    private void resetWindowsForMultiWindow() {
        // Windows are reset only when one shows.
        if (mControl != null && mControl.hasShowWindow()) {
            mControl.resetByMultiWindow(isImmersive());
            mControl.onMultiWindowModeChanged(APP.isInMultiWindowMode);
        }
    }

    private void resetLoadingFlag(boolean isBookLoading) {
        isEpubBook = false;
    }

    /** The VIP (or super-VIP) purchase dialog, shown as postChapterLoad shows it. */
    public void showVipDialog(boolean superVip, boolean isVipUser, boolean isVipBook) {
        postChapterLoad(superVip, isVipUser ? 1 : 0, isVipBook ? 1 : 0);
    }

    public void postChapterLoad(final boolean isPostFlag, final int bookId, final int chapterIndex) {
        IreaderApplication.getInstance().runOnUiThread(new VipBuyDialogRunnable(this, bookId, chapterIndex, isPostFlag));
    }

    public void orderChapter(int chapterIndex) {
        startFeeOrder(chapterIndex, false);
    }

    public void onPackOrder(int chapterIndex) {
        orderChapter(chapterIndex);
    }

    public void startFeeOrder(int chapterIndex, boolean fromFeeMode) {
        // Without a network there is a toast and no order.
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.network_general_error);
            return;
        }
        Intent _intent = new Intent(getActivity(), ActivityFee.class);
        _intent.putExtra("start_from", 1);
        // The book id comes from the engine.
        int bookId = layoutCore.getBookProperty().getBookId();
        int resultChapter = mBook.getCurChapterIndex() + 1;
        if (layoutCore.isHtmlFeePageCur()) {
            resultChapter = mBook.getCurChapterIndex() + 1;
        }
        // Advance to the first fee chapter after the current one
        while (mBook.getChapterCount() > resultChapter) {
            // isChapterMissing (a chapter not yet bought) takes a 0-based index while resultChapter is 1-based, so the first
            // check is the current chapter itself. With current index 4 and 10 chapters, it checks
            // indexes 4 to 8 and stops at resultChapter 10 if none is a fee chapter. The cast
            // requires mBook to be an EpubBook.
            if (((EpubBook) mBook).isChapterMissing(resultChapter - 1)) {
                break;
            }
            resultChapter++;
        }

        // feeOrdering stays true until 920001 or a batch order ends it.
        feeOrdering = true;
        String realUrl = URL.URL_PACKORDER + "?" + "bookId=" + bookId
                + "&chapterId=" + resultChapter + "&source=read_page";
        CityWindowManager.getInstance().setListener(mBookCityListener);
        _intent.putExtra("feeUrl", realUrl);
        startActivityForResult(_intent, 4096);
        Util.overridePendingTransition(getActivity(),
                R.anim.slide_in_bottom_500, 0);
    }

    private void loadAnnotations() {
        note.sync.BookMarkSyncManager.getInstance().sync(layoutCore, mBook.getBookItem().mID,
                new BookMarkLoadCallback(this));
    }

    private void showSyncProgressDialog() {

        // Offered only with an engine and a cloud position, only once, and for an online book only
        // after its catalog loaded.
        if (layoutCore == null || mCloudProgress == null) return;

        if (isCloudProgressOffered) {
            return;
        }
        if (isOnlineBook() && !mIsResumeDirty) {
            return;
        }
        isCloudProgressOffered = true;
        // Later checks return without clearing the guard, so a failed check from here on ends the
        // offer for good.
        if (layoutCore.isTempChapterPosition(mCloudProgress.mReadpostion)) {
            return;
        }

        if (StringUtil.isEmpty(mCloudProgress.mReadpostion) || StringUtil.isEmpty(layoutCore.getPosition())) {
            return;
        }
        if (layoutCore.isPositionInCurPage(mCloudProgress.mReadpostion)) {
            return;
        }
        String curPos = layoutCore.getPosition();
        // Only a cloud position ahead of the current one is offered.
        if (core.comparePosition(curPos, mCloudProgress.mReadpostion) >= 0) {
            return;
        }
        if ((ttsController != null && ttsController.getStatus() == TTSStatus.Play) || isFinishing()) {
            return;
        }
        View rootAttach = ((View) contentContainer.getParent());
        View rootWindow = getActivity().getWindow().getDecorView();
        int rootWindowChildC = 1;
        if (rootWindow != null && rootWindow instanceof ViewGroup) {
            rootWindowChildC = ((ViewGroup) rootWindow).getChildCount();
        }
        int rootAttachChildC = 1;
        if (rootAttach != null && rootAttach instanceof ViewGroup) {
            rootAttachChildC = ((ViewGroup) rootAttach).getChildCount();
        }

        // Not while another view is attached beside the reader or a window shows.
        if (rootAttachChildC > 1 || (mControl != null && mControl.hasShowWindow())) {
            return;
        }

        if (mCloudProgress == null) {
            return;
        }
        String strDate;
        // The date is today's label or yyyy-MM-dd.
        if (Util.compareToday(mCloudProgress.updateTime, System.currentTimeMillis())) {
            strDate = getString(R.string.today);
        } else {
            strDate = Util.getyyyy_MM_dd(mCloudProgress.updateTime);
        }
        String strDialog;
        if (ConfigMgr.getInstance().getGeneralConfig().isReadNightMode()) {
            strDialog = getString(R.string.cloud_load_book_sys_night);
        } else {
            strDialog = getString(R.string.cloud_load_book_sys);
        }

        if (StringUtil.isEmpty(mCloudProgress.mReadpostion)) {
            return;
        }
        String chapname = layoutCore.getChapterNameByPosition(mCloudProgress.mReadpostion);

        LOG.I("LOG", "rsp.mReadpostion:" + mCloudProgress.mReadpostion + " chapName:" + chapname);
        if (StringUtil.isEmpty(chapname)) {
            chapname = APP.getString(R.string.chap_name_none);
        }

        strDialog = String.format(strDialog, strDate, Util.getHH_mm(mCloudProgress.updateTime),
                (StringUtil.isEmpty(mCloudProgress.deviceName)) ? getString(R.string.device_none) : mCloudProgress.deviceName,
                chapname);

        Spanned spanned = Html.fromHtml(strDialog);
        hostActivity.getAlertDialogController().setListenerResult(
                new AutoJumpFooterListener(this));

        ViewGroup viewGroup = DefaultView.getDefaultContent("", new SpannableStringBuilder(spanned));
        hostActivity.getAlertDialogController().showDialog(getActivity(), viewGroup,
                APP.getString(R.string.syc_read_progress), false, false);
    }


    private boolean showDownloadCacheDialog() {
        BookItem bookItem = mBook == null ? null : mBook.getBookItem();
        if (bookItem == null) {
            String.valueOf(hashCode());
        } else {
            String filePath = bookItem.mFile;
        }
        String book_id = bookItem == null ? "0" : bookItem.mBookID + "";
        String sessionId = chapcache.CacheKeyHelper.buildKey(book_id);
        // Only an online book with a chapter-cache download under its session key shows the
        // dialog.
        boolean isShow = isOnlineBook() ?
                ReadOrderTaskManager.getInstance().isDownloading(sessionId)
                : false;
        if (isShow) {
            APP.showDialog(getString(R.string.exit_reading),
                    APP.getString(R.string.chap_download_cache_tip),
                    R.array.chap_cache_download, new SaveFooterListener(this, sessionId), null);
        }
        return isShow;
    }

    final void removeBookCityWindow() {
        dismissCommonWindow();
    }

    final void dismissCommonWindow() {
        if (bookCityWindow != null) {
            ViewGroup parent = (ViewGroup) bookCityWindow.getParent();
            if (parent != null) {
                parent.removeView(bookCityWindow);
            }
        }
        bookCityWindow = null;
        CityWindowManager.getInstance().setListener((CityWindowEventCallback) null);
    }

    public int getCurrentChapterId() {
        Object item = layoutCore.getCatalogItemCur();
        if (item != null && (item instanceof ChapterItem)) {
            // Chapter id is 1-based; -1 when the catalog item is not a ChapterItem.
            return ((ChapterItem) item).getId() + 1;
        }
        return -1;
    }

    public String getCurrentChapterName() {
        Object item = layoutCore.getCatalogItemCur();
        if (item != null && (item instanceof ChapterItem)) {
            return ((ChapterItem) item).getName();
        }
        return "";
    }

    @Override
    public String onLoadInformationIdeaCountEvent(int chapterIndex, float offset, int chapterCount, float percent) {
        int ideaCount = 0;
        try {
            // percent becomes 1 unless chapterIndex equals chapterCount; the chapter goes on
            // 1-based and any error gives 0.
            if (chapterIndex != chapterCount) percent = 1;

            ideaCount = ideaManager.getPercentIdeaNum(chapterIndex + 1, offset, percent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(ideaCount);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Every started activity gets disable_exit_anim, true in landscape.
        intent.putExtra("disable_exit_anim", getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivity(Intent intent) {
        intent.putExtra("disable_exit_anim", getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        super.startActivity(intent);
    }

    final boolean isOnlineBook() {
        // Online means book type 24.
        if (mBook != null && mBook.getBookItem() != null && mBook.getBookItem().mType == 24) {
            return true;
        }
        return false;
    }

    private void initDictPlugin() {
        dictPlugin = (DictPlugin) PluginFactory.createPlugin("plugin_dict2");
        if (isDictPluginInstalled()) dictPlugin.loadDict();
    }

    private boolean isDictPluginInstalled() {
        // Needs the plugin object, its meta file and an installed plugin.
        return dictPlugin != null && FILE.isExist(PluginUtil.getPlugDir("plugin_dict2") + "plugin.meta") && dictPlugin.isInstall(0, false);
    }

    /** A chapter's fee page is built again: the chapter is reloaded as postChapterChange does. */
    public void refreshFeeHtml(int chapIndex) {
        postChapterChange(chapIndex);
    }

    public void postChapterChange(int chapIndex) {
        // Nothing while the book loads; otherwise ReloadFeeTask is posted to run after the current
        // message.
        if (mBook.isLoading()) return;
        getHandler().post(new ReloadFeeTask(this, chapIndex));
    }

    @Override
    public boolean onBackPress() {
        // Back always closes the reader through finish and is consumed.
        finish();
        return true;
    }

    public boolean isBookLoading() {
        if (mBook != null) {
            return mBook.isLoading();
        }
        return false;
    }

    public void hideNavigationBarIfHidden() {
        // The navigation bar closes only when none of the windows 900000001, 900000000, 800000000
        // and 900000004 shows.
        if (!mControl.isShowing(900000001) && !mControl.isShowing(900000000) && !mControl.isShowing(800000000) && !mControl.isShowing(900000004)
                ) {
            SystemBarUtil.closeNavigationBar(getActivity());
        }

    }


    private String buildRenameLog(String file1ZeroPath, String file2Path, boolean checkFile1Zero) {
        // Paths appear only in the before log; both logs list each file's hidden, exists, read and
        // write state.
        StringBuilder info = new StringBuilder();
        if (checkFile1Zero)
            info.append("Rename Before, ");
        else
            info.append("Rename After, ");
        File fileZero = new File(file1ZeroPath);
        info.append("fileZero=");
        if (checkFile1Zero)
            info.append(file1ZeroPath);
        info.append(", isHidden=");
        info.append(fileZero.isHidden());
        info.append(", exists=");
        info.append(fileZero.exists());
        info.append(", canRead=");
        info.append(fileZero.canRead());
        info.append(", canWrite=");
        info.append(fileZero.canWrite());

        File fileNew = new File(file2Path);
        info.append(" ； fileNew=");
        if (checkFile1Zero)
            info.append(file2Path);
        info.append(", isHidden=");
        info.append(fileNew.isHidden());
        info.append(", exists=");
        info.append(fileNew.exists());
        info.append(", canRead=");
        info.append(fileNew.canRead());
        info.append(", canWrite=");
        info.append(fileNew.canWrite());

        return info.toString();
    }

    final void onChapterDownloaded(int bookId, int chapterIndex, boolean success) {
        // Tells the engine the download succeeded, whatever the arguments.
        layoutCore.notifyDownLoadChapFinish(true);
    }

    private void handleDrmError(DrmResultInfo drmResult) {
        APP.hideProgressDialog();
        // An online book with auto order buys the chapter without a dialog.
        if (isOnlineBook() && FeeManager.isAutoOrder(drmResult.bookId)) {
            DrmOrderCallback orderCallback = new DrmOrderCallback(this, drmResult);
            TraceLog.getInstance().append("chapFee,handleDrmErrorNeedBuy,isAutoOrder,bookId=" + drmResult.bookId + ",chapter=" + drmResult.chapterId);
            ReadOrderTaskDispatcher.getInstance().autoOrder(drmResult.bookId, drmResult.chapterId, orderCallback, false);
            return;
        }
        String msg;
        if (StringUtil.isEmptyNull(drmResult.msg)) {
            msg = getString(R.string.tip_openbook_fail_drm_usr_invalid);
        } else {
            msg = drmResult.msg;
        }

        ActivityBase context = (ActivityBase) getActivity();
        context.getAlertDialogController().setListenerResult(
                new DrmErrorFooterListener(this, drmResult));
        String btnLeft = getString(R.string.btn_cancel);
        String btnMiddle = "";
        String btnRight = getString(R.string.drm_error_dialog_positive);
        // Buttons: status 1 adds the middle button, status 3 keeps only the right one, otherwise
        // before free reading the middle one offers free reading.
        drmSingleButton = false;
        if (drmResult.mStatus == 1) {
            btnMiddle = getString(R.string.drm_error_dialog_neutral);
        } else if (drmResult.mStatus == 3) {
            btnRight = getString(R.string.drm_error_dialog_single_btn);
            drmSingleButton = true;
            btnLeft = "";
            btnMiddle = "";
        } else if (!freeReadAllowed) {
            btnMiddle = getString(R.string.drm_error_dialog_free_read);
        }
        context.getAlertDialogController().showDialog(context, msg,
                getString(R.string.ask_tital), btnLeft, btnMiddle, btnRight, true, false);
    }

    private void resumeDrmPending() {
        // An online book completes the open before free reading, or reopens mLoginChapterIndex
        // with ad support after; a local book reloads through 410.
        if (isOnlineBook()) {
            if (!freeReadAllowed) {
                onBookOpenSuccess();
            } else {
                TraceLog.getInstance().clear();
                TraceLog.getInstance().append("chapFee,resumeDrm,bookId=" + getBookId2() + ",chapter=" + mLoginChapterIndex);
                openBookWithRetry(getBookId2(), mLoginChapterIndex, true);
            }
        } else {
            getHandler().sendEmptyMessage(410);
        }
    }

    public ArrayList<View> getTopViews() {
        ArrayList<View> topViews = new ArrayList<View>();
        if (mMenuBar != null && mMenuBar.getTopView() != null) {
            topViews.add(mMenuBar.getTopView());
        }
        return topViews;
    }

    public ArrayList<View> getBottomViews() {
        // null, not an empty list, when no window has a bottom view.
        ArrayList<View> listPopupWindow = new ArrayList<>();
        if (mMenuBar != null && mMenuBar.getBottomView() != null) {
            listPopupWindow.add(mMenuBar.getBottomView());
        }
        if (mAllFontWindow != null && mAllFontWindow.getBottomView() != null) {
            listPopupWindow.add(mAllFontWindow.getBottomView());
        }
        if (mAutoScrollWindow != null && mAutoScrollWindow.getBottomView() != null) {
            listPopupWindow.add(mAutoScrollWindow.getBottomView());
        }
        if (chapterWindow != null && chapterWindow.getBottomView() != null) {
            listPopupWindow.add(chapterWindow.getBottomView());
        }
        return listPopupWindow.size() > 0 ? listPopupWindow : null;
    }

    public void showDeleteContentDialog() {
        // Shown once per fragment, only when the per-book flag is set, the host is ActivityBase
        // and the book is an online EPUB.
        if (isDeleteDialogShown) {
            return;
        }
        if (!AssetStore.getInstance().getBoolean("chapter_content_delete_dialog" + getBookId2(), false)) {
            return;
        }
        if (getActivity() == null || !(getActivity() instanceof ActivityBase)) {
            return;
        }
        if (mBook instanceof EpubBook
                && !mBook.isLocalBook()) {
            isDeleteDialogShown = true;
            AlertDialogController controller = ((ActivityBase) getActivity()).getAlertDialogController();
            ViewGroup viewDelete = (ViewGroup) View.inflate(getActivity(), R.layout.delete_content_check, null);
            Util.applyAlertDialogCenterMargin(viewDelete);
            TextView textView = (TextView) viewDelete.findViewById(R.id.delete_content_show);
            textView.setText(R.string.read_chap_error_delete_content);
            CheckBox mCheckbox = (CheckBox) viewDelete.findViewById(R.id.delete_source_checkbox);
            mCheckbox.setOnClickListener(new ShowAgainCheckListener(this, mCheckbox));
            viewDelete.findViewById(R.id.checkbox_container).setOnClickListener(new ToggleCheckListener(this, mCheckbox));
            controller.setListenerResult(new DeleteCacheDialogListener(this, mCheckbox));
            controller.showDialogSingle(getActivity(), viewDelete, APP.getString(R.string.ask_tital), APP.getString(R.string.btn_cancel),
                    "", APP.getString(R.string.btn_ok), false, true);
        }
    }

    public void setReadingPadding(int[] padding) {
        this.mMargins = padding;
    }

    public void resetBookPosition() {
        if (mBook != null) {
            mBook.setReadPosition(0, 0);
        }
    }

    private boolean isBookInvalid() {
        // True for a missing book or item, a local or completed book, or id 0.
        return mBook == null || mBook.getBookItem() == null || mBook.isLocalBook()
                || mBook.getBookItem().mBookOverStatus == 1 || mBook.getBookItem().mBookID == 0;
    }

    @Override
    public byte[] loadToken(int chapIndex, int tokenType) {
        // Engine token callback: returns only after TokenDownloader.download, which also fills the
        // chapter text that ApplyTextRunnable applies on the main thread.
        StringBuilder chapBodyReturn = new StringBuilder();
        byte[] result = TokenDownloader.download(chapIndex, tokenType,
                chapBodyReturn);

        IreaderApplication.getInstance().runOnMainThread(
                new ApplyTextRunnable(this, chapBodyReturn));
        return result;
    }

    public ChapPackDownloadTask.ChapPackDownloadProgressListener getChapPackListener() {
        // null without a catalog window.
        if (chapterMarkWindow != null) {
            return chapterMarkWindow.getChapPackDownloadListener();
        }
        return null;
    }

    public DownloadCallback getChapPackObserver() {
        if (chapterMarkWindow != null) {
            return chapterMarkWindow.getChapPackDownloadObserver();
        }
        return null;
    }

    /**
     * The current chapter's id, which counts from 1.
     */
    public int getChapterId() {
        return getCurrentChapter() + 1;
    }

    public int getCurChapterItemId() {
        return getChapterId();
    }

    /**
     * Order state from OrderPresenter: 0 is a book not bought. The catalog window shows it.
     */
    public void showOrderState(int state) {
        if (chapterMarkWindow != null) {
            chapterMarkWindow.setIsUserAssets(state != 0);
        }
    }

    /**
     * The book is bought, as a single book or by chapters, at the price given; the catalog
     * window shows it as the user's.
     */
    public void showPurchaseInfo(boolean isSingle, String priceDesc, String price) {
        if (chapterMarkWindow != null) {
            chapterMarkWindow.setIsUserAssets(true);
        }
    }

    /**
     * 处理章节包计费信息消息
     */
    private void handleChapPackFeeMessage(Message msg) {
        if (!isOnlineBook()) {
            return;
        }

        if (msg.obj != null && msg.obj instanceof ChapPackFeeInfo) {
            ChapPackFeeInfo feeInfo = (ChapPackFeeInfo) msg.obj;
            // A start above the end is a failed buy: a toast, and a fee order when the start lies
            // within the catalog.
            if (feeInfo.startIndex > feeInfo.endIndex) {
                APP.showToast(APP.getResources().getString(
                        R.string.chap_download_buy_fail));
                int catalogCount = layoutCore.getCatalogCount();
                if (catalogCount > 0 && feeInfo.startIndex <= catalogCount) {
                    if (mControl != null
                            && mControl
                            .isShowing(900000008)) {
                        mControl.dissmiss(900000008);
                    }
                    startFeeOrder(0, true);
                }
            } else {
                boolean isAllowDownload = false;
                // assetInfo lists owned ranges "a-b" separated by commas. The search marks a range
                // chapter from startIndex on that is missing, and the value is then inverted, so
                // the fee order opens only when no such chapter exists; the download starts when
                // one does, on a parse error, or without assetInfo. "1-10,20-30" with start 5
                // checks 5..10 and 20..30.
                if (!StringUtil.isEmpty(feeInfo.assetInfo)) {
                    // 区间格式为 "起始章-结束章"，逗号分隔
                    try {
                        String[] preferParts = feeInfo.assetInfo
                                .split(",");
                        for (String preferPart : preferParts) {
                            String[] parts = preferPart.split("-");
                            if (parts.length == 2) {
                                int endCid = Integer.parseInt(parts[1].trim());
                                if (endCid >= feeInfo.startIndex) {
                                    int startCid = Integer.parseInt(parts[0].trim());
                                    if (startCid <= endCid) {
                                        for (int cid = startCid; cid <= endCid; cid++) {
                                            if (cid < feeInfo.startIndex) {
                                                continue;
                                            }
                                            if (((EpubBook) mBook).isChapterMissing(cid - 1)) {
                                                isAllowDownload = true;
                                                break;
                                            }
                                        }
                                    }

                                    if (isAllowDownload) {
                                        break;
                                    }
                                }
                            }

                        }
                        isAllowDownload = !isAllowDownload;
                    } catch (Exception e) {
                        isAllowDownload = false;
                    }
                }
                if (isAllowDownload) {
                    if (mControl != null
                            && mControl
                            .isShowing(900000008)) {
                        mControl.dissmiss(900000008);
                    }
                    startFeeOrder(0, true);
                } else {
                    ReadOrderTaskDispatcher.getInstance().startDownload(1, "", feeInfo,
                            getChapPackObserver(), getChapPackListener());
                }
            }
        }
    }

    /**
     * 请求下载章节包
     */
    private void requestChapPackDownload() {
        // Only an online book during a fee order, with no book or attachment download running.
        if (!isOnlineBook()) {
            return;
        }
        if (feeOrdering && mBook != null) {
            // 书籍是否已经在下载
            String cpsId = BookPathUtil
                    .getBookPath(getBookIdText());
            if (ReadOrderTaskManager.getInstance().getTask(cpsId) != null) {
                return;
            }
            // 书籍附件是否正在下载
            cpsId = BookPathUtil
                    .getAttachmentPath(getBookIdText());
            if (ReadOrderTaskManager.getInstance().getTask(cpsId) != null) {
                return;
            }

            int cursor = mBook.getCurrentChapterIndex();

            // Finds the first missing chapter from the current one: current 3 with 3 and 4 present
            // and 5 missing gives 5, sent as 1-based 6; with none missing it ends at the chapter
            // count.
            while (cursor < mBook.getChapterCount() && !((EpubBook) mBook).isChapterMissing(cursor)) {
                cursor++;
            }
            // 从1开始计数
            cursor += 1;

            ChapPackFeeInfo feeInfo = new ChapPackFeeInfo();
            feeInfo.bookId = getBookId2();
            feeInfo.bookName = getBookName();
            feeInfo.startIndex = cursor;
            String url = URL.appendURLParam(URL.URL_EBK3_KEY_DOWNLOAD
                    + getBookIdText());

            ReadOrderTaskDispatcher.getInstance().startDownload(1, url, feeInfo,
                    getChapPackObserver(), getChapPackListener());
        }
    }

    public void onMenuViewAttached(View view) {
    }

    void reportChapAdShow(String adId) {
        LOG.D("chapad2", "reportChapAdShowEvent mBook: " + mBook + " adId: " + adId);
        if (mBook == null || mBook.getBookItem() == null) {
            return;
        }
        String bookId = "" + mBook.getBookItem().mBookID;
        LOG.D("chapad2", "reportChapAdShowEvent done, bookId: " + bookId + " bookName: " + mBook.getBookItem().mName + " adId: " + adId);
    }

    private void checkShowAddWindow() {
        // Scheduled only for a book not on the shelf and not already handled.
        boolean show = !addShelfChecked && canAddToShelf();
        LOG.D("add2", "checkShowAddWindow show: " + show);
        if (!show) {
            return;
        }
        Handler handler = getHandler();
        if (handler != null) {
            // 300000 ms is 5 minutes.
            handler.sendEmptyMessageDelayed(920028, 300000L);
        }
    }

    private void showAddShelfWindow() {
        LOG.D("add2", "showAddShelfWindow");
        WindowAddShelfNotice notice = new WindowAddShelfNotice(getActivity());
        notice.setListenerMenuBar(new AddShelfMenuListener(this, notice));
        mControl.show(900000012, notice);
        Handler handler = getHandler();
        if (handler != null) {
            // The prompt closes after 5000 ms through 920029.
            handler.sendEmptyMessageDelayed(920029, 5000);
        }
        EventCollector.onEvent("toast_add_bookshelf", "加入书架");
    }

    private void releaseBook() {
        // Release runs even for a null item; the caches clear only with one.
        BookItem item = mBook == null ? null : mBook.getBookItem();
        BookManager.release(item);
        if (item != null) {
            BookCacheManager.getInstance().clear(item.mBookID);
            BookStateManager.getInstance().clear(item.mBookID);
        }
    }

    final void updateStatusBarTint() {
        updateStatusBarColor();
    }

    final void updateStatusBarColor() {
        // Night mode uses the night tint with setDarkStatus false; day uses the menu colour with
        // setDarkStatus true.
        if (ConfigMgr.getInstance().getGeneralConfig().isReadNightMode()) {
            if (tintManager != null) {
                tintManager.setStatusBarTintResource(R.color.nightReadLayout);
            }
            StatusBarHelper.setDarkStatus(getActivity(), false);
        } else {
            if (tintManager != null) {
                tintManager.setStatusBarTintResource(R.color.read_menu_bg);
            }
            StatusBarHelper.setDarkStatus(getActivity(), true);
        }
    }

    private void onReadingStarted() {

    }

    private void onTextSelected(String textSelection) {

    }

    private final void onHighlightAreaChanged(JNIMessageStrs textSelection,
                                              Rect rect) {

    }

    final void onChapterChanged() {

    }

    final void onPageChanged() {

    }

    final void onPageFlipped(int pageType) {

    }

    private void onSpeakStateChanged(String extra, boolean speaking,
                                     boolean isFromUser) {

    }

    private void onBookClosed() {

    }

    /**
     * Each gesture goes to the engine first with coordinates cut to int; null events are refused,
     * and the base class handles what the engine declines.
     */
    class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent downEvent, MotionEvent event,
                                float distanceX, float distanceY) {
            if (downEvent == null || event == null) {
                return false;
            }
            if (layoutCore.onScroll((int) downEvent.getX(),
                    (int) downEvent.getY(), (int) event.getX(),
                    (int) event.getY(), distanceX, distanceY)) {
                return true;
            }
            return super.onScroll(downEvent, event, distanceX, distanceY);
        }

        @Override
        public boolean onFling(MotionEvent downEvent, MotionEvent event,
                               float velocityX, float velocityY) {
            if (downEvent == null || event == null) {
                return false;
            }
            if (layoutCore.onFliping((int) downEvent.getX(),
                    (int) downEvent.getY(), (int) event.getX(),
                    (int) event.getY(), velocityX, velocityY)) {
                return true;
            }
            return super.onFling(downEvent, event, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (event == null) {
                return false;
            }
            if (layoutCore.onSingleTap((int) event.getX(),
                    (int) event.getY())) {
                return true;
            }
            return super.onSingleTapUp(event);
        }

        @Override
        public void onLongPress(MotionEvent event) {
            if (event == null) {
                return;
            }
            if (!layoutCore.onLongPress((int) event.getX(), (int) event.getY())) {
                super.onLongPress(event);
            }
        }
    }

    @Override
    public String getEventPageKey() {
        // The page key for event logging is id= plus bookIdText.
        return "id=" + bookIdText;
    }

    @Override
    public String getEventPageName() {
        return "书籍阅读页";
    }

    @Override
    public JNIHtmlItem onLoadFeeHtml(int chapIndex) {
        return null;
    }

    @Override
    public JNIHtmlItem onLoadPagePatchHtml(int pageIndex, int chapIndex,
                                           boolean isChapEnd, boolean isBookEnd) {

        return null;
    }

    @Override
    public JNIHtmlItem onLoadPageAdHtml(int pageIndex, int chapIndex, RectF lastReadRect, RectF lastWeComp, int marginTop, boolean fullComp) {

        return null;
    }

    private void registerBrightnessObserver() {
        // Observes brightness, including descendant URIs, on a handler of the calling thread.
        brightnessObserver = new BrightnessObserver(this, new Handler());
        getActivity().getContentResolver().registerContentObserver(
                Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS),
                true,
                brightnessObserver);
    }

    public void onNightChanged() {

    }

    private void showNoteBubble(String noteKey) {
        // No key uses the emphasised note's id; an empty result shows nothing.
        List<BookHighLight> bookHighlights = StringUtil.isEmpty(noteKey) ? mPresenter.queryHighLightNotes(HighLighter.sNoteIdForStrong)
                : mPresenter.queryHighLightsByKeyIds(noteKey);
        if (bookHighlights == null || bookHighlights.size() == 0) return;
        ReadNoteBubbleClickListener listener = new ReadNoteBubbleClickListener(BookBrowserFragment.this);
        int w = contentRoot.getMeasuredWidth();
        int h = contentRoot.getMeasuredHeight();
        mControl.show(900000013, new WindowReadNoteBubble(getContext(), bookHighlights, listener, w, h, layoutCore));
    }

    final void dismissNoteBubble() {
        dismissNoteBubbleAndReset(true);
    }

    private void dismissNoteBubbleAndReset(boolean isReset) {
        mControl.dissmiss(900000013);
        resetNoteHighlight(isReset);
    }

    private void resetNoteHighlight(boolean isRefresh) {
        // -1 means no emphasised note; TouchDetector calls this on any touch while one is set.
        HighLighter.sNoteIdForStrong = -1;
        HighLighter.sIsShowNoteNaviIcon = false;
        if (isRefresh) {
            scheduleRefresh();
        }
    }

    private void showNoteHighlight(RectF actionBounds) {
        NoteHighlightClickListener listener = new NoteHighlightClickListener(BookBrowserFragment.this);
        mControl.show(900000014, new WindowReadNoteHighlight(getContext(), actionBounds, listener));
    }

    /**
     * Touch pipeline: reset note emphasis, stop auto-scroll (consumed), shift coordinates by the
     * content translation, engine pre-hook, gesture detection, engine post-hook when nothing took
     * the event. The false return leaves the event unconsumed.
     */
    class TouchDetector extends GestureDetector {
        public TouchDetector(OnGestureListener listener) {
            super(BookBrowserFragment.this.getActivity(), listener);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event == null) {
                return false;
            }

            if (HighLighter.sNoteIdForStrong >= 0) {
                resetNoteHighlight(true);
            }

            if (mAutoScrollController != null
                    && mAutoScrollController.isRunning()) {
                mAutoScrollController.stop();
                return true;
            }

            int action = Util.getJNIMotionEventAction(event);

            int x = (int) event.getX();
            int y = (int) event.getY();

            boolean processed = false;

            // 如果动画移动了位置，那么按照实际事件计算
            if (Build.VERSION.SDK_INT >= 14) {
                // The translation comes from the bookmark pull; the engine gets both raw and
                // shifted points.
                x += getViewTranslation(contentRoot, true);

                y += getViewTranslation(contentRoot, false);
            }

            if (layoutCore.onTouchEventBeforeGST((int) event.getX(),
                    (int) event.getY(), x, y, action)) {
                return true;
            }
            try {
                // Gesture exceptions are printed and count as unprocessed.
                processed = super.onTouchEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (processed) {
                return true;
            }
            layoutCore.onTouchEventAfterGST((int) event.getX(),
                    (int) event.getY(), x, y, action);

            return false;
        }
    }

    /* ---------------- called by the pieces, defined by none: written from their callers ---------------- */

    /** The result of the last open, as OpenBookCallback records it. */
    String lastOpenResult;
    /**
     * One observer at a time, made in startScreenOn and removed in releaseScreenOn.
     */
    private ContentObserver mScreenObserver;

    public boolean isFinishing() {
        // No attached activity counts as finishing.
        return getActivity() == null || getActivity().isFinishing();
    }

    public boolean isStoped() {
        return hostActivity == null || hostActivity.isStoped();
    }

    void showProgressDialog(String text, APP.CancelCallback listener, Object param) {
        APP.showProgressDialog(text, listener, param);
    }

    void hideProgressDialog() {
        APP.hideProgressDialog();
    }

    /** 90017/90018: the engine loads a chapter it has to wait for. */
    private void showLoadingView() {
        showProgressDialog(getResources().getString(R.string.opening_tip), new FragmentCancelListener(this), null);
    }

    private void hideLoadingView() {
        hideProgressDialog();
    }

    /** Closes the tips laid over the page (float tip, tip view), which a page turn or menu replaces. */
    private void closeReadMenuWindow() {
        dismissFloatTipWindow();
        dismissTipView();
    }

    /** Closes the read-aloud panel. */
    private void releaseSpeechWindow() {
        if (mControl != null && mControl.isShowing(900000004)) {
            mControl.dissmiss(900000004);
        }
        chapterWindow = null;
    }

    /** A resume after the reading settings changed elsewhere lays the book out again. */
    private void checkResumeState() {
        if (mIsResumeDirty || sNeedRefresh) {
            // Both flags clear even without an engine, in which case nothing is applied.
            mIsResumeDirty = false;
            sNeedRefresh = false;
            if (layoutCore != null) {
                applyReadConfig();
                scheduleRefresh();
            }
        }
    }

    /** Follows the system screen timeout, which the screen-on timer counts against. */
    private void registerScreenObserver() {
        if (mScreenObserver != null || getActivity() == null) {
            return;
        }
        // Any change re-reads the timeout and restarts the screen timer.
        mScreenObserver = new ContentObserver(getHandler()) {
            @Override
            public void onChange(boolean selfChange) {
                try {
                    hostActivity.mScreenTimeOut = Settings.System.getInt(getActivity().getContentResolver(), "screen_off_timeout");
                    hostActivity.restScreenOn();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        getActivity().getContentResolver().registerContentObserver(
                Settings.System.getUriFor("screen_off_timeout"), false, mScreenObserver);
    }

    private void unregisterScreenObserver() {
        if (mScreenObserver != null && getActivity() != null) {
            getActivity().getContentResolver().unregisterContentObserver(mScreenObserver);
        }
        mScreenObserver = null;
    }

    /* Engine events (handleMessage). */

    private void onBookOpenStart() {
        // finish proceeds while this is true even though the engine has no open book yet.
        loadInProgress = true;
    }

    /** The book is open and its catalog is in the engine. */
    private void onBookOpened() {
        isOpened = true;
        // True only when the book reports catalog entries.
        hasCatalog = mBook != null && mBook.getCatalogCount() > 0;
    }

    /** 90003/90005: a page is shown after an open or a jump. */
    private void onPageLoaded(boolean isRefresh) {
        loadInProgress = false;
        // Navigation handling needs both the engine and the idea manager.
        if (layoutCore != null && ideaManager != null) {
            onNavigated(true);
        }
        onPageChanged();
    }

    private void onChapterLoaded(boolean success) {
        onChapterChanged();
    }

    /** 90023: the page turned into another chapter. */
    private void onChapterIndexChanged(int chapIndex) {
        onChapterChanged();
        updateChapterPosition(chapIndex);
    }

    private void updateChapterPosition(int chapIndex) {
        if (mMenuBar != null && mMenuBar.isShown()) {
            mMenuBar.refreshChapUI();
        }
    }

    /** 90037: a page turned, forward when next is true. */
    private void onPageTurned(boolean next) {
        onPageFlipped(next ? 1 : 0);
        onPageChanged();
    }

    private void onPagingAnimEnd() {
        if (galleryManager != null) {
            galleryManager.refresh();
        }
    }

    private void onScrollStateChanged(int state) {
        // Any non-zero scroll state counts as pending.
        autoScrollPending = state != 0;
    }

    private void onBookmarkChanged() {
        if (highLighter != null && mBook != null) {
            highLighter.setBookMarks(mBook.getBookMarks());
        }
    }

    private void refreshPage() {
        if (layoutCore != null) {
            // false refreshes in place; refreshReadLayout passes true after a size change.
            layoutCore.onRefreshPage(false);
        }
    }

    private void refreshReadingState() {
        refreshPage();
        if (mMenuBar != null && mMenuBar.isShown()) {
            mMenuBar.refreshChapUI();
        }
    }

    /** The layout changed size (rotation, multi-window): the page is laid out again. */
    private void refreshReadLayout() {
        if (layoutCore != null) {
            layoutCore.onRefreshPage(true);
        }
    }

    /** The theme changed: the reading colours are applied again. */
    private void refreshTheme() {
        if (layoutCore != null) {
            applyReadConfig();
            layoutCore.onRefreshPage(false);
        }
        updateStatusBarColor();
    }

    /** The account changed: what the user may read is asked again. */
    private void refreshUserState() {
        if (mBook != null && layoutCore != null && layoutCore.isBookOpened()) {
            mBook.reloadBook();
        }
    }

    /** 920018: a message of another part of the app, handed to the reading pendant. */
    private void onExternalMessage(Message msg) {
        if (readWidget != null && msg.obj instanceof String) {
            readWidget.refresh(getBookIdText());
        }
    }

    /** 90019/90020: turns one page back (-1) or on (1), as the volume keys do. */
    private void turnPage(int direction) {
        if (layoutCore == null) {
            return;
        }
        // A synthetic down event goes through the same code mapping as hardware keys: forward uses
        // volume down, back volume up.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN,
                direction > 0 ? KeyEvent.KEYCODE_VOLUME_DOWN : KeyEvent.KEYCODE_VOLUME_UP);
        layoutCore.onKey(Util.getJNIKeyEventCode(event), Util.getJNIKeyEventAction(event));
    }

    /** Stops reading aloud. */
    private void stopReading() {
        if (ttsController != null && ttsController.isPlaying()) {
            ttsController.stop(BID.StopReason.notRecord, true);
        }
    }

    private void onTtsRangeChanged(int start, int end) {
        refreshPage();
    }

    private void showChapterTip(String tip) {
        if (!TextUtils.isEmpty(tip)) {
            APP.showToast(tip);
        }
    }

    /** 90029: an image of the page, shown enlarged. */
    private void showImagePopup(JNIMessageStrs msg, Rect rect) {
        if (msg == null || rect == null) {
            return;
        }
        showFeeDialog(msg, 0, rect, false);
    }

    /** 90030/90031: a tap on a highlight or an idea mark. */
    private void showIdeaPopup(JNIMessageStrs msg, int keyId, Rect rect, boolean isPercent) {
        if (rect != null) {
            setClipRect(rect.left, rect.top, rect.right, rect.bottom);
        }
        onHighLightClick(keyId);
    }

    private void showLinkPopup(String url, Rect rect, String extra) {
        if (!TextUtils.isEmpty(url) && mChapterAdHandler != null) {
            mChapterAdHandler.handleUrl(getActivity(), mBook, url);
        }
    }

    private void showTextPopup(String text, Rect rect) {
        if (!TextUtils.isEmpty(text)) {
            APP.showToast(text);
        }
    }

    /** 10101/10102: a link of the page; inner links stay in the book. */
    private void openUrl(String url, boolean isInner, boolean isOuter) {
        if (TextUtils.isEmpty(url) || mChapterAdHandler == null) {
            return;
        }
        // An inner link without a scheme is a book position; anything else goes to the URL
        // handler.
        if (isInner && layoutCore != null && !url.contains("://")) {
            layoutCore.onGotoPosition(url);
            return;
        }
        mChapterAdHandler.handleUrl(getActivity(), mBook, url);
    }

    private void showFloatWindow(RectF rect) {
        relocateFloatTipWindow();
    }

    /** The highlight just added replaces the selection on the page. */
    private void onHighlightAdded() {
        dismissHighLight(true);
    }

    private void updateHighLightView() {
        if (highLightView != null) {
            highLightView.invalidate();
        }
    }

    private boolean isChapterListUpdated() {
        return mBook != null && mBook.getBookItem() != null && mBook.getBookItem().mNewChapCount > 0;
    }

    private void reloadChapterList() {
        loadCatalog();
    }

    /** A book not yet on the shelf may be offered for it. */
    private boolean canAddToShelf() {
        // Not on the shelf means hidden from it or an item id of -1.
        return mBook != null && mBook.getBookItem() != null
                && (mBook.getBookItem().mShelfHide || mBook.getBookItem().mID == -1);
    }

    private void showBatchOrder(int chapterIndex) {
        orderChapter(chapterIndex);
    }

    /* Called by the helper classes. */

    boolean isFeeWindowShowing() {
        return mImageViewInBook != null && mImageViewInBook.isShow();
    }

    void shareText(String text, boolean isNote) {
        if (TextUtils.isEmpty(text) || getActivity() == null) {
            return;
        }
        // Shares through the system chooser, then drops the selection.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, null));
        clearHighLightSelection();
    }

    /** Describes a resource file and its target for the failure log. */
    String checkResourcePath(String resourcePath, String targetPath, boolean beforeRename) {
        return (beforeRename ? "before" : "after") + ", src=" + resourcePath + ", exist=" + FILE.isExist(resourcePath)
                + ", dst=" + targetPath + ", exist=" + FILE.isExist(targetPath);
    }

    void handleDrmFail(int code, String msg) {
        hideProgressDialog();
        // An empty message uses the invalid-user text.
        APP.showToast(TextUtils.isEmpty(msg) ? getString(R.string.tip_openbook_fail_drm_usr_invalid) : msg);
    }

    void showRejectDeviceMsg(DrmResultInfo drmInfo) {
        hideProgressDialog();
        APP.showToast(TextUtils.isEmpty(drmInfo.msg) ? getString(R.string.tip_openbook_fail_drm_usr_invalid) : drmInfo.msg);
    }

    /** A book-error kind chosen in showErrorDialog; it is logged with the selected text. */
    void onListDialogItemSelected(int position, String highlightText) {
        LOG.E("book_error", "type=" + position + ", book=" + getBookIdText() + ", text=" + highlightText);
        clearHighLightSelection();
    }

    String recordOpenResult(String data, String event) {
        // Joins event and data for the open error record: "open, data", or just "open" when data
        // is null.
        String result = event + (data == null ? "" : ", " + data);
        if (hostActivity != null) {
            hostActivity.recordOpenError(result);
        }
        return result;
    }
}
