/*
 * Keeps one shared holder of the reader's settings. It lazily builds the read and general
 * configuration objects and the user store from their own load() methods. It also scans the
 * shared-preferences directory for files whose names begin with "theme" and builds three ordered
 * catalogues of themes, styles and layouts. load() fills the catalogues first and then the two
 * configurations, while the getters reload any configuration that is still null, so they also work
 * before load(). saveToZipFile packs three preference files into one archive.
 */
package com.torbedor.iReader.read.Config;

import android.content.SharedPreferences;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Zip;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ConfigMgr {
    /**
     * Created on the first getInstance call; each later call returns the same object.
     */
    private static ConfigMgr mConfigMgr;
    private Config_Read mConfig_Read;
    private Config_General mConfig_General;
    private Config_UserStore mConfig_UserStore;
    /**
     * The key is the preference file name. LinkedHashMap keeps the order in which loadThemes
     * inserts, which is the sorted order. The maps are never cleared, so a second scan overwrites
     * entries for the same file and keeps entries whose files are gone.
     */
    private Map<String, Config_Read_Summary> mThemes = new LinkedHashMap<String, Config_Read_Summary>();
    private Map<String, Config_Read_Summary> mStyles = new LinkedHashMap<String, Config_Read_Summary>();
    private Map<String, Config_Read_Summary> mLayouts = new LinkedHashMap<String, Config_Read_Summary>();
    public boolean mBakDBBookOpening;

    @SuppressWarnings("SpellCheckingInspection")
    private final static String[] mValideThemes = {"theme_read_white", "theme_read_yellow", "theme_read_green", "theme_bg_yejian7", "theme_bg_huyan", "theme_read_white", "theme_user"};

    private ConfigMgr() {
    }

    public static ConfigMgr getInstance() {
        if (mConfigMgr == null) {
            mConfigMgr = new ConfigMgr();
        }

        return mConfigMgr;
    }

    public void load() {
        loadThemes();
        loadReadConfig();
        loadGeneralConfig();
    }

    /**
     * Returns false when Zip.ZipFiles throws for any reason, for example a missing source file or
     * an unwritable target, and true otherwise. The three paths join the shared-preferences
     * directory with fixed file names.
     */
    public boolean saveToZipFile(String filePath) {
        List<String> fileList = new ArrayList<>();
        fileList.add(PATH.getSharePrefsDir() + "ReadSetting.xml");
        fileList.add(PATH.getSharePrefsDir() + "theme_user.xml");
        fileList.add(PATH.getSharePrefsDir() + "GeneralSetting.xml");
        try {
            Zip.ZipFiles(fileList, filePath);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Each of these accessors loads the read configuration on first use, so callers need not call
     * load() first; the lookup by file name is left to Config_Read.
     */
    public Config_Read_Theme getConfigReadTheme(String filename) {
        if (mConfig_Read == null) {
            loadReadConfig();
        }
        return mConfig_Read.getConfigReadTheme(filename);
    }

    public Config_Read_Style getConfigReadStyle(String filename) {
        if (mConfig_Read == null) {
            loadReadConfig();
        }
        return mConfig_Read.getConfigReadStyle(filename);
    }

    public Config_Read_Layout getConfigReadLayout(String filename) {
        if (mConfig_Read == null) {
            loadReadConfig();
        }
        return mConfig_Read.getConfigReadLayout(filename);
    }

    public Config_Read getReadConfig() {
        if (mConfig_Read == null) {
            loadReadConfig();
        }
        return mConfig_Read;
    }

    public boolean isNightMode() {
        // Matches by prefix on the read configuration's current theme: "theme_bg_yejian7" gives
        // true, "theme_read_white" gives false. It goes through getInstance and getReadConfig, so
        // it can also trigger a lazy load.
        return ConfigMgr.getInstance().getReadConfig().mUseTheme.startsWith("theme_bg_yejian");
    }

    public Config_General getGeneralConfig() {
        if (mConfig_General == null) {
            loadGeneralConfig();
        }
        return mConfig_General;
    }

    public Config_UserStore getConfig_UserStore() {
        if (mConfig_UserStore == null)
            loadCustomConfig();
        return mConfig_UserStore;
    }

    private void loadCustomConfig() {
        mConfig_UserStore = Config_UserStore.load();
    }

    private void loadReadConfig() {
         mConfig_Read = Config_Read.load();
    }

    private void loadGeneralConfig() {
        mConfig_General = Config_General.load();
    }

    /**
     * synchronized keeps two scans from filling the shared maps at the same time.
     */
    private synchronized void loadThemes() {
        final ArrayList<Config_Read_Summary> listTheme = new ArrayList<>();
        final ArrayList<Config_Read_Summary> listStyle = new ArrayList<>();
        final ArrayList<Config_Read_Summary> listLayout = new ArrayList<>();
        File path = new File(PATH.getSharePrefsDir());
        // The filter is used only for its side effect: it builds summaries for each matching name
        // and always returns false, so the array returned by list() is empty and ignored. If the
        // directory cannot be listed, list() returns null and all three lists stay empty.
        path.list(new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                if (filename.startsWith("theme")) {
                    // The user theme file gets a fixed summary without being opened: weight -1000,
                    // the "@string/custom" name and an empty thumb. It joins the style and layout
                    // lists unconditionally, and the theme list because "theme_user" is
                    // whitelisted.
                    if ("theme_user".equals(FILE.getNameNoPostfix(filename))) {
                        String defaultFile = FILE.getNameNoPostfix(filename);
                        Config_Read_Summary theme = new Config_Read_Summary();
                        theme.file = theme.file = defaultFile;
                        theme.name = "@string/custom";
                        theme.thumb = "";
                        theme.weight = -1000;
                        if (isValidedThemes(theme.file))
                            listTheme.add(theme);
                        listStyle.add(theme);
                        listLayout.add(theme);
                        return false;
                    }
                    // Any other theme-prefixed file is opened as preferences under its name
                    // without postfix. One file can supply a theme, a style and a layout entry,
                    // each chosen by whether its name key is present.
                    SharedPreferences ini = APP.getAppContext().getSharedPreferences(FILE.getNameNoPostfix(filename),
                            APP.getPreferenceMode());
                    if (ini.contains("DayThemeName")) {
                        Config_Read_Summary theme = new Config_Read_Summary();
                        theme.file = FILE.getNameNoPostfix(filename);
                        theme.name = ini.getString("DayThemeName", "@string/custom");
                        theme.thumb = ini.getString("DayThumb", "");
                        theme.weight = ini.getInt("ThemeWeight", 0);
                        // A day theme is listed only if its file name is whitelisted; the style
                        // and layout entries below skip that check.
                        if (isValidedThemes(theme.file))
                            listTheme.add(theme);
                    }
                    if (ini.contains("StyleName")) {
                        Config_Read_Summary style = new Config_Read_Summary();
                        style.file = FILE.getNameNoPostfix(filename);
                        style.name = ini.getString("StyleName", "@string/custom");
                        style.thumb = ini.getString("StyleThumb", "");
                        style.weight = ini.getInt("StyleWeight", 0);
                        listStyle.add(style);
                    }
                    if (ini.contains("LayoutName")) {
                        Config_Read_Summary layout = new Config_Read_Summary();
                        layout.file = FILE.getNameNoPostfix(filename);
                        layout.name = ini.getString("LayoutName", "@string/custom");
                        layout.weight = ini.getInt("LayoutWeight", 0);
                        listLayout.add(layout);
                    }
                }
                //return false,表示每次都取空的filename
                return false;
            }
        });
        // The order comes from Config_Read_Summary's own comparison, and that sorted order becomes
        // the map's iteration order.
        Collections.sort(listTheme);
        int nSize = listTheme.size();
        for (int i = 0; i < nSize; i++) {
            Config_Read_Summary t = listTheme.get(i);
            if (t == null) {
                continue;
            }
            mThemes.put(t.file, t);
        }

        Collections.sort(listStyle);
        nSize = listStyle.size();
        for (int i = 0; i < nSize; i++) {
            Config_Read_Summary t = listStyle.get(i);
            if (t == null) {
                continue;
            }
            mStyles.put(t.file, t);
        }

        Collections.sort(listLayout);
        nSize = listLayout.size();
        for (int i = 0; i < nSize; i++) {
            Config_Read_Summary t = listLayout.get(i);
            if (t == null) {
                continue;
            }
            mLayouts.put(t.file, t);
        }
    }

    /**
     * Wraps the array in a fixed-size list view on every call and does a linear equals match; a
     * null name gives false.
     */
    public static boolean isValidedThemes(String themeName) {
        List<String> stringList = Arrays.asList(mValideThemes);
        return stringList.contains(themeName);
    }

    /**
     * Returns the live maps, not copies, so callers see what later scans add.
     */
    public Map<String, Config_Read_Summary> getThemes() {
        return mThemes;
    }

    public Map<String, Config_Read_Summary> getStyles() {
        return mStyles;
    }

    public Map<String, Config_Read_Summary> getLayouts() {
        return mLayouts;
    }

}
