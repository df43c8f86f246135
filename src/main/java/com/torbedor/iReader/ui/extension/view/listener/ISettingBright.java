package com.torbedor.iReader.ui.extension.view.listener;

import com.torbedor.iReader.read.Config.Config_Read_Summary;

/**
 * Receives float brightness changes, theme clicks with an int, and eye-protection toggles.
 */
public interface ISettingBright {
	public void onChangeBright(float line);

	/**
	 * 点击了主题
	 * 
	 * @param summary
	 * @param line
	 */
	public void onThemeItemClick(Config_Read_Summary summary, int line);

	/**
	 * 护眼
	 * 
	 * @param isEyeProtect
	 */
	public void onEyeProtectOpen(boolean isEyeProtect);
}
