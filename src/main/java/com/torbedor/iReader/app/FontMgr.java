/*
 * Scans the font directory and sorts each readable font file into a Chinese map or an English map,
 * both keyed by the font's internal name and holding its path. A font goes to the Chinese map when
 * its character count reaches FONT_COUNT_DIVIDER or its glyph data is reported invalid.
 * getTypeface fills the maps on first use if both are empty. It then resolves a name to a path and
 * loads the typeface from assets or from a file. The maps live in one lazily created instance and
 * are shared by every caller.
 */
package com.torbedor.iReader.app;

import android.graphics.Typeface;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.torbedor.iReader.read.Font.TTCFont;
import com.torbedor.iReader.tools.FILE;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

/**
 * 字体管理类，用于管理我们的固定stle字体以及添加进来的新字体
 */
public class FontMgr {
    public static final int FONT_TYPE_CN = 0;//中文字体
    public static final int FONT_TYPE_EN = 1;//英文字体
    public static final int FONT_TYPE_ALL = 2;//全部字体
    /**
     * 1024 * 1024 * 2 = 2,097,152 bytes; old .ftf.ttf files at or below this size are deleted
     * during the scan.
     */
    private static final int LENGTH_2M = 1024 * 1024 * 2;
    /**
     * A single parser reused for every file. getFontCount takes no path, so it relies on the state
     * left by the preceding getFontName call, and those two calls must stay in that order.
     */
    private TTCFont mCurFont;
    private ArrayMap<String, String> mFontCns;//中文字体
    private ArrayMap<String, String> mFontEns;//英文字体

    private static FontMgr mStaticFontMgr = null;
    private static final int FONT_COUNT_DIVIDER = 6763;//区分字体是中文字体还是英文字体的变量值

    private FontMgr() {
        mCurFont = new TTCFont();
        mFontCns = new ArrayMap<String, String>();
        mFontEns = new ArrayMap<String, String>();
    }

    public static FontMgr getInstance() {
        if (mStaticFontMgr == null) {
            mStaticFontMgr = new FontMgr();
        }
        return mStaticFontMgr;
    }

    private ArrayMap<String, String> getFontMap(int fontType) {
        return fontType == FONT_TYPE_EN ? mFontEns : mFontCns;
    }

    /**
     * 初始化第三方字体资源，读取字库路径下的所有字库文件
     * 根据文件对应的字体资源中cmap表格中unicode对应的字的个数是否大于区分字体是否是中文字体还是英文字体的变量值
     * FONT_COUNT_DIVIDER来判断
     */
    public void initFonts() {
        if (null != mFontEns) {
            mFontEns.clear();
        }
        if (null != mFontCns) {
            mFontCns.clear();
        }

        String fontsPath = PATH.getFontDir();
        File fontsDir = new File(fontsPath);
        if (fontsDir.exists()) {
            // The returned array is discarded. The filter is used only to visit each entry and
            // fill the maps as a side effect.
            fontsDir.list(new FilenameFilter() {

                String ttf = null;
                String fontName = null;

                @Override
                public boolean accept(File dir, String filename) {
                    File file = new File(dir, filename);
                    if (file.isFile()) {
                        ttf = dir + "/" + filename;
                        try {
                            //拿到字体资源名称
                            fontName = mCurFont.getFontName(ttf);
                            // A file whose name cannot be read is skipped without being
                            // registered.
                            if (fontName == null) {
                                return true;
                            }
                            //拿到字体资源中cmap表格中unicode对应的字的个数
                            long cmapCount = mCurFont.getFontCount();
                            // Example: a font with 7000 mapped characters goes to the Chinese
                            // branch, while one with 300 characters and valid glyphs goes to the
                            // English branch.
                            if (!mCurFont.isFontGlyphsValide() || cmapCount >= FONT_COUNT_DIVIDER) {
                                //中文字体添加到mFontCns中
                                if (ttf.endsWith(".ftf.ttf") && file.length() <= LENGTH_2M) {// 老的无aedt表的系统字体.ftf.ttf文件
                                    file.delete();//删除小于2m的无aedt表格的文件
                                } else {
                                    mFontCns.put(fontName, ttf);
                                }
                            } else {
                                if (ttf.endsWith(".ftf.ttf")) {
                                    // replaceAll takes a regular expression, so each "ttf"
                                    // preceded by any character is removed; for example,
                                    // "a.ftf.ttf" becomes "a.ftf", and the renamed path is the one
                                    // registered.
                                    String newTtf = ttf.replaceAll(".ttf", "");
                                    FILE.rename(ttf, newTtf);
                                    ttf = newTtf;
                                }
                                //非中文字体添加到mFontEns中
                                mFontEns.put(fontName, ttf);
                            }
                        } catch (Exception e) {
                            //解析异常不添加到字体资源中
                        }
                    }
                    return false;
                }
            });
        }

        if (null != mFontCns) {
            // Always added, even when the directory is missing, so after any initFonts call the
            // maps are never both empty. Its null path makes getTypeface return null for this
            // name.
            mFontCns.put("\u7cfb\u7edf\u9ed8\u8ba4", null);
        }
    }

    /**
     * 获取字体资源名称
     *
     * @param path 字体资源地址
     * @return 字体资源名称
     */
    public String getFontName(String path) {
        // An empty path, or an error thrown while parsing, yields the empty string. A null name
        // from the parser is returned as null.
        String name = "";
        if (TextUtils.isEmpty(path)) {
            return name;
        }
        try {
            name = mCurFont.getFontName(path);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * 通过名称来获取对应的字体资源,首先遍历中文字体资源，再遍历英文字体资源
     *
     * @param fontName 字体资源名称
     * @return
     */
    public Typeface getTypeface(String fontName) {
        Typeface result = getTypeface(fontName, FONT_TYPE_CN);
        if (result == null)
            result = getTypeface(fontName, FONT_TYPE_EN);
        return result;
    }

    /**
     * 通过名称以及字体分类类型来寻找对应的字体资源
     *
     * @param fontName 字体资源名称
     * @param fontType 字体资源类型,中文字体FONT_TYPE_CN，英文字体FONT_TYPE_EN
     * @return 字体资源
     */
    public Typeface getTypeface(String fontName, int fontType) {
        if (TextUtils.isEmpty(fontName)) {
            return null;// 字体名称为空
        }

        // Lazy load: this runs only while neither map has been filled yet.
        if (mFontCns.size() < 1 && mFontEns.size() < 1)// 如果字典中的字体未初始化
            initFonts();// 所有字体，英文，中文

        ArrayMap<String, String> fonts = getFontMap(fontType);
        String typefacePath = fonts.get(fontName);
        Typeface result = null;
        if (typefacePath != null) {
            try {
                // Paths starting with "fonts/" are treated as bundled asset paths, such as ones
                // registered through put; any other path is read from storage.
                if (typefacePath.startsWith("fonts/"))
                    result = Typeface.createFromAsset(APP.getAppContext().getAssets(), typefacePath);
                else
                    result = Typeface.createFromFile(typefacePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 返回所有的字体名称列表，包含中文，英文字体
     *
     * @return
     */
    public List<String> getFontNames() {
        List<String> names = new ArrayList<String>();
        names.addAll(mFontCns.keySet());
        names.addAll(mFontEns.keySet());
        return names;
    }


    /**
     * 返回对应字符集的字体
     *
     * @param fontType 字体分类
     * @return 字体资源
     */
    public ArrayMap<String, String> getFonts(int fontType) {
        ArrayMap<String, String> fontMap = getFontMap(fontType);
        // Returns a copy so callers cannot change the internal map, and returns null instead of an
        // empty map.
        return fontMap != null && !fontMap.isEmpty() ? new ArrayMap<String, String>(fontMap) : null;
    }

    public void put(String fontName, String typefacePath, int fontType)

    {
        // Any type other than FONT_TYPE_EN, including FONT_TYPE_ALL, lands in the Chinese map.
        getFontMap(fontType).put(fontName, typefacePath);
    }

    public void put(String fontName, String typefacePath) {
        put(fontName, typefacePath, FONT_TYPE_CN);    //默认中文字体
    }

    public boolean containsKey(String fontName) {
        // An empty or null name is never reported as present; otherwise both maps are checked.
        return !TextUtils.isEmpty(fontName) && (mFontCns.containsKey(fontName) || mFontEns.containsKey(fontName));
    }
}
