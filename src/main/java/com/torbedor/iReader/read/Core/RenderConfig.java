/*
 * Plain value holder: every field has a setter, and the fields that callers read back also have a
 * getter. ConfigChanger keeps one instance and updates it together with the stored settings. After
 * a night-mode switch it copies the background colour, image path, image flag and font colour from
 * here into the layout core. Nothing here checks ranges, so zero or negative sizes are stored as
 * given.
 */
package com.torbedor.iReader.read.Core;

/**
 * Layout parameters of the reading page in pixels, built from the reading settings (see
 * Config_Read.buildRenderConfig) and handed to the layout core.
 */
public class RenderConfig {
    /**
     * Font sizes, bar height, paddings and margins are whole pixels; line and paragraph spacing
     * and indent width are floats.
     */
    private int mInfobarFontSize;
    private int mFontSize;
    private int mDefFontSize;
    private int mFontColor;
    private int mBgColor;
    /**
     * The path and its use flag are set separately, and storing a path does not turn the image on,
     * so callers set both; ConfigChanger hands both to the core.
     */
    private String mBgImgPath;
    private String mFontFamily;
    private String mFontEnFamily;
    /**
     * Spacing, indent, font names and the last-line, indent and real-book flags have setters only
     * in this class.
     */
    private float mLineSpace;
    private float mSectSpace;
    private float mIndentWidth;
    private boolean mShowLastLine;
    private boolean mEnableIndent;
    /**
     * ConfigChanger sets these two together with the stored switch when the user toggles an
     * information bar.
     */
    private boolean mShowTopInfoBar;
    private boolean mShowBottomInfoBar;
    private int mInfoBarHeight;
    private int mPaddingLeft;
    private int mPaddingRight;
    private int mPaddingTop;
    private int mPaddingBottom;
    private int mMarginLeft;
    private int mMarginRight;
    private int mMarginTop;
    private int mMarginBottom;
    private boolean mUseBgImgPath;
    private boolean mRealBookMode;

    public void setInfobarFontSize(int value) {
        mInfobarFontSize = value;
    }

    public int getInfobarFontSize() {
        return mInfobarFontSize;
    }

    public void setFontSize(int value) {
        mFontSize = value;
    }

    public int getFontSize() {
        return mFontSize;
    }

    public void setDefFontSize(int value) {
        mDefFontSize = value;
    }

    public int getDefFontSize() {
        return mDefFontSize;
    }

    public void setFontColor(int value) {
        mFontColor = value;
    }

    public int getFontColor() {
        return mFontColor;
    }

    public void setBgColor(int value) {
        mBgColor = value;
    }

    public int getBgColor() {
        return mBgColor;
    }

    public void setBgImgPath(String value) {
        mBgImgPath = value;
    }

    public String getBgImgPath() {
        return mBgImgPath;
    }

    public void setFontFamily(String value) {
        mFontFamily = value;
    }

    public void setFontEnFamily(String value) {
        mFontEnFamily = value;
    }

    public void setLineSpace(float value) {
        mLineSpace = value;
    }

    /**
     * The setter is spelled setSectSapce and stores the paragraph spacing; callers must use that
     * spelling.
     */
    public void setSectSapce(float value) {
        mSectSpace = value;
    }

    public void setIndentWidth(float value) {
        mIndentWidth = value;
    }

    public void setIsShowLastLine(boolean value) {
        mShowLastLine = value;
    }

    public void setEnableIndent(boolean value) {
        mEnableIndent = value;
    }

    public void setEnableShowTopInfoBar(boolean value) {
        mShowTopInfoBar = value;
    }

    public void setEnableShowBottomInfoBar(boolean value) {
        mShowBottomInfoBar = value;
    }

    public void setInfoBarHeight(int value) {
        mInfoBarHeight = value;
    }

    public int getInfoBarHeight() {
        return mInfoBarHeight;
    }

    public void setPaddingLeft(int value) {
        mPaddingLeft = value;
    }

    public int getPaddingLeft() {
        return mPaddingLeft;
    }

    public void setPaddingRight(int value) {
        mPaddingRight = value;
    }

    public int getPaddingRight() {
        return mPaddingRight;
    }

    public void setPaddingTop(int value) {
        mPaddingTop = value;
    }

    public int getPaddingTop() {
        return mPaddingTop;
    }

    public void setPaddingBottom(int value) {
        mPaddingBottom = value;
    }

    public int getPaddingBottom() {
        return mPaddingBottom;
    }

    public void setMarginLeft(int value) {
        mMarginLeft = value;
    }

    public int getMarginLeft() {
        return mMarginLeft;
    }

    public void setMarginRight(int value) {
        mMarginRight = value;
    }

    public int getMarginRight() {
        return mMarginRight;
    }

    public void setMarginTop(int value) {
        mMarginTop = value;
    }

    public int getMarginTop() {
        return mMarginTop;
    }

    public void setMarginBottom(int value) {
        mMarginBottom = value;
    }

    public int getMarginBottom() {
        return mMarginBottom;
    }

    /**
     * With a boolean argument this is the setter; the no-argument overload below is the getter.
     */
    public void isUseBgImgPath(boolean use) {
        mUseBgImgPath = use;
    }

    public boolean isUseBgImgPath() {
        return mUseBgImgPath;
    }

    /**
     * Stores the flag and returns nothing despite its name; the class has no getter for it.
     */
    public void IsRealBookMode(boolean realBook) {
        mRealBookMode = realBook;
    }
}
