/*
 * Forwards reader settings to storage. Most setters pass one value to the ConfigChanger held in
 * configChanger. The two URL setters write into the shared preferences file opened in the
 * constructor, and only when the URL passes a scheme check.
 */
package com.torbedor.iReader.setting.ui;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.tools.Util;

/** 
 * 设置项处理类
 */
public class SettingHelper {

    private SharedPreferences preferences;
	
	public SettingHelper(){
	    // The file name comes from the constant spelled "SettingHepler". Changing that spelling
	    // would open a different, empty file, and stored URLs would no longer be found.
	    preferences = APP.getAppContext().getSharedPreferences(SETTING_PREF_NAME , APP.getPreferenceMode());
	}
	
	/**
	 * 设置阅读进度样式
	 */
	public void setReadProgStyle(int style){
		configChanger.restReadProgStyleTo(style);		
	}
		
	/**
	 * 是否开启沉浸式阅读
	 */
	public void setImmersive(boolean b){
	    configChanger.enableShowImmersive(b);
	}
	
	/**
	 * 是否阅读页显示系统状态栏、底部导航栏
	 */
	public void setSysBarEnabled(boolean b){
	    configChanger.enableShowSysBar(b);
	}
	
	/**
	 * 是否阅读页显示顶部状态栏
	 */
	public void setTopInfoBarEnabled(boolean b){
	    configChanger.enableShowTopInfoBar(b);
	}

	/**
	 * 是否阅读页显示底部状态栏
	 */
	public void setBottomInfoBarEnabled(boolean b){
	    configChanger.enableShowBottomInfoBar(b);
	}
	
	/**
	 * 是否阅读页显示电量数字
	 */
	public void setBatteryNumberEnabled(boolean b){
	    configChanger.enableShowBatteryNumber(b);
	}
	
	/**
	 * 是否阅读页允许音量键翻页
	 */
	public void setVolumeKeyEnabled(boolean b){
	    configChanger.enableVolumeKey(b);
	}

	/**
	 * 是否阅读页全屏点击翻页
	 * */
	public void setFullScreenNextPage(boolean b){
		configChanger.enableFullScreenNextPage(b);
	}
	
	/**
	 * 是否阅读页禁用所有动画
	 */
	public void setAnimationDisabled(boolean b){
	    configChanger.disableAnimation(b);
	}
	
	/**
	 * 是否全局开启真实书籍效果
	 */
	public void setGlobalRealBook(boolean b){
	    configChanger.enableGlobalRealBook(b);
	}
	
	/**
	 * 是否阅读页开启双页模式
	 */
	public void setTwoPage(boolean b){
	    configChanger.enableTwoPage(b);
	}
	
	/**
	 * 设置提醒时间
	 */
	public void setMindTime(int st){
	    configChanger.restMindTimeTo(st);
	}
	
	/**
	 * 自定义亮屏时间
	 */
	public void setCustomLightUpTime(int st){
		configChanger.customLightUpTimeTo(st);
	}


	/**
	 * 开启允许云同步开关
	 * */
	public void setCloudEnabled(boolean bFlag) {
		configChanger.enableCloud(bFlag);
	}

    public static final String SETTING_PREF_NAME = "SettingHepler";

    public static final String ACCOUNT_SAFETY_URL_KEY = "AccountSafetyUrl";
    public static final String AUTO_BUY_URL_KEY = "AutoBuyUrl";
    
    public void setAccountSafetyUrl(String url){

        if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
            Util.setSetting(preferences,ACCOUNT_SAFETY_URL_KEY, url);
        }
    }
    
    public void setAutoBuyUrl(String url){
        if (!TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"))) {
            Util.setSetting(preferences,AUTO_BUY_URL_KEY, url);
        }
    }

    public String getAccountSafetyUrl(){
        return "";
    }

    /**
     * Field initializers run before the constructor body, so configChanger is ready before any
     * setter runs even though it is declared last.
     */
    protected ConfigChanger configChanger = new ConfigChanger();

}
