/*
 * Handles the hotfix install broadcast. It checks the action, reads a non-empty plugin id extra,
 * builds the plugin through the factory and hands it to the installer with a null callback. Any
 * missing piece ends the call quietly.
 */
package com.torbedor.iReader.core.softUpdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginInstaller;

/**
 * 补丁包下载完成后的安装请求(extra pluginId)，由 APP 注册
 */
public class HotfixInstallReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.torbedor.iReader.action.HOTFIX_INSTALL";
	public static final String EXTRA_PLUGIN_ID = "pluginId";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null || !ACTION.equals(intent.getAction())) {
			return;
		}
		String pluginId = intent.getStringExtra(EXTRA_PLUGIN_ID);
		if (TextUtils.isEmpty(pluginId)) {
			return;
		}
		// Nothing is installed when the factory returns null.
		AbsPlugin plugin = PluginFactory.createPlugin(pluginId);
		if (plugin != null) {
			PluginInstaller.getInstance().install(plugin, null);
		}
	}
}
