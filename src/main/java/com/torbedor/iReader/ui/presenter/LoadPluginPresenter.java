/*
 * Drives a plugin-loading screen. It reads the url, plugin id and version from the fragment's
 * arguments, subscribes to plugin download, install and info broadcasts, and asks the downloader
 * for plugin info on creation and again on each resume. Broadcasts for other plugin ids are
 * ignored, and matching ones are handled on the view's handler. A failed broadcast falls back to
 * an online page or a web fragment when a url exists, and otherwise reports the error to the view.
 * A successful install resolves an entry for the url and either starts an activity or swaps in a
 * fragment.
 */
package com.torbedor.iReader.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.torbedor.iReader.idea.ActionManager;
import com.torbedor.iReader.idea.ActionObservable;
import com.torbedor.iReader.online.ui.ActivityOnline;
import com.torbedor.iReader.plugin.dync.DyncEnterManager;
import com.torbedor.iReader.plugin.dync.DyncPluginDownloader;
import com.torbedor.iReader.plugin.dync.Enter;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.LoadPluginActivity;
import com.torbedor.iReader.ui.fragment.LoadPluginFragment;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

public class LoadPluginPresenter extends FragmentPresenter<LoadPluginFragment> implements PluginPresenter {

	/**
	 * Broadcast extra holding the success flag; a missing extra counts as success.
	 */
	public static final String PLUGIN_ACTION_SUCCESS = "actionSuccess";
	public static final String PLUGIN_ID = "pluginId";
	public static final String URL = "url";
	public static final String PLUGIN_VERSION = "pluginVersion";

	private String mUrl;
	private String mPluginId;
	private double mPluginVersion;
	/**
	 * Set once an entry has been opened, so later install broadcasts do not open it again.
	 */
	private boolean mIsFinished;

	public LoadPluginPresenter(LoadPluginFragment view) {
		super(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_plugin_download");
		filter.addAction("action_plugin_install");
		filter.addAction("action_plugin_info");
		// The receiver stays registered until onDestroy unregisters it.
		ActionManager.registerBroadcastReceiver(mReceiver, filter);

		if (mView.getArguments() != null) {
			mUrl = mView.getArguments().getString(URL);
			mPluginId = mView.getArguments().getString(PLUGIN_ID);
			mPluginVersion = mView.getArguments().getDouble(PLUGIN_VERSION);
		}
		// Without a plugin id there is nothing to load, so the host activity or the covering
		// fragment is closed.
		if (STR.isEmpty(mPluginId)) {
			if (mView.getActivity() instanceof LoadPluginActivity) {
				mView.getActivity().finish();
			} else if (mView.getCoverFragmentManager() != null) {
				mView.getCoverFragmentManager().finishFragment(mView);
			}
		}
		// The "isload" flag defaults to true, so info is requested unless the arguments set it to
		// false; with no arguments, no request is made here.
		if (mView.getArguments() != null && mView.getArguments().getBoolean("isload", true))
			DyncPluginDownloader.getInstance().downloadPluginInfo(mPluginId, mPluginVersion, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		DyncPluginDownloader.getInstance().downloadPluginInfo(mPluginId, mPluginVersion, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ActionManager.unregisterBroadcastReceiver(mReceiver);
	}

	private ActionObservable.ActionReceiver mReceiver = new ActionObservable.ActionReceiver() {

		@Override
		public void onReceive(Context context, final Intent intent) {
			if (intent.getExtras() == null) {
				return;
			}
			String installPluginId = intent.getExtras().getString(PLUGIN_ID);
			// The ids are compared ignoring case.
			if (!installPluginId.equalsIgnoreCase(mPluginId)) {
				return;
			}
			// The reaction is posted to the view's handler so that the view's methods run there.
			mView.getHandler().post(new Runnable() {

				@Override
				public void run() {
					// The view may be gone by the time the posted task runs.
					if (mView == null) {
						return;
					}
					if (intent.getBooleanExtra(PLUGIN_ACTION_SUCCESS, true) == false) {
						onError(intent);
						return;
					}
					if ("action_plugin_install".equalsIgnoreCase(intent.getAction())) {
						if (mIsFinished)
							return;
						Enter enter = DyncEnterManager.getPluginEnter(mUrl, mView.getArguments());
						if (enter == null)
							return;
						if (mView == null)
							return;
						// Type 1 entries are started through an intent and type 2 entries as a
						// fragment. Either is skipped when its class is this loader's own class,
						// so the loader never reopens itself.
						if (1 == enter.mEnterType) {
							if (enter.mEnterClass != LoadPluginActivity.class) {
								mView.startActivity(enter.makeIntent(mView.getActivity()));
								mView.getActivity().overridePendingTransition(0, 0);
								// The loader closes 400 ms after the entry activity starts, so the
								// switch happens without an animation.
								mView.getHandler().postDelayed(new Runnable() {
									@Override
									public void run() {
										if (mView == null)
										    return;
										if (mView.getActivity() instanceof LoadPluginActivity) {
											mView.getActivity().finish();
										} else {
											mView.finishWithoutAnimation();
										}
									}
								}, 400);
								mIsFinished = true;
							}
						} else if (2 == enter.mEnterType) {
							if (enter.mEnterClass != LoadPluginFragment.class) {
								BaseFragment fragment = enter.makeFragment();
								if (fragment != null) {
									// The request code is carried over, so results still reach the
									// original requester.
									fragment.setRequestCode(mView.getRequestCode());
									mView.getCoverFragmentManager().replaceFragment(mView, fragment);
								} else {
									// If no fragment can be built, the downloader is told, and the
									// entry still counts as handled.
									DyncPluginDownloader.getInstance().enterPluginError(mPluginId);
								}
								mIsFinished = true;
							}
						}
					}
				}
			});
		}

	};

	private void onError(Intent intent) {
		String action = intent.getAction();
		boolean isNeedPlugin = false;
		// Here && binds tighter than ||: a plugin is needed when an info broadcast reports
		// noPlugin, or whenever an install fails.
		if ("action_plugin_info".equalsIgnoreCase(action) && intent.getBooleanExtra("noPlugin", false) || "action_plugin_install".equalsIgnoreCase(action)) {
			isNeedPlugin = true;
		}
		if (isNeedPlugin && !STR.isEmpty(mUrl)) {
			if (mView.getActivity() instanceof LoadPluginActivity) {
			    Intent it = new Intent(mView.getActivity(), ActivityOnline.class);
			    it.putExtra("url", mUrl);
			    mView.startActivity(it);
			    Util.overridePendingTransition(mView.getActivity(), 0, 0);
			    mView.getActivity().finish();
			} else if (mView.getCoverFragmentManager() != null && mUrl.toLowerCase().startsWith("http")) {
				mView.getCoverFragmentManager().replaceFragment(mView, WebFragment.newInstance(mView.getArguments()));
			} else {
				mView.onError(action);
			}
		} else {
			mView.onError(action);
		}
	}

	@Override
	public void loadPlugin(String action) {
		downloadPlugin(action);
	}

	public void downloadPlugin(String action) {
		// Only info and download actions trigger a new info request; any other action is ignored.
		if ("action_plugin_info".equalsIgnoreCase(action) || "action_plugin_download".equalsIgnoreCase(action)) {
			DyncPluginDownloader.getInstance().downloadPluginInfo(mPluginId, mPluginVersion, false);
		}
	}

}
