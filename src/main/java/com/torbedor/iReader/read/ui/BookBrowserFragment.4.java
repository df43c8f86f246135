package com.torbedor.iReader.read.ui;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.util.ArrayMap;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import app.readtime.ReadStatTracker;
import autoscroll.AutoScrollController;
import note.sync.BookIdeaKeys;
import note.sync.BookMarkSyncManager;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.BookHighLight;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.CollectionEventLogger;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.plugin.PluginTTS;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Book.EpubBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Config.Config_Read;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tts.TtsController;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ReadSettings;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.OrderPresenter;
import com.torbedor.iReader.ui.window.AbsWindow;
import com.torbedor.iReader.ui.window.WindowAllFont;
import com.torbedor.iReader.ui.window.WindowAutoScroll;
import com.torbedor.iReader.ui.window.WindowChapterMark;
import com.torbedor.iReader.ui.window.WindowLineNote;
import com.torbedor.iReader.ui.window.WindowReadTTS;
import com.torbedor.read.iReader.plugin.R;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * 书籍阅读页面：负责页面的实现，事件的分发
 */
public class BookBrowserFragment extends BaseFragment<OrderPresenter> implements JNIEventCallback, JNITokenLoader, GlobalObserver.EpubFontSwitchObserver {

    public static boolean autoScrollEnabled = false;

    /**
     * 阅读页面底层容器
     */
    private FrameLayout contentContainer;

    /**
     * 阅读页面的root
     */
    public BookViewContentRoot contentRoot;
    /**
     * 排版核心，接收各项排版参数
     */
    public LayoutCore layoutCore;
    /**
     * 笔记管理类
     */
    public IdeaManager ideaManager;
    /**
     * 负责书内搜索
     */
    Searcher mSearcher;
    /**
     * 控制layoutCore参数的变更
     */
    public ConfigChanger configChanger;
    /**
     * 荧光笔
     */
    HighLighter highLighter;
    /**
     * TTS 控制
     */
    TtsController ttsController;

    private BookHighLight mBookHighLight;

    private Rect clipRect;

    boolean loadInProgress;
    public boolean isLoading;

    /**
     * 防止重复执行刷新
     */
    boolean isNightMode = false;

    boolean mIsBookOpened;

    /**
     * 是否竖排
     */
    private boolean mIsFeeChecked;

    private boolean mHasFullscreen;

    int lastErrorFlag = -1;
    int mCustomHeight = -1;

    long lastTimestamp;

    AbsWindow mAutoScrollWindow; // 自动滚屏面板
    AbsWindow chapterWindow; // 听书面板
    /***
     * 阅读统计
     */
    ReadStatTracker exitListener;
    private WindowAllFont mAllFontWindow; // 字体面板
    /**
     * 自动翻页控制器
     */
    AutoScrollController mAutoScrollController;

    GalleryManager galleryManager;
    /**
     * 当前书籍信息
     */
    public BookManager mBook;
    public String bookKey = "";

    /**
     * 核心View的根节点
     */
    private View mRootView;

    /**
     * 是否使用耳机听书
     */
    boolean mIsHeadsetTts = false;

    Activity_BookBrowser_TXT hostActivity;

    private BroadcastReceiver mReceiver;

    private String mBookName;
    private String mBookPath;
    Time mTime = new Time();

    String bookIdText;

    /**
     * 手势识别
     */
    GestureDetector mGestureDetector;

    public MotionEvent mLastMotionEvent = null;

    private int chapIndexPending = -1;

    private Runnable mPostRunnable = new RefreshPageRunnable(this);
    /**
     * 全屏模式下上、下、左、右的边距
     */
    private int[] mMargins = new int[]{0, 0, 0, 0};
    /**
     * vivo 全面屏竖屏无导航键时，为底部infobar预留的空隙
     */
    private int mInfoBarPadding = Util.dipToPixel2(6);
    /**
     * 硬按键事件监听
     */
    private View.OnKeyListener mKeyListener;

    /**
     * 目录书签面板
     */
    private WindowChapterMark chapterMarkWindow;

    /**
     * 划线笔记面板
     */
    WindowLineNote lineNoteWindow;

    /**
     * isNightMode stays true from here until the posted runnable runs. Repeated calls within that
     * time are dropped, so bursts collapse into one refresh 200 ms later.
     */
    final void scheduleRefresh() {
        if (isNightMode) {
            // 防止2次执行
            return;
        }
        isNightMode = true;
        // Removing before posting keeps at most one pending refresh in the queue.
        getHandler().removeCallbacks(mPostRunnable);
        getHandler().postDelayed(mPostRunnable, 200);
    }

    final void applyReadConfig() {
        ConfigMgr instance = ConfigMgr.getInstance();
        instance.load();
        Config_Read configRead = instance.getReadConfig();
        RenderConfig renderConfig = configRead.buildRenderConfig();
        //apply to core
        ViewConfiguration configuration = ViewConfiguration.get(getActivity());
        // Scale the platform touch slop by 1.5 before handing it to the core as its minimum drag
        // distance; for example, a slop of 16 px gives 24 px.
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
        layoutCore.setConfigLineSpaceInnerPer(configRead.mRead_Style.g * 0.5f);

        layoutCore.setConfigLineSpacePer(configRead.mRead_Style.g);

        // 段间距
        layoutCore.setConfigSectSpaceInnerPer(configRead.mRead_Style.h);

        layoutCore.setConfigSectSpacePer(configRead.mRead_Style.h);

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

        boolean mIsPortrait = true;
        boolean hasNavigationBar = false;
        if (getActivity() != null && getActivity() instanceof ActivityBase) {
            hasNavigationBar = ((ActivityBase) getActivity()).phoneHasNav();
            mIsPortrait = (boolean) APP.isScreenPortrait;
        }
        // 上 下 左 右
        boolean showTopInfo;
        boolean showBottomInfo;
        boolean showLeftInfo;
        // The notch height replaces the top padding only when the screen has a notch, the top info
        // bar and system bar are both hidden, and no book is loading. It also has to be portrait,
        // or the upper pane of a multi-window split.
        showTopInfo = (ReadSettings.isNotchScreen && !configRead.mEnableShowTopInfobar && !configRead.mEnableShowSysBar && !isBookLoading()) && (mIsPortrait || (APP.isInMultiWindowMode && !APP.isInMultiWindowBottom));


        showBottomInfo = ReadSettings.isNotchScreen && !configRead.mEnableShowBottomInfobar && !hasNavigationBar && !isBookLoading() && mIsPortrait;
        showLeftInfo = ReadSettings.isNotchScreen && !hasNavigationBar && !mIsPortrait;
        //刷边距
        int paddingLeft;
        // In landscape on a notch screen the left padding is at least 1.2 times the left
        // fullscreen margin; for example, a margin of 80 gives at least 96.
        if (ReadSettings.isNotchScreen && !mIsPortrait) {
            paddingLeft = (int) Math.max(renderConfig.getPaddingLeft(), mMargins[0] * 1.2);
        } else {
            paddingLeft = renderConfig.getPaddingLeft();
        }
        layoutCore.setConfigPadding(paddingLeft,
                showTopInfo ? ReadSettings.notchHeight : renderConfig.getPaddingTop(),
                showLeftInfo ? Math.max(ReadSettings.notchHeight * 2 / 3, renderConfig.getPaddingRight()) : renderConfig.getPaddingRight(),
                showBottomInfo ? ReadSettings.notchHeight : renderConfig.getPaddingBottom());
        layoutCore.setConfigMiddleRidge(Util.dipToPixel(APP.getAppContext(), configRead.mMiddleRidgeWidth));
        layoutCore.setConfigLowMemory(DeviceInfor.isLowMemory(getActivity()));

        //vivo全面屏手机手势导航在下方，单独留出空隙
        if (ReadSettings.isNotchScreen && Util.isVivoPhone() && mIsPortrait && !hasNavigationBar) {
            // The second height adds mInfoBarPadding below the info bar. This applies only for
            // portrait vivo notch screens without a navigation bar.
            layoutCore.setConfigInfobarH(renderConfig.getInfoBarHeight(), renderConfig.getInfoBarHeight() + mInfoBarPadding);
        } else {
            layoutCore.setConfigInfobarH(renderConfig.getInfoBarHeight());
        }

        // A layout direction stored with the book overrides the user's vertical-layout setting.
        if (mBook != null && mBook.hasLayoutDirection()) {
            mIsFeeChecked = mBook.isVerticalLayout();
        } else {
            mIsFeeChecked = configRead.mIsVLayout;
        }
        layoutCore.setConfigIsVerticalLayout(mIsFeeChecked);
        // highLighter is null on the first call from initLayoutCore; initHighLighter then applies
        // the vertical flag itself.
        if (highLighter != null) {
            highLighter.setIsVertical(mIsFeeChecked);
            highLighter.setCurrentWidth(lastErrorFlag, mCustomHeight);
        }

        // 使用配置更新
        configChanger = new ConfigChanger(layoutCore);
        //笔记弹出区域设置
        int densityWidth = lastErrorFlag <= 0 ? DeviceInfor.DisplayWidth(getActivity()) : lastErrorFlag - APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width);
        int left = densityWidth / 2;
        int right = APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width) + left;
        // A positive mCustomHeight is used as the bottom edge as it stands. Otherwise the display
        // height is used, minus the status bar height only when the system bar is shown.
        int bottom = mCustomHeight <= 0 ? DeviceInfor.DisplayHeight(getActivity()) - (ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar ? Util.getStatusBarHeight() : 0) : mCustomHeight;

        // The idea rect is one info bar tall and sits on the bottom edge; for example, bottom 2160
        // with a 60 px bar gives top 2100.
        int top = bottom - renderConfig.getInfoBarHeight();
        // 笔记弹出位置设置(左上右下)
        layoutCore.setInformationIdeaRectParam(new RectF(left, top, right, bottom));
        layoutCore.setEnableSerialFullProgress(ConfigMgr.getInstance().getReadConfig().mCustomReadProgressMode == 0);
    }

    final void updateFullscreenBg() {
        // Fullscreen background is forced unless the screen is portrait and mCustomHeight /
        // lastErrorFlag is below 1.89. With 2160 / 1080 = 2.0 it is forced. With both still at
        // their initial -1 the ratio is 1.0, so in portrait it is not forced.
        if (hostActivity.isScreenPortrait() && !(mCustomHeight * 1.0f / lastErrorFlag >= 1.89f)) {
            layoutCore.setForceFullscreenBgContainLayout(false);
        } else {
            layoutCore.setForceFullscreenBgContainLayout(true);
        }
    }

    private void initLayoutCore() {
        contentRoot = (BookViewContentRoot) mRootView.findViewById(R.id.bookview_content_root);
        // The core, its callbacks and the initial config are created only once. Later calls only
        // refresh the book-dependent settings, and mBook must be non-null at that point.
        if (layoutCore == null) {
            layoutCore = new LayoutCore(contentRoot);
            // The core is built on contentRoot, so contentRoot must be looked up before this.
            contentRoot.setSurfaceCallback(new SurfaceCallback(this));
            // 底层回调接口
            layoutCore.setEventCallback(this);
            // 底层加载回调
            layoutCore.setTokenLoader(this);
            //读取配置文件参数，作为排版参数
            applyReadConfig();
        }
        layoutCore.setFineBook(mBook.isFineBook());
        //将tts需要的core传给ttsController
        ttsController.setLayoutCore(layoutCore);
        if (mSearcher == null) {
            mSearcher = new Searcher(layoutCore);
            setSearchListener();
        }
        if (mBook.isFineBook()) {
            layoutCore.setIsMainTextUseSystemFont(ConfigMgr.getInstance().getReadConfig().mEnableEpubChangeFont);
        } else {
            layoutCore.setIsMainTextUseSystemFont(true);
        }
    }

    private void initHighLighter() {
        if (highLighter == null) {
            highLighter = new HighLighter(getHandler());
        }
        highLighter.setIsVertical(mIsFeeChecked);
        highLighter.setIdeaManager(ideaManager);
        // This passes the configChanger created in applyReadConfig, so initLayoutCore must run
        // first.
        highLighter.setConfigChanger(configChanger);
        highLighter.setCore(layoutCore);
        //设置core绘制回调
        layoutCore.setCoreDrawCallback(highLighter);
        highLighter.setBookMarks(mBook.getBookMarks());

    }

    final void initGestureDetector() {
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

    class HardKeyListener implements View.OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // 有窗口显示时，音量键不交给core处理
            if (mControl.hasShowWindow()) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        return false;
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
        // The guard prevents registering the same receiver twice. TIME_TICK can only be received
        // by a receiver registered at runtime like this.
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
        try {
            getActivity().unregisterReceiver(mReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // The field is cleared even when unregistering throws, so registerTimeReceiver can
            // register a fresh receiver afterwards.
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
        if (contentRoot != null) {
            contentRoot.setOnTouchListener(new FullscreenTouchListener(this));
            mKeyListener = new ContentKeyListener(this);
        }
    }

    static class ButtonBrightnessHelper {

        private static Field buttonBrightnessField;

        /**
         * The reflected field is looked up once and cached; the method returns false when this
         * platform's LayoutParams lacks it.
         */
        static boolean findBrightnessField() {
            if (buttonBrightnessField != null) {
                return true;
            }
            try {
                Class layoutParamsClass = Class.forName("android.view.WindowManager$LayoutParams");
                buttonBrightnessField = layoutParamsClass.getField("buttonBrightness");
                return true;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            return false;
        }

        static void setButtonBrightness(WindowManager.LayoutParams params, float value) {
            // This does nothing until findBrightnessField has succeeded.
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

    @Override
    public void onEpubFontSwitchRefresh(boolean isEpubFont) {
        if (layoutCore != null) {
            if (mBook instanceof EpubBook && mBook.isFineBook()) {
                layoutCore.setIsMainTextUseSystemFont(isEpubFont);
            } else {
                layoutCore.setIsMainTextUseSystemFont(isEpubFont);
            }
        }
        EventMapData eventMapData = new EventMapData();
        eventMapData.page_type = "font";
        eventMapData.cli_res_type = "font_change";
        ArrayMap extMap = new ArrayMap<>();
        extMap.put("type", isEpubFont ? "open" : "close");
        eventMapData.ext = extMap;
        Util.clickEvent(eventMapData);
    }

    final void showAllFontWindow() {
        mAllFontWindow = new WindowAllFont(getActivity());
        mAllFontWindow.setConfigChanger(configChanger);
        mAllFontWindow.setListenerWindowStatus(new AllFontWindowListener(this));
        mControl.show(900000011, mAllFontWindow);
    }


    /**
     * 阅读菜单栏的显示和隐藏
     */
    public void toggleMenu() {

        // The menu is ignored until the core reports an opened book, and while auto scroll is
        // active.
        if (layoutCore == null || (!layoutCore.isBookOpened())) {
            return;
        }
        if (mAutoScrollController != null && mAutoScrollController.isActive()) {
            return;
        }
        closeReadMenuWindow();
        // A menu that can be closed is closed, and no new one is opened in the same call.
        if (mControl.canCloseMenu()) {
            mControl.dissmiss(900000000);
            return;
        }
        if (!mControl.canOpenMenu()) {
            // When the menu cannot open, the only window this call will replace is the one shown
            // with 900000004; any other window blocks the menu.
            if (!mControl.isShowing(900000004)) {
                return;
            }
            mControl.dissmiss(900000004);
        }
        SystemBarUtil.openNavigationBar(getActivity());
        boolean immersiveMode = isImmersiveMode();
        // In immersive mode the menu is shown 100 ms after the navigation bar is opened; otherwise
        // it is posted with no delay.
        getHandler().postDelayed(new ShowMenuBarTask(this, immersiveMode), immersiveMode ? 100 : 0);
    }

    private void saveBookMarks(ArrayList<BookMark> bookMarkList) {
        String uniqueId = BookIdeaKeys.getBookId(mBook.getBookItem());
        String bookUniqueId = uniqueId;
        // Without a book id nothing is synced. A null or empty list still syncs, passing an empty
        // key list.
        if (StringUtil.isEmpty(bookUniqueId)) {
            return;
        }
        ArrayList<String> keyList = new ArrayList<String>();
        int markCount = bookMarkList == null ? 0 : bookMarkList.size();
        for (int i = 0; i < markCount; i++) {
            BookMark bookmark = bookMarkList.get(i);
            String key = BookIdeaKeys.getMarkKey(bookUniqueId, bookmark.mPositon);
            keyList.add(key);
        }
        BookMarkSyncManager.getInstance().syncBookMarks(1, bookUniqueId, keyList);
    }

    final void startTtsFlow() {
        if (mIsBookOpened) {
            return;
        }
        runWithOverlaySnapshot(new NightModeToggleTask(this));
    }

    private void startTts() {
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
        FileDownload fileDownload = FileDownloadManager.getInstance().getTask(path);
        SPHelperTemp sp = SPHelperTemp.getInstance();
        float currentVersion = sp.getFloat("tts_plug_version", 0);
        PluginTTS pluginTts = new PluginTTS("plugin_tts");
        // An installed TTS plugin below version 2.0 must be reinstalled before playback.
        if (pluginTts.isInstall(0, false) && pluginTts.getCurrVersion() < 2.0) {
            ttsController.promptReinstall();
            return;
        }
        double newestVersion = PluginUtil.getPluginNewestVersion("plugin_tts");
        // 发现新版本升级提示
        if (fileDownload != null && currentVersion < newestVersion && pluginTts.hasUpdate(newestVersion)) {
            // The newest version is stored before prompting, so the same version triggers the
            // update prompt only once.
            sp.seFloat("tts_plug_version", (float) newestVersion);
            ttsController.promptUpdate();
        } else {
            ttsController.start();
        }
    }

    private void runWithOverlaySnapshot(final Runnable runnable) {
        Bitmap bg = layoutCore.getBgBitmap();
        Bitmap layoutCoreShot = layoutCore.getFontBitmap();
        // If either snapshot is missing, the task runs at once with no overlay.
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
        int index = contentContainer.indexOfChild(contentRoot);
        // The snapshots go directly above contentRoot so they cover the core view while the task
        // changes it. They are removed 100 ms later together with running the task.
        contentContainer.addView(backgroundView, index + 1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // The font overlay keeps the bitmap's own height rather than filling the container.
        contentContainer.addView(fontView, index + 2, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, layoutCoreShot.getHeight()));
        getHandler().postDelayed(new OverlayRemoveRunnable(this, runnable, backgroundView, fontView), 100);
    }

    /***
     * 设置自动滚屏面板
     */
    private void showAutoScrollWindow() {
        // Auto scroll is suspended while its settings panel is open.
        layoutCore.onSuspendAutoScroll();
        WindowAutoScroll windowAutoScroll = new WindowAutoScroll(getActivity().getApplicationContext());
        mAutoScrollWindow = windowAutoScroll;
        int max = 100, min = 1;
        int maxV = 101;
        Config_Read mConfig = ConfigMgr.getInstance().getReadConfig();
        // The slider shows 101 minus the speed, so speed 1 appears as 100 and speed 100 as 1,
        // inside the range 1 to 100.
        int value = maxV - mConfig.mAutoScrollSpeed;
        windowAutoScroll.init(max, min, value);
        windowAutoScroll.setListenerAutoScroll(new AutoScrollListener(this, windowAutoScroll));
        windowAutoScroll.setListenerWindowStatus(new AutoScrollStatusListener(this, windowAutoScroll));
        SharedPreferences sp = APP.getAppContext().getSharedPreferences("ReadSetting", APP.getPreferenceMode());
        windowAutoScroll.setAutoScrollListener(new AutoScrollSettingListener(this, sp, windowAutoScroll));
        mControl.show(900000001, windowAutoScroll);
        int anInt = sp.getInt("AutoScrollMode", 0);
        windowAutoScroll.setAotoScrollText(anInt);
    }

    private void showTtsWindow(int show) {
        if (ttsController.isInStatus(TTSStatus.Play)) {
            // Playback is stopped with status notifications muted, so the status listener does not
            // react to this stop; they are re-enabled straight after.
            ttsController.setStatusNotify(false);
            ttsController.stopPlay();
            ttsController.setStatusNotify(true);
        }

        Config_Read mConfig = ConfigMgr.getInstance().getReadConfig();
        int tts = 0;
        // Any non-zero TTS mode is shown as option 1.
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
        // If the root view is missing the window gets 0 x 0.
        int viewWidth = 0, viewHeight = 0;
        if (mRootView != null) {
            viewWidth = mRootView.getWidth();
            viewHeight = mRootView.getHeight();
        }
        lineNoteWindow = new WindowLineNote(getActivity(), layoutCore, mBook, configChanger.getRenderConfig(), viewWidth, viewHeight);
        lineNoteWindow.setIdeaManager(ideaManager);
        // The highlight id is static on WindowLineNote and is set before tryLoad, which runs after
        // this.
        WindowLineNote.sHighLightId = showId;
        lineNoteWindow.setFragment(this);
        lineNoteWindow.setListenerWindowStatus(new ReadWindowStatusListener(this));
        lineNoteWindow.setListenerItemClick(new HighlightSelectListener(this));
        lineNoteWindow.tryLoad(mControl);
    }

    private void showChapterMarkWindow(boolean needShowBookMark) {
            // The chapter window is created once and reused; read time, listeners and the read
            // statistic manager are refreshed on every show.
            if (chapterMarkWindow == null) {
                int viewWidth = 0, viewHeight = 0;
                if (mRootView != null) {
                    viewWidth = mRootView.getWidth();
                    viewHeight = mRootView.getHeight();
                }
                chapterMarkWindow = new WindowChapterMark(getActivity(), layoutCore, mBook, configChanger.getRenderConfig(), viewWidth, viewHeight);
            }

            if (exitListener != null) {
                chapterMarkWindow.setTotalReadTime(exitListener.getReadTimeText());
            }

            chapterMarkWindow.setIsUserAssets(mPresenter.isUserAssets());

            chapterMarkWindow.setListenerWindowStatus(new BookIdWindowStatusListener(this));
            chapterMarkWindow.setListenerItemClick(new ChapterBookmarkListener(this));
            chapterMarkWindow.tryLoad(mControl);
            chapterMarkWindow.setReadStatisticManager(exitListener);
            CollectionEventLogger.logClick(this, getBookIdText(),
                    "a_toc", "目录");
    }
}
