/*
 * Provides the common base for the app's activities: lifecycle callbacks are forwarded to a
 * CoverFragmentManager that stacks fragment pages over the activity, to an optional ILifeCycle,
 * and, for top-level activities, to ScreenFilterService. Alert and progress dialogs, the
 * keep-screen-on timer, the night shadow overlay and multi-window and orientation state are
 * managed here, with results written to static fields on APP. Activity and service starts are
 * rerouted through DyncEnterManager and ServiceIntentRouter. Resources, theme, class loader and
 * layout inflater are forced to the application's instances by reflection. Subclasses customise
 * behaviour by overriding the protected boolean and int hooks.
 */
package com.torbedor.iReader.app.ui;

import com.torbedor.iReader.core.serializedEpub.task.ReadOrderTaskDispatcher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.util.ArrayMap;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import app.reader.helper.NightModeHelper;
import com.torbedor.iReader.Permission.PermissionUtils;
import statusbar.StatusBarHelper;
import com.torbedor.iReader.bookshelf.ui.MainTabConfig.TabFactory;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Plug.ILifeCycle;
import com.torbedor.iReader.View.box.NightShadowFrameLayout;
import com.torbedor.iReader.View.box.listener.NightAnimationInterface;
import com.torbedor.iReader.account.ui.activity.LoginActivity;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.GlobalObserver;
import com.torbedor.iReader.app.HandlerMessageHelper;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.plugin.service.ServiceIntentRouter;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.service.ScreenFilterService;
import com.torbedor.iReader.theme.base.ThemeFragmentActivity;
import com.torbedor.iReader.toolbar.IToolbar;
import com.torbedor.iReader.toolbar.ToolbarFactory;
import com.torbedor.iReader.toolbar.ZYToolbar;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StorageChecker;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.iReader.ui.window.WindowControl;
import com.torbedor.read.iReader.plugin.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Acts as the Handler.Callback for its HandlerMessageHelper, observes night-mode changes, answers
 * toolbar callbacks and serves as delegate of the cover fragment manager it creates, so one object
 * ties page fragments, dialogs and window state together.
 */
public abstract class ActivityBase extends ThemeFragmentActivity implements Handler.Callback, GlobalObserver.NightChangeObserver, IToolbar, CoverFragmentManager.CoverFragmentManagerDelegate {
    private static final String TAG = "ActivityBase";
    /**
     * Captured only for reading pages in onCreate, so that onDestroy can fetch a live
     * ViewTreeObserver from it and remove the global layout listener.
     */
    ViewGroup mDecorView;
    /**
     * Created in onCreate and used to post the screen-on timeout runnable; restScreenOn returns
     * early while it is still null, and onDestroy uses it to cancel that runnable.
     */
    public Handler mHandler;
    /**
     * restScreenOn removes any pending copy before posting it again with a delay, and onDestroy
     * removes it as well.
     */
    public Runnable mOffScreenRunnable = new ScreenOnRestorer(this);
    public ListDialogHelper mListDialogHelper;
    protected AlertDialogController mAlertDialog;
    protected WindowControl mControl;
    protected Object mDialogParam;
    protected ZYToolbar mToolbar;
    /**
     * Created with this activity as its delegate; key, touch, back, activity-result and lifecycle
     * callbacks are offered to it first, and getCoverFragmentManager returns it.
     */
    protected CoverFragmentManager mFragmentManager = new CoverFragmentManager(this);

    /**
     * Built lazily by ensureProgressDialog and released and cleared in onDestroy, which is why the
     * show, hide and cancel paths check it for null.
     */
    ProgressDialogHelper mProgressDialogHelper;
    /**
     * 阅读起始时间：点击书籍开始打开书籍
     */
    protected long mStartOpenBookTime;
    /**
     * Subtracted from the light-up time in restScreenOn, which is in milliseconds, so only the
     * remainder beyond this value is waited before the restore runnable runs.
     */
    public int mScreenTimeOut;
    /**
     * 60 * 60 * 2 * 1000 gives 7,200,000 milliseconds, which is two hours.
     */
    public static final long SHOW_AD_INTERVAL = 60 * 60 * 2 * 1000;// 开屏广告曝光间隔时间
    /**
     * onResume logs this flag and then resets it to false.
     */
    protected boolean mHasNewIntent = false;
    /**
     * Read from the "startShelef" extra in onCreate; when true, onPostCreate turns the window
     * opaque and disables swipe-back, and finish opens ActivityBookShelf before closing this
     * activity.
     */
    protected boolean isNeedStartBookShelf;
    /**
     * True from onStop until the next onStart; onDestroy also sets it back to false.
     */
    protected boolean mIsStoped;

    /**
     * Built with this activity for all three arguments; its handler is the fallback returned by
     * getHandler, and it is torn down in onDestroy.
     */
    private HandlerMessageHelper<ActivityBase> mHandlerMessageHelper = new HandlerMessageHelper<ActivityBase>(this, this, this);

    /**
     * Handed to the storage alerts raised by alertSdcard as their footer listener.
     */
    private IDefaultFooterListener mFooterListener = new ExitFooterListener(this);

    /**
     * Static, so the reflective lookup done in the first onAttachedToWindow is shared by all
     * instances; it is invoked only when not null.
     */
    private static Method sSetDrawDuringAnimatingMethod;
    private ViewTreeObserver mViewTreeObserver;
    /**
     * Registered in onCreate for reading pages only, removed in onDestroy, and also called
     * directly at the end of onResume.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalLayoutListener = new LayoutChangeListener(this);
    /**
     * Set once the lookup has run, so the lookup is not repeated even when it found no method.
     */
    private static boolean sDrawMethodResolved;
    /**
     * Computed in onPostCreate; onNightChanged only creates or adjusts the shadow overlay while
     * this is true.
     */
    private boolean mEnableNightShadow;
    private NightAnimationInterface mNightShadowView;

    /**
     * Intent extra key read in onCreate into mIsDisableExitAnim; when the extra is absent the
     * value is false.
     */
    public static final String DISABLE_EXIT_ANIM = "disable_exit_anim";

    /* 退出回收动画效果 */
    protected boolean mIsDisableExitAnim;

    /**
     * Static and therefore shared by every activity: stamped with the wall clock in onCreate,
     * onResume, onPause and onStop, so it holds the time of the latest such transition in any
     * instance.
     */
    public static long mCurrentTime;

    private ILifeCycle mLifeCycle;


    /**
     * Posts to the UI thread, so callers on any thread can set the listener and its parameter.
     */
    public void setDialogListener(APP.CancelCallback listener, Object param) {
        runOnUiThread(new DialogListenerRunnable(this, listener, param));
    }

    /**
     * Creates the controller on first use with a dismiss handler attached, then replaces its
     * parameter and footer listener on each call, so the latest caller's listener is the one that
     * runs.
     */
    public void setDialogEventListener(IDefaultFooterListener eventListener, Object param) {
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialogController();
            mAlertDialog.setDismissListener(new AlertDialogDismissHandler(this));
        }
        mAlertDialog.setParamObj(param);
        mAlertDialog.setListenerResult(eventListener);
    }

    public void setDialogEventListener(IDefaultFooterListener eventListener,
                                       Object param, DialogInterface.OnKeyListener keyListener) {
        // The key listener is applied after the delegate call has made sure mAlertDialog exists,
        // so it cannot be set on null.
        setDialogEventListener(eventListener, param);
        mAlertDialog.setOnKeyListener(keyListener);
    }

    /**
     * Every activity except the bookshelf closes the welcome screen once it gains focus. On API 24
     * and later each focus gain refreshes the global multi-window flags, and the first gain in the
     * process also calls onCustomMultiWindowChanged, so subclasses learn the initial mode without
     * waiting for a change event.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus && !(this instanceof ActivityBookShelf)) {
            closeWelcomeActivity();
        }
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && android.os.Build.VERSION.SDK_INT >= 24) {
            APP.isInMultiWindowMode = customIsInMultiWindow();
            APP.isInMultiWindowBottom = isInMultiWindowBottom();
            if (!APP.isMultiWindowModeInit) {
                onCustomMultiWindowChanged(customIsInMultiWindow());
                APP.isMultiWindowModeInit = true;
            }
        }
    }

    public void closeWelcomeActivity() {
        // Clearing the static reference after finish means a second call does nothing and the
        // welcome activity is not kept alive through APP.
        if (APP.welcomeActivity != null) {
            APP.welcomeActivity.finish();
            APP.welcomeActivity = null;
        }
    }

    public AlertDialogController getAlertDialogController() {
        // Lazily creates the controller; callers of setDialogEventListener work on the same
        // instance once it exists.
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialogController();
            mAlertDialog.setDismissListener(new AlertDialogDismissListener(this));
        }
        return mAlertDialog;
    }

    @Override
    public void setContentView(int resId) {
        super.setContentView(resId);
    }

    public Handler getHandler() {
        // Prefers the top cover fragment's handler, so posted work reaches the page that is
        // visible; falls back to this activity's own handler when there is no manager, no top
        // fragment, or the fragment has no handler.
        if (getCoverFragmentManager() != null && getCoverFragmentManager().getTopFragment() != null && getCoverFragmentManager().getTopFragment()
                .getHandler() != null) {
            return getCoverFragmentManager().getTopFragment().getHandler();
        }
        return mHandlerMessageHelper.getHandler();
    }

    public boolean isStoped() {
        return mIsStoped;
    }

    @Override
    public void onNavigationClick(View view) {
        finish();
    }

    /**
     * 注意返回真，是拦截掉这个消息
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Returns false in every case, so after onHandleMessage the Handler still runs its own
        // handleMessage as the Android Handler contract specifies.
        onHandleMessage(msg);
        return false;
    }

    protected void onHandleMessage(Message msg) {

    }

    protected void setCurrAcvitity() {
        // Only a top-level activity, one without a parent, registers itself as the current
        // activity; embedded child activities still get their WindowControl.
        if (getParent() == null) {
            APP.setCurrActivity(this);
        }
        setWindowControl();
    }

    protected void setWindowControl() {
        if (mControl == null) {
            mControl = new WindowControl(this);
        }
    }

    public WindowControl getWindowControl() {
        return mControl;
    }

    private void clearCurrActivity() {
        // Clears the global slot only while it still points here, so destroying an older activity
        // does not wipe a newer activity's registration.
        if (APP.getCurrActivity() == ActivityBase.this) {
            APP.setCurrActivity(null);
        }
    }

    protected void setAppTheme() {
        // Called from onCreate before super.onCreate, so the theme returned by getThemeId is
        // applied before the window is built.
        setTheme(getThemeId());
    }

    protected int getThemeId() {
        return R.style.Theme_NoTitlebar;
    }

    protected boolean isDarkStatus() {
        return ThemeUtil.needAddStatusCover();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate or the window would be created with the
        // manifest theme.
        setAppTheme();
        super.onCreate(savedInstanceState);

        // 从保存状态恢复但应用未初始化时，重新启动应用并结束当前进程
        if (Build.VERSION.SDK_INT >= 19) {
            // These conditions together mean the activity is being restored while the app was not
            // initialised and no activity is registered; the launcher intent is started and this
            // process is killed. If the package has no launch intent, creation continues normally.
            if (savedInstanceState != null && !APP.isInited() && APP.getCurrActivity() == null) {
                Intent intent1 = getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (intent1 != null) {
                    intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent1);
                    super.finish();
                    android.os.Process.killProcess(android.os.Process.myPid());
                    return;
                }
            }
        }

        // Reading pages get a black navigation bar on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isReadingPage()) {
            getWindow().setNavigationBarColor(Color.BLACK);
        }

        // The handler must exist before restScreenOn can post its timer, and setCurrAcvitity
        // registers this activity and creates its WindowControl.
        mHandler = new Handler();
        setCurrAcvitity();

        // App data is initialised unless the saved state was flagged with isWelcomeActivity.
        if (savedInstanceState == null || !savedInstanceState.getBoolean("isWelcomeActivity")) {
            APP.initAPPData();
        }
        // 注册监听观察者
        GlobalObserver.getInstance().registerNightChangeObserver(this);
        mCurrentTime = System.currentTimeMillis();
        // beforeOnCreate is a subclass hook that runs before the status bar is styled and the
        // intent extras are read.
        beforeOnCreate();
        if (isTransparentStatusBarAble()) {
            StatusBarHelper.setStatusBar(this, getContentPaddingTop(), getStatusBarBgColor());
            StatusBarHelper.setDarkStatus(this, isDarkStatus());
        }

        try {
            // Any Throwable while reading this extra is logged and mIsDisableExitAnim keeps its
            // default of false.
            mIsDisableExitAnim = getIntent().getBooleanExtra(DISABLE_EXIT_ANIM, false);
        } catch (Throwable e) {
            LOG.e(e);
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // An exception while reading the bundle finishes the activity instead of propagating
            // out of onCreate.
            try {
                isNeedStartBookShelf = bundle.getBoolean("startShelef", false);
            } catch (Exception e) {
                finish();
            }
        }

        if (mLifeCycle != null) {
            mLifeCycle.onCreate(this);
        }

        // Only reading pages watch global layout changes of their decor view.
        if (isReadingPage()) {
            mDecorView = (ViewGroup) getWindow().getDecorView();
            mViewTreeObserver = mDecorView.getViewTreeObserver();
            if (mViewTreeObserver != null) {
                mViewTreeObserver.addOnGlobalLayoutListener(mGlobalLayoutListener);
            }
        }
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        // Adds to whatever findViewById returns for android.R.id.content, which is the top cover
        // fragment's view when one exists, so the added view lands on the visible page.
        ViewGroup g = (ViewGroup) findViewById(android.R.id.content);
        g.addView(view, params);
    }

    protected void beforeOnCreate() {
    }

    public void resetStatusBar() {
        // Unlike onCreate, this always asks for dark status-bar content instead of consulting
        // isDarkStatus.
        if (isTransparentStatusBarAble()) {
            StatusBarHelper.setStatusBar(this, getContentPaddingTop(), getStatusBarBgColor());
            StatusBarHelper.setDarkStatus(this, true);
        }
    }

    public ArrayList<View> getTopView() {
        return null;
    }

    public ArrayList<View> getBottomView() {
        return null;
    }

    protected boolean isSupportTranslucentBar() {
        return true;
    }

    public int getContentPaddingTop() {
        return 0;
    }

    protected int getStatusBarBgColor() {
        return StatusBarHelper.getDefaultBgColor();
    }

    public final boolean isTransparentStatusBarAble(){
        // The transparent status bar is used only when the subclass allows it and StatusBarHelper
        // reports a translucency level of 2 or more.
        return isSupportTranslucentBar() && StatusBarHelper.translucentLevel >= 2;
    }

    protected boolean isSupportNight() {
        return true;
    }

    void ensureProgressDialog() {
        // Builds the helper once with an empty message; later calls reuse the same instance until
        // onDestroy releases it.
        if (mProgressDialogHelper == null) {
            mProgressDialogHelper = new ProgressDialogHelper(this);
            mProgressDialogHelper.buildDialog("", true, null);
        }
    }

    public boolean isDialogProgressShown() {
        return mProgressDialogHelper != null && mProgressDialogHelper.isDialogProgressShown();
    }

    public APP.CancelCallback getDialogProgressListener() {
        return mProgressDialogHelper != null ? mProgressDialogHelper.getDialogListener() : null;
    }

    /**
     * Cover fragments are started first, then the activity is marked running; only a top-level
     * activity reports to the screen filter service. Ends by syncing APP.isScreenPortrait with the
     * requested orientation.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (getCoverFragmentManager() != null) {
            getCoverFragmentManager().onStart();
        }
        mIsStoped = false;
        if (getParent() == null) {
            ScreenFilterService.updateState(ActivityBase.this, true);
        }
        isRunInBackground(true);
        if (mLifeCycle != null) {
            mLifeCycle.onStart(this);
        }
        updateScreenOrientationState();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-runs APP.initAPPData each time the activity comes back from the stopped state.
        APP.initAPPData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers as current because another activity's onResume may have taken the slot
        // while this one was in the background.
        setCurrAcvitity();
        if (getCoverFragmentManager() != null) {
            getCoverFragmentManager().onResume();
        }

        if (getParent() == null) {
            ScreenFilterService.updateState(ActivityBase.this, true);
        }
        // PATH.init runs on every resume, not only at creation.
        PATH.init();

        // Measures the menu heights only the first time, when MENU_HEAD_HEI is still 0.
        initMenuBarHeights();
        isRunInBackground(true);
        checkNessaryPermisson();
        LOG.D("ad2", "onResume this: " + this + " mHasNewIntent: " + mHasNewIntent);
        if (mHasNewIntent) {
            mHasNewIntent = false;
        }

        mCurrentTime = System.currentTimeMillis();
        // When the main tab fragment is on top with the bookshelf tab selected, a pending
        // re-download item opens a dialog whose message is the file name without extension plus a
        // tip, so a file novel.epub gives novel followed by the tip text. On any other page the
        // pending item is discarded.
        BaseFragment mFragment = getCoverFragmentManager().getTopFragment();
        if (mFragment != null && mFragment instanceof MainTabFragment && TabFactory.isBookShelfTabSelected()) {
            BookItem item = APP.getReDownloadBookItem();
            if (item != null) {
                String bookName = FILE.getNameNoPostfix(item.mFile);
                bookName += APP.getString(R.string.re_download_tip);
                APP.showDialog(APP.getString(R.string.re_download), bookName, new BookDetailFooterListener(this, item), null);
            }
        } else {
            APP.setReDownloadBookItem(null);
        }

        // After re-initialising night mode, the shadow overlay is invalidated so it redraws in the
        // current mode; any error during the redraw is ignored.
        NightModeHelper.init();
        // 重绘夜间遮罩
        try {
            View nightShadow = (View) getNightShadowView();
            if (nightShadow != null) {
                nightShadow.invalidate();
            }
        } catch (Throwable e) {
        }
        if (mLifeCycle != null) {
            mLifeCycle.onResume(this);
        }

        // Calling the listener directly lets reading pages recompute their layout-dependent state
        // on resume without waiting for the next layout pass.
        if (mGlobalLayoutListener != null) {
            mGlobalLayoutListener.onGlobalLayout();
        }
    }

    protected void checkNessaryPermisson() {
        // Runs on every resume; subclasses can override it to skip or change the request.
        PermissionUtils.requestPermissionAsync(PermissionUtils.NECESSARY_PERMISSIONS, 0, null);
    }

    /**
     * Cover fragments are paused first; a top-level activity reports the screen filter as
     * inactive, and the static time stamp is refreshed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (getCoverFragmentManager() != null) {
            getCoverFragmentManager().onPause();
        }
        if (getParent() == null) {
            ScreenFilterService.updateState(ActivityBase.this, false);
        }
        mCurrentTime = System.currentTimeMillis();
        if (mLifeCycle != null) {
            mLifeCycle.onPause(this);
        }
    }

    /**
     * Mirrors onStart in reverse: fragments stop, the screen filter is told the activity is
     * inactive, background state is reported and mIsStoped becomes true.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (getCoverFragmentManager() != null) {
            getCoverFragmentManager().onStop();
        }
        if (getParent() == null) {
            ScreenFilterService.updateState(ActivityBase.this, false);
        }
        isRunInBackground(false);
        mIsStoped = true;
        mCurrentTime = System.currentTimeMillis();
        if (mLifeCycle != null) {
            mLifeCycle.onStop(this);
        }
    }

    /**
     * Releases the cover fragments, the progress dialog and the message helper, unregisters the
     * night observer and clears the current-activity slot if it points here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (getCoverFragmentManager() != null) {
            getCoverFragmentManager().onDestroy();
        }
        mIsStoped = false;
        if (mProgressDialogHelper != null) {
            mProgressDialogHelper.release();
        }
        mProgressDialogHelper = null;
        mHandlerMessageHelper.onDestroy();
        GlobalObserver.getInstance().unRegisterNightChangeObserver(this);
        clearCurrActivity();
        if (mLifeCycle != null) {
            mLifeCycle.onDestory(this);
        }
        // The observer taken in onCreate may no longer be alive, so a fresh one is fetched from
        // the decor view and the listener is removed only while it is alive.
        if (isReadingPage() && mDecorView != null) {
            mViewTreeObserver = mDecorView.getViewTreeObserver();
        }
        if (isReadingPage() && mViewTreeObserver != null && mViewTreeObserver.isAlive()) {
            mViewTreeObserver.removeGlobalOnLayoutListener(mGlobalLayoutListener);
        }

        // Clears keep-screen-on and cancels the pending restore, so the timer does not fire after
        // the activity is gone.
        if (mHandler != null) {
            offScreenOn();
            mHandler.removeCallbacks(mOffScreenRunnable);
        }
    }

    public void showProgressDialog(String title) {
        // Each showProgressDialog variant builds a runnable and posts it to the UI thread, so it
        // can be called from worker threads.
        runOnUiThread(new ShowMessageRunnable(this, title));
    }

    public void showProgressDialog(String text, APP.CancelCallback l, Object param) {
        runOnUiThread(new DialogListenerProgressRunnable(this, l, param, text));
    }

    public void showProgressDialog(String text, APP.CancelCallback l) {
        runOnUiThread(new ProgressDialogRunnable(this, l, text));
    }

    public void cancelProgressDialog() {
        // Skipped while finishing; exceptions are printed rather than thrown to the caller.
        try {
            if (!isFinishing()) {
                if (mProgressDialogHelper != null) {
                    mProgressDialogHelper.cancel();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void hideProgressDialog() {
        // Same guards as cancelProgressDialog, but calls hide on the helper instead of cancel.
        try {
            if (!isFinishing()) {
                if (mProgressDialogHelper != null) {
                    mProgressDialogHelper.hide();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setDialogParam(Object o) {
        mDialogParam = o;
    }

    /**
     * FLAG_FULLSCREEN is toggled through the layout attributes and FLAG_LAYOUT_NO_LIMITS through
     * add and clear, so the two flags are switched on and off together.
     */
    public static void setFullScreen(Activity c, boolean isFullScreen) {
        Window window = c.getWindow();
        WindowManager.LayoutParams p = window.getAttributes();
        if (isFullScreen) {
            p.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            window.setAttributes(p);
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            p.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.setAttributes(p);
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * 如果开始阅读时间过太短，30秒内不算做阅读书籍
     */
    protected void dealWithRefreshReadTime() {
        // Example: a book opened at time t and closed at t plus 20 seconds gives 20,000 ms, below
        // 30,000, so APP.mNeedRefreshReadTime becomes false; at t plus 45 seconds the flag is left
        // unchanged.
        long readInterval = 30 * 1000;
        if (System.currentTimeMillis() - mStartOpenBookTime < readInterval) {
            APP.mNeedRefreshReadTime = false;
        }
    }

    public static void hideTitleBar(Activity act) {
        act.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static void setScreenVertical(Activity act) {
        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void setScreenHorizontal(Activity act) {
        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public static void hideSoftInput(Activity act) {
        act.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    public static void adjustSoftInput(Activity act) {
        act.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public boolean alertSdcard() {
        // Checks for a card first and free space second, so at most one dialog is shown; returns
        // true when a dialog was shown.
        boolean showAlert = false;
        if (!StorageChecker.hasSdcard()) {
            String title = getResources().getString(R.string.no_sdcard);
            String string = getResources().getString(R.string.tip_sdcard_error);
            APP.showDialog_OK_new(title, string, mFooterListener, true);
            showAlert = true;
        } else if (!StorageChecker.hasEnoughSpace()) {
            String title = getResources().getString(R.string.no_storage);
            String string = getResources().getString(R.string.storage_not_min_freeSpcae);
            APP.showDialog_OK_new(title, string, mFooterListener, true);
            showAlert = true;
        }
        return showAlert;
    }

    public boolean isShowDialog() {
        return mAlertDialog != null && mAlertDialog.isShowing();
    }

    public void tryDismissDialog() {
        if (mAlertDialog != null) {
            // Dismisses the alert by firing its negative click, so its listener runs as if the
            // user had declined.
            mAlertDialog.callBackNegativeClick();
        }

        if (mListDialogHelper != null) {
            mListDialogHelper.tryDimissAlertDialog();
        }
    }

    /**
     * 根据配置设置横屏或竖屏
     */
    protected void doScreenOrientation() {
        if (ConfigMgr.getInstance().getGeneralConfig().mDisableBookShelfCoverFlow) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected void onGotoSettingWireless() {
        startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        Util.overridePendingTransition(this, R.anim.push_left_in, R.anim.push_left_out);
    }

    protected void onGotoSettingWifi() {
        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        Util.overridePendingTransition(this, R.anim.push_left_in, R.anim.push_left_out);
    }

    protected void onGotoNetSeting() {
        // The dialog's buttons come from R.array.gps_setting_btn_d, and the choice is handled by
        // WirelessSettingsFooterListener.
        APP.showDialog(APP.getString(R.string.no_net), APP.getString(R.string.tip_net_error_setting), R.array.gps_setting_btn_d,
                new WirelessSettingsFooterListener(this), null);
    }

    public void showSystemStatusBar() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    public void hideSystemStatusBar() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }

    public void setBrightnessToSystem() {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;// 设置为默认亮度
        window.setAttributes(attributes);
    }

    public void setBrightnessToConfig() {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        float currentBrightness = ConfigMgr.getInstance().getReadConfig().mBrightness;
        // With auto brightness enabled the override is removed, exactly as setBrightnessToSystem
        // does; otherwise the stored reading brightness is applied to this window.
        attributes.screenBrightness = ConfigMgr.getInstance().getReadConfig().mEnableAutoBrightness ? WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE : currentBrightness;
        window.setAttributes(attributes);
    }

    /**
     * @return screen portrait
     */
    @SuppressLint("SwitchIntDef")
    public boolean isScreenPortrait() {
        // Uses the requested orientation, not the current one: only the two landscape constants
        // give false, and unspecified, sensor or any other value counts as portrait.
        switch (getRequestedOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                return false;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                return true;
        }
        return true;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The toolbar is created before the cover fragment manager is set up; gesture and
        // night-shadow setup below apply only to top-level activities.
        initToolbar();

        if (getParent() == null) {
            mFragmentManager.onPostCreate();
            mFragmentManager.setGuestureEnable(isEnableGuesture());
        }

        // A page that must return to the bookshelf is made opaque and loses swipe-to-close.
        if (isNeedStartBookShelf) {
            Util.convertActivityFromTranslucent(this);
            setGuestureEnable(false);
        }

        // The overlay is used only for a top-level, night-capable, non-reading, non-floating
        // window; it is added over the whole decor view and shared with the cover fragment
        // manager.
        mEnableNightShadow = getParent() == null && isSupportNight() && !isReadingPage() && !getWindow().isFloating();
        if (mEnableNightShadow) {
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            mNightShadowView = new NightShadowFrameLayout(getApplicationContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            decorView.addView((View) mNightShadowView, params);
            mFragmentManager.setNightView((View) mNightShadowView);
        }
    }

    public NightAnimationInterface getNightShadowView() {
        return mNightShadowView;
    }

    @Override
    public View findViewById(int id) {
        // A lookup of android.R.id.content returns the top cover fragment's root view, so code
        // that searches the content area works inside the visible fragment; every other id goes to
        // the platform.
        if (id == android.R.id.content && getCoverFragmentManager() != null && getCoverFragmentManager().getTopFragment() != null) {
            return getCoverFragmentManager().getTopFragment().getView();
        } else {
            if (getParent() != null) {
                return super.findViewById(id);
            } else {
                return super.findViewById(id);
            }
        }
    }

    public void setGuestureEnable(boolean enable) {
        mFragmentManager.setGuestureEnable(enable);
    }

    /**
     * 是否加入滑动关闭
     */
    protected boolean isEnableGuesture() {
        return true;
    }

    protected boolean isSupportStartShowAd() {
        return true;
    }

    public Resources mMyResources = null;

    /**
     * Before the base context is attached, reflection makes this activity its outer context and
     * replaces the resource fields of both the base context and this activity with the
     * application's resources.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        Util.setField(newBase, "mOuterContext", this);
        Util.setFieldAllClass(newBase, "mResources", IreaderApplication.getInstance().getResources());
        Util.setFieldAllClass(this, "mResources", IreaderApplication.getInstance().getResources());
        mMyResources = IreaderApplication.getInstance().getResources();
        super.attachBaseContext(newBase);
    }

    @Override
    public Resources getResources() {
        // Returns the application's resources in every case; when the inherited lookup differs,
        // the mResources fields are rewritten so later platform calls agree.
        Resources res = IreaderApplication.getInstance().getResources();
        if (super.getResources() != res) {
            Util.setFieldAllClass(getBaseContext(), "mResources", res);
            Util.setFieldAllClass(this, "mResources", res);
        }
        return res;
    }

    @Override
    public Resources.Theme getTheme() {
        // Synchronized so that two callers do not rewrite the fields at the same time. When the
        // application's resources object has changed since it was last seen, both contexts get the
        // new resources and their cached theme is cleared, so super.getTheme rebuilds the theme
        // from them.
        synchronized (this) {
            Resources res = IreaderApplication.getInstance().getResources();
            if (res != null) {
                if (mMyResources != res) {
                    mMyResources = res;
                    Util.setFieldAllClass(getBaseContext(), "mResources", res);
                    Util.setFieldAllClass(getBaseContext(), "mTheme", null);
                    Util.setFieldAllClass(this, "mResources", res);
                    Util.setField(this, "mTheme", null);
                }
            }
            return super.getTheme();
        }
    }

    @Override
    public Object getSystemService(String name) {
        // The inflater's mContext field is set to this activity, so views inflated through this
        // service get the activity as their context.
        if (LAYOUT_INFLATER_SERVICE.equals(name)) {
            LayoutInflater inflater = (LayoutInflater) super.getSystemService(name);
            inflater.cloneInContext(this);
            Util.setField(inflater, "mContext", this);
            return inflater;
        }
        return super.getSystemService(name);
    }

    @Override
    public Context getApplicationContext() {
        // Returns the IreaderApplication singleton whatever the base context would return.
        return IreaderApplication.getInstance();
    }

    @Override
    public ClassLoader getClassLoader() {
        // The base context's mClassLoader field is looked up once per instance; when it holds a
        // loader other than the application's it is overwritten. Failures are ignored and the
        // application's class loader is returned in every case.
        if (!mClassLoaderFieldResolved) {
            mClassLoaderField = Util.getFieldInClass(getBaseContext().getClass(), "mClassLoader");
            mClassLoaderFieldResolved = true;
        }

        if (mClassLoaderField != null) {
            try {
                Object value = mClassLoaderField.get(getBaseContext());
                if (value != null && value != IreaderApplication.getInstance().getClassLoader()) {
                    mClassLoaderField.set(getBaseContext(), IreaderApplication.getInstance().getClassLoader());
                }
            } catch (Throwable e) {
            }
        }

        return IreaderApplication.getInstance().getClassLoader();
    }

    /**
     * Cached by getClassLoader; the resolved flag stops repeated lookups even when the field was
     * not found.
     */
    private Field mClassLoaderField = null;
    private boolean mClassLoaderFieldResolved = false;

    protected boolean mSetWriteSetting;
    /**
     * Tracks whether FLAG_KEEP_SCREEN_ON was last added by setScreenOn or cleared by offScreenOn.
     */
    protected boolean mIsScreenOn;
    /**
     * While true, restScreenOn leaves the keep-screen-on flag and its timer untouched.
     */
    public boolean mForceScreenOn;

    protected void showSystemSettingConfimAlert() {
        // Logs a behaviour event, then checks that some activity can handle the write-settings
        // intent; the dialog is shown only if one resolves. Below API M the intent carries only
        // the package URI, with no action.
        ArrayMap<String, String> map = new ArrayMap<String, String>();
        map.put("pos", "8");
        BEvent.event("usPe_popup", map);
        try {
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                intent.setAction("android.settings.action.MANAGE_WRITE_SETTINGS");
            }
            intent.setData(Uri.parse("package:" + APP.getPackageName()));
            ResolveInfo info = getPackageManager().resolveActivity(intent, 0);
            if (info == null) {
                return;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return;
        }

        APP.showDialog(getString(R.string.zz_tip_msg_permission_write_setting), APP.getString(R.string.zz_tip_msg_permission_request_write_setting),
                R.array.alert_btn_setting_permission,
                new PopupClickListener(this), null);
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        return false;
    }

    @Override
    public void assembleToolbar() {

    }

    @Override
    public CoverFragmentManager getCoverFragmentManager() {
        return mFragmentManager;
    }

    @Override
    public void onNightChanged() {
        if (mEnableNightShadow && mNightShadowView == null) {
            ViewGroup decorView = (ViewGroup) getWindow().getDecorView();
            mNightShadowView = new NightShadowFrameLayout(getApplicationContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            decorView.addView((View) mNightShadowView, params);
            if (mFragmentManager != null) {
                mFragmentManager.setNightView((View) mNightShadowView);
            }
        }
        if (mEnableNightShadow && mNightShadowView != null) {
            SystemBarUtil.adjustNavigationBarColorForDayOrNightMode((NightShadowFrameLayout) mNightShadowView);
        }
    }

    /**
     * The cover fragment manager sees each key event first; the platform handles it only when the
     * manager does not consume it.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return (getCoverFragmentManager() != null && getCoverFragmentManager().dispatchKeyEvent(event)) || super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return (getCoverFragmentManager() != null && getCoverFragmentManager().onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return (getCoverFragmentManager() != null && getCoverFragmentManager().onKeyUp(keyCode, event)) || super.onKeyUp(keyCode, event);
    }

    /**
     * Touch events follow the same order as key events: the fragment manager first, the platform
     * only if it returns false.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return (getCoverFragmentManager() != null && getCoverFragmentManager().dispatchTouchEvent(ev)) || super.dispatchTouchEvent(ev);
    }

    @Override
    public void onBackPressed() {
        // A top fragment that handles back stops here; exceptions thrown by the platform back
        // handling are printed, not propagated.
        if (getCoverFragmentManager() != null && getCoverFragmentManager().onBackPress()) {
            return;
        }
        try {
            super.onBackPressed();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void finishWithoutAnimation() {
        // Calls super.finish directly, bypassing this class's finish, so no bookshelf is launched;
        // the 0, 0 transition removes the animation.
        super.finish();
        Util.overridePendingTransition(this, 0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-registers as current first. Request code 4096 with RESULT_OK notifies
        // ReadOrderTaskDispatcher, except in the TXT browser; the result then goes to the cover
        // fragments before the platform.
        setCurrAcvitity();
        if (requestCode == 4096 && resultCode == Activity.RESULT_OK) {
            if (!(this instanceof Activity_BookBrowser_TXT)) {
                ReadOrderTaskDispatcher.getInstance().handleAuthResult();
            }
        }
        if (getCoverFragmentManager() != null) {
            getCoverFragmentManager().onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 初始化菜单头部和底部高度
     */
    private void initMenuBarHeights() {
        // Static IMenu heights are measured once per process, while MENU_HEAD_HEI is still 0.
        try {
            if (IMenu.MENU_HEAD_HEI == 0) {
                IMenu.MENU_HEAD_HEI = Util.getStatusBarHeight();
                IMenu.MENU_FOOT_HEI = Util.getBottomStatusHeight(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onThemeChanged(boolean isNightTheme) {
        super.onThemeChanged(isNightTheme);
        // Re-applies the status-bar content colour after the theme switch.
        StatusBarHelper.setDarkStatus(this, isDarkStatus());
    }

    @Override
    public void startActivity(Intent intent) {
        try {
            // Login and fee pages are intercepted before anything else, and the intent is then
            // tagged with the top fragment's page URL.
            if (shouldBlockIntent(intent)) return;
            attachEventPrePageUrl(intent);
            // Blocked intents return silently. An intent with an explicit component and without
            // BUNDLE_KEY_SKIP_START_ACTIVITY is first offered to DyncEnterManager. Only its
            // extras go along, with requestCode -1. The platform start runs only when that returns
            // false. Any Throwable is logged, so a failed start never reaches the caller.
            if (intent.getComponent() != null && !intent.getBooleanExtra("BUNDLE_KEY_SKIP_START_ACTIVITY", false)) {
                String className = intent.getComponent().getClassName();
                String nClassName = DyncEnterManager.makePageUrl(className);
                boolean dynamic = DyncEnterManager.startActivityOrFragmentForResult(this, nClassName, intent.getExtras(), -1, false);
                if (!dynamic) {
                    super.startActivity(intent);
                }
            } else {
                super.startActivity(intent);
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    /**
     * Follows the same route as startActivity, but passes the caller's requestCode both to
     * DyncEnterManager and to the platform.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try {
            if (shouldBlockIntent(intent)) return;
            attachEventPrePageUrl(intent);
            if (intent.getComponent() != null && !intent.getBooleanExtra("BUNDLE_KEY_SKIP_START_ACTIVITY", false)) {
                String className = intent.getComponent().getClassName();
                String nClassName = DyncEnterManager.makePageUrl(className);
                boolean dynamic = DyncEnterManager.startActivityOrFragmentForResult(this, nClassName, intent.getExtras(), requestCode, false);
                if (!dynamic) {
                    super.startActivityForResult(intent, requestCode);
                }
            } else {
                super.startActivityForResult(intent, requestCode);
            }
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    private boolean shouldBlockIntent(Intent intent) {
        // A login intent triggers the plugin's login-invalid handling and a fee intent shows an
        // unsupported-order toast; in both cases the intent is not started. Intents without a
        // component pass through.
        if (intent != null && intent.getComponent() != null) {
            String className = intent.getComponent().getClassName();
            if (LoginActivity.class.getName().equals(className)) {
                PluginRely.handleLoginInvalid();
                return true;
            }
            if (ActivityFee.class.getName().equals(className)) {
                APP.showToast(R.string.tips_not_support_order);
                return true;
            }
        }
        return false;
    }

    private void attachEventPrePageUrl(Intent intent) {
        if (intent == null) {
            intent = new Intent();
        }
        // Adds the top fragment's event page URL as the eventPrePageUrl extra; nothing is added
        // when no fragment is on top.
        BaseFragment topFragment = getCoverFragmentManager().getTopFragment();
        if (topFragment != null) {
            intent.putExtra("eventPrePageUrl", topFragment.getEventPageUrl());
        }
    }

    public void restScreenOn() {
        if (mHandler == null) {
            return;
        }
        if (mForceScreenOn) {
            return;
        }
        // Example: a light-up time of 5 gives 300,000 ms; with mScreenTimeOut of 60,000 the screen
        // is kept on and the restore runs after 240,000 ms. A light-up time of 0, or one not above
        // mScreenTimeOut, clears keep-screen-on at once.
        int time = 60 * 1000 * ConfigMgr.getInstance().getReadConfig().mCustomLightUpTime;
        mHandler.removeCallbacks(mOffScreenRunnable);
        if (time == 0 || time - mScreenTimeOut <= 0) {
            offScreenOn();
        } else {
            if (!mIsScreenOn) {
                setScreenOn();
            }
            mHandler.postDelayed(mOffScreenRunnable, time - mScreenTimeOut);
        }
    }

    public void offScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mIsScreenOn = false;
    }

    public void setScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mIsScreenOn = true;
    }

    public boolean isReadingPage() {
        return false;
    }

    protected boolean isThemeToolbar() {
        return true;
    }

    public boolean phoneHasNav() {
        // Compares the content view's far edge with the real display size: in portrait, a top of 0
        // plus a bottom of 2208 on a 2340 high display differ, so a navigation bar is assumed.
        // Below API 17 it returns false, and without a content view DeviceInfor decides.
        if (Build.VERSION.SDK_INT >= 17) {
            View contentView = getWindow().getDecorView().findViewById(android.R.id.content);
            if (contentView == null) {
                return DeviceInfor.hasNavigationBar(this);
            }

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point realSize = new Point();
            display.getRealSize(realSize);

            int[] location = new int[2];
            contentView.getLocationOnScreen(location);

            if (isScreenPortrait()) {
                if (location[1] + contentView.getBottom() != realSize.y) {
                    return true;
                }
            } else {
                if (location[0] + contentView.getRight() != realSize.x) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void finish() {
        // startShelf keeps the flag's value before it is cleared, so the push-right transition
        // still runs after the bookshelf was launched. Any activity whose simple class name is
        // SearchActivity also gets that transition.
        boolean startShelf = isNeedStartBookShelf;
        if (isNeedStartBookShelf) {
            Intent intent = new Intent(this, ActivityBookShelf.class);
            startActivity(intent);
            isNeedStartBookShelf = false;
        }
        super.finish();
        if (startShelf) {
            Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
        }
        if (this.getClass().getSimpleName().equals("SearchActivity")) {
            Util.overridePendingTransition(this, R.anim.push_right_in, R.anim.push_right_out);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Above API 18, setDrawDuringWindowsAnimating(true) is invoked by reflection on the decor
        // view's parent; any failure is ignored.
        if (Build.VERSION.SDK_INT > 18) {
            if (!sDrawMethodResolved) {
                sSetDrawDuringAnimatingMethod = Util.getMethod(
                        getWindow().getDecorView().getParent().getClass(), "setDrawDuringWindowsAnimating", boolean.class);
                sDrawMethodResolved = true;
            }
            try {
                if (sSetDrawDuringAnimatingMethod != null) {
                    sSetDrawDuringAnimatingMethod.invoke(getWindow().getDecorView().getParent(), true);
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Final, so subclasses react only through onCustomMultiWindowChanged; entering split mode
     * shows a warning toast, and the global flags and the cover fragments are updated.
     */
    @Override
    public final void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        LOG.I(TAG, "onMultiWindowModeChanged isInMultiWindowMode:" + isInMultiWindowMode);
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            APP.showToast(R.string.may_not_work_in_split_window);
        }
        APP.isInMultiWindowMode = isInMultiWindowMode;
        APP.isInMultiWindowBottom = isInMultiWindowBottom();
        onCustomMultiWindowChanged(isInMultiWindowMode);
        getCoverFragmentManager().onMultiWindowModeChanged(isInMultiWindowMode);
    }

    public void onCustomMultiWindowChanged(boolean isInMultiWindowMode) {
    }

    /**
     * The top fragment sees the new configuration before the activity. MultiWindowUpdater is
     * posted 200 ms later on getHandler's handler, dialogs are dismissed while in multi-window
     * mode, and APP.isScreenPortrait follows the new orientation, unchanged for undefined values.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        LOG.I(TAG, "onConfigurationChanged");
        if (getCoverFragmentManager() != null) {
            BaseFragment topFragment = getCoverFragmentManager().getTopFragment();
            if (topFragment != null) {
                topFragment.onConfigurationChanged(newConfig);
            }
        }
        super.onConfigurationChanged(newConfig);
        getHandler().postDelayed(new MultiWindowUpdater(this), 200);
        if (APP.isInMultiWindowMode) {
            tryDismissDialog();
        }
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                APP.isScreenPortrait = true;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                APP.isScreenPortrait = false;
                break;
            default:
                break;
        }
    }

    public boolean isInMultiWindowBottom() {
        boolean isBottom = false;
        // Example: in split mode a decor top at 1200 exceeds a 72 pixel status bar, so this window
        // is the lower one; outside multi-window mode the answer is false.
        if (APP.isInMultiWindowMode) {
            int[] location = new int[2];
            this.getWindow().getDecorView().getLocationOnScreen(location);
            LOG.I("isInMultiWindowBottom", "isInMultiWindowBottom location[1]:" + location[1] + " getStatusBarHeight:" + Util.getStatusBarHeight());
            if (location[1] > Util.getStatusBarHeight()) {
                isBottom = true;
            }
        }
        return isBottom;
    }

    public boolean isInMultiWindow() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            return isInMultiWindowMode();
        } else {
            return false;
        }
    }

    public boolean customIsInMultiWindow() {
        // Same result as isInMultiWindow, with logging added; below API N it returns false.
        LOG.I(TAG, "customIsInMultiWindow");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            boolean flag = isInMultiWindowMode();
            LOG.I(TAG, "greater than API 24: " + flag);
            return flag;
        } else {
            return false;
        }
    }

    /**
     * 是否开启沉浸式
     */
    public boolean isEnableImmersive() {
        // Multi-window mode disables immersive reading whatever the read config says.
        if (APP.isInMultiWindowMode) {
            return false;
        }
        return ConfigMgr.getInstance().getReadConfig().isImmersive();
    }

    protected void onGlobalLayoutChanged(View view) {
    }

    protected boolean isAppLockPage() {
        return false;
    }

    @Override
    public ComponentName startService(Intent service) {
        // Each service intent is passed through ServiceIntentRouter before the platform call;
        // stopService and bindService do the same.
        service = ServiceIntentRouter.route(this, service);
        return super.startService(service);
    }

    @Override
    public boolean stopService(Intent service) {
        service = ServiceIntentRouter.route(this, service);
        return super.stopService(service);
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        service = ServiceIntentRouter.route(this, service);
        return super.bindService(service, conn, flags);
    }

    public void isRunInBackground(boolean running) {
    }

    protected void initToolbar() {
        // Stops when the factory returns no toolbar; otherwise the toolbar follows the transparent
        // status-bar setting and is registered as a themed view when isThemeToolbar is true.
        ToolbarFactory factory = new ToolbarFactory();
        mToolbar = factory.createToolbar(this, this);
        if (mToolbar == null) {
            return;
        }
        factory.setTransparentStatusBar(isTransparentStatusBarAble());
        if (isThemeToolbar()) {
            addThemeView(mToolbar);
        }
    }

    private void updateScreenOrientationState() {
        // Unlike isScreenPortrait, an unspecified or other orientation leaves APP.isScreenPortrait
        // unchanged instead of counting as portrait.
        switch (getRequestedOrientation()) {
            case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                APP.isScreenPortrait = false;
                break;
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
            case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                APP.isScreenPortrait = true;
                break;
            default:
                break;
        }
    }
}
