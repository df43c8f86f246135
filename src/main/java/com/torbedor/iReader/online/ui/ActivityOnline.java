/*
 * Hosts one fragment per intent. beforeOnCreate builds it from the intent's url and extras,
 * onCreate builds the layout and starts it, and onNewIntent starts another fragment for each new
 * intent. createFragment asks DyncEnterManager for a plugin fragment by URL and falls back to a
 * WebFragment, and it also prepares a WebFragment as a cover in case starting fails. finish reads
 * the stored extras to either send the task to the back or exit the SDK first.
 */
package com.torbedor.iReader.online.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.crashcollect.CrashHandler;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.fragment.base.ContentLayout;
import com.torbedor.read.iReader.plugin.R;

/**
 * 容器Activity（Fragment + WEB）
 */
public class ActivityOnline extends ActivityBase {
	BaseFragment fragment;
	/**
	 * A fallback WebFragment built from the same extras; it is set to null once the main fragment
	 * has started.
	 */
	private BaseFragment coverFragment = null;
	private Bundle extras;
	protected ViewGroup contentLayout;
	protected boolean started;
	private boolean enableGesture = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
		try {
			// If starting the main fragment throws, the crash is reported and the cover
			// WebFragment is started in its place.
			getCoverFragmentManager().startFragment(fragment, contentLayout);
			coverFragment = null;
		} catch (Exception e) {
			CrashHandler.throwCustomCrash(e);
			getCoverFragmentManager()
					.startFragment(coverFragment, contentLayout);
		}
	}

	@Override
	protected void beforeOnCreate() {
		fragment = this.createFragment(getIntent());
		// createFragment returns null only for a null intent, and in that case the activity
		// finishes.
		if (fragment == null) {
			finish();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		BaseFragment fragment = this.createFragment(intent);
		if (fragment == null) {
			return;
		}
		try {
			getCoverFragmentManager().startFragment(fragment);
			coverFragment = null;
		} catch (Exception e) {
			CrashHandler.throwCustomCrash(e);
			getCoverFragmentManager().startFragment(coverFragment);
		}
	}

	public void initLayout() {
		contentLayout = new ContentLayout(this);
		contentLayout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(contentLayout);
	}

	/**
	 * 用户根据url判断将被启动的fragment。
	 */
	private BaseFragment createFragment(Intent intent) {
		if (intent == null) {
			return null;
		}
		Bundle extras = intent.getExtras();
		// Missing extras get a new bundle so the keys below can be written; the same bundle is
		// kept for finish.
		if (extras == null) {
			extras = new Bundle();
		}
		this.extras = extras;
		String url = intent.getStringExtra("url");

		extras.putString("url", url);// 启动url
		extras.putString("rightStr",
				intent.getStringExtra("rightStr"));

		extras.putBoolean("hideRightIcon", true);// Web页隐藏标题栏最右侧icon

		if (!TextUtils.isEmpty(url)) {
			Uri uri = Uri.parse(url);
			// The query parameter defaults to true, so a URL ending in ?enableGesture=false turns
			// gestures off; an empty url leaves the earlier value in place.
			enableGesture = uri.getBooleanQueryParameter("enableGesture",
					true);
		}

		// 缺省的web fragment，启动失败时使用
		coverFragment = WebFragment.newInstance(extras);

		// 返回plugin接入的主Fragment
		fragment = DyncEnterManager.getFragment(url, extras);
		if (fragment == null) {
			fragment = WebFragment.newInstance(extras);
		}
		return fragment;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// mControl sees the key first, and if it consumes the key the normal dispatch is skipped.
		return (mControl != null && mControl.dispathKey(event)) || super.dispatchKeyEvent(event);
	}

	@Override
	public void finish() {
		if (extras != null) {
			// backfrom is reset and the task goes to the back instead of finishing, so the next
			// finish really closes. closeback exits the SDK and then finishing continues.
			if (extras.getBoolean("backfrom", false)) {
				extras.putBoolean("backfrom", false);
				moveTaskToBack(true); // retain current state
				return;
			} else if (extras.getBoolean("closeback", false)) {
				PluginRely.exitSdk();
			}
		}

		try {
			super.finish();
			if (mIsDisableExitAnim) {
				Util.overridePendingTransition(this, 0, 0);// 退出动画禁用
			} else {
				Util.overridePendingTransition(this, R.anim.push_right_in,
						R.anim.push_right_out); // slide out
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void setGestureEnabled(boolean enabled) {
		setGuestureEnable(enabled);
	}

	public static boolean globalFlag;

	/**
	 * 网页加载完成或出错时是否清空历史记录
	 */
	public static boolean needClearHistory;

	/**
	 * 书架启动时调用：此前未处理的清空历史标记作废
	 */
	public static void ensureProgressDialog() {
		needClearHistory = false;
	}
	@Override
	protected boolean isEnableGuesture() {
		return enableGesture;
	}
}
