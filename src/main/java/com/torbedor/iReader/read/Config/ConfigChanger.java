package com.torbedor.iReader.read.Config;

import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.read.Core.RenderConfig;

/**
 * Changes a reading setting: it is written to the reading settings (Config_Read, which stores it)
 * and, when a book is open, handed to its layout core at once.
 */
public class ConfigChanger {

    private Config_Read mConfig;
    private RenderConfig mRenderConfig;
    private LayoutCore mCore;
    /** The day theme to go back to when night mode ends. */
    private static String sDayTheme;

    public ConfigChanger() {
        this(null);
    }

    public ConfigChanger(LayoutCore core) {
        mCore = core;
        mConfig = ConfigMgr.getInstance().getReadConfig();
        mRenderConfig = mConfig.buildRenderConfig();
    }

    public RenderConfig getRenderConfig() {
        return mRenderConfig;
    }

    /** The switches of Config_Read.getEnableFlag went to the core. */
    private void applyFlags() {
        if (mCore != null) {
            mCore.setConfigEnableFlag(mConfig.getEnableFlag());
            mCore.applyConfigChange();
        }
    }

    public void enableShowImmersive(boolean enable) {
        mConfig.enableShowImmersive(enable);
        applyFlags();
    }

    public void enableShowSysBar(boolean enable) {
        mConfig.enableShowSysBar(enable);
        applyFlags();
    }

    public void enableShowTopInfoBar(boolean enable) {
        mConfig.enableShowTopInfoBar(enable);
        mRenderConfig.setEnableShowTopInfoBar(enable);
        applyFlags();
    }

    public void enableShowBottomInfoBar(boolean enable) {
        mConfig.enableShowBottomInfoBar(enable);
        mRenderConfig.setEnableShowBottomInfoBar(enable);
        applyFlags();
    }

    public void enableShowBatteryNumber(boolean enable) {
        mConfig.enableShowBatteryNumber(enable);
        if (mCore != null) {
            mCore.onRefreshInfobar();
        }
    }

    public void enableVolumeKey(boolean enable) {
        mConfig.enableVolumeKey(enable);
        applyFlags();
    }

    public void enableFullScreenNextPage(boolean enable) {
        mConfig.enableFullScreenNextPage(enable);
        applyFlags();
    }

    public void enableTwoPage(boolean enable) {
        mConfig.enableTwoPage(enable);
        applyFlags();
    }

    public void enableGlobalRealBook(boolean enable) {
        mConfig.enableRealBook(enable);
        applyFlags();
    }

    /** Page turns without animation use effect mode 0; with animation the default mode 1. */
    public void disableAnimation(boolean disable) {
        int mode = disable ? 0 : 1;
        mConfig.changeTurnBookEffectTo(mode);
        if (mCore != null) {
            mCore.setConfigEffectMode(mode);
            mCore.reloadTurnEffect();
        }
    }

    public void restReadProgStyleTo(int style) {
        mConfig.changeReadProgStyleTo(style);
        if (mCore != null) {
            mCore.onRefreshInfobar();
        }
    }

    public void restMindTimeTo(int minutes) {
        mConfig.changeRestMindTimeTo(minutes);
    }

    public void customLightUpTimeTo(int time) {
        mConfig.changeCustomLightUpTimeTo(time);
    }

    public void enableCloud(boolean enable) {
        mConfig.changeAutoCloud(enable);
    }

    public void autoScrollSpeedTo(int speed) {
        mConfig.changeAutoScrollSpeedTo(speed);
    }

    /** The font of the text (a name FontMgr knows, or Config_Read.FONT_SYSTEM_DEFAULT). */
    public void fontFamilyTo(String fontFamily) {
        mConfig.changeFontFamilyTo(fontFamily, mRenderConfig);
        if (mCore != null) {
            mCore.setConfigFontFamily(fontFamily);
            mCore.applyConfigChange();
        }
    }

    public void ttsModeTo(int mode) {
        mConfig.changeTTSModeTo(mode);
    }

    public void ttsSpeedTo(int speed) {
        mConfig.changeTTSSpeedTo(speed);
    }

    public void ttsVoiceLocalTo(String voice) {
        mConfig.changeTTSVoiceLocalTo(voice);
    }

    public void ttsVoiceOnlineTo(String voice) {
        mConfig.changeTTSVoiceOnlineTo(voice);
    }

    /**
     * Night mode reads with the night theme; leaving it goes back to the day theme used before
     * (the default theme when there was none). A fixed-layout book keeps its page colours and only
     * takes the night flag.
     */
    public void enableNightMode(boolean night, boolean isFixedLayout) {
        ConfigMgr.getInstance().getGeneralConfig().changeReadNight(night);
        if (!isFixedLayout) {
            String theme;
            if (night) {
                if (!mConfig.mUseTheme.startsWith("theme_bg_yejian")) {
                    sDayTheme = mConfig.mUseTheme;
                }
                theme = Config_Read.THEME_NIGHT;
            } else {
                theme = sDayTheme != null ? sDayTheme : Config_Read.mDefaultThemeFile;
            }
            mConfig.changeThemeTo(theme, mRenderConfig);
            if (mCore != null) {
                mCore.setConfigBg(mRenderConfig.getBgColor(), mRenderConfig.getBgImgPath(), mRenderConfig.isUseBgImgPath());
                mCore.setConfigFontColor(mRenderConfig.getFontColor());
            }
        }
        applyFlags();
    }
}
