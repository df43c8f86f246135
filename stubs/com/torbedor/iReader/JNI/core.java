/*
 * Stand-in for the native reading engine (the library behind com.torbedor.iReader.JNI.core and
 * JNI.runtime.LayoutCore), which is not part of this source. Plain Java, it does what the reader
 * asks of the engine on the book's own content:
 * - opens the book file it is given (TXT, EPUB: see BookContent) and answers chapter list,
 *   positions, progress, page counts and search from that text;
 * - pages each chapter by a fixed rule: the text area is the view less padding, margins and the
 *   two information bars; a full-width character is one font size wide, any other half of it;
 *   a line is the font size times (1 + line space), a paragraph adds the section space;
 * - draws the current page plainly (background, text, search hits, highlights, selection, the
 *   information bars through JNI.reflect.JNIPaintInfobar and the reader's ICoreDrawCallback)
 *   into a bitmap shown by a JNIReadPageView inside the view it was built on;
 * - reports to the reader through the current activity's handler (APP.getCurrHandler, found by
 *   name as the native library finds its Java callbacks): 90001 open start, 90002 open failed,
 *   90004 open succeeded, 90003 page shown after an open or a
 *   jump, 90037 page turned (arg1 1 forward, 0 back), 90023 chapter changed (arg1 the chapter),
 *   90049 tap in the middle of the page (menu), 90006 book closed; a tap on a link or a medium
 *   of an EPUB page first gives its rectangle (90036: arg1 left, arg2 top, JNIMessageInts right and
 *   bottom), then 90028 an outside link, 90029 an image, 90025 an audio, 90032 a video (str1 the
 *   href or the file in the book); a link into the book is followed here. Images are drawn in
 *   their character's cell, audio and video as a filled cell, links in blue; the image or video
 *   tapped last is framed by the reader (drawActiveImageEffect) while the active-image border is
 *   set. Two fingers on an image open the gallery of its chapter's images (90052: arg1 the
 *   chapter, arg2 the image).
 * - a serialized book (see BookContent) shows a chapter only once its file is there and, for a
 *   protected chapter, the token loader gives its token (loadToken(book id, chapter + 1)); else it
 *   stays where it is and asks the reader for it: 90009 the chapter's file, 90056 its token (arg1
 *   the book id, arg2 the chapter). notifyDownLoadChapFinish(true) goes on into that chapter; an
 *   open that waits for its chapter is done once the chapter is at hand (isBookOpened).
 * A position is "chapter:offset" (0-based chapter, character offset in its text). It does not
 * convert traditional/simplified text, makes no pinyin, decrypts nothing (a token is only
 * asked for), lays out no fee, patch or ad pages, no vertical layout and no page-turn animation.
 */
package com.torbedor.iReader.JNI;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.graphics.IJNIPaintInfoBar;
import com.torbedor.iReader.JNI.graphics.ITypefaceManager;
import com.torbedor.iReader.JNI.highlight.ICoreDrawCallback;
import com.torbedor.iReader.JNI.highlight.MarkLineInfo;
import com.torbedor.iReader.JNI.highlight.MarkRenderDrawParam;
import com.torbedor.iReader.JNI.highlight.MarkResult;
import com.torbedor.iReader.JNI.parser.BookProperty;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.ui.JNIEventCallback;
import com.torbedor.iReader.JNI.ui.JNIHtmlItem;
import com.torbedor.iReader.JNI.ui.JNIInformation;
import com.torbedor.iReader.JNI.ui.JNIInformationbarArea;
import com.torbedor.iReader.JNI.ui.JNIMessageInts;
import com.torbedor.iReader.JNI.ui.JNIMessageStrs;
import com.torbedor.iReader.JNI.ui.JNIReadPageView;
import com.torbedor.iReader.JNI.ui.JNISearchCallback;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class core {
    public static final int MSG_OPEN_START = 90001;
    public static final int MSG_OPEN_FAIL = 90002;
    public static final int MSG_PAGE_SHOWN = 90003;
    public static final int MSG_OPEN_SUCCESS = 90004;
    public static final int MSG_CLOSED = 90006;
    public static final int MSG_CHAPTER_CHANGED = 90023;
    public static final int MSG_PAGE_TURNED = 90037;
    public static final int MSG_MENU = 90049;
    public static final int MSG_OBJECT_RECT = 90036;
    public static final int MSG_AUDIO = 90025;
    public static final int MSG_LINK = 90028;
    public static final int MSG_IMAGE = 90029;
    public static final int MSG_VIDEO = 90032;
    public static final int MSG_GALLERY = 90052;
    public static final int MSG_NEED_CHAPTER = 90009;
    public static final int MSG_NEED_TOKEN = 90056;
    public static final int MSG_DRAG = 90059;
    public static final int MSG_DRAG_END = 90060;
    private static final int LINK_COLOR = 0xFF1E6FD9;

    public static final int KEY_PAGE_UP = 1;
    public static final int KEY_PAGE_DOWN = 2;

    /** Open errors: no readable file, no text found in it. */
    public static final int ERROR_FILE_NOT_FOUND = 1;
    public static final int ERROR_BAD_FORMAT = 2;

    private static final int MARK_SEARCH = -2;

    private static long sClockBase;
    private static long sClockSetAt;
    private static int sMinMoveDistance;
    private static String sSerialEpubDataPath;

    // ---------------------------------------------------------------- static utilities

    public static void enablePublishEdition() {
    }

    public static void setSerialEpubDataPath(String dir) {
        sSerialEpubDataPath = dir;
    }

    /**
     * Sets the DRM clock to the server's time (seconds, or milliseconds when that large). Returns 0,
     * or -1 when the text is no time.
     */
    public static synchronized int setMemTime(String time) {
        long t;
        try {
            t = Long.parseLong(time.trim());
        } catch (RuntimeException e) {
            return -1;
        }
        if (t <= 0) {
            return -1;
        }
        sClockBase = t > 100000000000L ? t : t * 1000;
        sClockSetAt = System.currentTimeMillis();
        return 0;
    }

    /** Sets the DRM clock to the phone's time in seconds. Returns 0, or -1 for a time at or before 0. */
    public static synchronized int setPhoneCurtTime(long seconds) {
        if (seconds <= 0) {
            return -1;
        }
        sClockBase = seconds * 1000;
        sClockSetAt = System.currentTimeMillis();
        return 0;
    }

    /** The DRM clock's time now, in milliseconds: the time last set plus the time since. 0 when never set. */
    public static synchronized long getTimeStamp() {
        if (sClockBase == 0) {
            return 0;
        }
        return sClockBase + System.currentTimeMillis() - sClockSetAt;
    }

    public static void setMinMoveDistance(int px) {
        sMinMoveDistance = px;
    }

    public static String createPosition(int chapIndex, int offset, boolean isTail) {
        return chapIndex + ":" + offset;
    }

    /** The chapter of a position, 0 when the text is no position. */
    public static int getPositionChapIndex(String position) {
        int[] p = parsePosition(position);
        return p == null ? 0 : p[0];
    }

    public static int comparePosition(String a, String b) {
        int[] pa = parsePosition(a);
        int[] pb = parsePosition(b);
        if (pa == null || pb == null) {
            return pa == null ? (pb == null ? 0 : -1) : 1;
        }
        return pa[0] != pb[0] ? Integer.compare(pa[0], pb[0]) : Integer.compare(pa[1], pb[1]);
    }

    /** No conversion table is held: the text comes back as it is. */
    public static String convertStrFanJian(String text, int direction) {
        return text;
    }

    /** No pinyin table is held: the text comes back in lower case, which still sorts Latin names. */
    public static String getPinYinStr(String text) {
        return text == null ? null : text.toLowerCase(Locale.ROOT);
    }

    /** No public resource package is read: version 0, none. */
    public static int getSerialEpubPubResVersion(String path) {
        return 0;
    }

    static int[] parsePosition(String position) {
        if (position == null) {
            return null;
        }
        int colon = position.indexOf(':');
        if (colon <= 0) {
            return null;
        }
        try {
            return new int[]{Integer.parseInt(position.substring(0, colon)), Integer.parseInt(position.substring(colon + 1))};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- instance state

    public boolean mIsAutoScrolling;

    private final View mRoot;
    private JNIReadPageView mPageView;
    private JNIEventCallback mEventCallback;
    private JNITokenLoader mTokenLoader;
    private ICoreDrawCallback mDrawCallback;
    /** The image or video tapped last, which the reader frames (drawActiveImageEffect) while the border is set. */
    private BookContent.PageObject mActiveObject;
    private float mActiveImageBorder;
    private JNISearchCallback mSearchCallback;
    private IJNIPaintInfoBar mInfoBarPainter;
    private boolean mInfoBarLooked;

    private BookContent mBook;
    private ZLError mOpenError;
    private ZLError mLastError;
    private int mChap;
    private int mOffset;
    private final Map<Integer, ChapLayout> mLayouts = new LinkedHashMap<>();
    private List<ChapterItem> mCatalog;
    private final List<ChapterItem> mNetCatalog = new ArrayList<>();
    /** The chapter of a serialized book asked for (its file or its token), the position to show in it; -1 none. */
    private int mWaitChap = -1;
    private int mWaitOffset;
    /** The open itself waits for that chapter. */
    private boolean mOpenWaits;

    private int mWidth;
    private int mHeight;
    private int mBgColor = 0xFFFFFFFF;
    private String mBgImgPath;
    private boolean mUseBgImg;
    private Bitmap mBgBitmap;
    private int mFontColor = 0xFF000000;
    private int mFontSize;
    private int mInfobarFontSize;
    private int mInfobarTop;
    private int mInfobarBottom;
    private String mFontFamily;
    private float mLineSpacePer = 0.3f;
    private float mSectSpacePer = 0.5f;
    private final int[] mMargin = new int[4];
    private final int[] mPadding = new int[4];
    private int mEffectMode;
    private boolean mTwoPage;

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Map<String, Bitmap> mImages = new java.util.HashMap<>();
    private final Map<Integer, Integer> mGalleryIndex = new java.util.HashMap<>();
    private Bitmap mPageBitmap;

    private final Map<Long, long[]> mHighlights = new LinkedHashMap<>();
    private int[] mSelStart;
    private int[] mSelEnd;
    private String mSearchKeyword;
    private volatile boolean mSearchCancel;
    private boolean mDragging;

    protected core(View root) {
        mRoot = root;
        DisplayMetrics dm = root != null ? root.getResources().getDisplayMetrics() : null;
        mFontSize = dm != null ? Math.round(18 * dm.density) : 48;
        mInfobarFontSize = mFontSize * 2 / 3;
        if (root instanceof ViewGroup) {
            mPageView = new JNIReadPageView(root.getContext());
            ((ViewGroup) root).addView(mPageView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    // ---------------------------------------------------------------- callbacks

    public void setEventCallback(JNIEventCallback callback) {
        mEventCallback = callback;
    }

    public void setTokenLoader(JNITokenLoader loader) {
        mTokenLoader = loader;
    }

    public void setCoreDrawCallback(ICoreDrawCallback callback) {
        mDrawCallback = callback;
    }

    public void setSearchCallback(JNISearchCallback callback) {
        mSearchCallback = callback;
    }

    private static void post(int what, int arg1, int arg2, Object obj) {
        Handler handler;
        try {
            handler = (Handler) Class.forName("com.torbedor.iReader.app.APP").getMethod("getCurrHandler").invoke(null);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return;
        }
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(what, arg1, arg2, obj));
        }
    }

    // ---------------------------------------------------------------- open and close

    /**
     * Opens the book file and shows the page at position (the book's start when the position is
     * empty or not in the book). Returns false, with getOpenError() telling why, when the file
     * cannot be read as a book.
     */
    public boolean openPosition(String filePath, String position) {
        report(MSG_OPEN_START, 0, 0);
        mBook = null;
        mOpenWaits = false;
        mWaitChap = -1;
        mLayouts.clear();
        mImages.clear();
        mGalleryIndex.clear();
        mCatalog = null;
        mOpenError = null;
        try {
            mBook = BookContent.open(filePath);
        } catch (java.io.FileNotFoundException e) {
            mOpenError = error(ERROR_FILE_NOT_FOUND, "cannot read " + filePath);
        } catch (IOException | RuntimeException e) {
            mOpenError = error(ERROR_BAD_FORMAT, String.valueOf(e.getMessage()));
        }
        if (mBook == null) {
            mLastError = mOpenError;
            report(MSG_OPEN_FAIL, mOpenError.code, 0);
            return false;
        }
        if (!fetch(parsePosition(position))) {
            mOpenWaits = true;
            mChap = mWaitChap;
            mOffset = 0;
            return true;
        }
        moveTo(parsePosition(position));
        report(MSG_OPEN_SUCCESS, 0, 0);
        requestRender();
        report(MSG_PAGE_SHOWN, mChap, 0);
        return true;
    }

    /** Tells the reader; a core without a view (a catalog read by the book) tells nothing. */
    private void report(int what, int arg1, int arg2) {
        if (mRoot != null) {
            post(what, arg1, arg2, null);
        }
    }

    /**
     * Whether the chapter of the position (the book's first for none) can be shown: for a
     * serialized book, its text is read, or read now from its file with its token given. Else the
     * reader is asked for what is missing and the chapter waits (mWaitChap).
     */
    private boolean fetch(int[] position) {
        int chap = position == null || position[0] < 0 || position[0] >= mBook.chapterCount() ? 0 : position[0];
        if (ready(chap)) {
            if (!mOpenWaits) {
                mWaitChap = -1;
            }
            return true;
        }
        mWaitChap = chap;
        mWaitOffset = position == null || position[0] != chap ? 0 : position[1];
        report(mBook.hasChapterFile(chap) ? MSG_NEED_TOKEN : MSG_NEED_CHAPTER, mBook.mProperty.getBookId(), chap);
        return false;
    }

    private boolean ready(int chap) {
        if (mBook.isLoaded(chap)) {
            return true;
        }
        if (!mBook.hasChapterFile(chap)) {
            return false;
        }
        if (mBook.isProtected(chap)) {
            byte[] token = mTokenLoader == null ? null : mTokenLoader.loadToken(mBook.mProperty.getBookId(), chap + 1);
            if (token == null || token.length == 0) {
                return false;
            }
        }
        try {
            mBook.loadChapter(chap);
        } catch (IOException e) {
            mLastError = error(ERROR_BAD_FORMAT, String.valueOf(e.getMessage()));
            return false;
        }
        mLayouts.remove(chap);
        return true;
    }

    private static ZLError error(int code, String msg) {
        ZLError e = new ZLError();
        e.code = code;
        e.msg = msg;
        return e;
    }

    public boolean isBookOpened() {
        if (mBook != null && mOpenWaits && ready(mWaitChap)) {
            mOpenWaits = false;
            moveTo(new int[]{mWaitChap, mWaitOffset});
            mWaitChap = -1;
        }
        return mBook != null && !mOpenWaits;
    }

    public void close() {
        if (mBook == null) {
            return;
        }
        exitSearch();
        mBook = null;
        mLayouts.clear();
        mCatalog = null;
        mHighlights.clear();
        mSelStart = mSelEnd = null;
        report(MSG_CLOSED, 0, 0);
    }

    /** The open runs to its end inside openPosition, so there is nothing left to cancel. */
    public void cancelOpen() {
    }

    /** The cover pages of the real engine's layout are not inserted by this stand-in. */
    public void insertCover(int slot, String xhtmlPath) {
    }

    public ZLError getOpenError() {
        return mOpenError;
    }

    public ZLError getLastError() {
        return mLastError;
    }

    public BookProperty getBookProperty() {
        return mBook == null ? null : mBook.mProperty;
    }

    public BookProperty getBookInfo() {
        return mBook == null ? null : mBook.mProperty;
    }

    /** A file inside the book (an image of a page); a missing one is the last error, and is thrown. */
    public InputStream createResStream(String resPath) throws IOException {
        try {
            return mBook == null ? null : mBook.openResource(resPath);
        } catch (IOException e) {
            mLastError = error(ERROR_FILE_NOT_FOUND, resPath);
            throw e;
        }
    }

    public String[] getUnSupportFonts() {
        return null;
    }

    /** A chapter asked for came (ok) or not: the page goes into it, or stays. */
    public void notifyDownLoadChapFinish(boolean ok) {
        int chap = mWaitChap;
        mWaitChap = -1;
        if (ok && chap >= 0 && mBook != null && !mOpenWaits) {
            jump(new int[]{chap, mWaitOffset});
            return;
        }
        requestRender();
    }

    public boolean reloadFeeHtml(int[] chapIndexes) {
        return false;
    }

    public void reloadChapterPatchItem(boolean reload) {
    }

    public String convertEBK3PosToSerialEpub(String position) {
        return position;
    }

    public int convertEBK3ChapIndexToSerialEpub(int chapIndex) {
        return chapIndex;
    }

    // ---------------------------------------------------------------- catalog

    private List<ChapterItem> catalog() {
        if (!mNetCatalog.isEmpty()) {
            return mNetCatalog;
        }
        if (mCatalog == null) {
            mCatalog = new ArrayList<>();
            for (int i = 0; mBook != null && i < mBook.chapterCount(); i++) {
                ChapterItem item = mBook.mType == BookContent.TYPE_SERIAL
                        ? new com.torbedor.iReader.JNI.parser.SerialEpubChapterItem(i, mBook.mTitles.get(i), 1, i, 0, false)
                        : new ChapterItem(i, mBook.mTitles.get(i), 1);
                item.mWordCount = getChapterWordCount(i);
                mCatalog.add(item);
            }
        }
        return mCatalog;
    }

    public int getCatalogCount() {
        return catalog().size();
    }

    public int getChapterCount() {
        return mBook == null ? 0 : mBook.chapterCount();
    }

    public Object getCatalogItemByPositon(int index) {
        List<ChapterItem> items = catalog();
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    public Object getCatalogItemCur() {
        List<ChapterItem> items = catalog();
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).getId() <= mChap) {
                return items.get(i);
            }
        }
        return null;
    }

    public int getChapterCatalogIndex(int chapIndex) {
        List<ChapterItem> items = catalog();
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getId() == chapIndex) {
                return i;
            }
        }
        return -1;
    }

    /** Whether the book holds the chapter: for a serialized book, whether its file is there. */
    public boolean hasCatalogChapter(int chapIndex) {
        return getChapterCatalogIndex(chapIndex) >= 0 && (mBook == null || mBook.hasChapterFile(chapIndex));
    }

    /** The characters of a chapter that are not white space. */
    public int getChapterWordCount(int chapIndex) {
        if (mBook == null || chapIndex < 0 || chapIndex >= mBook.chapterCount()) {
            return 0;
        }
        String text = mBook.mTexts.get(chapIndex);
        int count = 0;
        for (int i = 0; i < text.length(); i++) {
            if (!isSpace(text.charAt(i))) {
                count++;
            }
        }
        return count;
    }

    public void clearCatalogList() {
        mNetCatalog.clear();
    }

    public void addCatalogStart(int bookId, int count) {
        mNetCatalog.clear();
    }

    public void addCatalogItem(String name, int wordCount, int chapIndex, int editVersion, boolean deleted) {
        ChapterItem item = new ChapterItem(chapIndex, name, 1);
        item.mWordCount = wordCount;
        item.mMissing = deleted;
        mNetCatalog.add(item);
    }

    public void addCatalogData(int chapIndex, int level, String[] files, int[] words, int[] sizes) {
        for (ChapterItem item : mNetCatalog) {
            if (item.getId() == chapIndex) {
                item.mLevel = level;
            }
        }
    }

    public void addCatalogOver() {
    }

    public void setCatalogStatus(boolean bookOver) {
    }

    public void setCatalogUpdated() {
    }

    public void setNetMaxChapterIndex(int index) {
    }

    public void setEnableSerialFullProgress(boolean enable) {
    }

    public void setFineBook(boolean fineBook) {
    }

    // ---------------------------------------------------------------- configuration

    public void setConfigBg(int color, String imgPath, boolean useImg) {
        mBgColor = color;
        mUseBgImg = useImg;
        if (imgPath == null ? mBgImgPath != null : !imgPath.equals(mBgImgPath)) {
            mBgImgPath = imgPath;
            mBgBitmap = null;
        }
    }

    public void setConfigFontColor(int color) {
        mFontColor = color;
        mInfoBarLooked = false;
    }

    public void setConfigFontSize(int size) {
        if (size > 0 && size != mFontSize) {
            mFontSize = size;
            mLayouts.clear();
        }
    }

    public void setConfigDefFontSize(int size) {
    }

    public void setConfigInfobarFontSize(int size) {
        mInfobarFontSize = size;
        mInfoBarLooked = false;
    }

    public void setConfigInfobarH(int height) {
        setConfigInfobarH(height, height);
    }

    public void setConfigInfobarH(int top, int bottom) {
        mInfobarTop = top;
        mInfobarBottom = bottom;
        mLayouts.clear();
    }

    public void setConfigFontFamily(String family) {
        mFontFamily = family;
    }

    public void setConfigFontEnFamily(String family) {
    }

    public void setConfigLineSpacePer(float per) {
        mLineSpacePer = per;
        mLayouts.clear();
    }

    public void setConfigLineSpaceInnerPer(float per) {
    }

    public void setConfigSectSpacePer(float per) {
        mSectSpacePer = per;
        mLayouts.clear();
    }

    public void setConfigSectSpaceInnerPer(float per) {
    }

    public void setConfigMargin(int l, int t, int r, int b) {
        mMargin[0] = l;
        mMargin[1] = t;
        mMargin[2] = r;
        mMargin[3] = b;
        mLayouts.clear();
    }

    public void setConfigPadding(int l, int t, int r, int b) {
        mPadding[0] = l;
        mPadding[1] = t;
        mPadding[2] = r;
        mPadding[3] = b;
        mLayouts.clear();
    }

    public void setConfigMiddleRidge(int width) {
    }

    public void setConfigEffectMode(int mode) {
        mEffectMode = mode;
    }

    public int getcurrentEffectMode() {
        return mEffectMode;
    }

    /** By page (0) or by line (1): this stand-in draws no part pages, so auto reading moves a page at a time in both. */
    public void setConfigScrollMode(int mode) {
    }

    /** 1 (fastest) to 100 (slowest), as the reading settings keep it. */
    public void setConfigScrollSpeed(int speed) {
        mScrollSpeed = Math.max(1, Math.min(100, speed));
        if (mScrolling) {
            mScrollHandler.removeCallbacks(mScrollStep);
            mScrollHandler.postDelayed(mScrollStep, scrollInterval());
        }
    }

    public void setConfigEnableFlag(int flags) {
    }

    /** Pages are laid out horizontally only. */
    public void setConfigIsVerticalLayout(boolean vertical) {
    }

    public void setConfigLanguage(int language) {
    }

    public void setConfigLowMemory(boolean lowMemory) {
    }

    public void setConfigActiveImageBorder(float border) {
        mActiveImageBorder = border;
    }

    public void setForceFullscreenBgContainLayout(boolean force) {
    }

    public void setIsMainTextUseSystemFont(boolean useSystemFont) {
    }

    public void setInformationIdeaRectParam(RectF rect) {
    }

    public void applyConfigChange() {
        mLayouts.clear();
        requestRender();
    }

    public void reloadTurnEffect() {
    }

    public boolean isTwoPage() {
        return mTwoPage;
    }

    // ---------------------------------------------------------------- surface and drawing

    public void onSurfaceCreate() {
    }

    public void onSurfaceChange(int width, int height) {
        if (width != mWidth || height != mHeight) {
            mWidth = width;
            mHeight = height;
            mPageBitmap = null;
            mLayouts.clear();
        }
        requestRender();
    }

    public void onSurfaceDrawFrame() {
        if (mPageBitmap == null) {
            requestRender();
        }
    }

    public void onRefreshPage(boolean relayout) {
        if (relayout) {
            mLayouts.clear();
        }
        requestRender();
    }

    public void onRefreshInfobar() {
        requestRender();
    }

    /** The image an in-page gallery of the chapter is turned to; this stand-in lays out no galleries, so it keeps none. */
    /** The image a chapter's gallery shows; it is drawn framed. */
    public void setGalleryIndex(int chapterIndex, int galleryIndex) {
        mGalleryIndex.put(chapterIndex, galleryIndex);
    }

    /** The gallery of a chapter: its images, in order (files in the book). */
    public String[] getGalleryImages(int chapIndex) {
        List<String> images = new ArrayList<>();
        if (mBook != null && chapIndex >= 0 && chapIndex < mBook.chapterCount()) {
            for (BookContent.PageObject object : mBook.mObjects.get(chapIndex)) {
                if (object.kind == BookContent.OBJ_IMAGE) {
                    images.add(object.target);
                }
            }
        }
        return images.toArray(new String[0]);
    }

    public Bitmap getBgBitmap() {
        if (mUseBgImg && mBgBitmap == null && mBgImgPath != null) {
            mBgBitmap = BitmapFactory.decodeFile(mBgImgPath);
        }
        return mUseBgImg ? mBgBitmap : null;
    }

    public Bitmap getFontBitmap() {
        return null;
    }

    private int pageWidth() {
        if (mWidth > 0) {
            return mWidth;
        }
        return mRoot != null ? mRoot.getResources().getDisplayMetrics().widthPixels : 1080;
    }

    private int pageHeight() {
        if (mHeight > 0) {
            return mHeight;
        }
        return mRoot != null ? mRoot.getResources().getDisplayMetrics().heightPixels : 1920;
    }

    private RectF textArea() {
        return new RectF(mMargin[0] + mPadding[0], mMargin[1] + mPadding[1] + mInfobarTop,
                pageWidth() - mMargin[2] - mPadding[2], pageHeight() - mMargin[3] - mPadding[3] - mInfobarBottom);
    }

    /** Draws the current page into the page bitmap and shows it. Nothing is drawn before the view has a size. */
    public void requestRender() {
        if (mWidth <= 0 || mHeight <= 0) {
            return;
        }
        if (mPageBitmap == null) {
            mPageBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(mPageBitmap);
        canvas.drawColor(mBgColor);
        Bitmap bg = getBgBitmap();
        if (bg != null) {
            canvas.drawBitmap(bg, null, new Rect(0, 0, mWidth, mHeight), null);
        }
        if (mDrawCallback != null) {
            mDrawCallback.drawPageBegin();
        }
        if (mBook != null) {
            drawPage(canvas);
            drawInfoBars(canvas);
        }
        if (mDrawCallback != null) {
            mDrawCallback.drawDecorationAfterDrawPage(canvas, 0);
            mDrawCallback.drawPageEnd();
        }
        if (mPageView != null) {
            mPageView.setBitmap(mPageBitmap, null, null);
        } else if (mRoot != null) {
            mRoot.setBackground(new BitmapDrawable(mRoot.getResources(), mPageBitmap));
        }
    }

    private void drawPage(Canvas canvas) {
        ChapLayout layout = layout(mChap);
        int page = layout.pageOf(mOffset);
        String text = mBook.mTexts.get(mChap);
        mTextPaint.setColor(mFontColor);
        mTextPaint.setTextSize(mFontSize);
        Typeface typeface = typeface();
        if (typeface != null) {
            mTextPaint.setTypeface(typeface);
        }
        float baselineShift = -mTextPaint.getFontMetrics().ascent;
        for (int line = layout.pageFirstLine(page); line < layout.pageEndLine(page); line++) {
            RectF lineRect = layout.lineRect(line);
            if (mSearchKeyword != null && mSearchKeyword.length() > 0 && mDrawCallback != null) {
                int at = indexOfIgnoreCase(text, mSearchKeyword, layout.lineStart[line]);
                while (at >= 0 && at < layout.lineEnd[line]) {
                    MarkRenderDrawParam param = new MarkRenderDrawParam();
                    param.markType = MARK_SEARCH;
                    param.markRect = layout.rangeRect(line, at, at + mSearchKeyword.length());
                    mDrawCallback.drawBeforeRend(canvas, param);
                    at = indexOfIgnoreCase(text, mSearchKeyword, at + mSearchKeyword.length());
                }
            }
            float x = lineRect.left;
            for (int k = layout.lineStart[line]; k < layout.lineEnd[line]; k++) {
                char c = text.charAt(k);
                int n = Character.isHighSurrogate(c) && k + 1 < layout.lineEnd[line] ? 2 : 1;
                BookContent.PageObject object = mBook.objectAt(mChap, k);
                mTextPaint.setColor(object != null && object.kind == BookContent.OBJ_LINK ? LINK_COLOR : mFontColor);
                if (object != null && c == BookContent.OBJECT_CHAR) {
                    drawObject(canvas, object, new RectF(x, lineRect.top, x + charWidth(c), lineRect.top + mFontSize));
                } else {
                    canvas.drawText(text, k, k + n, x, lineRect.top + baselineShift, mTextPaint);
                }
                x += charWidth(c);
                k += n - 1;
            }
            if (mDrawCallback != null) {
                drawMarks(canvas, layout, line);
            }
        }
    }

    /** An image of the book in its cell; an image that does not decode, an audio or a video as a filled cell; the active one framed. */
    private void drawObject(Canvas canvas, BookContent.PageObject object, RectF cell) {
        Bitmap image = null;
        if (object.kind == BookContent.OBJ_IMAGE) {
            if (!mImages.containsKey(object.target)) {
                try (InputStream in = mBook.openResource(object.target)) {
                    mImages.put(object.target, in == null ? null : BitmapFactory.decodeStream(in));
                } catch (IOException e) {
                    mImages.put(object.target, null);
                }
            }
            image = mImages.get(object.target);
        }
        if (image != null) {
            canvas.drawBitmap(image, null, cell, null);
        } else {
            canvas.drawRect(cell, mTextPaint);
        }
        if (object == mActiveObject && mActiveImageBorder > 0 && mDrawCallback != null) {
            mDrawCallback.drawActiveImageEffect(canvas, cell);
        }
        Integer shown = mGalleryIndex.get(mChap);
        if (shown != null && object.kind == BookContent.OBJ_IMAGE && galleryIndexOf(object) == shown) {
            Paint frame = new Paint(mTextPaint);
            frame.setStyle(Paint.Style.STROKE);
            frame.setColor(LINK_COLOR);
            canvas.drawRect(cell, frame);
        }
    }

    /** The place of an image in its chapter's gallery. */
    private int galleryIndexOf(BookContent.PageObject image) {
        int index = 0;
        for (BookContent.PageObject object : mBook.mObjects.get(mChap)) {
            if (object == image) {
                return index;
            }
            index += object.kind == BookContent.OBJ_IMAGE ? 1 : 0;
        }
        return -1;
    }

    /** Highlights (types 0 and 1) are handed to the reader line by line; so is the selection. */
    private void drawMarks(Canvas canvas, ChapLayout layout, int line) {
        int s = layout.lineStart[line];
        int e = layout.lineEnd[line];
        for (Map.Entry<Long, long[]> h : mHighlights.entrySet()) {
            long[] v = h.getValue();
            int[] hs = unpack(v[1]);
            int[] he = unpack(v[2]);
            if (v[0] == 2 || hs[0] > mChap || he[0] < mChap) {
                continue;
            }
            int from = hs[0] < mChap ? s : Math.max(s, hs[1]);
            int to = he[0] > mChap ? e : Math.min(e, he[1]);
            if (from < to) {
                MarkRenderDrawParam param = new MarkRenderDrawParam();
                param.markType = (int) v[0];
                param.markId = h.getKey();
                param.markRect = layout.rangeRect(line, from, to);
                mDrawCallback.drawAfterRend(canvas, param);
            }
        }
        if (mSelStart != null && mSelStart[0] == mChap) {
            int from = Math.max(s, mSelStart[1]);
            int to = Math.min(e, mSelEnd[1] + 1);
            if (from < to) {
                mDrawCallback.drawSelectRend(canvas, layout.rangeRect(line, from, to), layout.lineRect(line), 0);
            }
        }
    }

    private void drawInfoBars(Canvas canvas) {
        IJNIPaintInfoBar painter = infoBarPainter();
        if (painter == null) {
            return;
        }
        JNIInformation info = new JNIInformation();
        info.mChapName = mBook.mTitles.get(mChap);
        info.mBookName = mBook.mProperty.mBookName;
        info.mPageColor = mBgColor;
        info.mPageIndex = getPageIndexCur() + 1;
        info.mPageCount = getBookPageCount();
        info.mReadPercent = getPositionPercent();
        info.mPowerPercent = 1f;
        if (mEventCallback != null) {
            info.mIdeaCount = mEventCallback.onLoadInformationIdeaCountEvent(mChap, getPageMinPercentInChapter(),
                    getChapterCount(), getPageMaxPercentInChapter());
        }
        info.mTopInfoRect.set(mMargin[0] + mPadding[0], mMargin[1], mWidth - mMargin[2] - mPadding[2], mMargin[1] + mInfobarTop);
        info.mBottomInfoRect.set(mMargin[0] + mPadding[0], mHeight - mMargin[3] - mInfobarBottom, mWidth - mMargin[2] - mPadding[2],
                mHeight - mMargin[3]);
        JNIInformationbarArea area = new JNIInformationbarArea();
        area.mShowBarFlag = (mInfobarTop > 0 ? 1 : 0) | (mInfobarBottom > 0 ? 2 : 0);
        area.mBarHeightB = mInfobarBottom;
        painter.drawToCanvas(info, canvas, area, false);
    }

    /** The reader's information bar painter, made once by name as the native library does; none when it is not there. */
    private IJNIPaintInfoBar infoBarPainter() {
        if (!mInfoBarLooked) {
            mInfoBarLooked = true;
            try {
                if (mInfoBarPainter == null) {
                    mInfoBarPainter = (IJNIPaintInfoBar) Class.forName("com.torbedor.iReader.JNI.reflect.JNIPaintInfobar")
                            .getConstructor().newInstance();
                }
                mInfoBarPainter.setPaintParam(mFontColor, mInfobarFontSize);
            } catch (ReflectiveOperationException | LinkageError e) {
                mInfoBarPainter = null;
            }
        }
        return mInfoBarPainter;
    }

    private Typeface typeface() {
        if (mFontFamily == null) {
            return null;
        }
        try {
            ITypefaceManager manager = (ITypefaceManager) Class.forName("com.torbedor.iReader.JNI.reflect.TypefaceManager")
                    .getMethod("getInstance").invoke(null);
            return manager.getTypeFace(mFontFamily.toLowerCase(Locale.ROOT), Typeface.NORMAL);
        } catch (ReflectiveOperationException | LinkageError e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- layout

    static boolean isSpace(char c) {
        return Character.isWhitespace(c) || c == '\u3000' || c == '\u00a0';
    }

    /** The fixed rule: CJK and other full-width characters are one font size wide, the rest half. */
    private float charWidth(char c) {
        if (Character.isLowSurrogate(c)) {
            return 0;
        }
        return c >= 0x2E80 || Character.isHighSurrogate(c) ? mFontSize : mFontSize * 0.5f;
    }

    private float lineHeight() {
        return mFontSize * (1 + mLineSpacePer);
    }

    private ChapLayout layout(int chap) {
        ChapLayout layout = mLayouts.get(chap);
        if (layout == null) {
            layout = new ChapLayout(mBook.mTexts.get(chap), textArea());
            mLayouts.put(chap, layout);
        }
        return layout;
    }

    /** A chapter broken into lines and pages. */
    private final class ChapLayout {
        final int[] lineStart;
        final int[] lineEnd;
        final float[] lineTop;
        final int[] pageFirst;
        final int length;
        final RectF area;

        ChapLayout(String text, RectF area) {
            this.area = area;
            length = text.length();
            List<int[]> lines = new ArrayList<>();
            float width = Math.max(area.width(), mFontSize);
            int i = 0;
            while (i < length) {
                int end = text.indexOf('\n', i);
                if (end < 0) {
                    end = length;
                }
                boolean blank = true;
                for (int k = i; k < end && blank; k++) {
                    blank = isSpace(text.charAt(k));
                }
                if (!blank) {
                    int s = i;
                    float w = 0;
                    for (int k = i; k < end; k++) {
                        float cw = charWidth(text.charAt(k));
                        if (w + cw > width && k > s && !Character.isLowSurrogate(text.charAt(k))) {
                            lines.add(new int[]{s, k, 0});
                            s = k;
                            w = 0;
                        }
                        w += cw;
                    }
                    lines.add(new int[]{s, end, 1});
                }
                i = end + 1;
            }
            int n = lines.size();
            lineStart = new int[n];
            lineEnd = new int[n];
            lineTop = new float[n];
            List<Integer> pages = new ArrayList<>();
            pages.add(0);
            float lineH = lineHeight();
            float y = 0;
            for (int j = 0; j < n; j++) {
                lineStart[j] = lines.get(j)[0];
                lineEnd[j] = lines.get(j)[1];
                if (y > 0 && y + mFontSize > area.height()) {
                    pages.add(j);
                    y = 0;
                }
                lineTop[j] = area.top + y;
                y += lineH + (lines.get(j)[2] == 1 ? mFontSize * mSectSpacePer : 0);
            }
            pageFirst = new int[pages.size()];
            for (int p = 0; p < pageFirst.length; p++) {
                pageFirst[p] = pages.get(p);
            }
        }

        int pageCount() {
            return pageFirst.length;
        }

        int pageFirstLine(int page) {
            return pageFirst[page];
        }

        int pageEndLine(int page) {
            return page + 1 < pageFirst.length ? pageFirst[page + 1] : lineStart.length;
        }

        int pageStartOffset(int page) {
            return pageFirst[page] < lineStart.length ? lineStart[pageFirst[page]] : 0;
        }

        int pageEndOffset(int page) {
            return page + 1 < pageFirst.length ? pageStartOffset(page + 1) : length;
        }

        int pageOf(int offset) {
            int page = 0;
            while (page + 1 < pageFirst.length && pageStartOffset(page + 1) <= offset) {
                page++;
            }
            return page;
        }

        RectF lineRect(int line) {
            return new RectF(area.left, lineTop[line], area.right, lineTop[line] + lineHeight());
        }

        RectF rangeRect(int line, int from, int to) {
            String text = mBook.mTexts.get(mChap);
            float x = area.left;
            for (int k = lineStart[line]; k < from; k++) {
                x += charWidth(text.charAt(k));
            }
            float r = x;
            for (int k = from; k < to; k++) {
                r += charWidth(text.charAt(k));
            }
            return new RectF(x, lineTop[line], r, lineTop[line] + mFontSize * 1.2f);
        }

        /**
         * The character under a point of the current page (a point between lines counts for the
         * line above it, one right of a line's end for its last character), or -1 above the page's
         * first line or below the text area.
         */
        int offsetAt(int page, float px, float py) {
            String text = mBook.mTexts.get(mChap);
            int hit = -1;
            for (int line = pageFirstLine(page); line < pageEndLine(page) && py >= lineTop[line]; line++) {
                hit = line;
            }
            if (hit < 0 || py > area.bottom) {
                return -1;
            }
            float x = area.left;
            for (int k = lineStart[hit]; k < lineEnd[hit]; k++) {
                x += charWidth(text.charAt(k));
                if (px < x) {
                    return k;
                }
            }
            return lineEnd[hit] - 1;
        }

        int lineOf(int offset) {
            for (int line = 0; line < lineStart.length; line++) {
                if (offset < lineEnd[line] || line == lineStart.length - 1) {
                    return line;
                }
            }
            return -1;
        }
    }

    // ---------------------------------------------------------------- position and progress

    private void moveTo(int[] position) {
        if (mBook == null) {
            return;
        }
        if (position == null || position[0] < 0 || position[0] >= mBook.chapterCount()) {
            position = new int[]{0, 0};
        }
        mChap = position[0];
        // the offset is kept as given (the page holding it is shown): pages laid out before the
        // view has its size are not the ones shown later
        mOffset = Math.min(Math.max(0, position[1]), mBook.mTexts.get(mChap).length());
    }

    /** Moves to a page and shows it; tells the reader of the page turn and of a new chapter. */
    private boolean turn(int direction) {
        if (mBook == null) {
            return false;
        }
        ChapLayout layout = layout(mChap);
        int page = layout.pageOf(mOffset);
        int chap = mChap;
        if (direction > 0) {
            if (page + 1 < layout.pageCount()) {
                mOffset = layout.pageStartOffset(page + 1);
            } else if (mChap + 1 < mBook.chapterCount()) {
                if (!fetch(new int[]{mChap + 1, 0})) {
                    return false;
                }
                mChap++;
                mOffset = 0;
            } else {
                return false;
            }
        } else {
            if (page > 0) {
                mOffset = layout.pageStartOffset(page - 1);
            } else if (mChap > 0) {
                if (!fetch(new int[]{mChap - 1, Integer.MAX_VALUE})) {
                    return false;
                }
                mChap--;
                ChapLayout prev = layout(mChap);
                mOffset = prev.pageStartOffset(prev.pageCount() - 1);
            } else {
                return false;
            }
        }
        requestRender();
        post(MSG_PAGE_TURNED, direction > 0 ? 1 : 0, 0, null);
        if (chap != mChap) {
            post(MSG_CHAPTER_CHANGED, mChap, 0, null);
        }
        return true;
    }

    private void jump(int[] position) {
        if (!fetch(position)) {
            return;
        }
        int chap = mChap;
        moveTo(position);
        requestRender();
        if (chap != mChap) {
            post(MSG_CHAPTER_CHANGED, mChap, 0, null);
        }
        post(MSG_PAGE_SHOWN, mChap, 0, null);
    }

    public void onGotoPosition(String position) {
        if (mBook != null) {
            jump(parsePosition(position));
        }
    }

    public void onGotoChap(int chapIndex) {
        if (mBook != null) {
            jump(new int[]{chapIndex, 0});
        }
    }

    public void onNextPage(int x, int y) {
        turn(1);
    }

    public String getPosition() {
        return mBook == null ? null : createPosition(mChap, mOffset, false);
    }

    /** The page's text, for a bookmark's summary. */
    public String getPositionContent() {
        if (mBook == null) {
            return "";
        }
        ChapLayout layout = layout(mChap);
        int page = layout.pageOf(mOffset);
        return mBook.mTexts.get(mChap).substring(layout.pageStartOffset(page), layout.pageEndOffset(page)).trim();
    }

    /** Characters before the page start over the book's characters; 1 on the book's last page. */
    public float getPositionPercent() {
        if (mBook == null) {
            return 0;
        }
        if (!hasNextChap() && !hasNextPageThisChap()) {
            return 1f;
        }
        long before = 0;
        long total = 0;
        for (int i = 0; i < mBook.chapterCount(); i++) {
            int len = mBook.mTexts.get(i).length();
            if (i < mChap) {
                before += len;
            }
            total += len;
        }
        return total == 0 ? 0 : (before + mOffset) / (float) total;
    }

    public int getChapIndexCur() {
        return mBook == null ? -1 : mChap;
    }

    public int getChapSubPageIndexCur() {
        return mBook == null ? -1 : layout(mChap).pageOf(mOffset);
    }

    public int getPageIndexCur() {
        if (mBook == null) {
            return -1;
        }
        int index = 0;
        for (int i = 0; i < mChap; i++) {
            index += layout(i).pageCount();
        }
        return index + layout(mChap).pageOf(mOffset);
    }

    public int getBookPageCount() {
        int count = 0;
        for (int i = 0; mBook != null && i < mBook.chapterCount(); i++) {
            count += layout(i).pageCount();
        }
        return count;
    }

    public boolean isDividePageFinished() {
        return true;
    }

    public String getChapterNameCur() {
        return mBook == null ? "" : mBook.mTitles.get(mChap);
    }

    public String getChapterNameByPosition(String position) {
        int[] p = parsePosition(position);
        return mBook == null || p == null || p[0] < 0 || p[0] >= mBook.chapterCount() ? "" : mBook.mTitles.get(p[0]);
    }

    public String getChapterNameByPageIndex(int pageIndex) {
        for (int i = 0; mBook != null && i < mBook.chapterCount(); i++) {
            pageIndex -= layout(i).pageCount();
            if (pageIndex < 0) {
                return mBook.mTitles.get(i);
            }
        }
        return "";
    }

    public String getChapterNameByPercent(float percent) {
        if (mBook == null) {
            return "";
        }
        long total = 0;
        for (String text : mBook.mTexts) {
            total += text.length();
        }
        long at = (long) (percent * total);
        for (int i = 0; i < mBook.chapterCount(); i++) {
            at -= mBook.mTexts.get(i).length();
            if (at < 0) {
                return mBook.mTitles.get(i);
            }
        }
        return mBook.mTitles.get(mBook.chapterCount() - 1);
    }

    public float getPageMinPercentInChapter() {
        if (mBook == null) {
            return 0;
        }
        ChapLayout layout = layout(mChap);
        return layout.length == 0 ? 0 : layout.pageStartOffset(layout.pageOf(mOffset)) / (float) layout.length;
    }

    public float getPageMaxPercentInChapter() {
        if (mBook == null) {
            return 0;
        }
        ChapLayout layout = layout(mChap);
        return layout.length == 0 ? 1 : layout.pageEndOffset(layout.pageOf(mOffset)) / (float) layout.length;
    }

    public boolean isChapTailPageCur() {
        return mBook != null && !hasNextPageThisChap();
    }

    public boolean hasNextChap() {
        return mBook != null && mChap + 1 < mBook.chapterCount();
    }

    public boolean hasNextPageThisChap() {
        if (mBook == null) {
            return false;
        }
        ChapLayout layout = layout(mChap);
        return layout.pageOf(mOffset) + 1 < layout.pageCount();
    }

    public boolean hasPrevPageThisChap() {
        return mBook != null && layout(mChap).pageOf(mOffset) > 0;
    }

    public boolean isTempChapterCur() {
        return false;
    }

    public boolean isTempChapterPosition(String position) {
        return false;
    }

    public boolean isHtmlFeePageCur() {
        return false;
    }

    public boolean isPositionInCurPage(String position) {
        return isPositionInPage(position, 0);
    }

    /** Whether a position lies on the page shown in slot page (0 the current page, 1 the one after it). */
    public boolean isPositionInPage(String position, int page) {
        int[] p = parsePosition(position);
        if (mBook == null || p == null || p[0] != mChap) {
            return false;
        }
        ChapLayout layout = layout(mChap);
        int index = layout.pageOf(mOffset) + page;
        return index >= 0 && index < layout.pageCount() && p[1] >= layout.pageStartOffset(index) && p[1] < layout.pageEndOffset(index);
    }

    // ---------------------------------------------------------------- touch, keys, auto-scroll

    /** Key codes as Util.getJNIKeyEventCode gives them (1 page up, 2 page down); action 0 is down, 1 up. */
    public boolean onKey(int keyCode, int action) {
        if (mBook == null || (keyCode != KEY_PAGE_UP && keyCode != KEY_PAGE_DOWN)) {
            return false;
        }
        if (action == 0) {
            turn(keyCode == KEY_PAGE_DOWN ? 1 : -1);
        }
        return true;
    }

    /** A tap on the left third turns back, on the right third forward; the middle asks for the menu. */
    public boolean onSingleTap(int x, int y) {
        if (mBook == null) {
            return false;
        }
        if (mSelStart != null) {
            exitHighlight();
            return true;
        }
        if (openObjectAt(x, y)) {
            return true;
        }
        int w = pageWidth();
        if (x < w / 3) {
            turn(-1);
        } else if (x > w * 2 / 3) {
            turn(1);
        } else {
            post(MSG_MENU, 0, 0, null);
        }
        return true;
    }

    /**
     * A tap on a link or a medium: a link into the book goes to its place, anything else goes to
     * the reader with its rectangle. False when the point is on no object.
     */
    private boolean openObjectAt(int x, int y) {
        RectF rect = new RectF();
        BookContent.PageObject object = objectUnder(x, y, rect);
        mActiveObject = object != null && (object.kind == BookContent.OBJ_IMAGE || object.kind == BookContent.OBJ_VIDEO)
                ? object : null;
        if (object == null) {
            return false;
        }
        if (object.kind == BookContent.OBJ_LINK && !object.target.contains(":")) {
            int[] place = mBook.mAnchors.get(object.target);
            if (place == null) {
                place = mBook.mAnchors.get(object.target.split("#")[0]);
            }
            if (place != null) {
                jump(place);
            }
            return true;
        }
        post(MSG_OBJECT_RECT, (int) rect.left, (int) rect.top, new JNIMessageInts((int) rect.right, (int) rect.bottom));
        if (mActiveObject != null) {
            requestRender();
        }
        int what = object.kind == BookContent.OBJ_LINK ? MSG_LINK : object.kind == BookContent.OBJ_IMAGE ? MSG_IMAGE
                : object.kind == BookContent.OBJ_AUDIO ? MSG_AUDIO : MSG_VIDEO;
        post(what, 0, 0, new JNIMessageStrs(object.target, object.target));
        return true;
    }

    /** The link or medium under a point of the page, or null; rect gets its part on the point's line. */
    private BookContent.PageObject objectUnder(int x, int y, RectF rect) {
        int at = offsetAt(x, y);
        BookContent.PageObject object = at < 0 ? null : mBook.objectAt(mChap, at);
        if (object == null) {
            return null;
        }
        ChapLayout layout = layout(mChap);
        int line = layout.lineOf(at);
        rect.set(layout.rangeRect(line, Math.max(object.start, layout.lineStart[line]), Math.min(object.end, layout.lineEnd[line])));
        return x < rect.left || x > rect.right ? null : object;
    }

    /** Starts a selection at the character under the point, once the selection view is up. */
    public boolean onLongPress(int x, int y) {
        if (offsetAt(x, y) < 0) {
            return false;
        }
        if (mDrawCallback != null) {
            mDrawCallback.showHighLightView();
        }
        return highlightPoint(x, y);
    }

    /**
     * A pull down the page drags it (the reader's pull-down bookmark): each move gives 90059 (arg1
     * where the pull began, arg2 how far it moved down since the last), and the lift 90060.
     */
    public boolean onScroll(int x1, int y1, int x2, int y2, float dx, float dy) {
        if (mBook == null || mIsAutoScrolling || !mDragging && (y2 <= y1 || Math.abs(x2 - x1) > y2 - y1)) {
            return false;
        }
        mDragging = true;
        post(MSG_DRAG, y1, Math.round(-dy), null);
        return true;
    }

    /** A horizontal fling to the left turns forward, to the right back. */
    public boolean onFliping(int x1, int y1, int x2, int y2, float vx, float vy) {
        if (mBook == null || Math.abs(vx) < Math.abs(vy) || Math.abs(x2 - x1) < sMinMoveDistance) {
            return false;
        }
        turn(vx < 0 ? 1 : -1);
        return true;
    }

    /** Two fingers on an image open its chapter's gallery there (90036 its rectangle, then 90052). */
    public boolean onTwoFingerPress(int x1, int y1, int x2, int y2) {
        RectF rect = new RectF();
        BookContent.PageObject object = mBook == null ? null : objectUnder(x1, y1, rect);
        if (object == null || object.kind != BookContent.OBJ_IMAGE) {
            return false;
        }
        post(MSG_OBJECT_RECT, (int) rect.left, (int) rect.top, new JNIMessageInts((int) rect.right, (int) rect.bottom));
        post(MSG_GALLERY, mChap, galleryIndexOf(object), null);
        return true;
    }

    /** The finger lifts (action 2) or the touch is cancelled (3): a drag ends. */
    public boolean onTouchEventBeforeGST(int x, int y, int rawX, int rawY, int action) {
        if (mDragging && action >= 2) {
            mDragging = false;
            post(MSG_DRAG_END, y, 0, null);
        }
        return false;
    }

    public void onTouchEventAfterGST(int x, int y, int rawX, int rawY, int action) {
    }

    /*
     * Auto reading: while the reader has it on (mIsAutoScrolling) and it is not suspended, the page
     * moves on by itself, a page at a time, each page shown for speed x 200 ms. At the book's end
     * it asks the reader to quit auto reading (90035).
     */
    public static final int MSG_AUTO_READ_END = 90035;
    private static final int SCROLL_MS_PER_SPEED = 200;
    private int mScrollSpeed = 26;
    private boolean mScrolling;
    private final Handler mScrollHandler = new Handler(android.os.Looper.getMainLooper());
    private final Runnable mScrollStep = new Runnable() {
        @Override
        public void run() {
            if (!mScrolling || !mIsAutoScrolling || mBook == null) {
                mScrolling = false;
                return;
            }
            if (!turn(1)) {
                mScrolling = false;
                post(MSG_AUTO_READ_END, 0, 0, null);
                return;
            }
            mScrollHandler.postDelayed(this, scrollInterval());
        }
    };

    private long scrollInterval() {
        return (long) mScrollSpeed * SCROLL_MS_PER_SPEED;
    }

    public void onStopAutoScroll() {
        mIsAutoScrolling = false;
        onSuspendAutoScroll();
    }

    public void onSuspendAutoScroll() {
        mScrolling = false;
        mScrollHandler.removeCallbacks(mScrollStep);
    }

    public void onResumeAutoScroll() {
        if (mIsAutoScrolling && !mScrolling && mBook != null) {
            mScrolling = true;
            mScrollHandler.postDelayed(mScrollStep, scrollInterval());
        }
    }

    // ---------------------------------------------------------------- selection and highlights

    private static long pack(int chap, int offset) {
        return ((long) chap << 32) | (offset & 0xffffffffL);
    }

    private static int[] unpack(long v) {
        return new int[]{(int) (v >> 32), (int) v};
    }

    private static long pack(String position) {
        int[] p = parsePosition(position);
        return p == null ? -1 : pack(p[0], p[1]);
    }

    private int offsetAt(float x, float y) {
        if (mBook == null) {
            return -1;
        }
        ChapLayout layout = layout(mChap);
        return layout.offsetAt(layout.pageOf(mOffset), x, y);
    }

    private boolean select(int start, int end, float x, float y) {
        if (start < 0 || end < start) {
            return false;
        }
        mSelStart = new int[]{mChap, start};
        mSelEnd = new int[]{mChap, end};
        if (mDrawCallback != null) {
            ChapLayout layout = layout(mChap);
            MarkLineInfo info = new MarkLineInfo();
            int first = layout.lineOf(start);
            int last = layout.lineOf(end);
            info.topMarkRect = layout.rangeRect(first, start, start + 1);
            info.bottomMarkRect = layout.rangeRect(last, end, end + 1);
            info.topLineRect = layout.lineRect(first);
            info.bottomLineRect = layout.lineRect(last);
            mDrawCallback.setPoints(new PointF(x, y), info, 3);
        }
        requestRender();
        return true;
    }

    public boolean highlightPoint(float x, float y) {
        int at = offsetAt(x, y);
        return select(at, at, x, y);
    }

    /** Selects the paragraph under the point. */
    public boolean highlightSect(float x, float y) {
        int at = offsetAt(x, y);
        if (at < 0) {
            return false;
        }
        String text = mBook.mTexts.get(mChap);
        int start = text.lastIndexOf('\n', at) + 1;
        int end = text.indexOf('\n', at);
        return select(start, (end < 0 ? text.length() : end) - 1, x, y);
    }

    /** Moves the selection's end to the point (its start when the point is before it). */
    public boolean highlightTo(float x, float y, boolean byVernier) {
        int at = offsetAt(x, y);
        if (at < 0 || mSelStart == null) {
            return false;
        }
        return at < mSelStart[1] ? select(at, mSelEnd[1], x, y) : select(mSelStart[1], at, x, y);
    }

    public boolean highlightRect(float x1, float y1, float x2, float y2, boolean byVernier) {
        int a = offsetAt(x1, y1);
        int b = offsetAt(x2, y2);
        if (a < 0 || b < 0) {
            return false;
        }
        return select(Math.min(a, b), Math.max(a, b), x2, y2);
    }

    /** Turns the page while selecting; a selection stays inside its chapter. */
    public boolean onHighlightNextPage() {
        return mSelStart != null && hasNextPageThisChap() && turn(1);
    }

    public boolean onHighlightPrevPage() {
        return mSelStart != null && hasPrevPageThisChap() && turn(-1);
    }

    public void exitHighlight() {
        mSelStart = mSelEnd = null;
        if (mDrawCallback != null) {
            mDrawCallback.hideHighLightView();
        }
        requestRender();
    }

    public String getHighlightPosition(boolean start) {
        if (mSelStart == null) {
            return null;
        }
        return start ? createPosition(mSelStart[0], mSelStart[1], false) : createPosition(mSelEnd[0], mSelEnd[1] + 1, false);
    }

    private String textBetween(long s, long e) {
        int[] a = unpack(s);
        int[] b = unpack(e);
        if (mBook == null || s < 0 || e < s || b[0] >= mBook.chapterCount()) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        for (int chap = a[0]; chap <= b[0]; chap++) {
            String text = mBook.mTexts.get(chap);
            int from = chap == a[0] ? Math.min(a[1], text.length()) : 0;
            int to = chap == b[0] ? Math.min(b[1], text.length()) : text.length();
            if (from < to) {
                out.append(text, from, to);
            }
        }
        return out.toString();
    }

    /** The selected text (id -1) or the text of a highlight item. */
    public String getHighlightContent(int id, int mode) {
        if (id == -1) {
            return mSelStart == null ? "" : textBetween(pack(mSelStart[0], mSelStart[1]), pack(mSelEnd[0], mSelEnd[1] + 1));
        }
        long[] item = mHighlights.get((long) id);
        return item == null ? "" : textBetween(item[1], item[2]);
    }

    public String getHighlightContentByPos(String start, String end) {
        return textBetween(pack(start), pack(end));
    }

    public int getHighlightParagraphChapterIndex() {
        return mSelStart == null ? mChap : mSelStart[0];
    }

    /** The number of the paragraph the selection starts in, counting from 0 in its chapter. */
    public int getHighlightParagraphID() {
        if (mSelStart == null || mBook == null) {
            return -1;
        }
        String text = mBook.mTexts.get(mSelStart[0]);
        int id = 0;
        for (int i = text.indexOf('\n'); i >= 0 && i < mSelStart[1]; i = text.indexOf('\n', i + 1)) {
            id++;
        }
        return id;
    }

    public int getHighlightParagraphSrcOff() {
        if (mSelStart == null || mBook == null) {
            return 0;
        }
        return mSelStart[1] - (mBook.mTexts.get(mSelStart[0]).lastIndexOf('\n', mSelStart[1] - 1) + 1);
    }

    public float getHighlightStartPercentInChapter() {
        if (mSelStart == null || mBook == null) {
            return 0;
        }
        int len = mBook.mTexts.get(mSelStart[0]).length();
        return len == 0 ? 0 : mSelStart[1] / (float) len;
    }

    public void addHighlightItem(long id, int type, String start, String end) {
        mHighlights.put(id, new long[]{type, pack(start), pack(end)});
        requestRender();
    }

    public void deleteHighlightItem(long id, int type) {
        mHighlights.remove(id);
        requestRender();
    }

    public void editHighlightItem(long id, int oldType, int newType) {
        long[] item = mHighlights.get(id);
        if (item != null) {
            item[0] = newType;
            requestRender();
        }
    }

    public void clearHighlightItems() {
        mHighlights.clear();
        requestRender();
    }

    /**
     * Makes the selection a highlight item. Line highlights (types 0 and 1) it overlaps are merged
     * into it: they are removed and the new one spans them all; out tells which and the new range.
     */
    public boolean createHighlight(long id, int type, int type2, int[] pages, MarkResult out) {
        if (mSelStart == null) {
            return false;
        }
        long s = pack(mSelStart[0], mSelStart[1]);
        long e = pack(mSelEnd[0], mSelEnd[1] + 1);
        List<Long> merged = new ArrayList<>();
        if (type != 2) {
            for (Iterator<Map.Entry<Long, long[]>> it = mHighlights.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<Long, long[]> h = it.next();
                long[] v = h.getValue();
                if (v[0] != 2 && v[1] < e && v[2] > s) {
                    s = Math.min(s, v[1]);
                    e = Math.max(e, v[2]);
                    merged.add(h.getKey());
                    it.remove();
                }
            }
        }
        mHighlights.put(id, new long[]{type, s, e});
        if (out != null) {
            long[] ids = new long[merged.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = merged.get(i);
            }
            int[] a = unpack(s);
            int[] b = unpack(e);
            out.set(!merged.isEmpty(), ids, createPosition(a[0], a[1], false), createPosition(b[0], b[1], false));
        }
        exitHighlight();
        return true;
    }

    private List<Long> overlapping(int side, boolean remove) {
        List<Long> ids = new ArrayList<>();
        if (mSelStart == null) {
            return ids;
        }
        long s = pack(mSelStart[0], mSelStart[1]);
        long e = pack(mSelEnd[0], mSelEnd[1] + 1);
        for (Iterator<Map.Entry<Long, long[]>> it = mHighlights.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Long, long[]> h = it.next();
            long[] v = h.getValue();
            if (v[1] < e && v[2] > s && (side == 0 ? v[1] <= s : v[1] > s)) {
                ids.add(h.getKey());
                if (remove) {
                    it.remove();
                }
            }
        }
        return ids;
    }

    /** Removes the highlights the selection overlaps: side 0 those starting at or before it, side 1 those starting inside it. */
    public long[] deleteHighlightOverlap(int side) {
        List<Long> ids = overlapping(side, true);
        long[] out = new long[ids.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = ids.get(i);
        }
        if (out.length > 0) {
            requestRender();
        }
        return out;
    }

    public boolean isHighlightOverlap(int side) {
        return !overlapping(side, false).isEmpty();
    }

    // ---------------------------------------------------------------- search

    private static int indexOfIgnoreCase(String text, String key, int from) {
        for (int i = Math.max(0, from); i + key.length() <= text.length(); i++) {
            if (text.regionMatches(true, i, key, 0, key.length())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Searches the book for keywords from position on a worker thread: direction 0 forward after
     * it, 2 forward from it, 1 backward before it, 3 backward from it. Each hit goes to the search
     * callback with about 20 characters around it; exitSearch stops it.
     */
    public void searchText(final String keywords, String position, final int direction, boolean fromStart) {
        final JNISearchCallback callback = mSearchCallback;
        final BookContent book = mBook;
        if (callback == null || book == null || keywords == null || keywords.isEmpty()) {
            return;
        }
        int[] p = parsePosition(position);
        final int[] from = p == null ? new int[]{mChap, mOffset} : p;
        mSearchCancel = false;
        new Thread("engine-search") {
            @Override
            public void run() {
                callback.onSearchStart();
                boolean forward = direction == 0 || direction == 2;
                int count = 0;
                int chap = from[0];
                while (!mSearchCancel && chap >= 0 && chap < book.chapterCount()) {
                    String text = book.mTexts.get(chap);
                    List<Integer> hits = new ArrayList<>();
                    for (int at = indexOfIgnoreCase(text, keywords, 0); at >= 0; at = indexOfIgnoreCase(text, keywords, at + keywords.length())) {
                        boolean take = chap != from[0] || (direction == 0 ? at > from[1] : direction == 2 ? at >= from[1]
                                : direction == 1 ? at < from[1] : at <= from[1]);
                        if (take) {
                            hits.add(at);
                        }
                    }
                    for (int i = 0; i < hits.size() && !mSearchCancel; i++) {
                        int at = hits.get(forward ? i : hits.size() - 1 - i);
                        String show = text.substring(Math.max(0, at - 20), Math.min(text.length(), at + keywords.length() + 20))
                                .replace('\n', ' ').trim();
                        count++;
                        callback.onFind(createPosition(chap, at, false), createPosition(chap, at + keywords.length(), false), show);
                    }
                    chap += forward ? 1 : -1;
                }
                callback.onSearchEnd(mSearchCancel, count);
            }
        }.start();
    }

    public void exitSearch() {
        mSearchCancel = true;
    }

    public void enterSearchHighlight(String keywords) {
        mSearchKeyword = keywords;
        requestRender();
    }

    public void exitSearchHighlight() {
        mSearchKeyword = null;
        requestRender();
    }

    /**
     * The paragraphs of an HTML page that fit in height when laid out on this engine's page, as
     * <p> elements; "" when none fits.
     */
    public String extractHtmlContentAbove(JNIHtmlItem html, float height) {
        if (html == null || html.htmlData == null) {
            return "";
        }
        String text = BookContent.htmlToText(new String(html.htmlData, StandardCharsets.UTF_8));
        float width = Math.max(textArea().width(), mFontSize);
        float y = 0;
        StringBuilder out = new StringBuilder();
        for (String para : text.split("\n")) {
            float w = 0;
            int lines = 1;
            for (int i = 0; i < para.length(); i++) {
                float cw = charWidth(para.charAt(i));
                if (w + cw > width) {
                    lines++;
                    w = 0;
                }
                w += cw;
            }
            y += lines * lineHeight() + mFontSize * mSectSpacePer;
            if (y > height) {
                break;
            }
            out.append("<p>").append(para.replace("&", "&amp;").replace("<", "&lt;")).append("</p>");
        }
        return out.toString();
    }
}
