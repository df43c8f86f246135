package com.torbedor.iReader.JNI.ui;

import android.graphics.RectF;

/**
 * What the information bars of a page show: chapter and book name, page colour, page index
 * (-1 while pages are still being counted, -2 for a blank page, -3 for a page without bars) and
 * count, reading and battery percent, idea count, and the rectangles of the top and bottom bar.
 */
public class JNIInformation {
    public String mChapName;
    public String mBookName;
    public int mPageColor;
    public int mPageIndex;
    public int mPageCount;
    public float mReadPercent;
    public float mPowerPercent;
    public String mIdeaCount;
    public RectF mTopInfoRect = new RectF();
    public RectF mBottomInfoRect = new RectF();
}
