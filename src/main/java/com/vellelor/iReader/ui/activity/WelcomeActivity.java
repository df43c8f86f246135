/*
 * Splash screen that decides where the app goes at launch. After onAttachedToWindow it checks the
 * necessary permissions. If they are all granted, launchBookShelf points mIntent at the bookshelf,
 * copying over the launch data and extras, and queues message 15. Handling message 15 either hands
 * off to OutLaunchHelper or resolves a deep link and finishes. A stop removes the pending 15, and
 * a later onStart runs the check again. The activity also swaps in the application's Resources,
 * theme and class loader by reflection, and sends service calls through ServiceIntentRouter.
 */
package com.vellelor.iReader.ui.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Permission.PermissionUtils;
import com.torbedor.iReader.Platform.Collection.CollectionHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeepLinkHandler;
import com.torbedor.iReader.app.DeepLinkRouter;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.ui.ActivityBookShelf;
import com.torbedor.iReader.fileDownload.DownloadSF;
import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.out.Logger;
import com.torbedor.iReader.out.ReaderLauncher;
import com.torbedor.iReader.plugin.PluginClassLoader;
import com.torbedor.iReader.plugin.service.ServiceIntentRouter;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.ZYToast;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;
import com.torbedor.read.iReader.plugin.R;

import app.reader.helper.NightModeHelper;

import java.lang.reflect.Field;
import java.util.Set;

public class WelcomeActivity extends Activity {

    private static final int FLAG_BIT_1 = 0x01;
    private static final int FLAG_BIT_2 = 0x02;
    private static final int FLAG_BIT_4 = 0x04;
    private static final int FLAG_BIT_8 = 0x08;

    private int mLaunchState = 0;
    /**
     * Bit set of init steps; onCreate sets FLAG_BIT_4.
     */
    private int mInitFlags = 0x00;

    PermissionUtils.PermissonListener mListener = new AgreementListener(this);
    public static final String EXTRA_NEED_START_BOOKSHELF = "needStartBookShelf";

    /**
     * Set the first time message 15 is handled while not stopped, so every later 15 does nothing.
     */
    private boolean mSplashShown;
    /**
     * Set in onStop and cleared in onCreate and onStart; while true, message 15 is ignored, and
     * the next onStart repeats the permission check.
     */
    private boolean mStopped;
    /**
     * Starts as the launch intent; launchBookShelf replaces it with a bookshelf intent before
     * queuing message 15, so handleStart and proceedToNext read the replaced one.
     */
    private Intent mIntent;
    private ProgressDialogHelper mProgressDialog;

    /**
     * The Resources that getTheme last synced the theme to; attachBaseContext seeds it so the
     * first getTheme finds no change.
     */
    public Resources mThemeResources = null;

    /**
     * getClassLoader looks the field up once; if the lookup gives null it is not retried.
     */
    private boolean mClassLoaderPatched = false;
    private Field mClassLoaderField = null;
    /**
     * When true, launchBookShelf returns before starting the WelcomeInitTask thread; static and
     * volatile, so a write from any thread is seen by later launches.
     */
    static volatile boolean sSkipPreload = false;

    /**
     * True between onPause and the next onResume of any instance, since it is static.
     */
    public static boolean sIsPaused;

    /**
     * Called before super.onCreate so the theme is in place before the window is set up; the theme
     * comes from getThemeResId.
     */
    protected void applyTheme() {
        setTheme(getThemeResId());
    }

    public Handler mHandler = new WelcomeHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede super.onCreate, because the theme has to be set before the window is
        // created.
        applyTheme();
        super.onCreate(savedInstanceState);
        // A launcher start that only brought the running task to front needs no splash
        if (getIntent() != null && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0
            && isLauncherIntent(getIntent())) {
            finish();
            return;
        }
        // Registers this instance globally early; onStart, onRestart and onResume repeat it so the
        // registration follows whichever instance comes forward.
        setCurrentActivity();
        mIntent = getIntent();
        // Gets the original launch intent, before launchBookShelf replaces mIntent.
        com.torbedor.iReader.out.OutLaunchHelper.init(mIntent);
        Device.init();

        // For a transparent start the content is a plain white view, the window background is a
        // color with alpha 0 and the decor view's background is removed.
        if (com.torbedor.iReader.out.OutLaunchHelper.isTransparentStart(mIntent)) {
            View view = new View(this);
            view.setBackgroundColor(Color.WHITE);
            setContentView(view);

            getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            getWindow().getDecorView().setBackgroundDrawable(null);
        }

        statusbar.StatusBarHelper.setColors(WelcomeActivity.this, 0, 0);
        statusbar.StatusBarHelper.setTransparent(WelcomeActivity.this, true);
        mStopped = false;
        mInitFlags |= FLAG_BIT_4;

        // Debug logging comes only from the boolean extra "debugMode"; a null intent or a missing
        // extra gives false.
        boolean debug = mIntent != null && mIntent.getBooleanExtra("debugMode", false);
        Logger.setDebugMode(debug);
    }

    @Override
    public void onAttachedToWindow() {
        // The first permission check and launch run here rather than in onCreate, once the window
        // is attached.
        super.onAttachedToWindow();
        checkAndStart();
    }

    public Handler getHandler() {
        return mHandler;
    }

    @Override
    protected void onStart() {
        super.onStart();
        setCurrentActivity();

        // On the first onStart mStopped is still false, so nothing runs; only a return from onStop
        // repeats the check. Example: if the activity stops before message 15 is handled, onStop
        // drops the 15 and mSplashShown stays false, so checkAndStart here queues a new 15 that
        // does proceed.
        if (mStopped) {
            mStopped = false;
            String[] denied = PermissionUtils.checkPermission(PermissionUtils.NECESSARY_PERMISSIONS);
            if (denied == null || denied.length == 0) {
                checkAndStart();
            } else {
                // Denied permissions are requested with request code 0 and no listener, and the
                // launch is not resumed here.
                PermissionUtils.requestPermissionAsync(denied, 0, null);
            }
        }
    }

    public boolean isStopped() {
        return mStopped;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        setCurrentActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sIsPaused = false;
        setCurrentActivity();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        NightModeHelper.init();
    }

    @Override
    protected void onPause() {
        LOG.E("splash", "welcome onPause");
        sIsPaused = true;
        initNavigationBarHeight();
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mStopped = true;
        // Drops a pending message 15 so the next screen isn't opened while stopped.
        mHandler.removeMessages(15);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the global references only if they still point to this instance.
        clearCurrentActivity();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Window.getNavigationBarColor exists only from API 21; the current color is recorded as
        // the app default whenever focus is gained.
        if (hasFocus && Build.VERSION.SDK_INT >= 21) {
            SystemBarUtil.setDefaultNavigationBarColor(getWindow().getNavigationBarColor());
        }
    }

    /**
     * Package-private entry that forwards to handleMessage, which subclasses may override.
     */
    void dispatchMessage(Message msg) {
        handleMessage(msg);
    }

    /**
     * Codes: 15 continues the launch, 3 and 4 show and hide progress with msg.obj as the text, 2
     * shows a toast, 202 opens the reader, 920040 continues without the once-only guard and 920041
     * shows the login-invalid dialog; any other code is ignored.
     */
    protected void handleMessage(Message msg) {
        switch (msg.what) {
            case 15:
                if (!mStopped && !mSplashShown) {
                    mSplashShown = true;
                    // A false result means OutLaunchHelper did not take over the start, so the
                    // deep-link path runs.
                    if (!com.torbedor.iReader.out.OutLaunchHelper.handleStart(mIntent)) {
                        proceedToNext();
                    }
                }
                break;
            case 3:
                showProgress((String) msg.obj);
                break;
            case 4:
                hideProgress();
                break;
            case 2:
                ZYToast.Toast((String) msg.obj);
                break;
            case 202:
                int[] array = null;
                Bundle data = msg.getData();
                if (data != null) {
                    // The array stays null when the message has no data or no "arrayBookId" entry.
                    array = data.getIntArray("arrayBookId");
                }
                // Request code 505 is what onActivityResult matches to finish this screen when the
                // reader returns.
                ReaderLauncher.startReaderForBooks(this, 505, array);
                break;
            case 920040:
                proceedToNext();
                break;
            case 920041:
                showLoginInvalidDialog();
                break;

        }
    }

    /**
     * Builds the dialog once, lazily; later calls reuse it.
     */
    private void ensureProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialogHelper(this);
            mProgressDialog.buildDialog("", true, null);
        }
    }

    /**
     * Any Throwable while building or showing is caught so a failed dialog does not break the
     * message handling.
     */
    private void showProgress(String msg) {
        try {
            ensureProgressDialog();
            if (mProgressDialog != null) {
                mProgressDialog.show(msg);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing once the activity is finishing or if the dialog was never built.
     */
    public void hideProgress() {
        try {
            if (!isFinishing()) {
                if (mProgressDialog != null) {
                    mProgressDialog.hide();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Type 1 reports collection data and finishes 1000 ms later through the application's handler,
     * and type 0 finishes at once; any other type leaves the activity open.
     */
    private void proceedToNext() {
        int type = DeepLinkHandler.resolveDeepLinkType(mIntent);
        // Paths that DeepLinkHandler doesn't know (book and audio pages, the player, a local book at
        // a read position) go to DeepLinkRouter; a page or book it opened counts as type 1.
        if (type == DeepLinkHandler.RESULT_NONE && DeepLinkRouter.route(mIntent) == DeepLinkRouter.RESULT_SUCCESS) {
            type = 1;
        }
        if (type == 1) {
            CollectionHelper.report();
            IreaderApplication.getInstance().getHandler().postDelayed(
                new FinishRunnable(this), 1000);
        } else if (type == 0) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches the 505 used when message 202 opens the reader.
        if (requestCode == 505) {
            finish();
        }
    }

    /**
     * The result of the alert goes to a LoginDialogListener that holds this activity.
     */
    private void showLoginInvalidDialog() {
        AlertDialogController alert = new AlertDialogController();
        alert.setListenerResult(new LoginDialogListener(this));
        alert.showDialog(this, APP.getString(R.string.tips_login_invalid), "", R.array.btn_ok, false);
    }

    @Override
    public void finish() {
        // Passing 0 for both animations removes the exit transition.
        super.finish();
        Util.overridePendingTransition(this, 0, 0);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back key events return true without reaching super, so Back cannot close the splash;
        // other keys go to super as usual.
        return ((event).getKeyCode() == KeyEvent.KEYCODE_BACK) || super.dispatchKeyEvent(event);
    }

    final void setCurrentActivity() {
        APP.setCurrActivity(this);
        APP.welcomeActivity = this;
    }

    /**
     * Both the MAIN action and the LAUNCHER category are required; a null intent gives an empty
     * action and so false.
     */
    private boolean isLauncherIntent(Intent intent) {
        String action = intent == null ? "" : intent.getAction();
        Set<String> categories = (intent == null ? null : intent.getCategories());
        return !StringUtil.isEmpty(action) && action.equals(Intent.ACTION_MAIN) && (categories != null) &&
            categories.contains(Intent.CATEGORY_LAUNCHER);
    }

    private void clearCurrentActivity() {
        if (APP.getCurrActivity() == this) {
            APP.setCurrActivity(null);
        }
        if (APP.welcomeActivity == this) {
            APP.welcomeActivity = null;
        }
    }

    /**
     * Measures the status and bottom bar heights only while MENU_HEAD_HEI is still 0; an exception
     * leaves both values as they were.
     */
    private void initNavigationBarHeight() {
        try {
            if (IMenu.MENU_HEAD_HEI == 0) {
                IMenu.MENU_HEAD_HEI = Util.getStatusBarHeight();
                IMenu.MENU_FOOT_HEI = Util.getBottomStatusHeight(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty denied list counts as all granted; otherwise a PermissionRequestTask runs
     * 100 ms later on mHandler.
     */
    private void checkAndStart() {
        String[] denied = PermissionUtils.checkPermission(PermissionUtils.NECESSARY_PERMISSIONS);
        if (denied != null && denied.length > 0) {
            mHandler.postDelayed(new PermissionRequestTask(this, denied), 100);
        } else {
            launchBookShelf();
        }
    }

    /**
     * Called again from onStart after a stop; by then mIntent is already the bookshelf intent, so
     * its own data and extras are copied.
     */
    final void launchBookShelf() {
        //是否启动过应用
        String iReaderVer = SPHelper.getInstance().getString("iReader_version", "");
        // HAS_STARTED_APP becomes true exactly when a non-empty "iReader_version" is stored.
        SPHelper.getInstance().setBoolean("HAS_STARTED_APP", !TextUtils.isEmpty(iReaderVer));

        android.net.Uri data = null;
        android.os.Bundle extras = null;
        if (mIntent != null) {
            data = mIntent.getData();
            extras = mIntent.getExtras();
        }
        // data and extras are read out above before mIntent is overwritten, which is why they are
        // saved first.
        mIntent = new Intent(WelcomeActivity.this, ActivityBookShelf.class);
        if (data != null)
            mIntent.setData(data);
        if (extras != null) {
            mIntent.putExtras(extras);
        }
        APP.initAPPOnWelcome();
        Message msg = Message.obtain();
        msg.what = 15;
        // Front of queue, so message 15 is handled before anything already pending on mHandler.
        mHandler.sendMessageAtFrontOfQueue(msg);

        if (sSkipPreload) {
            return;
        }
        new Thread(new WelcomeInitTask(this)).start();
    }

    /**
     * Before super.attachBaseContext, reflection makes the base context's outer context this
     * activity and replaces the mResources fields of both the base context and this activity with
     * the application's Resources.
     */
    @Override
    protected void attachBaseContext(Context base) {
        Util.setField(base, "mOuterContext", this);
        Util.setFieldAllClass(base, "mResources", IreaderApplication.getInstance().getResources());
        Util.setFieldAllClass(this, "mResources", IreaderApplication.getInstance().getResources());
        mThemeResources = IreaderApplication.getInstance().getResources();
        super.attachBaseContext(base);
    }

    /**
     * Always returns the application's Resources, and rewrites the mResources fields whenever
     * super's Resources differ from them.
     */
    @Override
    public Resources getResources() {
        Resources res = IreaderApplication.getInstance().getResources();
        if (super.getResources() != res) {
            Util.setFieldAllClass(getBaseContext(), "mResources", res);
            Util.setFieldAllClass(this, "mResources", res);
        }
        Class <?> cls = getClassLoader().getClass();
        if (cls == PluginClassLoader.class) {
            res.getClass();
        }
        return res;
    }

    /**
     * Synchronized on this. When the application's Resources are non-null and differ from
     * mThemeResources, the theme fields are nulled so that super.getTheme builds a fresh theme
     * from the new Resources.
     */
    @Override
    public Resources.Theme getTheme() {
        synchronized (this) {
            Resources res = IreaderApplication.getInstance().getResources();
            if (res != null && mThemeResources != res) {
                mThemeResources = res;
                Util.setFieldAllClass(getBaseContext(), "mResources", res);
                Util.setFieldAllClass(getBaseContext(), "mTheme", null);
                Util.setFieldAllClass(this, "mResources", res);
                Util.setField(this, "mTheme", null);
            }
            return super.getTheme();
        }
    }

    /**
     * For the layout inflater, the system inflater's mContext field is pointed at this activity by
     * reflection and that same inflater is returned.
     */
    @Override
    public Object getSystemService(String name) {
        if (Context.LAYOUT_INFLATER_SERVICE.equals(name)) {
            LayoutInflater inflater = (LayoutInflater) super.getSystemService(name);
            inflater.cloneInContext(this);
            Util.setField(inflater, "mContext", this);
            return inflater;
        }

        return super.getSystemService(name);
    }

    /**
     * Always returns the application's class loader. When the base context's mClassLoader holds a
     * different non-null loader, it is replaced; any error in doing so is ignored.
     */
    @Override
    public ClassLoader getClassLoader() {
        if (!mClassLoaderPatched) {
            mClassLoaderField = Util.getFieldInClass(getBaseContext().getClass(), "mClassLoader");
            mClassLoaderPatched = true;
        }

        if (mClassLoaderField != null) {
            try {
                Object obj = mClassLoaderField.get(getBaseContext());
                if (obj != null && obj != IreaderApplication.getInstance().getClassLoader()) {
                    mClassLoaderField.set(getBaseContext(),
                        IreaderApplication.getInstance().getClassLoader());
                }
            } catch (Throwable e) {

            }
        }

        return IreaderApplication.getInstance().getClassLoader();
    }

    @Override
    public Context getApplicationContext() {
        return IreaderApplication.getInstance();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Before starting, a "startActivity" broadcast is sent with a copy of the intent's extras
        // and whether the intent names a component.
        Intent action = new Intent();
        action.putExtras(intent);
        action.putExtra("hasComponent", intent.getComponent() != null);
        action.setAction("startActivity");
        ActionManager.sendBroadcast(action);

        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public ComponentName startService(Intent service) {
        // The routed intent, not the original, is what reaches the system; stopService and
        // bindService do the same.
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

    final void startDownloadTask() {
        new DownloadSF(null).load(10, true);
    }

    /**
     * applyTheme reads this; subclasses can override it to change the splash theme.
     */
    public int getThemeResId() {
        return R.style.Theme_NoTitlebar;
    }

}
