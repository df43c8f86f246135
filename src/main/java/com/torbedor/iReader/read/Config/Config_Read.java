/*
 * Holds the reader's settings, backed by an Android SharedPreferences file named by DEFAULT_FILE,
 * and turns them into a RenderConfig for the text renderer. The private constructor picks defaults
 * for the device's screen-size bucket, and load() is the only way to get an instance. load() reads
 * every key with a fallback, checks the stored theme, style and layout names, and loads the three
 * sub-configs that buildRenderConfig, getEnableFlag and isNightMode read. Each change or enable
 * method updates one field and hands it to Util.setSetting under the same key load() reads. Those
 * that take a RenderConfig also push the new values into it, so the renderer and the stored
 * settings stay in step.
 */
package com.torbedor.iReader.read.Config;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.runtime.HighLighter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.read.Core.RenderConfig;
import com.torbedor.iReader.read.util.ReadColorSupportUtil;
import com.torbedor.iReader.setting.ui.LanguageHelper;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;

/**
 * Callers get instances only through load(), because the constructor is private. Most fields are
 * public and are read directly by other code.
 */
public class Config_Read {
    /*--------------------------------------------配置标识符--------------------------------------------*/
    public final static int FLAG_ENABLE_OPENGL = 0x01;
    public final static int FLAG_ENABLE_REALBOOK = 0x02;
    public final static int FLAG_ENABLE_TWO_PAGE = 0x04;
    public final static int FLAG_ENABLE_SHOW_SYSBAR = 0x08;
    public final static int FLAG_ENABLE_SHOW_TOPINFOBAR = 0x10;
    public final static int FLAG_ENABLE_SHOW_BOTTOMINFOBAR = 0x20;
    public final static int FLAG_ENABLE_TURN_PAGE_VOLUMEKEY = 0x40;
    public final static int FLAG_ENABLE_TURN_PAGE_FULLSCREEN = 0x80;
    public final static int FLAG_ENABLE_INDENT = 0x100;
    public final static int FLAG_ENABLE_NIGHTMODE = 0x200;
    public final static int FLAG_ENABLE_IMMERSIVE = 0x400;


    /*--------------------------------------------静态fiel*/
    public final static String DEFAULT_FILE = "ReadSetting";
    /**
     * load() accepts this theme name even when ConfigMgr does not list it as valid. It is also the
     * fallback for mReadNightStyleFile.
     */
    public final static String THEME_NIGHT = "theme_bg_yejian7";        //夜间模式的主题文件名
    /**
     * Fallback name for the style and layout files when the stored name has no file on disk.
     * reset() clears and reseeds a preferences file with this same literal name.
     */
    public final static String DEFAULT_USER_FILE_THEME = "theme_user";
    public final static String USER_LAST_SAVE = "theme_user_last";

    public final static String FONT_SYSTEM_DEFAULT = "系统默认";

    /**
     * FONTSIZE_INFORBAR_TEXT goes through Util.inToPixel in buildRenderConfig, so it is in the
     * unit that method converts from.
     */
    public final static float FONTSIZE_DRAWABLE_TEXT = 0.07f;
    public final static float FONTSIZE_INFORBAR_TEXT = 0.088f;

    public final static float FONTSIZE_MAX_PHONE_50 = 0.5f;
    public final static float FONTSIZE_MAX_PHONE_35 = 0.192f;
    public final static float FONTSIZE_MAX_PAD_10 = 0.8f;
    public final static float FONTSIZE_MAX_PAD_70 = 0.22f;

    /**
     * The constructor picks one of these defaults by screen bucket; a SEVEN device gets 0.17. The
     * chosen value becomes mDefaultFontSize, which is the FontSize fallback in load() and the size
     * passed to setDefFontSize.
     */
    public final static float FONTSIZE_DEF_PHONE_50 = 0.145f;
    public final static float FONTSIZE_DEF_PHONE_35 = 0.12f;
    public final static float FONTSIZE_DEF_PAD_100 = 0.20f;
    public final static float FONTSIZE_DEF_PAD_70 = 0.17f;

    public final static float FONTSIZE_MIN_PHONE_50 = 0.1f;
    public final static float FONTSIZE_MIN_PHONE_35 = 0.118f;
    public final static float FONTSIZE_MIN_PAD_10 = 0.15f;
    public final static float FONTSIZE_MIN_PAD_70 = 0.118f;

    /**
     * Assigned to mMiddleRidgeWidth by the constructor, using the same screen bucket as the font
     * size. No unit conversion is applied to it in this class.
     */
    public final static int RIDGE_WIDTH_PHONE_50 = 25;
    public final static int RIDGE_WIDTH_PHONE_35 = 20;
    public final static int RIDGE_WIDTH_PAD_100 = 40;
    public final static int RIDGE_WIDTH_PAD_70 = 25;

    /**
     * 默认字体名称（中文/英文）
     */
    public final static String DEFAULE_FONT_NAME_CN = "系统默认";
    public final static String DEFAULE_FONT_NAME_EN = "Noto Serif";

    /*--------------------------------------------阅读模式--------------------------------------------*/
    public enum ReadMode {
        Read,
        Scroll,
        Select,
        Edit,
        AutoScroll
    }

    ;

    /*--------------------------------------------当前可选择的默认文件--------------------------------------------*/
    public static String mDefaultThemeFile = "";
    public static String mDefaultStyleFile = "";
    public static String mDefaultLayoutFile = "";
    /**
     * The initializer is always replaced by the constructor's switch. Every branch, including
     * default, assigns it.
     */
    private float mDefaultFontSize = FONTSIZE_DEF_PHONE_35;
    public int mMiddleRidgeWidth;
    /**
     * Every constructor branch sets this to false, so a device with no stored EnableTwoPage starts
     * in single-page mode.
     */
    public static boolean mDefaultEnableTwoPage = false;
    public static final int FANJIAN_MODE_DEFAULT = 0;
    public static final int FANJIAN_MODE_FAN = 1;
    public static final int FANJIAN_MODE_JIAN = 2;

    /*--------------------------------------------重要数据--------------------------------------------*/
    public String mReadMode;
    /**
     * Held in the same unit as the FONTSIZE constants. buildRenderConfig converts it to pixels,
     * and changeFontSizeTo converts pixels back with Util.pixelToIn before saving.
     */
    public float mFontSize;
    public float mBrightness;
    public boolean mEnableAutoBrightness;
    public float mBrightnessForNight;
    public boolean mEnableAutoBrightnessForNight;

    /**
     * Names of the loaded theme, style and layout files. They are persisted under UseThemeFile,
     * UseStyleFile and UseLayoutFile so the next load() reopens the same files.
     */
    public String mUseTheme;
    public String mUseStyle;
    public String mUseLayout;
    /**
     * Opened once in the constructor on the same file load() reads. Every setter below writes
     * through it.
     */
    private SharedPreferences mSharedPrefRead;

    /*--------------------------------------------阅读属性--------------------------------------------*/
    public boolean mEnableOpenGL;
    public boolean mEnableChmZoom;
    public boolean mEnableRealBook;
    public boolean mEnableTwoPage;
    public boolean mEnableShowSysBar;
    public int mScreenDirection;
    public boolean mEnableShowLastLine;
    public boolean mEnableVolumeKey;
    public boolean mEnableFullScreenNextPage;
    public boolean mEnableIndent;
    public boolean mEnableShowTopInfobar;
    public boolean mEnableShowBottomInfobar;
    public boolean mEnableShowBatteryNumber;
    public boolean mEnableShowPositionByPage;
    public String mFontFamily; /* 阅读界面 默认字体类型*/
    public String mFontEnFamily; /* 阅读界面 默认英文字体类型*/
    public boolean mEnableBitmapEdger; //是否自动切白边
    public boolean mEnableEpubChangeFont; //是否开启Epub/Txt书籍切换字体功能
    /*--------------------------------------------扩展属性--------------------------------------------*/
    public boolean mEnableCustomLightUp;
    public int mCustomLightUpTime;
    public boolean mEnableAutoScroll;
    public int mAutoScrollMode;
    public int mAutoScrollSpeed;
    public boolean mEnableSendIdeaOnlyForself;//是否只有自己能看在线想法

    public int mCustomReadProgStyle;
    public int mCustomReadProgressMode;
    public boolean mEnableRestMind;
    public int mRestMindTime;
    public int mBookEffectMode;
    public int mEbk3CacheChapLen;
    public boolean mEnableShowAnnotation;
    public int mTTSRestMindTime;
    public int mTTSExitTimeout;

    /*--------------------------------------------TTS模式--------------------------------------------*/
    public int mTTSMode;
    public int mTTSSpeed;
    public String mTTSVoiceL;
    public String mTTSVoiceO;
    public String mTTSNameL;
    public String mTTSNameO;

    /*--------------------------------------------阅读配置文件--------------------------------------------*/
    public Config_Read_Theme mRead_Theme;
    public Config_Read_Style mRead_Style;
    public Config_Read_Layout mRead_Layout;

    /*--------------------------------------------处理配置文件--------------------------------------------*/
    // 护眼模式偏色开关
    public boolean mProtectEyesPop;
    // 护眼模式开关
    public boolean mProtectEyes;
    // 护眼模式的色温
    public int mProtectEyesColor;
    // 护眼模式的强度
    public int mProtectEyesIntensity;
    // 护眼模式的灰度
    public int mProtectEyesDim;
    // 当前的夜间模式主题文件
    public String mReadNightStyleFile;

    // 繁体开关
    public boolean mLanguage;
    /**
     * Defaults for the eye-protection colour, intensity and dim. They are used both by load() and
     * by recoveryProtectEyesSetting.
     */
    public final static int DEFAULT_PROTECT_EYES_COLOR = 1500;
    public final static int DEFAULT_PROTECT_EYES_INTENSITY = 25;
    public final static int DEFAULT_PROTECT_EYES_DIM = 5;

    public static final float NIGHT_PERCENT_DIM = (float) 0.6;
    public static final float NIGHT_READ_PERCENT_DIM = (float) 0.45;

    // 是否竖排
    public boolean mIsVLayout;

    // 自动云同步开关
    public boolean mEnableAutoCloud;
    //漫画双击放大开关
    public boolean mCartoonDoubleClickZoomable;
    //漫画非wifi下网络提示
    public boolean mCartoonNetAlertEnable;
    //漫画旋转屏开关
    public boolean mCartoonSensorEnable;
    //是否开启弹幕
    public boolean mEnableDanmu;
    //漫画阅读模式
    public int mCartoonReadMode;
    /**
     * 漫画左右阅读模式
     */
    public int mComicReadMode;
    /**
     * 我的书架排序方式
     */
    public int mBookShelfSortMode;

    /**
     * Default for mCustomLightUpTime when CustomLightUpTime has never been saved.
     */
    public final static int READ_CLOSE_TIME_ALWAYS = 12000;

    /*--------------------------------------------配置函数--------------------------------------------*/

    private Config_Read() {
        mDefaultThemeFile = "theme_read_white";
        // THREE, FOUR and unknown sizes share the phone35 values. FIVE and SIX keep the phone35
        // files but take the phone50 size and ridge, so a SIX device gets font 0.145 and ridge 25.
        // SEVEN and TEN use their own pad files.
        switch (DeviceInfor.getScreenInch()) {
            case THREE:
            case FOUR:
                mDefaultStyleFile = "theme_layout_phone35_chuban";
                mDefaultLayoutFile = "theme_layout_phone35";
                mDefaultFontSize = FONTSIZE_DEF_PHONE_35;
                mMiddleRidgeWidth = RIDGE_WIDTH_PHONE_35;
                mDefaultEnableTwoPage = false;
                break;
            case FIVE:
            case SIX:
                mDefaultStyleFile = "theme_layout_phone35_chuban";
                mDefaultLayoutFile = "theme_layout_phone35";
                mDefaultFontSize = FONTSIZE_DEF_PHONE_50;
                mMiddleRidgeWidth = RIDGE_WIDTH_PHONE_50;
                mDefaultEnableTwoPage = false;
                break;
            case SEVEN:
                mDefaultStyleFile = "theme_layout_pad70_chuban";
                mDefaultLayoutFile = "theme_layout_pad70";
                mDefaultFontSize = FONTSIZE_DEF_PAD_70;
                mMiddleRidgeWidth = RIDGE_WIDTH_PAD_70;
                mDefaultEnableTwoPage = false;
                break;
            case TEN:
                mDefaultStyleFile = "theme_layout_pad100_chuban";
                mDefaultLayoutFile = "theme_layout_pad100";
                mDefaultFontSize = FONTSIZE_DEF_PAD_100;
                mMiddleRidgeWidth = RIDGE_WIDTH_PAD_100;
                mDefaultEnableTwoPage = false;
                break;

            default:
                mDefaultStyleFile = "theme_layout_phone35_chuban";
                mDefaultLayoutFile = "theme_layout_phone35";
                mDefaultFontSize = FONTSIZE_DEF_PHONE_35;
                mMiddleRidgeWidth = RIDGE_WIDTH_PHONE_35;
                mDefaultEnableTwoPage = false;
                break;
        }

        // This handle is kept for the setters. load() uses its own local handle on the same file.
        mSharedPrefRead = APP.getAppContext().getSharedPreferences(DEFAULT_FILE, APP.getPreferenceMode());
    }

    /**
     * Builds a fully populated config. The constructor runs first so the device defaults exist
     * before any getString or getFloat fallback refers to them.
     */
    public final static Config_Read load() {
        Config_Read config = new Config_Read();
        // 设置默认值
        String defaultFontFamily = DEFAULE_FONT_NAME_CN;
        String defaultFontEnFamily = DEFAULE_FONT_NAME_EN;

        // A second handle on the same preferences file, used only for reading during this load.
        SharedPreferences ini = APP.getAppContext().getSharedPreferences(DEFAULT_FILE,
                APP.getPreferenceMode());

        // 未载入 Theme Style Layout， 所以无法直接 set Function
        config.mReadMode = ini.getString("ReadMode", ReadMode.Read.name());
        // The fallback is the constructor's per-device default, so a first launch on a SEVEN
        // device starts at 0.17.
        config.mFontSize = ini.getFloat("FontSize", config.mDefaultFontSize);
        config.mBrightness = ini.getFloat("Brightness", 0.5f);
        config.mEnableAutoBrightness = ini.getBoolean("AutoBrightness", true);
        config.mBrightnessForNight = ini.getFloat("NeightBrightness", 0.2f);
        config.mEnableAutoBrightnessForNight = ini.getBoolean("NeightAutoBrightness", false);

        // The fallbacks are the static names the constructor has just set for this device.
        config.mUseTheme = ini.getString("UseThemeFile", mDefaultThemeFile);
        config.mUseStyle = ini.getString("UseStyleFile", mDefaultStyleFile);
        config.mUseLayout = ini.getString("UseLayoutFile", mDefaultLayoutFile);

        if (DeviceInfor.mBrand != null && DeviceInfor.mModelNumber != null
                && DeviceInfor.mBrand.equalsIgnoreCase("meizu") && DeviceInfor.mModelNumber.equalsIgnoreCase("m040")) {
            config.mEnableOpenGL = ini.getBoolean("EnableOpenGL", true);
        } else {
            config.mEnableOpenGL = ini.getBoolean("EnableOpenGL", true);
        }

        config.mEnableChmZoom = ini.getBoolean("EnableChmZoom", false);

        // When nothing is stored, this takes the static default, which the constructor always
        // leaves false.
        config.mEnableTwoPage = ini.getBoolean("EnableTwoPage", mDefaultEnableTwoPage);

        config.mEnableRestMind = ini.getBoolean("EnableRestMind", true);

        config.mEnableShowSysBar = ini.getBoolean("EnableShowSysBar", false);

        // The field this fills is declared further down, next to enableShowImmersive.
        config.mEnableShowImmersive = ini.getBoolean("EnableShowImmersive", true);

        config.mEnableShowLastLine = ini.getBoolean("ShowLastLine", false);

        config.mEnableVolumeKey = ini.getBoolean("VolumeKey", false);
        config.mEnableCustomLightUp = ini.getBoolean("EnableCustomLightUp", false);

        config.mEnableRealBook = ini.getBoolean("EnableRealBook", false);

        config.mEnableIndent = ini.getBoolean("EnableIndent", true);

        config.mEnableAutoScroll = ini.getBoolean("EnableAutoScroll", false);

        config.mEnableShowTopInfobar = ini.getBoolean("EnableShowTopInfoBar", true);
        config.mEnableShowBottomInfobar = ini.getBoolean("EnableShowBottomInfoBar", true);
        config.mEnableShowBatteryNumber = ini.getBoolean("EnableShowBatteryNumber", false);

        config.mEnableFullScreenNextPage = ini.getBoolean("EnableFullScreenNextPage", false);
        config.mEnableShowPositionByPage = ini.getBoolean("EnableShowPositionByPage", false);

        // Stored and restored as a raw int. No range check is applied here or in
        // changeCustomLightUpTimeTo.
        config.mCustomLightUpTime = ini.getInt("CustomLightUpTime", READ_CLOSE_TIME_ALWAYS);
        config.mRestMindTime = ini.getInt("RestMindTime", 90);

        config.mCustomReadProgStyle = ini.getInt("CustomReadProgStyle", 0);
        config.mCustomReadProgressMode = ini.getInt("CustomReadProgressMode", 0);

        config.mBookEffectMode = ini.getInt("BookEffectMode", 1);

        config.mAutoScrollMode = ini.getInt("AutoScrollMode", 0);
        config.mAutoScrollSpeed = ini.getInt("AutoScrollSpeed", 26);
        config.mTTSMode = ini.getInt("TTSMode", 1);
        config.mTTSSpeed = ini.getInt("TTSSpeed", 50);
        config.mTTSVoiceL = ini.getString("TTSVoiceL", "##_##_##");
        config.mTTSVoiceO = ini.getString("TTSVoiceO", "##_##_##");
        config.mTTSNameL = ini.getString("TTSVoiceNameL", "");
        config.mTTSNameO = ini.getString("TTSVoiceNameO", "");
        config.mTTSRestMindTime = ini.getInt("TTSRestMindTime", 60);
        // Defaults to -1 when never set; the value is passed through unchanged.
        config.mTTSExitTimeout = ini.getInt("TTSExitTimeout", -1);

        config.mScreenDirection = ini.getInt("ScreenDirection", 0);

        config.mEbk3CacheChapLen = Util.getIntValue(ini, "Ebk3CacheChapLen", 5);

        config.mFontFamily = ini.getString("DayFontFamily", defaultFontFamily);
        config.mFontEnFamily = ini.getString("DayFontEnFamily", defaultFontEnFamily);

        // 为了验证读取出来的是否有效
        config.mUseTheme = (ConfigMgr.isValidedThemes(config.mUseTheme)
                || THEME_NIGHT.equals(config.mUseTheme)) ? config.mUseTheme : mDefaultThemeFile;

        // The theme was just checked against ConfigMgr, with THEME_NIGHT always accepted. The
        // style is kept only if its file exists at PATH.getSharePrefsPathName. A stored style
        // whose file is gone becomes theme_user; the layout gets the same check below.
        config.mUseStyle = FILE.isExist(PATH.getSharePrefsPathName(config.mUseStyle)) ? config.mUseStyle
                : DEFAULT_USER_FILE_THEME;

        config.mUseLayout = FILE.isExist(PATH.getSharePrefsPathName(config.mUseLayout)) ? config.mUseLayout
                : DEFAULT_USER_FILE_THEME;

        // The sub-configs load after validation so they open the checked names. The layout always
        // starts in mode 0, which changeLayoutModeTo can change later.
        config.mRead_Theme = Config_Read_Theme.load(config.mUseTheme);
        config.mRead_Style = Config_Read_Style.load(config.mUseStyle);
        config.mRead_Layout = Config_Read_Layout.load(config.mUseLayout, 0);

        config.mEnableShowAnnotation = ini.getBoolean("KEY_READ_ENABLE_ANNOTATION", true);

        // Only the name is stored here. Nothing in this method loads or validates this night style
        // file.
        config.mReadNightStyleFile = ini.getString("KEY_READ_NIGHT_PATH", THEME_NIGHT);

        config.mProtectEyes = ini.getBoolean("KEY_PROTECT_EYES_MODE", false);

        config.mProtectEyesPop = ini.getBoolean("KEY_PROTECT_EYES_POP", true);

        config.mProtectEyesColor = ini.getInt("KEY_PROTECT_EYES_COLOR",
                DEFAULT_PROTECT_EYES_COLOR);

        config.mProtectEyesIntensity = ini.getInt("KEY_PROTECT_EYES_INTENSITY",
                DEFAULT_PROTECT_EYES_INTENSITY);

        config.mProtectEyesDim = ini.getInt("KEY_PROTECT_EYES_DIM",
                DEFAULT_PROTECT_EYES_DIM);

        // With no stored KEY_LANGUAGE, the default follows LanguageHelper.isTraditionalChinese().
        config.mLanguage = ini.getBoolean("KEY_LANGUAGE", LanguageHelper.isTraditionalChinese());
        config.mIsVLayout = ini.getBoolean("KEY_HVLAYOUT", false);

        config.mEnableAutoCloud = ini.getBoolean("AutoCloudSysch", true);

        config.mCartoonDoubleClickZoomable = ini.getBoolean("DclickZoomable", true);
        config.mCartoonNetAlertEnable = ini.getBoolean("cartoon_net_alert", true);
        config.mCartoonSensorEnable = ini.getBoolean("SensorEnable", true);
        config.mEnableDanmu = ini.getBoolean("bookCartoon_danmu", true);
        config.mCartoonReadMode = ini.getInt("CartoonReadMode", 0);
        config.mComicReadMode = ini.getInt("ComicReadMode", 0);

        // Stored and restored as a raw int, with 3 as the fallback.
        config.mBookShelfSortMode = ini.getInt("BookShelfSortMode", 3);

        config.mEnableBitmapEdger = ini.getBoolean("BitmapEdger", false);

        config.mEnableEpubChangeFont = ini.getBoolean("EpubChangeFont", true);
        config.mEnableSendIdeaOnlyForself = ini.getBoolean("setting_sendidea_onlyforself", false);
        return config;
    }

    /**
     * Creates a new RenderConfig from the current fields and the three sub-configs, so load() must
     * have run first. Every length from the layout and style is converted to pixels with the app
     * context at call time.
     */
    public RenderConfig buildRenderConfig() {
        RenderConfig render = new RenderConfig();

        render.setInfobarFontSize(Util.inToPixel(APP.getAppContext(), FONTSIZE_INFORBAR_TEXT));
        render.setFontSize(Util.inToPixel(APP.getAppContext(), mFontSize));
        render.setDefFontSize(Util.inToPixel(APP.getAppContext(), mDefaultFontSize));
        // Colours and the background image come straight from the loaded theme file, not from the
        // top-level fields.
        render.setFontColor(mRead_Theme.fontColor);
        render.setBgColor(mRead_Theme.bgColor);
        render.setBgImgPath(mRead_Theme.bgImgPath);
        render.isUseBgImgPath(mRead_Theme.usBgImg);

        // A theme that names a font overrides both the Chinese and English user fonts with that
        // one family. The user's DayFontFamily and DayFontEnFamily apply only when the theme has
        // no font.
        if (mRead_Theme.fontFamily != null) {
            render.setFontFamily(mRead_Theme.fontFamily);
            render.setFontEnFamily(mRead_Theme.fontFamily);
        } else {
            render.setFontFamily(mFontFamily);
            render.setFontEnFamily(mFontEnFamily);
        }

        render.setLineSpace(mRead_Style.mLineSpace);
        render.setSectSapce(mRead_Style.mSectSpace);
        render.setIndentWidth(mRead_Style.mIndentChar);

        render.setIsShowLastLine(mEnableShowLastLine);
        render.setEnableIndent(mEnableIndent);

        render.setEnableShowTopInfoBar(mEnableShowTopInfobar);
        render.setEnableShowBottomInfoBar(mEnableShowBottomInfobar);
        // The fourth entry of DiffShapeScreenUtil's padding array is added in pixels after
        // conversion. If the infobar converts to 60 px and that entry is 40, the height becomes
        // 100 px.
        int diffNavigationBar = DiffShapeScreenUtil.getPaddingArray()[3];
        render.setInfoBarHeight(Util.inToPixel(APP.getAppContext(), mRead_Layout.infobar_Height) + diffNavigationBar);
        render.setPaddingLeft(Util.inToPixel(APP.getAppContext(), mRead_Layout.padding_Left));
        render.setPaddingRight(Util.inToPixel(APP.getAppContext(), mRead_Layout.padding_Right));
        render.setPaddingTop(Util.inToPixel(APP.getAppContext(), mRead_Layout.padding_Top));
        render.setPaddingBottom(Util.inToPixel(APP.getAppContext(), mRead_Layout.padding_Bottom));

        render.setMarginLeft(Util.inToPixel(APP.getAppContext(), mRead_Layout.margin_Left));
        render.setMarginRight(Util.inToPixel(APP.getAppContext(), mRead_Layout.margin_Right));
        render.setMarginTop(Util.inToPixel(APP.getAppContext(), mRead_Layout.margin_Top));
        render.setMarginBottom(Util.inToPixel(APP.getAppContext(), mRead_Layout.margin_Bottom));

        // 既要全局开关 也要子开关打开才能开启
        render.IsRealBookMode(mRead_Layout.enableRealBook & mEnableRealBook);

        return render;
    }

    /**
     * Lazy getter: fileName is used only while the field is null. Once loaded, the current object
     * is returned whatever name is passed.
     */
    public Config_Read_Theme getConfigReadTheme(String fileName) {
        if (mRead_Theme == null)
            mRead_Theme = Config_Read_Theme.load(fileName);
        return mRead_Theme;
    }

    public Config_Read_Style getConfigReadStyle(String fileName) {
        if (mRead_Style == null)
            mRead_Style = Config_Read_Style.load(fileName);
        return mRead_Style;
    }

    public Config_Read_Layout getConfigReadLayout(String fileName) {
        if (mRead_Layout == null)
            mRead_Layout = Config_Read_Layout.load(fileName, 0);
        return mRead_Layout;
    }

    /**
     * Changes the in-memory theme object only. Nothing is persisted and no RenderConfig is
     * updated, so the caller has to push the colour itself.
     */
    public void changeFontColor(int newColor) {
        mRead_Theme.fontColor = newColor;
    }

    /**
     * A solid colour turns off the background image flag, so the colour is what gets drawn.
     */
    public void changeBgColor(int newColor) {
        mRead_Theme.bgColor = newColor;
        mRead_Theme.usBgImg = false;
    }

    /**
     * A null path turns the image off, and any non-null path turns it on.
     */
    public void changeBgImage(String newImgPath) {
        mRead_Theme.bgImgPath = newImgPath;
        mRead_Theme.usBgImg = newImgPath != null ? true : false;
    }

    /**
     * Replaces the theme and copies its colours and image into render. The font family is set only
     * if the theme names one; otherwise render keeps its previous font, and the English family is
     * not touched. mUseTheme is updated before ReadColorSupportUtil.setCurrentTheme runs.
     */
    public void changeThemeTo(String fileName, RenderConfig render) {
        mRead_Theme = Config_Read_Theme.load(fileName);
        render.setFontColor(mRead_Theme.fontColor);
        render.setBgColor(mRead_Theme.bgColor);
        render.setBgImgPath(mRead_Theme.bgImgPath);
        if (mRead_Theme.fontFamily != null) {
            render.setFontFamily(mRead_Theme.fontFamily);
        }
        render.isUseBgImgPath(mRead_Theme.usBgImg);
        mUseTheme = fileName;
        Util.setSetting(mSharedPrefRead, "UseThemeFile", fileName);
        ReadColorSupportUtil.setCurrentTheme();
    }

    /**
     * Swaps the style file, pushes line, section and indent spacing to render, then records and
     * persists the new name.
     */
    public void changeStyleTo(String fileName, RenderConfig render) {
        mRead_Style = Config_Read_Style.load(fileName);
        render.setLineSpace(mRead_Style.mLineSpace);
        render.setSectSapce(mRead_Style.mSectSpace);
        render.setIndentWidth(mRead_Style.mIndentChar);
        mUseStyle = fileName;
        Util.setSetting(mSharedPrefRead, "UseStyleFile", fileName);
    }

    /**
     * Loads the layout in the given mode and pushes converted padding and margins to render. It
     * then recomputes real-book mode, because the new layout's enableRealBook may differ. Only the
     * file name is persisted; layoutMode is not stored, so load() reopens with mode 0.
     */
    public void changeLayoutTo(String fileName, int layoutMode, RenderConfig render) {
        mRead_Layout = Config_Read_Layout.load(fileName, layoutMode);
        render.setPaddingLeft(Util.inToPixel(APP.getAppContext(), mRead_Layout.padding_Left));
        render.setPaddingRight(Util.inToPixel(APP.getAppContext(), mRead_Layout.padding_Right));
        render.setPaddingTop(Util.inToPixel(APP.getAppContext(), mRead_Layout.padding_Top));
        render.setPaddingBottom(Util.inToPixel(APP.getAppContext(), mRead_Layout.padding_Bottom));

        render.setMarginLeft(Util.inToPixel(APP.getAppContext(), mRead_Layout.margin_Left));
        render.setMarginRight(Util.inToPixel(APP.getAppContext(), mRead_Layout.margin_Right));
        render.setMarginTop(Util.inToPixel(APP.getAppContext(), mRead_Layout.margin_Top));
        render.setMarginBottom(Util.inToPixel(APP.getAppContext(), mRead_Layout.margin_Bottom));

        // Real-book mode needs both the layout's switch and the global toggle. The
        // non-short-circuit & on booleans gives the same result as &&.
        render.IsRealBookMode(mRead_Layout.enableRealBook & mEnableRealBook);

        mUseLayout = fileName;
        Util.setSetting(mSharedPrefRead, "UseLayoutFile", fileName);
    }

    /**
     * Reloads the current layout file in a new mode and reapplies padding, margins and real-book
     * mode. Nothing is persisted.
     */
    public void changeLayoutModeTo(int layoutMode, RenderConfig render) {
        mRead_Layout = Config_Read_Layout.load(mUseLayout, layoutMode);
        render.setPaddingLeft(Util.inToPixel(APP.getAppContext(), mRead_Layout.padding_Left));
        render.setPaddingRight(Util.inToPixel(APP.getAppContext(), mRead_Layout.padding_Right));
        render.setPaddingTop(Util.inToPixel(APP.getAppContext(), mRead_Layout.padding_Top));
        render.setPaddingBottom(Util.inToPixel(APP.getAppContext(), mRead_Layout.padding_Bottom));

        render.setMarginLeft(Util.inToPixel(APP.getAppContext(), mRead_Layout.margin_Left));
        render.setMarginRight(Util.inToPixel(APP.getAppContext(), mRead_Layout.margin_Right));
        render.setMarginTop(Util.inToPixel(APP.getAppContext(), mRead_Layout.margin_Top));
        render.setMarginBottom(Util.inToPixel(APP.getAppContext(), mRead_Layout.margin_Bottom));

        render.IsRealBookMode(mRead_Layout.enableRealBook & mEnableRealBook);
    }

    /**
     * Takes a size in pixels, stores it converted back with Util.pixelToIn, and saves that
     * converted value. render gets the pixel value unchanged.
     */
    public void changeFontSizeTo(int fontSize, RenderConfig render) {
        mFontSize = Util.pixelToIn(APP.getAppContext(), fontSize);
        render.setFontSize(fontSize);
        Util.setSetting(mSharedPrefRead, "FontSize", mFontSize);
    }

    public void changeFontFamilyTo(String fontFamily, RenderConfig render) {
        mFontFamily = fontFamily;
        render.setFontFamily(fontFamily);
        Util.setSetting(mSharedPrefRead, "DayFontFamily", fontFamily);
    }

    public void changeFontEnFamilyTo(String fontFamily, RenderConfig render) {
        mFontEnFamily = fontFamily;
        render.setFontEnFamily(fontFamily);
        Util.setSetting(mSharedPrefRead, "DayFontEnFamily", fontFamily);
    }

    /**
     * Stores and persists the night brightness only. No screen brightness is applied here.
     */
    public void changeNeightBrightnessTo(float brightness) {
        mBrightnessForNight = brightness;
        Util.setSetting(mSharedPrefRead, "NeightBrightness", mBrightnessForNight);
    }

    public void enableNeightAutoBrightness(boolean isAutoBrightness) {
        mEnableAutoBrightnessForNight = isAutoBrightness;
        Util.setSetting(mSharedPrefRead, "NeightAutoBrightness", mEnableAutoBrightnessForNight);
    }

    public void changeBrightnessTo(float brightness) {
        mBrightness = brightness;
        Util.setSetting(mSharedPrefRead, "Brightness", mBrightness);

    }

    public void enableAutoBrightness(boolean bEnable) {
        mEnableAutoBrightness = bEnable;
        Util.setSetting(mSharedPrefRead, "AutoBrightness", mEnableAutoBrightness);
    }

    /**
     * Like the other enable methods, this sets the field and persists it under the key load()
     * reads. No RenderConfig is updated.
     */
    public void enableTwoPage(boolean bEnable) {
        mEnableTwoPage = bEnable;
        Util.setSetting(mSharedPrefRead, "EnableTwoPage", mEnableTwoPage);
    }

    public void enableCustomLightUp(boolean bEnable) {
        mEnableCustomLightUp = bEnable;
        Util.setSetting(mSharedPrefRead, "EnableCustomLightUp", mEnableCustomLightUp);
    }

    public void enableRestMind(boolean bEnable) {
        mEnableRestMind = bEnable;
        Util.setSetting(mSharedPrefRead, "EnableRestMind", mEnableRestMind);
    }

    public void enableShowSysBar(boolean bEnable) {
        mEnableShowSysBar = bEnable;
        Util.setSetting(mSharedPrefRead, "EnableShowSysBar", mEnableShowSysBar);
    }

    /**
     * Read by load(), getEnableFlag and isImmersive. It defaults to true when never stored.
     */
    public boolean mEnableShowImmersive;

    public void enableShowImmersive(boolean bEnable) {
        mEnableShowImmersive = bEnable;
        Util.setSetting(mSharedPrefRead, "EnableShowImmersive", mEnableShowImmersive);
    }

    public void enableShowLastLine(boolean bEnable) {
        mEnableShowLastLine = bEnable;
        Util.setSetting(mSharedPrefRead, "ShowLastLine", mEnableShowLastLine);
    }

    public void enableVolumeKey(boolean bEnable) {
        mEnableVolumeKey = bEnable;
        Util.setSetting(mSharedPrefRead, "VolumeKey", mEnableVolumeKey);
    }

    /**
     * Only the global toggle changes here. The render's real-book mode is recomputed only by
     * buildRenderConfig and the layout-change methods.
     */
    public void enableRealBook(boolean bEnable) {
        mEnableRealBook = bEnable;
        Util.setSetting(mSharedPrefRead, "EnableRealBook", mEnableRealBook);
    }

    /**
     * getEnableFlag sets its indent bit only when this is true and the style's indent character
     * count is above zero.
     */
    public void enableIndent(boolean bEnable) {
        mEnableIndent = bEnable;
        Util.setSetting(mSharedPrefRead, "EnableIndent", mEnableIndent);
    }

    public void enableShowTopInfoBar(boolean bEnable) {
        mEnableShowTopInfobar = bEnable;
        Util.setSetting(mSharedPrefRead, "EnableShowTopInfoBar", mEnableShowTopInfobar);
    }

    public void enableShowBottomInfoBar(boolean bEnable) {
        mEnableShowBottomInfobar = bEnable;
        Util.setSetting(mSharedPrefRead, "EnableShowBottomInfoBar", mEnableShowBottomInfobar);

    }

    public void enableShowBatteryNumber(boolean bEnable) {
        mEnableShowBatteryNumber = bEnable;
        Util.setSetting(mSharedPrefRead, "EnableShowBatteryNumber", mEnableShowBatteryNumber);

    }

    public void enableShowPositionByPage(boolean bEnable) {
        mEnableShowPositionByPage = bEnable;
        Util.setSetting(mSharedPrefRead, "EnableShowPositionByPage", mEnableShowPositionByPage);
    }

    public void enableFullScreenNextPage(boolean bEnable) {
        mEnableFullScreenNextPage = bEnable;
        Util.setSetting(mSharedPrefRead, "EnableFullScreenNextPage", mEnableFullScreenNextPage);
    }

    public void enableOpenGL(boolean bEnable) {
        mEnableOpenGL = bEnable;
        Util.setSetting(mSharedPrefRead, "EnableOpenGL", mEnableOpenGL);
    }

    public void enableChmZoom(boolean bEnable) {
        mEnableChmZoom = bEnable;
        Util.setSetting(mSharedPrefRead, "EnableChmZoom", mEnableChmZoom);
    }

    public void changeCustomLightUpTimeTo(int time) {
        mCustomLightUpTime = time;
        Util.setSetting(mSharedPrefRead, "CustomLightUpTime", time);
    }

    public void changeRestMindTimeTo(int timeInMinute) {
        mRestMindTime = timeInMinute;
        Util.setSetting(mSharedPrefRead, "RestMindTime", timeInMinute);
    }

    /**
     * Style 1 also turns position-by-page on, and any other value turns it off. Both settings are
     * persisted, so the two stay consistent after the next load().
     */
    public void changeReadProgStyleTo(int style) {
        mCustomReadProgStyle = style;
        mEnableShowPositionByPage = (style == 1 ? true : false);
        Util.setSetting(mSharedPrefRead, "CustomReadProgStyle", mCustomReadProgStyle);
        Util.setSetting(mSharedPrefRead, "EnableShowPositionByPage", mEnableShowPositionByPage);
    }

    public void changeReadProgressModeTo(int mode) {
        mCustomReadProgressMode = mode;
        Util.setSetting(mSharedPrefRead, "CustomReadProgressMode", mCustomReadProgressMode);
    }

    public void changeTurnBookEffectTo(int mode) {
        mBookEffectMode = mode;
        Util.setSetting(mSharedPrefRead, "BookEffectMode", mBookEffectMode);

    }

    public void changeAutoScrollEffectTo(int mode) {
        mAutoScrollMode = mode;
        Util.setSetting(mSharedPrefRead, "AutoScrollMode", mAutoScrollMode);
    }

    public void changeScreenDirctionTo(int mode) {
        mScreenDirection = mode;
        Util.setSetting(mSharedPrefRead, "ScreenDirection", mScreenDirection);
    }

    public void changeEbk3CacheChapLen(int len) {
        mEbk3CacheChapLen = len;
        Util.setSetting(mSharedPrefRead, "Ebk3CacheChapLen", mEbk3CacheChapLen);
    }

    /**
     * Stores the enum's name string, matching the string form load() reads back.
     */
    public void changeReadModeTo(ReadMode mode) {
        mReadMode = mode.name();
        Util.setSetting(mSharedPrefRead, "ReadMode", mReadMode);
    }

    public void changeAutoScrollSpeedTo(int speed) {
        mAutoScrollSpeed = speed;
        Util.setSetting(mSharedPrefRead, "AutoScrollSpeed", mAutoScrollSpeed);
    }

    public void changeTTSModeTo(int mode) {
        mTTSMode = mode;
        Util.setSetting(mSharedPrefRead, "TTSMode", mTTSMode);
    }

    public void changeTTSSpeedTo(int speed) {
        mTTSSpeed = speed;
        Util.setSetting(mSharedPrefRead, "TTSSpeed", mTTSSpeed);
    }

    public void changeTTSVoiceLocalTo(String id) {
        mTTSVoiceL = id;
        Util.setSetting(mSharedPrefRead, "TTSVoiceL", mTTSVoiceL);
    }

    public void changeTTSVoiceOnlineTo(String id) {
        mTTSVoiceO = id;
        Util.setSetting(mSharedPrefRead, "TTSVoiceO", mTTSVoiceO);
    }

    public void changeTTSVoiceNameLocalTo(String name) {
        mTTSNameL = name;
        Util.setSetting(mSharedPrefRead, "TTSVoiceNameL", mTTSNameL);
    }

    public void changeTTSVoiceNameOnlineTo(String name) {
        mTTSNameO = name;
        Util.setSetting(mSharedPrefRead, "TTSVoiceNameO", mTTSNameO);
    }

    public void changeTTSRestMindTime(int time) {
        mTTSRestMindTime = time;
        Util.setSetting(mSharedPrefRead, "TTSRestMindTime", mTTSRestMindTime);
    }


    public void changeTTSExitTimeout(int time) {
        mTTSExitTimeout = time;
        Util.setSetting(mSharedPrefRead, "TTSExitTimeout", mTTSExitTimeout);
    }

    /**
     * Packs the current toggles into one int of FLAG_ bits. It reads mRead_Style and calls
     * isNightMode, so the theme and style must be loaded first. For example, with real-book and
     * top infobar on and everything else off, not night and not immersive, the result is 0x01 |
     * 0x02 | 0x10 = 0x13.
     */
    public int getEnableFlag() {
        int flag = 0;
        flag |= FLAG_ENABLE_OPENGL;
        flag |= mEnableRealBook == false ? 0 : FLAG_ENABLE_REALBOOK;
        flag |= mEnableTwoPage == false ? 0 : FLAG_ENABLE_TWO_PAGE;
        flag |= mEnableShowSysBar == false ? 0 : FLAG_ENABLE_SHOW_SYSBAR;
        flag |= mEnableShowImmersive == false ? 0 : FLAG_ENABLE_SHOW_SYSBAR;
        flag |= mEnableShowTopInfobar == false ? 0 : FLAG_ENABLE_SHOW_TOPINFOBAR;
        flag |= mEnableShowBottomInfobar == false ? 0 : FLAG_ENABLE_SHOW_BOTTOMINFOBAR;
        flag |= mEnableVolumeKey == false ? 0 : FLAG_ENABLE_TURN_PAGE_VOLUMEKEY;
        flag |= mEnableFullScreenNextPage == false ? 0 : FLAG_ENABLE_TURN_PAGE_FULLSCREEN;
        // An indent toggle of true with mIndentChar of 0 still leaves this bit clear.
        flag |= !mEnableIndent || mRead_Style.mIndentChar <= 0 ? 0 : FLAG_ENABLE_INDENT;
        // isNightMode is called for its result and also updates HighLighter's light percent as a
        // side effect.
        flag |= isNightMode() ? FLAG_ENABLE_NIGHTMODE : 0;
        flag |= isImmersive() ? FLAG_ENABLE_IMMERSIVE : 0;
        return flag;
    }

    /**
     * commit() writes synchronously. The read settings file and the theme_user file are both
     * emptied, then theme_user is seeded with a custom style and layout name at weight 100. The
     * fields of this object are left as they were, so a new load() is needed to see the defaults.
     */
    @SuppressLint("ApplySharedPref")
    public void reset() {
        mSharedPrefRead.edit().clear().commit();
        SharedPreferences ini = APP.getAppContext().getSharedPreferences("theme_user",
                APP.getPreferenceMode());
        ini.edit().clear().commit();
        ini.edit().putString("StyleName", "@string/custom").putInt("StyleWeight", 100).commit();
        ini.edit().putString("LayoutName", "@string/custom").putInt("LayoutWeight", 100).commit();
    }

    public void enableAnnotation(boolean isEnable) {
        mEnableShowAnnotation = isEnable;
        Util.setSetting(mSharedPrefRead, "KEY_READ_ENABLE_ANNOTATION", isEnable);
    }

    public void changeReadNight(String night) {
        mReadNightStyleFile = night;
        Util.setSetting(mSharedPrefRead, "KEY_READ_NIGHT_PATH", mReadNightStyleFile);
    }

    /**
     * 是否夜间模式
     */
    public boolean isNightMode() {
        // Returns true only for the named night theme. Every call also sets HighLighter's light
        // percent from the theme colours.
        boolean night = false;
        // The name is matched against both the resolved resource text and the raw @string/night1
        // reference, so either stored form counts as night.
        if (mRead_Theme.mThemeName.equals(APP.getResources().getString(R.string.night1)) || this.mRead_Theme.mThemeName.equals("@string/night1")) {
            float[] hsl = new float[3];
            // 计算出 字体的hsl
            int newSelectFont = mRead_Theme.fontColor;
            Util.rgb2hsl(newSelectFont, hsl);

            // hsl[2] is the HSL lightness, from 0 to 1. It is halved and floored at 0.1: a font
            // lightness of 0.6 gives 0.3, and 0.15 gives 0.1.
            float percent = hsl[2];

            percent = percent / 2;
            if (percent < 0.1) {
                percent = 0.1f;
            }

            HighLighter.setColorLightPercent(percent);
            night = true;
        } else {
            // With a background image the percent is 0, and only a solid background is examined.
            if (!mRead_Theme.usBgImg) {
                float[] hsl = new float[3];
                float percent = 0;

                int newBgColor = mRead_Theme.bgColor;
                Util.rgb2hsl(newBgColor, hsl);
                percent = hsl[2];

                // A dark background (lightness below 0.4) uses half the lighter of the font and
                // background lightness, floored at 0.1. A background of 0.2 with a font of 0.8
                // gives 0.4; a background of 0.3 with a font of 0.1 gives 0.15.
                if (percent < 0.4f) {
                    int newSelectFont = mRead_Theme.fontColor;
                    Util.rgb2hsl(newSelectFont, hsl);
                    float percent2 = hsl[2];
                    if (percent2 > percent) {
                        percent = percent2 / 2;
                        if (percent < 0.1) {
                            percent = 0.1f;
                        }
                    } else {
                        percent = percent / 2;
                        if (percent < 0.1) {
                            percent = 0.1f;
                        }
                    }

                    HighLighter.setColorLightPercent(percent);
                } else {
                    // A light solid background sets the percent to 0.
                    HighLighter.setColorLightPercent(0);
                }
            } else {
                HighLighter.setColorLightPercent(0);
            }
            night = false;
        }

        return night;
    }

    /**
     * 是否满足 沉浸式阅读条件
     */
    public boolean isImmersive() {
        // All three must hold: not in multi-window mode, the device supports it, and the user
        // toggle is on.
        return !APP.isInMultiWindowMode
                && DeviceInfor.isCanImmersive(APP.getAppContext())
                && mEnableShowImmersive;
    }

    /**
     * The on/off switch is kept separate from the colour, intensity and dim values, which keep
     * their own keys.
     */
    public void changeProtectEyes(boolean isProtect) {
        mProtectEyes = isProtect;
        Util.setSetting(mSharedPrefRead, "KEY_PROTECT_EYES_MODE", mProtectEyes);
    }

    public void changeProtectEyesPop(boolean bEnabled) {
        mProtectEyesPop = bEnabled;
        Util.setSetting(mSharedPrefRead, "KEY_PROTECT_EYES_POP", mProtectEyesPop);
    }

    /**
     * 改变护眼模式的颜色
     */
    public void changeProtectEyesColor(int color) {
        mProtectEyesColor = color;
        Util.setSetting(mSharedPrefRead, "KEY_PROTECT_EYES_COLOR", mProtectEyesColor);
    }

    // 护眼模式的强度
    public void changeProtectEyesIntensity(int in) {
        mProtectEyesIntensity = in;
        Util.setSetting(mSharedPrefRead, "KEY_PROTECT_EYES_INTENSITY", mProtectEyesIntensity);
    }

    // 护眼模式的灰度
    public void changeProtectEyesDim(int dim) {
        mProtectEyesDim = dim;
        Util.setSetting(mSharedPrefRead, "KEY_PROTECT_EYES_DIM", mProtectEyesDim);
    }

    /**
     * Goes through the three setters, so each default is both assigned and persisted. The on/off
     * and pop switches are left unchanged.
     */
    public void recoveryProtectEyesSetting() {
        changeProtectEyesColor(DEFAULT_PROTECT_EYES_COLOR);
        changeProtectEyesIntensity(DEFAULT_PROTECT_EYES_INTENSITY);
        changeProtectEyesDim(DEFAULT_PROTECT_EYES_DIM);
    }

    /**
     * Persisted under KEY_LANGUAGE. Until that key is written, load() falls back to
     * LanguageHelper.isTraditionalChinese().
     */
    public void changeLanguage(boolean bTC) {
        mLanguage = bTC;
        Util.setSetting(mSharedPrefRead, "KEY_LANGUAGE", mLanguage);
    }

    /**
     * Persisted under KEY_HVLAYOUT. Nothing in this class changes the layout or render when it
     * flips.
     */
    public void changeHVLayout(boolean bHVLayout) {
        mIsVLayout = bHVLayout;
        Util.setSetting(mSharedPrefRead, "KEY_HVLAYOUT", mIsVLayout);
    }

    /**
     * 设置自动云同步
     */
    public void changeAutoCloud(boolean enabled) {
        // Stored under the key AutoCloudSysch, which is the same string load() reads.
        mEnableAutoCloud = enabled;
        Util.setSetting(mSharedPrefRead, "AutoCloudSysch", mEnableAutoCloud);
    }

    /**
     * 设置漫画网络连接提示
     */
    public void enableCartoonNetworkAlert(boolean enabled) {
        mCartoonNetAlertEnable = enabled;
        Util.setSetting(mSharedPrefRead, "cartoon_net_alert", mCartoonNetAlertEnable);
    }

    /**
     * 设置漫画旋转开启支持
     */
    public void enableCartoonSensorEnable(boolean enabled) {
        mCartoonSensorEnable = enabled;
        Util.setSetting(mSharedPrefRead, "SensorEnable", mCartoonSensorEnable);
    }

    /**
     * 设置漫画双击放大
     */
    public void enableCartoonDoubleClickZoom(boolean enabled) {
        mCartoonDoubleClickZoomable = enabled;
        Util.setSetting(mSharedPrefRead, "DclickZoomable", mCartoonDoubleClickZoomable);
    }

    /**
     * 设置漫画阅读模式
     */
    public void setCartoonReadMode(int mode) {
        // Stored as a raw int with no range check. load() falls back to 0.
        mCartoonReadMode = mode;
        Util.setSetting(mSharedPrefRead, "CartoonReadMode", mode);
    }

    /**
     * 设置漫画左右阅读模式
     */
    public void setComicReadMode(int mode) {
        // Kept separate from mCartoonReadMode, with its own ComicReadMode key and the same 0
        // fallback.
        mComicReadMode = mode;
        Util.setSetting(mSharedPrefRead, "ComicReadMode", mode);
    }

    /**
     * 弹幕状态
     */
    public void changeCartoonDanmu(boolean enableDanmu) {
        mEnableDanmu = enableDanmu;
        Util.setSetting(mSharedPrefRead, "bookCartoon_danmu", mEnableDanmu);
    }

    /**
     * 是否开启弹幕
     */
    public boolean isCartoonDanmuOpened() {
        // Returns the in-memory value set by load() or changeCartoonDanmu, without reading
        // preferences again.
        return mEnableDanmu;
    }

    /**
     * 书架排序方式
     */
    public void setBookShelfSortMode(int mode) {
        // Raw int with no range check. load() falls back to 3 when the key was never written.
        mBookShelfSortMode = mode;
        Util.setSetting(mSharedPrefRead, "BookShelfSortMode", mBookShelfSortMode);
    }


    /**
     * 自动切白边
     * @param isEnable 是否开启
     */

    public void changeBitmapEdger(boolean isEnable) {
        // Persisted under BitmapEdger. load() defaults it to false.
        mEnableBitmapEdger = isEnable;
        Util.setSetting(mSharedPrefRead, "BitmapEdger", mEnableBitmapEdger);
    }


    /**
     * 是否开启Epub   Txt   书籍切换字体功能
     * @param isEnable 是否开启
     */
    public void changeEpubFont(boolean isEnable) {
        // Persisted under EpubChangeFont. load() defaults it to true.
        mEnableEpubChangeFont = isEnable;
        Util.setSetting(mSharedPrefRead, "EpubChangeFont", mEnableEpubChangeFont);
    }

    /**
     * 只有自己可看在线想法
     * @param enableSendIdeaOnlyForself 是否开启
     */
    public void changeSendIdeaOnlyForself(boolean enableSendIdeaOnlyForself){
        // Persisted under setting_sendidea_onlyforself. load() defaults it to false.
        mEnableSendIdeaOnlyForself = enableSendIdeaOnlyForself;
        Util.setSetting(mSharedPrefRead, "setting_sendidea_onlyforself", mEnableSendIdeaOnlyForself);
    }
}
