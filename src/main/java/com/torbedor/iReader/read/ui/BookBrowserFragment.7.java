package com.torbedor.iReader.read.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.provider.Settings;
import android.support.v4.util.ArrayMap;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.SystemBarTintManager;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.core.serializedEpub.bean.DrmResultInfo;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.module.idriver.business.IReadWidget;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.DictPlugin;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.BookManager;
import com.torbedor.iReader.read.Book.EpubBook;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.StyleHolder;
import com.torbedor.iReader.read.HighLine.ViewHighLight;
import com.torbedor.iReader.read.Search.Searcher;
import com.torbedor.iReader.read.Tts.TtsController;
import com.torbedor.iReader.tools.DeviceCompat;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.SdCardUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.OrderPresenter;
import com.torbedor.iReader.ui.view.bookCityWindow.CityWindowEventCallback;
import com.torbedor.iReader.ui.view.bookCityWindow.CityWindowListener;
import com.torbedor.iReader.ui.view.bookCityWindow.CityWindowManager;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.widget.dialog.DefaultView;
import com.torbedor.iReader.ui.window.WindowGravity;
import com.torbedor.iReader.ui.window.WindowReadMenuBar;
import com.torbedor.iReader.ui.window.WindowReadQuick;
import com.torbedor.iReader.ui.window.WindowReadSearch;
import com.torbedor.read.iReader.plugin.R;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Reading screen fragment that receives layout-core events and token loads through the JNI
 * callbacks and follows EPUB font switches.
 */
public class BookBrowserFragment extends BaseFragment<OrderPresenter> implements JNIEventCallback, JNITokenLoader, GlobalObserver.EpubFontSwitchObserver {

    public static boolean isTtsEnabled;
    public static boolean sNeedRefresh;
    private String mBookName;
    HighLighter mHighLighter;
    Searcher mSearcher;
    TtsController ttsController;
    FloatTipWindow mFloatTipWindow;
    GuideWindow mGuideWindow;
    ReadTipView mTipView;
    private ViewHighLight mViewHighLight;
    int mPendingState;
    boolean mIsVisible;
    private boolean isDictEnabled;
    private boolean mIsResumeDirty;
    boolean isFullscreen;
    private DictPlugin dictPlugin;
    Activity_BookBrowser_TXT hostActivity;
    IReadWidget readWidget;
    private FrameLayout contentContainer;
    cloudsync.CloudReadProgress mCloudProgress;
    SystemBarTintManager mSystemBarTintManager;
    GalleryManager galleryManager;
    boolean mIsPaused;
    WindowReadMenuBar mMenuBar;
    private boolean isPageSwitch;
    private FragmentIdeaListener ideaCallback;
    public boolean mNeedReload;
    boolean freeReadAllowed;
    private boolean feeOrdering;
    CommonWindow mCommonWindow;
    boolean drmSingleButton;
    public LayoutCore layoutCore;
    public ConfigChanger mConfigChanger;
    public BookViewContentRoot mContentRoot;
    public BookManager mBook;
    public IdeaManager ideaManager;
    private boolean isEpubBook;
    public MotionEvent mLastMotionEvent = null;
    private StyleHolder mStyleHolder = new StyleHolder();
    boolean mIsFirstResume = true;
    boolean mHasRestored = false;
    public String bookKey = "";
    private ArrayMap<String, String> mExtraParams = new ArrayMap<>();
    private int chapIndexPending = -1;
    private int lastPageIndex = -1;
    boolean drmFlag = false;
    int mLoginChapterIndex = -1;
    private CityWindowEventCallback mBookCityListener = new BookCityWindowListener(this);

    // Reflection access to the hidden WindowManager.LayoutParams.buttonBrightness field
    static class ButtonBrightnessHelper {
        private static Field buttonBrightnessField;

        /**
         * Caches the reflected field after the first successful lookup. A failed lookup returns
         * false and leaves the cache null, so the next call tries again.
         */
        static boolean findBrightnessField() {
            if (buttonBrightnessField != null) {
                return true;
            }
            try {
                @SuppressWarnings("rawtypes")
                Class layoutParamsClass = Class
                        .forName("android.view.WindowManager$LayoutParams");
                buttonBrightnessField = layoutParamsClass
                        .getField("buttonBrightness");
                return true;
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
            return false;
        }

        /**
         * Does nothing until findBrightnessField has succeeded. Reflection errors are printed and
         * ignored.
         */
        static void setButtonBrightness(WindowManager.LayoutParams lp,
                                        float value) {
            if (buttonBrightnessField == null) {
                return;
            }
            try {
                buttonBrightnessField.setFloat(lp, value);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finishes the reader when storage is reported unavailable and the book is not an internal
     * one, or when there is no book. Returns true only in that case, so the caller can stop.
     */
    private boolean checkSdcardException() {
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

    /**
     * Leaves the bars untouched while the menu is shown.
     */
    private void updateSystemBar() {
        if (mControl.hasShowMenu()) {
            return;
        }
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            // FORCE_NOT_FULLSCREEN takes precedence over FULLSCREEN, so it is cleared before
            // FULLSCREEN is set. The else branch does the reverse.
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (!DeviceCompat.sSkipTintBar) {
                mSystemBarTintManager = SystemBarUtil.getSystemBar(getActivity(), true);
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
            // If the timeout setting cannot be read, the exception is swallowed and restScreenOn
            // is not called. The screen observer stays registered.
            hostActivity.mScreenTimeOut = Settings.System.getInt(getActivity().getContentResolver(), "screen_off_timeout");
            hostActivity.restScreenOn();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void releaseScreenOn() {
        unregisterScreenObserver();
    }

    /**
     * The reference is cleared even when the window was not showing, so a new tip can be created
     * later.
     */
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
        // The tip is only offered when no guide window, float tip or tip view exists. The dismiss
        // methods null these fields for that reason.
        if (mGuideWindow == null && mFloatTipWindow == null && mTipView == null) {
            SPHelperTemp instance = SPHelperTemp.getInstance();
            boolean hasLostFont = false;
            // The stored value is the date the tip was last shown. Zero is the default when
            // nothing is stored.
            if (Util.isToday(instance.getInt("showLostFonts", 0))) {
                return;
            }
            // Any single non-empty name is enough. An array of only null or empty names shows
            // nothing and records no date.
            for (int index = 0; index < fontNames.length; index++) {
                if (!TextUtils.isEmpty(fontNames[index])) {
                    hasLostFont = true;
                    break;
                }
            }
            if (hasLostFont && !mControl.hasShowWindow()) {
                // The date is recorded before the window is shown, so a dismissed tip still counts
                // for today.
                SPHelperTemp.getInstance().setInt("showLostFonts", Util.getCurrDate());
                WindowGravity gravity = new WindowGravity(getActivity().getApplicationContext());
                View view = LayoutInflater.from(getActivity().getApplicationContext())
                        .inflate(R.layout.read_fonts_download, null);
                gravity.setBodyView(view);
                gravity.setBodyGravity(80);
                view.setOnClickListener(new LostFontsClickListener(this));
                gravity.setButtomBackground(R.drawable.bg_bar_buttom);
                // The same window id is checked in hideNavigationBarIfHidden.
                mControl.show(900000004, gravity);
            }
        }
    }

    private void openSearchWindow(boolean loadRecord) {
        showSearchWindow((String) null, loadRecord);
    }

    private void showSearchWindow(String keyword, boolean loadRecord) {
        if (mSearcher == null) {
            return;
        }
        WindowReadSearch search = new WindowReadSearch(getActivity(), mSearcher);
        search.isImmersive = isImmersive();
        search.mIsScreenPortrait = hostActivity != null && APP.isScreenPortrait;
        search.setListenerWindowStatus(new SearchWindowStatusListener(this, search));
        // The same window id is checked in hideNavigationBarIfHidden.
        mControl.show(800000000, search);
        search.setContentPadding(search.isImmersive ? DeviceInfor.getNavigationBarHeight(getActivity()) : 0);
        if (loadRecord) {
            search.loadSearchRecord();
        }
        search.setOnItemClickListener(new SearchItemClickListener(this, search));
        if (!TextUtils.isEmpty(keyword)) {
            search.search(keyword);
        }
        // The position is taken after the window is shown and recorded as the search start.
        String position = layoutCore.getPosition();
        mBook.setSearchStartPosition(position);
        updateHighLightView();
    }

    final void showQuickWindow() {
        WindowReadQuick quick = new WindowReadQuick(getActivity().getApplicationContext());
        quick.setListenerWindowStatus(new QuickWindowStatusListener(this, quick));
        quick.setSearchRectListener(new QuickSearchRectListener(this, quick));
        mControl.show(900000002, quick);
        // Posted so the task runs after the current message, once the quick window has been handed
        // to mControl.
        getHandler().post(new QuickWindowShowTask(this));
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        // In multi-window mode, only one of the float tip and the guide window is dismissed per
        // call, with the float tip checked first.
        if (!hostActivity.isInMultiWindow()) {
            relocateFloatTipWindow();
        } else if (mFloatTipWindow != null && mFloatTipWindow.isShowing()) {
            mFloatTipWindow.dismiss();
        } else if (mGuideWindow != null && mGuideWindow.isShowing()) {
            mGuideWindow.dismiss();
        }
        refreshReadLayout();
        // Follow-up work is queued at 100 ms and at 500 ms after the change.
        getHandler().sendEmptyMessageDelayed(910038, 100L);
        getHandler().postDelayed(new ConfigChangedTask(this), 500L);
        if (mFloatTipWindow != null) {
            mFloatTipWindow.updateOffset(0);
        }
        if (mViewHighLight != null) {
            updateHighLightView();
        }
        if (readWidget != null) {
            readWidget.onConfigurationChanged(configuration);
        }
        hideNavigationBarIfHidden();
        // super is called after the windows and widget have been updated.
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
        if (mControl != null && mControl.hasShowWindow()) {
            mControl.resetByMultiWindow(isImmersive());
            mControl.onMultiWindowModeChanged(APP.isInMultiWindowMode);
        }
    }

    private void resetLoadingFlag(boolean isBookLoading) {
        isEpubBook = false;
    }

    public void postChapterLoad(final boolean isPostFlag, final int bookId, final int chapterIndex) {
        IreaderApplication.getInstance().runOnMainThread(new VipBuyDialogRunnable(this, bookId, chapterIndex, isPostFlag));
    }

    public void orderChapter(int chapterIndex) {
        startFeeOrder(chapterIndex, false);
    }

    public void startFeeOrder(int chapterIndex, boolean fromFeeMode) {
        // A net type of -1 means no network. The order page is not opened in that case.
        if (Device.getNetType() == -1) {
            APP.showToast(R.string.network_general_error);
            return;
        }
        Intent _intent = new Intent(getActivity(), ActivityFee.class);
        _intent.putExtra("start_from", 1);
        int bookId = layoutCore.getBookProperty().getBookId();
        // resultChapter is 1-based: the current 0-based chapter index plus one. The same value
        // goes into the chapterId query parameter.
        int resultChapter = mBook.getCurChapterIndex() + 1;
        if (layoutCore.isHtmlFeePageCur()) {
            resultChapter = mBook.getCurChapterIndex() + 1;
        }
        // Advance to the first fee chapter after the current one
        while (mBook.getChapterCount() > resultChapter) {
            // isFeeChapter takes a 0-based index while resultChapter is 1-based, so the first
            // check is the current chapter itself. With current index 4 and 10 chapters, it checks
            // indexes 4 to 8 and stops at resultChapter 10 if none is a fee chapter. The cast
            // requires mBook to be an EpubBook.
            if (((EpubBook) mBook).isFeeChapter(resultChapter - 1)) {
                break;
            }
            resultChapter++;
        }

        // Set before the fee activity starts. Request code 4096 identifies its result.
        feeOrdering = true;
        String realUrl = URL.URL_PACKORDER + "?" + "bookId=" + bookId
                + "&chapterId=" + resultChapter + "&source=read_page";
        // Routes book city window events here. dismissCommonWindow clears this listener again.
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

    /**
     * Offers a jump to the cloud reading position only when that position is ahead of the current
     * page and no other UI is covering the reader.
     */
    private void showSyncProgressDialog() {

        if (layoutCore == null || mCloudProgress == null) return;

        if (isFullscreen) {
            return;
        }
        if (isOnlineBook() && !mIsResumeDirty) {
            return;
        }
        // Set before the remaining checks, so the cloud progress dialog is offered at most once
        // even when a later check returns early.
        isFullscreen = true;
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
        // A result of zero or more means the local position is at or past the cloud position, so
        // no jump is offered.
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

        // The dialog is skipped while any other view sits beside the content container or while a
        // menu window is shown.
        if (rootAttachChildC > 1 || (mControl != null && mControl.hasShowWindow())) {
            return;
        }

        if (mCloudProgress == null) {
            return;
        }
        String strDate;
        if (Util.compareToday(mCloudProgress.mReadTime, System.currentTimeMillis())) {
            strDate = getString(R.string.today);
        } else {
            strDate = Util.getyyyy_MM_dd(mCloudProgress.mReadTime);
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

        // The string resource must take four arguments in this order: date, time, device name,
        // chapter name.
        strDialog = String.format(strDialog, strDate, Util.getHH_mm(mCloudProgress.mReadTime),
                (StringUtil.isEmpty(mCloudProgress.mDeviceName)) ? getString(R.string.device_none) : mCloudProgress.mDeviceName,
                chapname);

        Spanned spanned = Html.fromHtml(strDialog);
        hostActivity.getAlertDialogController().setListenerResult(
                new AutoJumpFooterListener(this));

        ViewGroup viewGroup = DefaultView.getDefaultContent("", new SpannableStringBuilder(spanned));
        hostActivity.getAlertDialogController().showDialog(getActivity(), viewGroup,
                APP.getString(R.string.syc_read_progress), false, false);
    }


    /**
     * Returns true when the exit-with-download dialog is shown, which happens only for online
     * books whose chapter cache download is running.
     */
    private boolean showDownloadCacheDialog() {
        BookItem bookItem = mBook == null ? null : mBook.getBookItem();
        if (bookItem == null) {
            String.valueOf(hashCode());
        } else {
            String filePath = bookItem.mFile;
        }
        // "0" is the book id used when there is no book item.
        String book_id = bookItem == null ? "0" : bookItem.mBookID + "";
        String sessionId = chapcache.CacheKeyHelper.buildKey(book_id);
        boolean isShow = isOnlineBook() ?
                chapfee.DownloadCenter.getInstance().isDownloading(sessionId)
                : false;
        if (isShow) {
            APP.showDialog(getString(R.string.exit_reading),
                    APP.getString(R.string.chap_download_cache_tip),
                    R.array.chap_cache_download, new SaveFooterListener(this, sessionId), null);
        }
        return isShow;
    }

    /**
     * Removes the window from its parent if attached. Always clears the field and the book city
     * listener.
     */
    final void dismissCommonWindow() {
        if (mCommonWindow != null) {
            ViewGroup parent = (ViewGroup) mCommonWindow.getParent();
            if (parent != null) {
                parent.removeView(mCommonWindow);
            }
        }
        mCommonWindow = null;
        CityWindowManager.getInstance().setListener((CityWindowListener) null);
    }

    /**
     * Returns the 1-based chapter id, or -1 when the current catalog item is absent or is not a
     * ChapterItem.
     */
    public int getCurrentChapterId() {
        Object item = layoutCore.getCatalogItemCur();
        if (item != null && (item instanceof ChapterItem)) {
            return ((ChapterItem) item).getId() + 1;
        }
        return -1;
    }

    /**
     * Returns "" in the same cases where getCurrentChapterId returns -1.
     */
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
            // The percent passed in is kept only when chapterIndex equals chapterCount; every
            // other chapter uses 1. Any exception yields a count of "0".
            if (chapterIndex != chapterCount) percent = 1;

            ideaCount = ideaManager.getIdeaCount(chapterIndex + 1, offset, percent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(ideaCount);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Every launched intent carries this flag, which is true only in landscape.
        intent.putExtra("disable_exit_anim", getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivity(Intent intent) {
        intent.putExtra("disable_exit_anim", getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        super.startActivity(intent);
    }

    /**
     * An mType of 24 is what this class treats as an online book. A null book or book item counts
     * as not online.
     */
    final boolean isOnlineBook() {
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
        // All three must hold: a plugin instance exists, plugin.meta is in its directory, and
        // isInstall reports true.
        return dictPlugin != null && FILE.isExist(PluginUtil.getPlugDir("plugin_dict2") + "plugin.meta") && dictPlugin.isInstall(0, false);
    }

    public void postChapterChange(int chapIndex) {
        // Chapter changes are ignored while the book is loading.
        if (mBook.isLoading()) return;
        getHandler().post(new ReloadFeeTask(this, chapIndex));
    }

    @Override
    public boolean onBackPress() {
        finish();
        return true;
    }

    public boolean isBookLoading() {
        if (mBook != null) {
            return mBook.isLoading();
        }
        return false;
    }

    /**
     * The navigation bar is closed only when none of these four window ids is showing.
     */
    public void hideNavigationBarIfHidden() {
        if (!mControl.isShowing(900000001) && !mControl.isShowing(900000000) && !mControl.isShowing(800000000) && !mControl.isShowing(900000004)
                ) {
            SystemBarUtil.closeNavigationBar(getActivity());
        }

    }


    /**
     * File paths appear only in the "Rename Before" entry. Both entries record the hidden, exists,
     * read and write state of both files.
     */
    private String buildRenameLog(String file1ZeroPath, String file2Path, boolean checkFile1Zero) {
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
        layoutCore.notifyDownLoadChapFinish(true);
    }

    /**
     * Online books with auto-order enabled go straight to an automatic order and get no dialog.
     */
    private void handleDrmError(DrmResultInfo drmResult) {
        APP.hideProgressDialog();
        if (isOnlineBook() && FeeManager.isAutoOrder(drmResult.bookId)) {
            DrmOrderCallback orderCallback = new DrmOrderCallback(this, drmResult);
            feelog.FeeLog.getInstance().append("chapFee,handleDrmErrorNeedBuy,isAutoOrder,bookId=" + drmResult.bookId + ",chapter=" + drmResult.chapterId);
            chapfee.ChapPackManager.getInstance().autoOrder(drmResult.bookId, drmResult.chapterId, orderCallback, false);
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
        // Reset on each call so a previous single-button dialog does not carry over.
        drmSingleButton = false;
        // Status 1 adds the neutral button. Status 3 shows only the single right button.
        // Otherwise, a free-read middle button is added while free reading is not allowed.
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

    /**
     * Online books reopen directly when free reading is not allowed; otherwise the chapter at
     * mLoginChapterIndex is loaded as a fee chapter. Other books send handler message 410.
     */
    private void resumeDrmPending() {
        if (isOnlineBook()) {
            if (!freeReadAllowed) {
                onBookOpenSuccess();
            } else {
                feelog.FeeLog.getInstance().clear();
                feelog.FeeLog.getInstance().append("chapFee,resumeDrm,bookId=" + getBookId2() + ",chapter=" + mLoginChapterIndex);
                loadFeeChapter(getBookId2(), mLoginChapterIndex, true);
            }
        } else {
            getHandler().sendEmptyMessage(410);
        }
    }

    /**
     * Always returns a new list, which is empty when there is no menu bar or top view.
     */
    public ArrayList<View> getTopViews() {
        ArrayList<View> topViews = new ArrayList<View>();
        if (mMenuBar != null && mMenuBar.getTopView() != null) {
            topViews.add(mMenuBar.getTopView());
        }
        return topViews;
    }
}
