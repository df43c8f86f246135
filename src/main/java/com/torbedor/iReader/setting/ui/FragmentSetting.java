/*
 * A preference-based settings page driven by a SettingPresenter. onCreate inflates setting_my and
 * creates the presenter, then finds the seven preferences and sets their initial state from the
 * presenter, attaches this fragment as their click or change listener, and reports a "show" page
 * event. Clicks go to the presenter's navigation or cache-clearing methods. Switch changes are
 * written through the presenter, and its boolean result decides whether the switch accepts the new
 * state. refreshCacheSize reads the cache size text again after the presenter changes it.
 */
package com.torbedor.iReader.setting.ui;

import android.os.Bundle;
import android.preference.Preference;

import com.torbedor.iReader.Platform.Collection.EventInfo;
import com.torbedor.iReader.Platform.Collection.EventReporter;
import com.torbedor.iReader.theme.listener.IAddThemeView;
import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.toolbar.IToolbar;
import com.torbedor.iReader.tools.Util;
import com.torbedor.read.iReader.plugin.R;

public class FragmentSetting extends AbsFragmentSetting<SettingPresenter> implements Preference.OnPreferenceChangeListener,
        Preference.OnPreferenceClickListener, IAddThemeView, OnThemeChangedListener,IToolbar
{
	
	// 账号与安全
	private PreferenceItem accountSafetyItem;		
	// 屏幕关闭时间
	private PreferenceSwitch screenCloseSwitch;
	// 阅读响应点击后翻页
	private PreferenceSwitch fullscreenNextPageSwitch;	
	private PreferenceSwitch volumeKeySwitch;
	// 书架备份与恢复
	private PreferenceItem shelfBackupItem;	
	private PreferenceItem cacheClearItem;
	// 关于
	private PreferenceItem aboutItem;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting_my);
		// The presenter must exist before initPreferences, because that method reads every initial
		// value from it. initPreferences must also run before bindListeners, which dereferences
		// the fields it fills.
		presenter = new SettingPresenter(this);
		setPresenter(presenter);
		initPreferences();
		bindListeners();
		reportPageView();
	}

	/**
	 * Every key must exist in setting_my with the matching preference type. Otherwise a cast
	 * fails, or a later setChecked or listener call dereferences null.
	 */
	private void initPreferences()
	{
		// 账号与安全
		accountSafetyItem = (PreferenceItem) findPreference(getString(R.string.setting_key_my_account_safety));
		// 屏幕关闭时间
		screenCloseSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_screen_close_time));
		// 阅读响应点击后翻页
		fullscreenNextPageSwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_read_fullscreen_nextpage));
		// 音量键翻页
		volumeKeySwitch = (PreferenceSwitch) findPreference(getString(R.string.setting_key_read_volume_key));
		// 书架备份与恢复
		shelfBackupItem = (PreferenceItem) findPreference(getString(R.string.setting_key_my_shelf_backup_restore));
		// 清除缓存
		cacheClearItem = (PreferenceItem) findPreference(getString(R.string.setting_key_my_cache_clear));
		// 关于
		aboutItem = (PreferenceItem) findPreference(getString(R.string.setting_key_my_about));

		// 设置各设置项状态值
		// 屏幕关闭时间
		screenCloseSwitch.setChecked(presenter.isScreenCloseTimeEnabled());
		// 阅读响应点击后翻页
		fullscreenNextPageSwitch.setChecked(presenter.isFullScreenNextPageEnabled());
		// 音量键翻页
		volumeKeySwitch.setChecked(presenter.isVolumeKeyEnabled());
		// 清除缓存
		cacheClearItem.setRightDescText(presenter.getCacheSize());
		 
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	protected void bindListeners()
	{
		accountSafetyItem.setOnPreferenceClickListener(this);
		screenCloseSwitch.setOnPreferenceChangeListener(this);
		fullscreenNextPageSwitch.setOnPreferenceChangeListener(this);
		volumeKeySwitch.setOnPreferenceChangeListener(this);
		shelfBackupItem.setOnPreferenceClickListener(this);
		cacheClearItem.setOnPreferenceClickListener(this);
		aboutItem.setOnPreferenceClickListener(this);

	}

	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		// When Util.inQuickClick(200L) reports a rapid repeat click, the click is consumed without
		// any action.
		if (Util.inQuickClick(200L))
		{
			return true;
		}
		if (preference == accountSafetyItem)
		{
			presenter.openAccountSafety();
		}
		else if (preference == shelfBackupItem)
		{
			presenter.openShelfBackupRestore();
		}
		else if (preference == cacheClearItem)
		{
			presenter.clearCache();
		}
		else if (preference == aboutItem)
		{
			presenter.openAbout();
		}

		// True is returned for every preference, including any preference not matched above, so
		// the click always counts as handled.
		return true;
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		// Only the three switches are given this listener, so newValue is expected to be a
		// Boolean. Wiring a non-boolean preference here would fail at this cast.
		boolean newState = (Boolean) newValue;

		if (preference == screenCloseSwitch)
		{
			// Returning the presenter's result means a false answer keeps the switch at its old
			// state, because Preference only saves the new value when the change listener returns
			// true.
			return presenter.setScreenCloseTimeEnabled(newState);
		}
		if (preference == fullscreenNextPageSwitch)
		{
			return presenter.setFullScreenNextPageEnabled(newState);
		}
		if (preference == volumeKeySwitch)
		{
			return presenter.setVolumeKeyEnabled(newState);
		}

		return true;
	}

	@Override
	public void assembleToolbar()
	{
		toolbar.setTitle(R.string.dialog_menu_setting);
	}

	/**
	 * Looks up the preference by key. Only when the key is missing does it create a
	 * PreferenceCenterHoriz and append it to the end of the screen, so repeated calls with the
	 * same key return the existing preference and add no duplicate.
	 */
	protected Preference addPreferenceIfAbsent(String prefKey, String title)
	{
		Preference pref = findPreference(prefKey);
		if (pref == null)
		{
			pref = new PreferenceCenterHoriz(getActivity());
			pref.setTitle(title);
			pref.setKey(prefKey);
			getPreferenceScreen().addPreference(pref);
		}
		return pref;
	}

	public void refreshCacheSize(){
	    // cacheClearItem is assigned in initPreferences, so this must only be called after
	    // onCreate.
	    cacheClearItem.setRightDescText(presenter.getCacheSize());
	}

	public String getPageUrl()
	{
		// Example: "/com.torbedor.iReader.setting.ui.FragmentSetting/?name=设置页&id=-1". A subclass
		// that overrides the name or params changes this URL.
		return "/" + this.getClass().getName() + "/?name=" + getPageName() + "&" + getPageParams();
	}

	private void reportPageView()
	{
		EventInfo eventInfo = new EventInfo();
		eventInfo.report_type = "show";
		eventInfo.page = getPageUrl();
		Bundle bundle = getArguments();
		// With no arguments the refer value is "". With arguments it is whatever eventPrePageUrl
		// holds, which is null when that key is missing from the Bundle.
		eventInfo.refer = bundle == null ? "" : bundle.getString("eventPrePageUrl");
		EventReporter.report(eventInfo);
	}

	public String getPageParams()
	{
		return "id=-1";
	}

	public String getPageName()
	{
		return "设置页";
	}
}
