/*
 * Sorts the app's current locale into simplified Chinese, traditional Chinese (zh_TW) or other,
 * comparing whole Locale objects with equals. A locale like zh_HK therefore counts as other.
 * isTraditionalChinese treats other as simplified, so only an exact traditional match returns
 * true.
 */
package com.torbedor.iReader.setting.ui;

import android.content.res.Configuration;

import com.torbedor.iReader.app.APP;

import java.util.Locale;

public class LanguageHelper {

	public final static int LANGUAGE_SIMPLIFIED = 1;
	public final static int LANGUAGE_TRADITIONAL = 2;
    public final static int LANGUAGE_OTHER = 3;
	
	public static int getLanguageType(){
		int languageType = LANGUAGE_OTHER;
		
        Configuration config = APP.getResources().getConfiguration();
		if(config.locale.equals(Locale.SIMPLIFIED_CHINESE)){
			languageType = LANGUAGE_SIMPLIFIED;
		}
		else if(config.locale.equals(Locale.TRADITIONAL_CHINESE) || config.locale.equals(Locale.TAIWAN)){
			languageType = LANGUAGE_TRADITIONAL;
		}		
		
		return languageType;
	}
	
	public static boolean isTraditionalChinese(){
		int languageType = getLanguageType();
		languageType = languageType==LANGUAGE_OTHER ? LANGUAGE_SIMPLIFIED : languageType;
		return languageType==LANGUAGE_TRADITIONAL;
	}
		
}
