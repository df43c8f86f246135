package com.torbedor.iReader.ui.extension.view.listener;

/**
 * Receives font size as an int and font changes by name.
 */
public interface ISettingFont {
	/**
	 * 
	 * @param line
	 *            字体大小
	 */
    void onChangeFontSize(int line);

	/**
	 * 点击了字体
	 * 
	 * @param fontName 字体名
	 */
    void onChangeFont(String fontName);


}
