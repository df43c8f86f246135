/*
 * Main bookshelf screen: it hosts a MainTabFragment inside a NightAnimateMainTabFrameLayout and
 * routes launches, back presses and exits. onCreate first handles an exit request. It then
 * compares the stored iReader_version with Device.APP_UPDATE_VERSION to decide on the guide,
 * builds the tab fragment, and registers a HomeKeyEventReceiver that onDestroy unregisters. Each
 * onCreate finishes the previous instance held in activityRef. onNewIntent repeats the exit checks
 * for a reused activity and can switch tabs through the navPosition extra. Back presses go to the
 * fragment manager before exitApp finishes the screen.
 */
package com.torbedor.iReader.bookshelf.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.torbedor.iReader.BroadcastReceiver.HomeKeyEventReceiver;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout;
import com.torbedor.iReader.View.box.NightAnimateMainTabFrameLayout.OnCompleteDrawListener;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.StateRecoverUtil;
import com.torbedor.iReader.app.BackupFileUtil;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.softUpdate.SoftUpdate;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.service.ScreenFilterService;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.ThemeUtil;
import com.torbedor.iReader.ui.fragment.MainTabFragment;
import com.torbedor.iReader.ui.fragment.base.CoverFragmentManager;
import com.torbedor.iReader.ui.view.bookCityWindow.CityWindowEventCallback;
import com.torbedor.iReader.ui.view.bookCityWindow.CityWindowManager;
import com.torbedor.iReader.ui.view.bookCityWindow.CityWindowMessageCallback;
import com.torbedor.iReader.ui.view.widget.GuestureActivityManger;

import app.shelf.api.ShelfContainer;

import java.lang.ref.WeakReference;

/** 书架 */
public class ActivityBookShelf extends ActivityBase implements ShelfContainer {

	public static final String EXTRA_EXIT_SDK = "isExitSdk";
	/**
	 * Weak reference to the current shelf instance. A new onCreate finishes the previous one, and
	 * onDestroy clears the reference only while it still points to this instance.
	 */
	private static WeakReference<ActivityBase> activityRef;

	/**
	 * Cleared in onCreate and when request code 16 returns in onActivityResult.
	 */
	public static boolean hasPendingResult;
	public static boolean isShelfVisible;
	/**
	 * Incremented by exitApp; reset to 0 by delayedTask and by onPause.
	 */
	int exitCount;
	private MainTabFragment mainTabFragment;
	private boolean hasShownGuide;
	NightAnimateMainTabFrameLayout contentLayout;
	/**
	 * Removed from the handler in onPause and exitApp, so a pending reset does not run after the
	 * screen pauses or exits.
	 */
	private Runnable delayedTask = new Runnable() {

		@Override
		public void run() {
			exitCount = 0;
		}
	};

	private View statusBarView;

	/**
	 * While a fragment is on top, its handler is returned instead of the activity's. Posts and
	 * removeCallbacks made through getHandler in this class therefore go to that fragment's
	 * handler.
	 */
	@Override
	public Handler getHandler() {
		if (getCoverFragmentManager() != null && getCoverFragmentManager().getTopFragment() != null) {
			return getCoverFragmentManager().getTopFragment().getHandler();
		} else {
			return super.getHandler();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		boolean stat = false;
		// Message 910029 carries a Boolean night flag that starts the night animation; every other
		// message goes to the superclass.
		switch (msg.what) {

		case 910029:
			boolean isNight = (Boolean) msg.obj;

			getNightShadowView().startNightAnim(isNight);
			stat = true;
			break;

		default:

			break;
		}

		if (stat) {

			return stat;
		}
		return super.handleMessage(msg);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LOG.E("LOG", "onActivityCreate " + this);
		LOG.time("ActivityBookshelf onCreate");
        // Portrait orientation is requested before super.onCreate, so the first layout is already
        // portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) ;
		super.onCreate(savedInstanceState);

		// Posts CityWindowManager.handleNewIntent to run 1000 ms later on mHandler.
		scheduleDelayedInit();
		Intent intent = getIntent();
		
		if(intent.getBooleanExtra("fromActivityWeb", false))
			stopGesture();
		
		isShelfVisible = true;
		hasPendingResult = false;

        LOG.time("ActivityBookshelf NightAnimateMainTabFrameLayout1");
        contentLayout = new NightAnimateMainTabFrameLayout(this);
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        LOG.time("ActivityBookshelf NightAnimateMainTabFrameLayout2");

		setContentView(contentLayout);
        LOG.time("ActivityBookshelf setContentView");
		contentLayout.setOnCompleteDrawListener(new OnCompleteDrawListener() {

			@Override
			public void onDraw() {
			}
		});
		
		// 记录app是否启动
		APP.isStartBookShelf = true;
		boolean isExit = false;
		
		Intent intent2 = getIntent();
        // An exit request finishes the screen at once. It posts the HAS_STARTED_APP flag and the
        // fragment clear to run later, and returns before any view is built.
        if (intent2 != null && intent2.getExtras() != null) {
            isExit = intent2.getExtras().getBoolean("isExit");
            if (isExit) {
                finish();
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        SPHelper.getInstance().setBoolean("HAS_STARTED_APP", true);
                        
                        getCoverFragmentManager().clearTop();
                    }
                });
                return;
            } 
        }
        
		
		// Drops fullscreen mode and sets a transparent window background.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().getDecorView().setBackgroundDrawable(null);
		
		LOG.time("ActivityBookshelf sp_version");
		// When the stored version is empty, it is restored from BackupFileUtil slot 2 and written
		// back.
		String version = SPHelper.getInstance().getString("iReader_version", "");
		if(StringUtil.isEmpty(version)&&BackupFileUtil.exists(2)){
			version = BackupFileUtil.read(2);
			if(!StringUtil.isEmpty(version)){
				 SPHelper.getInstance().setString("iReader_version", version);
			}
		}
        LOG.time("ActivityBookshelf hasShowGuid");
        // The guide counts as shown only when the stored version equals the current one. An empty
        // stored version, such as on a first install with no backup in slot 2, leads to the guide
        // branch.
        hasShownGuide = version == null || version.equals(Device.APP_UPDATE_VERSION);
		
		/* 显示引导和预设书的条件 */
		if (!hasShownGuide && ShelfStartHelper.isOutStart(intent2)) {
			SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
			BackupFileUtil.backUp(2,Device.APP_UPDATE_VERSION);
			// The guide is skipped for an outside start, so onPostCreate handles its link.
			hasShownGuide = true;
		} else if (!hasShownGuide) {
			StateRecoverUtil.saveRecoverState(1) ;
			initGuide();
		}
		
		initView();

		updateScreenOrientationState();
		
		// Only one shelf instance is kept; an older live one is finished here.
		if(activityRef != null && activityRef.get() != null && activityRef.get() != this){
			activityRef.get().finish();
		}
		
		activityRef = new WeakReference<ActivityBase>(this);
		
		ensureProgressDialog();
		
		LOG.time("ActivityBookshelf onCreate end");
		
		ActivityOnline.ensureProgressDialog();
	}
	
	private BroadcastReceiver home = new HomeKeyEventReceiver();
	
	/**
	 * Registers the home-key receiver for ACTION_CLOSE_SYSTEM_DIALOGS; a registration failure is
	 * only printed.
	 */
	private void ensureProgressDialog(){
		
		try {
			IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			registerReceiver(home, filter);

		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Unregisters the receiver registered in ensureProgressDialog. An exception, for example when
	 * it was never registered, is caught and printed; onDestroy calls this.
	 */
	private void initMenuBarHeights(){
		try{
			unregisterReceiver(home);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	public void onThemeChanged(boolean isNightTheme) {
		super.onThemeChanged(isNightTheme);
		applyStatusBarTheme(MainTabConfig.TabFactory.currentTab);
	}
	
	/**
	 * Does nothing while statusBarView is null; otherwise it applies the theme's status bar
	 * background.
	 */
	public void applyStatusBarTheme(int tabType) {
		if (statusBarView == null) {
			return;
		}
		
		statusBarView
		.setBackgroundDrawable(ThemeUtil.getStatusBarBackground());
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		boolean out =  com.torbedor.iReader.out.OutLaunchHelper.isOutLaunch(getIntent()) ;
		// Runs only on a fresh creation (no saved state) once the guide counts as shown.
		// handleStart is skipped when checkStart returns true or when OutLaunchHelper reports an
		// outside launch.
		if (savedInstanceState == null && hasShownGuide) {
			if (!ShelfStartHelper.checkStart((Context) this) && !out) {
				ShelfStartHelper.handleStart(this, getIntent());
			}
			SPHelper.getInstance().setBoolean("HAS_STARTED_APP", true);
		}
	}

	/**
	 * Picks "Y" or "N" for ChannelMessageManager from the bits of oldUsrAndFirstShow and from
	 * whether the stored version is current, then flushes. Both low bits set gives "N" right away.
	 * With an old version, an old user gets flag 1 and "Y"; others get "N". With the current
	 * version, a flag of 0 or one with bit 1 set sends "N". Example: flag 2 with the current
	 * version sends nothing and only flushes.
	 */
	private void sendChannelMessage() {

		if(!SPHelper.getInstance().getString("iReader_version_task_use", "").equals(Device.APP_UPDATE_VERSION)){
			SPHelper.getInstance().setString("iReader_version_task_use", Device.APP_UPDATE_VERSION);
		}
	
		boolean currentVersion = SPHelper.getInstance().getString("iReader_version", ""). equals(Device.APP_UPDATE_VERSION);

		int oldUsrAndFirstShow = SPHelperTemp.getInstance().getInt("oldUsrAndFirstShow",0);
		
		if((oldUsrAndFirstShow & 3)==3){
		
			com.torbedor.iReader.Platform.msg.channel.ChannelMessageManager.getInstance().send(getApplicationContext(), new MainTabConfig.ChannelCallback(),"N");
			
			com.torbedor.iReader.Platform.msg.channel.ChannelMessageManager.getInstance().flush() ;
			
			return;
		}
		
		if(!currentVersion){
			if(Account.getInstance().isOldUser()){
				
				SPHelperTemp.getInstance().setInt("oldUsrAndFirstShow",1 ) ;
				com.torbedor.iReader.Platform.msg.channel.ChannelMessageManager.getInstance().send(getApplicationContext(), new MainTabConfig.ChannelCallback(), "Y");
				
			}else{
				com.torbedor.iReader.Platform.msg.channel.ChannelMessageManager.getInstance().send(getApplicationContext(), new MainTabConfig.ChannelCallback(), "N");
			}
			
		}else{
			
			if(oldUsrAndFirstShow == 0){
				com.torbedor.iReader.Platform.msg.channel.ChannelMessageManager.getInstance().send(getApplicationContext(), new MainTabConfig.ChannelCallback(), "N");
			}else if((oldUsrAndFirstShow&3)==3){
				 
				com.torbedor.iReader.Platform.msg.channel.ChannelMessageManager.getInstance().send(getApplicationContext(), new MainTabConfig.ChannelCallback(), "N");
			}else{
				if((oldUsrAndFirstShow&1)==1){
					com.torbedor.iReader.Platform.msg.channel.ChannelMessageManager.getInstance().send(getApplicationContext(), new MainTabConfig.ChannelCallback(), "N");
				}
			}
			
		}

		com.torbedor.iReader.Platform.msg.channel.ChannelMessageManager.getInstance().flush() ;
		
	}

	
	@Override
	protected void onResume() {
		super.onResume();
       // The screen filter service starts only while the read config's protect-eyes option is on.
       if(ConfigMgr.getInstance().getReadConfig().mProtectEyes){
	         ScreenFilterService.start(this);
        }
		
		alertSdcard();
		
		
		
	}

	@Override
	protected void onPostResume() {
		super.onPostResume();

		// The update check runs 800 ms after resume rather than during it.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				SoftUpdate.onResumeCheckHaveUpdate();
			}
		}, 800);
	}

	@Override
	protected void onPause() {
		// Pausing stops any gesture, resets exitCount and drops a pending delayedTask.
		super.onPause();
		stopGesture();
		exitCount = 0;
		getHandler().removeCallbacks(delayedTask);
	}

	@Override
	protected void onDestroy() {
		// Cleanup and receiver removal run before super.onDestroy. activityRef is cleared
		// afterwards, and only if a newer instance has not replaced it.
		releaseResources();
		initMenuBarHeights() ;
		
		super.onDestroy();
		if(activityRef != null && activityRef.get() == this){
			activityRef = null;
		}	
	}


	private void initView() {

		LOG.time("ActivityBookshelf initView");
		mainTabFragment = new MainTabFragment();
		// The tab fragment is started inside contentLayout, so setContentView must already have
		// run.
		getCoverFragmentManager().startFragment(mainTabFragment, contentLayout) ;
		
		// Run count steps 0 to 1 on the first run and 1 to 2 on the second, then stays at 2.
		int times = SPHelper.getInstance().getInt(CONSTANT.IREADER_RUN_TIMES, 0);
		if (times == 1) {
			SPHelper.getInstance().setInt(CONSTANT.IREADER_RUN_TIMES, 2);
		} else if (times == 0) {
			SPHelper.getInstance().setInt(CONSTANT.IREADER_RUN_TIMES, 1);
		}

		sendChannelMessage();
		prepareData();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls, such as the one in ShelfStartHelper, see this
		// intent. After isExit, finish runs and the rest of the method is skipped.
		setIntent(intent);
        // Marks that a new intent arrived for this reused instance.
        mHasNewIntent = true ;
		if (null != intent && null != intent.getExtras()) {
			Bundle bundle = intent.getExtras();
			boolean isOnline = bundle.getBoolean("isOnline", false);
            // isExit finishes the screen the same way as in onCreate; EXTRA_EXIT_SDK goes through
            // exitApp. Both return before theming and start handling.
            if (bundle.getBoolean("isExit")) {
                finish();
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        SPHelper.getInstance().setBoolean("HAS_STARTED_APP", true);
                        
                        getCoverFragmentManager().clearTop();
                    }
                });
                return;
            }
            if (bundle.getBoolean(EXTRA_EXIT_SDK)) {
                exitApp();
                return ;
            }
        }
		
		theme.ThemeApplier.apply(this, true) ;
		closeWelcomeActivity();
		APP.setCurrActivity(this);
		ShelfStartHelper.handleStart(this, intent);
		
		if (intent != null && intent.getExtras() != null) {
			// The default of -1 leaves the tab alone. A value of 0 or more clears the fragments
			// above the tabs, and selectTab ignores positions out of range.
			int navPosition = intent.getExtras().getInt("navPosition", -1);
			if (navPosition > -1) {
				getCoverFragmentManager().clearTop();
				selectTab(navPosition);
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// mControl gets the key first. When it consumes the key, super.dispatchKeyEvent is not
		// called.
		return   (mControl!=null && mControl.dispathKey(event))||super.dispatchKeyEvent(event) ;

	}

	/**
	 * Finishes the screen and detaches both CityWindowManager callbacks.
	 */
	private void exitApp() {
		exitCount++;
		getHandler().removeCallbacks(delayedTask);

		finish();
		CityWindowManager.getInstance().setMessageCallback((CityWindowMessageCallback)null);
		CityWindowManager.getInstance().setEventCallback((CityWindowEventCallback)null);
	}


	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 16 clears hasPendingResult and re-runs checkStart; super is called for
        // every request code.
        if (requestCode == 16){
        	hasPendingResult = false;
        	ShelfStartHelper.checkStart((Context)this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * A user who is not old sees the guide. An old user instead gets the current version stored
	 * and backed up to slot 2, and the stored value is read back and passed to
	 * GuideHelper.updateVersion. Returns whether the guide was shown.
	 */
	private boolean initGuide() {
		
		boolean using = !Account.getInstance().isOldUser();
		if (using) {
			guide.GuideHelper.showGuide();
		}else{
			SPHelper.getInstance().setString("iReader_version", Device.APP_UPDATE_VERSION);
			BackupFileUtil.backUp(2, Device.APP_UPDATE_VERSION);
			 String cacheVersion = SPHelper.getInstance().getString("iReader_version", "");
			 guide.GuideHelper.updateVersion(cacheVersion) ;
		}
		
		LOG.I("TAG", "initGuidView result:" + using) ;
		return using;
	}

	@Override
	public CoverFragmentManager getCoverFragmentManager() {
		return mFragmentManager;
	}

	@Override
	public void onBackPressed() {
			// Open popups are dismissed first. The fragment manager then gets the back press, and
			// exitApp runs only when there is no manager or it did not handle the press.
			popup.PopupManager.getInstance().dismissAll();
			
			if(getCoverFragmentManager() == null || !getCoverFragmentManager().onBackPress()) {
				exitApp();
			}
	}

	@Override
	public void onNightChanged() {
		super.onNightChanged();
		theme.ThemeApplier.apply(this, true) ;

		try {
			// Any Throwable from the cast or the invalidate is swallowed, so a night change never
			// fails here.
			View nightShow = (View) getNightShadowView();
			if (nightShow != null) {
				nightShow.invalidate();
			}
		} catch (Throwable e) {

		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	private void scheduleDelayedInit() {
		try {
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					CityWindowManager.getInstance().handleNewIntent();
				}
				
			}, 1000);
		} catch (Exception e) {
			
		}
	}
	
	private void updateScreenOrientationState() {
	}

    @Override
    public ViewGroup clearCurrActivity() {
        // Returns the root layout built in onCreate.
        return contentLayout;
    }

    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    @Override
    public void startActivity(Intent intent) {
        // Both start methods stop the gesture before launching another activity.
        stopGesture();
        super.startActivity(intent) ;
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        stopGesture();
        super.startActivityForResult(intent, requestCode) ;
    }
    
    private void stopGesture(){
        GuestureActivityManger.onStop(this);
    }
    
    public void selectTab(int position){
    	// Positions outside the tab list are ignored. Nothing happens before initView has created
    	// mainTabFragment.
    	if (position < 0 || position >= MainTabConfig.TabFactory.getTabs().size()) {
    		return;
    	}
    	if(null!=mainTabFragment){
    		mainTabFragment.switchTab(position);
    	}
    }
    
	private void prepareData() {
	}
	
	private void releaseResources(){
	}
}
