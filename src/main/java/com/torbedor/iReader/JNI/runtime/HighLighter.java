/*
 * Draws the reader's highlight overlays and reports selection changes by posting messages to a
 * Handler. A layout core calls the ICoreDrawCallback hooks: drawBeforeRend paints search-keyword
 * backgrounds, drawAfterRend paints underlines, marker-pen fills or dashed annotation lines with a
 * count badge, and drawSelectRend paints the live selection. setPoints, setHighlightTurnPagePoints
 * and the show/hide hooks store selection geometry and post messages; drawHand and
 * drawTurnPageArea later read that stored state. The Paint objects are static and every
 * constructor call replaces them, and setNightMode and the static setColorLightPercent recolor
 * them. setCore and setIdeaManager must be called before the bookmark and note hooks run, because
 * those hooks dereference the core and the idea manager.
 */
package com.torbedor.iReader.JNI.runtime;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Picture;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.JNI.highlight.ICoreDrawCallback;
import com.torbedor.iReader.JNI.highlight.MarkLineInfo;
import com.torbedor.iReader.JNI.highlight.MarkRenderDrawParam;
import com.torbedor.iReader.JNI.reflect.JNIPaintInfobar;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.idea.bean.ParagraphIdeaBean;
import com.torbedor.iReader.idea.IdeaManager;
import com.torbedor.iReader.read.Book.BookMark;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.tools.Util;
import com.torbedor.read.iReader.plugin.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * 高亮显示类
 */
public class HighLighter implements ICoreDrawCallback {
    private static final String TAG = "HighLighter";

    public static final int BOUND_CAN_PINCH_IMG = 3;
    public static final int RADIUS = 4;

    /**
     * Bit flags tested against mShowFlag by drawHand and drawHandVertical. A mask of 3 sets both
     * bits, so both the start handle and the end handle are drawn.
     */
    public static final int SHOW_FLAG_BEGIN = 1;
    public static final int SHOW_FLAG_END = 2;

    public static final int SEARCH_KEYWORDS_ROUND = 3;

    /**
     * drawBeforeRend picks one of these two colors on each call, based on the night-mode setting.
     */
    public static final int SEARCH_KEYWORDS_COLOR = 0x6AFFEE00; // 搜索关键字的背景颜色
    public static final int SEARCH_KEYWORDS_COLOR_NIGHT = 0x40FFEE00; // 搜索关键字的背景颜色

    /**
     * Fill colors for marker-pen highlights. drawHand also uses them to tint the handles in line
     * mode when the marker-pen preference is set.
     */
    public static final int COLOR_RECT = 0x4DFF9D00;
    public static final int COLOR_NIGHT_RECT = 0x33FF9D00;
    public static final int COLOR_HANDLE_SELECT = 0xFF007AFF;
    public static final int COLOR_NIGHT_HANDLE_SELECT = 0xCC0080FF;
    public static final int COLOR_UNDERLINE = 0xFF0080FF;
    public static final int COLOR_NIGHT_UNDERLINE = 0xCC0080FF;

    public static final int HIGHLIGHT_MARKLINE_COLOR = 0xFFFF7800;
    public static final int HIGHLIGHT_COLOR = 0x33007AFF;//选中高亮填充色
    public static final int HIGHLIGHT_HANDLE_WIDTH = 1;
    public static final int HIGHLIGHT_MARKLINE_WIDTH = 1;

    /**
     * 标记划线的位置，划线分类开头、中间、结尾
     */
    public static final int MARK_LINE_START = 1;
    /**
     * The values are distinct powers of two, so positions can be combined in one mask; for
     * example, start plus end gives 5.
     */
    public static final int MARK_LINE_MIDDLE = 1 << 1;
    public static final int MARK_LINE_END = 1 << 2;
    /**
     * Static switches read by drawAnnotation. A value of -1 in sNoteIdForStrong, or any negative
     * value, means no annotation is drawn in the strong style. The icon flag only matters when a
     * strong annotation is found.
     */
    public static boolean sIsShowNoteNaviIcon = false;
    public static long sNoteIdForStrong = -1;

    public static final int MARK_TYPE_SELECT = -1;
    public ConfigChanger mConfigChanger;
    /**
     * Converted to pixels once per instance. The dip values set the gallery badge geometry.
     * triggerLength is the side of the square used by drawParagraphTrigger and by the note
     * navigation icon.
     */
    private int dip2 = Util.dipToPixel(APP.getAppContext(), 2);
    private int dip50 = Util.dipToPixel(APP.getAppContext(), 50);
    private int dip30 = Util.dipToPixel(APP.getAppContext(), 30);
    private int dip20 = Util.dipToPixel(APP.getAppContext(), 20);
    private int dip10 = Util.dipToPixel(APP.getAppContext(), 10);
    private int sp12 = Util.sp2px(APP.getAppContext(), 12);
    private int triggerLength = Util.dipToPixel(APP.getAppContext(), 18);
    //region 划线标记位置常量
    public static final int LINE_OFFSET = Util.dipToPixel(1);//划线与文字的距离
    public static final int DASH_OFFSET = Util.dipToPixel(3);//美注与划线的距离

    /**
     * Fallback for the "HighlightNotesType" preference. Its value equals NOTES_TYPE_MARKER_PEN, so
     * when the preference is absent, the selection is drawn as a marker-pen fill.
     */
    public static int NOTES_TYPE_LINE_DEFAULT = 1;
    /**
     * Compared with MarkRenderDrawParam.markType and with BookHighLight.notesType in
     * drawLineOrMarkPen.
     */
    public static final int NOTES_TYPE_LINE = 0;
    public static final int NOTES_TYPE_MARKER_PEN = 1;
    public static final int NOTES_TYPE_ANNOTATE = 2;

    /**
     * LINE_COLOR_ORANGE is the fallback the constructor uses when the "HighlightColor" preference
     * is missing.
     */
    public static final int LINE_COLOR_PURPLE = 0xFFA45FDF;
    public static final int LINE_COLOR_ORANGE = 0xFFFF7200;
    public static final int LINE_COLOR_BLUE = 0xFF42A9F1;
    public static final int LINE_COLOR_GREEN = 0xFF56BB36;
    /**
     * Static lightness setting. When it is greater than zero, changeColorByLight replaces the HSL
     * lightness of the selection colors with this value.
     */
    private static float mColorLightPercent;
    private static float mColorRectPercent = 0.3f;

    /**
     * Static and shared by all instances. Each constructor call assigns new objects, so static
     * methods such as setColorLightPercent act on the paints of the most recently built instance,
     * and they guard against null in case no instance exists yet.
     */
    private static Paint mPaintHighlight, mPaintSearchKeyWords, mPaintHighlightMarkPen, mPaintHighlightUnderline, mPaintHighlightSelect, mPaintHighlightDashSelect;

    private static Paint mPaintAnnotationNormal, mPaintAnnotationStrong, mPaintAnnotationCountText;
    private static boolean mIsNightMode;
    /**
     * Either line or rect. showHighLightView resets it to line. drawSelectRend and drawHand branch
     * on it, and drawSelectRend draws nothing if it is null.
     */
    private SelectMode mSelectMode;//当前选中的状态，
    /**
     * Set by setPoints. drawHand and drawHandVertical dereference it, so setPoints must run before
     * any handle is drawn.
     */
    private MarkLineInfo mLineInfo;//单段的笔记信息
    private float mRadius;//选中时头尾的圆大小
    /**
     * These stay null until setHighlightTurnPagePoints runs; drawTurnPageArea and
     * drawTurnPageAreaAnim check mTurnPagePoints first for that reason.
     */
    private RectF mTurnPageAreaPrev, mTurnPageAreaNext;
    /**
     * One tenth of the display width; on a 1080-pixel-wide screen this gives 108.
     */
    private int mTurnPageAreaWidth;
    private IdeaManager mIdeaDataManager;
    private int mRoundSearchKeyWords;

    public static final int COLOR_NIGHT_ANNOTATION_NORMAL = 0x66FFFFFF;
    public static final int COLOR_NIGHT_ANNOTATION_STRONG = 0xB3FFFFFF;
    public static final int COLOR_NIGHT_ANNOTATION_COUNT_BG = 0xFF666666;
    public static final int COLOR_NIGHT_ANNOTATION_COUNT_TEXT = 0xFFFFFFFF;
    public static final int COLOR_ANNOTATION_NORMAL = 0x66000000;
    public static final int COLOR_ANNOTATION_STRONG = 0xCC000000;
    public static final int COLOR_ANNOTATION_COUNT_BG = 0xB3000000;
    public static final int COLOR_ANNOTATION_COUNT_TEXT = 0xFFFFFFFF;
    private Path mHighlightDashpath;

    private static int mSelectColor;
    /**
     * Scratch list that drawAnnotation clears and refills on every call. It holds the merged dash
     * spans for one line.
     */
    private List<RectF> mAnnotationLstAid;
    private RectF mAnnotationRectStrong, mAnnotationRectHighlight;
    /**
     * Orders rects by their left edge, ascending, so the merge pass in drawAnnotation can sweep
     * once from left to right.
     */
    private Comparator<RectF> mComparatorRectLeft;
    /**
     * Tolerance used by the merge: two rects separated by a gap of at most this value are drawn as
     * one continuous dash.
     */
    private int mAnnotationMergeAdjust;
    private Paint.FontMetricsInt mAnnotationCountFontMetricsInt;
    private GradientDrawable mDrawableAnnotationCount;
    private String mIdeaCountStr;
    private int mActionColor;

    /**
     * Bit mask from the last setPoints call, built from SHOW_FLAG_BEGIN and SHOW_FLAG_END.
     */
    private int mShowFlag;//界面显示标志

    private LayoutCore mCore;

    private int mIdeaCountRoundCorner;
    private int mIdeaCountLRPadding;
    private int mIdeaCountTBPadding;
    private int mIdeaCountMarginLeft;

    /**
     * setBookMarks may replace this with null. pageHasBookMark and currPageIsHasBookMark treat
     * null as "no bookmarks".
     */
    private List<BookMark> mBookMarks = new ArrayList<BookMark>();
    /**
     * While this is true, drawDecorationAfterDrawPage does not draw the bookmark icon.
     */
    private boolean mBookMarkAniming;


    /**
     * pageHasBookMark, currPageIsHasBookMark and drawDecorationAfterDrawPage all call into this
     * core, so it must be set first.
     */
    public void setCore(LayoutCore core) {

        mCore = core;
    }

    public void setBookMarks(List<BookMark> bookMark) {
        mBookMarks = bookMark;

    }

    public List<BookMark> getBookMarks() {
        return mBookMarks;
    }

    public void setBookMarkAniming(boolean bookMarkAniming) {
        mBookMarkAniming = bookMarkAniming;
    }

    public boolean getBookMarkAniming() {
        return mBookMarkAniming;
    }

    private int mIdeaCountTextColor;
    private int mIdeaCountBgColor;

    /**
     * drawParagraphTrigger overwrites and returns this one instance, so each caller must use the
     * rect before the next call changes it.
     */
    private RectF mIdeaCountBgRectF;

    private RectF mIdeaCountTxtRectF;

    private Handler mHandler;

    /**
     * setPoints reuses this object and sends it as msg.obj. The handler therefore holds the same
     * instance that later setPoints calls overwrite.
     */
    private TwoPointF mTwoPointF;//定义两个笔记点坐标
    private TwoPointF mTurnPagePoints;//定义翻页点
    /**
     * getPicture hands this object to the core for recording. clearPicture replaces its content
     * with an empty recording.
     */
    private Picture mPicture;
    private PointF mTouchPointF;

    private RectF mTurnPageAreaAnim;

    /**
     * mIsVerticalLayout is copied from the last setPoints call and makes drawHand delegate to
     * drawHandVertical.
     */
    private boolean mIsVerticalLayout, mIsVertical;

    /**
     * A black overlay with alpha Math.round(255 * 0.6f) = 153, drawn over image frames in night
     * mode.
     */
    private Paint mNightPaint;
    /**
     * Set by setCurrentWidth. When it is greater than zero, drawDecorationAfterDrawPage positions
     * the bookmark icon by this width instead of the display width.
     */
    private int mCurrentWidth;
    private int mCurrentHeight;
    private Bitmap mBookMarkBitmap = null;
    private Bitmap mBookMarkBitmapNight = null;

    @SuppressLint("UseSparseArrays")
    private  HashMap<Integer, TreeSet<Integer>> chapters = new HashMap<Integer, TreeSet<Integer>>();

    /**
     * Builds all the paints, reads the preferences and loads the bookmark bitmaps. setSelectColor
     * runs only after mPaintHighlightDashSelect exists, and setNightMode runs last so the night
     * colors override the day colors set above.
     */
    public HighLighter(Handler handler) {
        int markLineWidth;


        mIdeaCountBgColor = ContextCompat.getColor(APP.getAppContext(), R.color.colorAccent);
        mIdeaCountTextColor = ContextCompat.getColor(APP.getAppContext(), R.color.white);

        mIdeaCountRoundCorner = Util.dipToPixel(2);
        mIdeaCountLRPadding = Util.dipToPixel(3);
        mIdeaCountTBPadding = Util.dipToPixel(4);
        mIdeaCountMarginLeft = Util.dipToPixel(4);

        // A stroke width of 1 dp in pixels, shared by the underline, marker-pen, annotation and
        // dashed selection paints.
        markLineWidth = Util.dipToPixel2(APP.getAppContext(), HIGHLIGHT_MARKLINE_WIDTH);
        mRadius = Util.dipToPixel2(APP.getAppContext(), 4);

        mPaintHighlight = new Paint();
        mPaintHighlight.setColor(HIGHLIGHT_COLOR);
        mSelectMode = SelectMode.line;

        mPaintSearchKeyWords = new Paint();
        mPaintSearchKeyWords.setColor(SEARCH_KEYWORDS_COLOR);

        //笔记画背景
        mPaintHighlightMarkPen = new Paint();
        mPaintHighlightMarkPen.setColor(COLOR_RECT);
        mPaintHighlightMarkPen.setStrokeWidth(markLineWidth);

        //笔记画下划线
        mPaintHighlightUnderline = new Paint();
        mPaintHighlightUnderline.setColor(COLOR_UNDERLINE);
        mPaintHighlightUnderline.setStrokeWidth(markLineWidth);

        int dashDrawLength = Util.dipToPixel(3);
        int dashSpaceLength = Util.dipToPixel(4);
        // Dash pattern of 3 dp drawn, then 4 dp of gap, used by both annotation paints.
        PathEffect dash = new DashPathEffect(new float[]{dashDrawLength, dashSpaceLength}, 0);
        //美注画虚线

        mPaintAnnotationNormal = new Paint();
        mPaintAnnotationNormal.setColor(COLOR_ANNOTATION_NORMAL);
        mPaintAnnotationNormal.setAntiAlias(true);
        mPaintAnnotationNormal.setStrokeWidth(markLineWidth);
        mPaintAnnotationNormal.setStyle(Paint.Style.STROKE);
        mPaintAnnotationNormal.setPathEffect(dash);

        mPaintAnnotationStrong = new Paint();
        // Copies the stroke style, width, anti-aliasing and dash effect from the normal paint;
        // only the color differs.
        mPaintAnnotationStrong.set(mPaintAnnotationNormal);
        mPaintAnnotationStrong.setColor(COLOR_ANNOTATION_STRONG);

        mAnnotationLstAid = new ArrayList<RectF>();
        mAnnotationRectStrong = new RectF();
        mAnnotationRectHighlight = new RectF();
        mComparatorRectLeft = new Comparator<RectF>() {
            @Override
            public int compare(RectF lhs, RectF rhs) {
                return Float.compare(lhs.left, rhs.left);
            }
        };
        mAnnotationMergeAdjust = Util.dipToPixel(1);


        mPaintAnnotationCountText = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintAnnotationCountText.setTextSize(Util.dipToPixel(10));
        mPaintAnnotationCountText.setTextAlign(Paint.Align.CENTER);
        mAnnotationCountFontMetricsInt = mPaintAnnotationCountText.getFontMetricsInt();

        int corner = Util.dipToPixel(2);
        mDrawableAnnotationCount = new GradientDrawable();
        // GradientDrawable reads the radii as x,y pairs for top-left, top-right, bottom-right and
        // bottom-left. Only the two left corners are rounded, so the badge's right side is square,
        // matching drawParagraphTrigger's rect, which ends at the canvas width.
        mDrawableAnnotationCount.setCornerRadii(new float[]{corner, corner, 0, 0, 0, 0, corner, corner});


        // Dash of 5 dp on and 5 dp off, with phase 1.
        PathEffect dashSelect = new DashPathEffect(new float[]{Util.dipToPixel(APP.getAppContext(), 5), Util.dipToPixel(APP.getAppContext(), 5)}, 1);


        mPaintHighlightSelect = new Paint();
        mPaintHighlightSelect.setStrokeWidth(Util.dipToPixel(HIGHLIGHT_HANDLE_WIDTH));
        mPaintHighlightSelect.setColor(COLOR_HANDLE_SELECT);
        mPaintHighlightSelect.setAntiAlias(true);

        mPaintHighlightDashSelect = new Paint();
        mPaintHighlightDashSelect.setStrokeWidth(markLineWidth);
        mPaintHighlightDashSelect.setStyle(Paint.Style.STROKE);
        mPaintHighlightDashSelect.setPathEffect(dashSelect);
        mHighlightDashpath = new Path();

        setSelectColor(SPHelper.getInstance().getInt("HighlightColor", LINE_COLOR_ORANGE));
        // Integer division; the value is later halved and doubled when the turn-page rects are
        // built.
        mTurnPageAreaWidth = DeviceInfor.DisplayWidth() / 10;
        mRoundSearchKeyWords = Util.dipToPixel2(APP.getAppContext(), SEARCH_KEYWORDS_ROUND);


        mIdeaCountBgRectF = new RectF();
        mIdeaCountTxtRectF = new RectF();

        mHandler = handler;
        mTwoPointF = new TwoPointF();
        mPicture = new Picture();
        mTouchPointF = new PointF();
        mTurnPageAreaAnim = new RectF();
        mIsVerticalLayout = false;
        mIsVertical = false;

        mNightPaint = new Paint();
        mNightPaint.setColor(Color.argb(Math.round(255 * 0.6f), 0, 0, 0));

        mBookMarkBitmap = VolleyLoader.getInstance().get(APP
                .getAppContext(), R.drawable.bookmark2);
        mBookMarkBitmapNight = VolleyLoader.getInstance().get(APP
                .getAppContext(), R.drawable.bookmark2_night);
        setNightMode(ConfigMgr.getInstance().getReadConfig().isNightMode());
    }

    /**
     * Recolors only the static paints and the count drawable. The search-keyword and handle paints
     * instead read night mode from ConfigMgr each time they draw.
     */
    public void setNightMode(boolean isNightMode) {
        mIsNightMode = isNightMode;
        if (mIsNightMode) {
            mPaintHighlightMarkPen.setColor(COLOR_NIGHT_RECT);
            mPaintHighlightUnderline.setColor(COLOR_NIGHT_UNDERLINE);
            mPaintAnnotationNormal.setColor(COLOR_NIGHT_ANNOTATION_NORMAL);
            mPaintAnnotationStrong.setColor(COLOR_NIGHT_ANNOTATION_STRONG);
            mPaintAnnotationCountText.setColor(COLOR_NIGHT_ANNOTATION_COUNT_TEXT);
            mDrawableAnnotationCount.setColor(COLOR_NIGHT_ANNOTATION_COUNT_BG);
        } else {
            mPaintHighlightMarkPen.setColor(COLOR_RECT);
            mPaintHighlightUnderline.setColor(COLOR_UNDERLINE);
            mPaintAnnotationNormal.setColor(COLOR_ANNOTATION_NORMAL);
            mPaintAnnotationStrong.setColor(COLOR_ANNOTATION_STRONG);
            mPaintAnnotationCountText.setColor(COLOR_ANNOTATION_COUNT_TEXT);
            mDrawableAnnotationCount.setColor(COLOR_ANNOTATION_COUNT_BG);
        }
    }

    @Override
    public Picture getPicture() {
        return mPicture;
    }

    /**
     * Recording with a 0×0 size and no drawing leaves the picture empty, so a later drawPicture
     * shows nothing.
     */
    public void clearPicture() {
        mPicture.beginRecording(0, 0);
        mPicture.endRecording();
    }

    public TwoPointF getTwoPointF() {
        return mTwoPointF;
    }

    public PointF getTouchPointF() {
        return mTouchPointF;
    }

    public RectF getTurnPageAreaPrev() {
        return mTurnPageAreaPrev;
    }

    public RectF getTurnPageAreaNext() {
        return mTurnPageAreaNext;
    }

    /***********************接口方法******************************/
    @Override
    public void setDrawVisibility(boolean visibility) {

        // A fresh Message is built on every call, and arg1 carries the boolean as 1 or 0. mHandler
        // must still be set, which is no longer true after recycle().
        Message msg = new Message();
        msg.what = 7009;
        msg.arg1 = visibility ? 1 : 0;
        mHandler.sendMessage(msg);
    }

    @Override
    public void setPoints(PointF touchPoint, MarkLineInfo points, int showFlag) {
        // Stores the selection state that drawHand reads, then posts it. In vertical layout the
        // handle anchors are the top rect's top-right corner and the bottom rect's bottom-left
        // corner; in horizontal layout they are the top-left and bottom-right corners.
        mTouchPointF = touchPoint;
        mLineInfo = points;
        if (points.isVerticalLayout) {
            mTwoPointF.mPoint1.x = points.topMarkRect.right;
            mTwoPointF.mPoint1.y = points.topMarkRect.top;

            mTwoPointF.mPoint2.x = points.bottomMarkRect.left;
            mTwoPointF.mPoint2.y = points.bottomMarkRect.bottom;
        } else {
            mTwoPointF.mPoint1.x = points.topMarkRect.left;
            mTwoPointF.mPoint1.y = points.topMarkRect.top;

            mTwoPointF.mPoint2.x = points.bottomMarkRect.right;
            mTwoPointF.mPoint2.y = points.bottomMarkRect.bottom;
        }

        mShowFlag = showFlag;
        mIsVerticalLayout = points.isVerticalLayout;
        // obtainMessage takes a message from the handler's pool. Its obj is the shared mTwoPointF
        // instance, not a copy.
        Message msg = mHandler.obtainMessage();
        msg.what = 7007;
        msg.obj = mTwoPointF;
        msg.arg1 = showFlag;
        mHandler.sendMessage(msg);
    }

    @Override
    public void setHighlightTurnPagePoints(float pointAX, float pointAY, float pointBX, float pointBY) {
        // Creates a new TwoPointF on every call. Example for horizontal layout, width 108,
        // A=(100,200), B=(900,1500): prev is (0,0,154,254) and next is (846,1446,1116,1716). With
        // mIsVLayout set, prev is (46,0,100,254) and next is (900,1446,954,1716).
        mTurnPagePoints = new TwoPointF();
        mTurnPagePoints.mPoint1.x = pointAX;
        mTurnPagePoints.mPoint1.y = pointAY;
        mTurnPagePoints.mPoint2.x = pointBX;
        mTurnPagePoints.mPoint2.y = pointBY;
        if (!ConfigMgr.getInstance().getReadConfig().mIsVLayout) {
            mTurnPageAreaPrev = new RectF(0, 0, pointAX + mTurnPageAreaWidth / 2, pointAY + mTurnPageAreaWidth / 2);
            mTurnPageAreaNext = new RectF(pointBX - mTurnPageAreaWidth / 2,
                    pointBY - mTurnPageAreaWidth / 2,
                    pointBX + mTurnPageAreaWidth * 2,
                    pointBY + mTurnPageAreaWidth * 2);
        } else {
            mTurnPageAreaPrev = new RectF(pointAX - mTurnPageAreaWidth / 2,
                    0,
                    pointAX,
                    pointAY + mTurnPageAreaWidth / 2);

            mTurnPageAreaNext = new RectF(pointBX,
                    pointBY - mTurnPageAreaWidth / 2,
                    pointBX + mTurnPageAreaWidth / 2,
                    pointBY + mTurnPageAreaWidth * 2);
        }
    }

    @Override
    public void showHighLightView() {
        // The mode is reset to line before the message is posted, so every newly shown highlight
        // starts in line mode.
        mSelectMode = SelectMode.line;
        mHandler.sendEmptyMessage(8000);
    }

    @Override
    public void hideHighLightView() {
        mHandler.sendEmptyMessage(8001);
    }

    @Override
    public void requestRefreshView() {
        mHandler.sendEmptyMessage(7008);
    }

    private void showNoteNaviIcon(RectF rect) {
        // Sends mAnnotationRectHighlight itself as obj; drawAnnotation overwrites that instance on
        // its next strong-icon pass.
        Message msg = mHandler.obtainMessage();
        msg.what = 920035;
        msg.obj = rect;
        mHandler.sendMessage(msg);
    }


    /**
     * 设置颜色亮度
     * @param colorLightPercent
     */
    public static void setColorLightPercent(float colorLightPercent) {
        // Also copies the value into JNIPaintInfobar. A positive value re-lights the dashed
        // selection paint starting from its current color. Zero or a negative value restores
        // mSelectColor, but only when both selection paints exist.
        mColorLightPercent = colorLightPercent;
        JNIPaintInfobar.mColorLightPercent = mColorLightPercent;
        if (colorLightPercent > 0) {
            setPaintColorByLight(mPaintHighlightDashSelect, colorLightPercent);
        } else {
            if (mPaintHighlightSelect != null && mPaintHighlightDashSelect != null) {
                mPaintHighlightDashSelect.setColor(mSelectColor);
            }
        }
    }

    /**
     * Linear scan that stops at the first bookmark whose position mCore reports as inside the
     * page.
     */
    public boolean pageHasBookMark(int page) {

        if (mBookMarks == null)
            return false;

        for (BookMark bookMark : mBookMarks) {
            if (mCore.isPositionInPage(bookMark.mPositon, page)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 绘制页面书签，自动滚屏时不画
     * @param canvas
     * @param page
     */
    @Override
    public void drawDecorationAfterDrawPage(Canvas canvas, int page) {
        // Nothing is drawn during auto scroll, or when the effect mode is 3 on a single-page
        // layout. The icon's right part sits 35.5 dp from the right edge, at the top of the page.
        if (!mCore.mIsAutoScrolling) {
            if (mCore.getcurrentEffectMode() != 3 || mCore.isTwoPage()) {
                if (!mBookMarkAniming && pageHasBookMark(page)) {
                    boolean isNight = ConfigMgr.getInstance().getGeneralConfig().isReadNightMode();
                    canvas.drawBitmap(isNight ? mBookMarkBitmapNight : mBookMarkBitmap, (mCurrentWidth > 0 ? mCurrentWidth : DeviceInfor.DisplayWidth(APP
                            .getAppContext())) - Util.dipToPixel(APP.getAppContext(), 35.5f), 0, null);
                }
            }
        }
    }

    @Override
    public void correctMarkParargaphAttrBeforeDrawPage(int pageIndex, long noteId, int paraId, int paraOffSet, int realNoteCount) {
        // 查询 笔记的位置和段落
        BookHighLight bookHighLight = mIdeaDataManager.getNote(noteId);
        if (bookHighLight != null) {
            mActionColor = bookHighLight.color;
            bookHighLight.mIdea = new ParagraphIdeaBean();
            bookHighLight.mIdea.paragraphId = paraId + 1;
            bookHighLight.mIdea.paragraphOffset = paraOffSet;
            bookHighLight.mIdea.notesId = bookHighLight.id;
            bookHighLight.mIdea.noteCount = realNoteCount;
            mIdeaDataManager.updateNote(bookHighLight);
            DBAdapter.getInstance().updateHighLight(bookHighLight);

        }
    }

    /**
     * Rend前绘制搜索关键字背景
     */
    @Override
    public void drawBeforeRend(Canvas canvas, MarkRenderDrawParam markDrawParam) {
        // Only markType -2 is handled here; every other mark type draws nothing before the text is
        // rendered. The night check runs on each call, so toggling night mode takes effect on the
        // next draw.
        if (markDrawParam.markType == -2) {
            if (ConfigMgr.getInstance().getGeneralConfig().mReadNightMode) {
                mPaintSearchKeyWords.setColor(SEARCH_KEYWORDS_COLOR_NIGHT);
            } else {
                mPaintSearchKeyWords.setColor(SEARCH_KEYWORDS_COLOR);
            }
            canvas.drawRoundRect(new RectF(markDrawParam.markRect), mRoundSearchKeyWords, mRoundSearchKeyWords,
                    mPaintSearchKeyWords);
        }
    }

    @Override
    public void drawAfterRend(Canvas canvas, MarkRenderDrawParam markDrawParam) {
        // A positive lineMarkCount selects the dashed annotation style; otherwise the mark is
        // drawn as an underline or a marker-pen fill.
        if (markDrawParam.lineMarkCount > 0) {
            drawAnnotation(canvas, markDrawParam);
        } else {
            drawLineOrMarkPen(canvas, markDrawParam);
        }
    }

    private void drawAnnotation(Canvas canvas, MarkRenderDrawParam markDrawParam) {

        // Merge example with a 1 px tolerance, using rects [0,10], [10.5,20] and [30,40]. 10.5 ≤
        // 11, so the first two merge into [0,20]. 30 > 21, so [30,40] starts a new span. A rect
        // lying fully inside the current span is skipped.
        if (markDrawParam.markRects == null || markDrawParam.markRects.length == 0)
            return;

        // The strong rect is looked up by index before sorting. It stays empty when
        // sNoteIdForStrong is negative or no id in markIDs matches.
        mAnnotationRectStrong.setEmpty();
        int annotationSelect = -1;
        if (sNoteIdForStrong >= 0) {
            int len = markDrawParam.markIDs.length;
            for (int i = 0; i < len; i++) {
                if (sNoteIdForStrong == markDrawParam.markIDs[i]) {
                    annotationSelect = i;
                    mAnnotationRectStrong.set(markDrawParam.markRects[annotationSelect]);
                    break;
                }
            }
        }
        // Sorts the caller's markRects array in place.
        Arrays.sort(markDrawParam.markRects, mComparatorRectLeft);
        mAnnotationLstAid.clear();
        //合并连续的划线区域
        RectF rect = new RectF(markDrawParam.markRects[0]);
        int countRects = markDrawParam.markRects.length;
        for (int i = 1; i < countRects; i++) {
            if (markDrawParam.markRects[i].left > rect.right + mAnnotationMergeAdjust) {
                mAnnotationLstAid.add(rect);
                rect = new RectF(markDrawParam.markRects[i]);
            } else if (markDrawParam.markRects[i].right < rect.right) {

            } else {
                rect.right = markDrawParam.markRects[i].right;
            }
        }
        mAnnotationLstAid.add(rect);

        //切割比宽划线区域的连续区域
        if (!mAnnotationRectStrong.isEmpty()) {
            RectF rectNeedDelete = null;
            for (RectF rectF : mAnnotationLstAid) {
                if (rectF.left <= mAnnotationRectStrong.left && rectF.right >= mAnnotationRectStrong.right) {
                    if (rectF.left < mAnnotationRectStrong.left) {
                        RectF rectLeft = new RectF(rectF.left, rectF.top, mAnnotationRectStrong.left, rectF
                                .bottom);
                        mAnnotationLstAid.add(rectLeft);
                    }
                    if (rectF.right > mAnnotationRectStrong.right) {
                        RectF rectRight = new RectF(mAnnotationRectStrong.right, rectF.top,
                                rectF.right, rectF.bottom);
                        mAnnotationLstAid.add(rectRight);
                    }
                    rectNeedDelete = rectF;
                    break;
                }
            }
            mAnnotationLstAid.remove(rectNeedDelete);
        }
        // Every dash on the line uses one y, taken from the bottom of the leftmost rect after
        // sorting.
        float y = markDrawParam.markRects[0].bottom + LINE_OFFSET +
                DASH_OFFSET;
        if (!mAnnotationRectStrong.isEmpty()) {
            canvas.drawLine(mAnnotationRectStrong.left, y, mAnnotationRectStrong.right, y, mPaintAnnotationStrong);
            // The icon needs the global flag plus bit 4 or bit 0x10 in the strong entry's state.
            // Its rect is a triggerLength square at the strong rect's right end, centered
            // vertically. For top 100, height 30 and trigger 18: tempTop = 106, giving (right-18,
            // 106, right, 124).
            if (sIsShowNoteNaviIcon && ((markDrawParam.lineStates[annotationSelect] & 4) != 0 || (markDrawParam.lineStates[annotationSelect] & 0x10) != 0)) {
                float tempTop = mAnnotationRectStrong.top + (mAnnotationRectStrong.height() - triggerLength) / 2.0f;
                mAnnotationRectHighlight.set(mAnnotationRectStrong.right - triggerLength, tempTop, mAnnotationRectStrong.right, triggerLength + tempTop);
                showNoteNaviIcon(mAnnotationRectHighlight);
            }
        }
        // The normal dashes skip the strong span, so the two styles never overlap.
        for (RectF rectF : mAnnotationLstAid) {
            canvas.drawLine(rectF.left, y, rectF.right, y, mPaintAnnotationNormal);
        }

        drawAnnotationCount(canvas, markDrawParam);
    }

    private void drawAnnotationCount(Canvas canvas, MarkRenderDrawParam markRenderDrawParam) {

        // Counts the entries whose state has bit 1 or bit 8 set. When the count is zero, no badge
        // is drawn.
        int annotationCount = 0;
        if (markRenderDrawParam.lineStates != null && markRenderDrawParam.lineStates.length > 0) {
            int countRects = markRenderDrawParam.lineStates.length;
            for (int i = 0; i < countRects; i++) {
                if ((markRenderDrawParam.lineStates[i] & 1) != 0
                        || (markRenderDrawParam.lineStates[i] & 8) != 0) {
                    annotationCount++;
                }
            }
        }

        if (annotationCount <= 0)
            return;

        // The rect comes from drawParagraphTrigger: a square at the right canvas edge, centered on
        // markRect.
        RectF isHasIdeaRectF = drawParagraphTrigger(canvas, markRenderDrawParam);

        mDrawableAnnotationCount.setBounds((int) isHasIdeaRectF.left, (int) isHasIdeaRectF.top,
                (int) isHasIdeaRectF.right, (int) isHasIdeaRectF.bottom);
        mDrawableAnnotationCount.draw(canvas);

        if (mAnnotationCountFontMetricsInt == null) {
            mAnnotationCountFontMetricsInt = mPaintAnnotationCountText.getFontMetricsInt();
        }

        float x = isHasIdeaRectF.centerX();
        // Centers the text vertically: baseline = (top + bottom - descent - ascent) / 2. For top
        // 100, bottom 118, ascent -9 and descent 3: (218 - 3 + 9) / 2 = 112.
        float y = (isHasIdeaRectF.bottom + isHasIdeaRectF.top - mAnnotationCountFontMetricsInt.descent - mAnnotationCountFontMetricsInt.ascent) / 2f;
        // Counts above 99 are shown as "99+". Single-digit counts are shifted 2 px to the right.
        if (annotationCount > 99) {
            mIdeaCountStr = "99+";
        } else {
            mIdeaCountStr = String.valueOf(annotationCount);
        }

        if (annotationCount < 10) {
            x += 2.0f;
        }

        canvas.drawText(mIdeaCountStr, x, y, mPaintAnnotationCountText);
    }

    private void drawLineOrMarkPen(Canvas canvas, MarkRenderDrawParam markRenderDrawParam) {
        // Only NOTES_TYPE_LINE and NOTES_TYPE_MARKER_PEN draw anything. When the note is found,
        // its stored notesType overrides markType; for example, markType 0 with a stored type of 1
        // draws a fill.
        switch (markRenderDrawParam.markType) {
            case NOTES_TYPE_LINE:
            case NOTES_TYPE_MARKER_PEN: {

                int notesType = markRenderDrawParam.markType;
                BookHighLight bookHighLight = mIdeaDataManager.getNote(markRenderDrawParam.markId);
                if (bookHighLight != null) {
                    mActionColor = bookHighLight.color;
                    notesType=bookHighLight.notesType;
                }
                if (notesType == NOTES_TYPE_MARKER_PEN) {
                    canvas.drawRect(markRenderDrawParam.markRect, mPaintHighlightMarkPen);
                } else {
                    float y = getLineY(markRenderDrawParam.markRect);
                    canvas.drawLine(markRenderDrawParam.markRect.left, y, markRenderDrawParam.markRect.right, y, mPaintHighlightUnderline);
                }
                break;
            }

            default:
                break;
        }
    }


    public void print() {

        Iterator<Integer> titleIterator = chapters.keySet().iterator();
        while (titleIterator.hasNext()) {
            StringBuffer sb = new StringBuffer();
            int titleIndex = titleIterator.next();
            TreeSet<Integer> notesIds = chapters.get(titleIndex);
            for (Integer noteID : notesIds) {
                sb.append(String.valueOf(noteID));
                sb.append(",");
            }

        }
    }

    /**
     * 绘制段落的位置指示器
     * @param canvas
     * @param markRenderDrawParam
     */
    @Override
    public RectF drawParagraphTrigger(Canvas canvas, MarkRenderDrawParam markRenderDrawParam) {
        // Computes the rect but draws nothing. triggerLength / 2 is integer division. For example,
        // with canvas width 1080, triggerLength 54 and markRect spanning 100..160, the center is
        // 130 and the rect is (1026, 103, 1080, 157).
        float trigger_offset = (markRenderDrawParam.markRect.top + markRenderDrawParam.markRect.bottom) / 2.0f;

        mIdeaCountBgRectF.set(canvas.getWidth() - triggerLength,
                trigger_offset - triggerLength / 2,
                canvas.getWidth(),
                triggerLength / 2 + trigger_offset);

        return mIdeaCountBgRectF;
    }

    public void setIsVertical(boolean isVertical) {
        mIsVertical = isVertical;
    }

    public void setCurrentWidth(int width, int height) {
        mCurrentWidth = width;
        mCurrentHeight = height;
    }

    private int getPercentColor(int src, float p) {
        return Color.argb((int) (Color.alpha(src) * p), Color.red(src), Color.green(src), Color.blue(src));
    }

    @Override
    public RectF drawActionTrigger(Canvas canvas, MarkRenderDrawParam markDrawParam) {
        return null;
    }

    /**
     * 图片笔记点添加特殊处理
     */
    @Override
    public void drawActiveImageEffect(Canvas canvas, RectF rect) {
        // 笔记对应当前 图片点添加 9Path图片
        if (canvas == null || rect == null)
            return;

        // The nine-patch frame is fetched on every call and stretched over the image rect grown by
        // 3 px on each side. In night mode the same rect then gets the dark overlay.
        Bitmap bg = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.video_in_book_board);
        byte[] chunk = bg.getNinePatchChunk();
        NinePatch patch = new NinePatch(bg, chunk, null);
        Rect r = new Rect((int) rect.left - 3,
                (int) rect.top - 3,
                (int) rect.right + 3,
                (int) rect.bottom + 3);
        patch.draw(canvas, r);
        if (ConfigMgr
                .getInstance()
                .getGeneralConfig()
                .isReadNightMode()) {
            canvas.drawRect(r, mNightPaint);
        }
    }

    /**
     * 若当前页为图集，添加指示器
     */
    @Override
    public void drawGalleryImageEffect(Canvas canvas, RectF imgRectF, int imgIndex,
                                       int totalImg) {
        // 图片数量标识背景
        textPaint.setAntiAlias(true);
        // The badge spans left+10dp to left+50dp horizontally and bottom-30dp to bottom-10dp
        // vertically. The label is "imgIndex + 1 / totalImg", so the index is zero-based: index 0
        // of 5 shows "1 / 5".
        textPaint.setColor(0x55000000);
        canvas.drawRoundRect(new RectF(imgRectF.left + dip10, imgRectF.bottom - dip30, imgRectF.left + dip50,
                imgRectF.bottom - dip10), dip10, dip10, textPaint);

        // 图片标识文字
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize(sp12);
        String viewString = (imgIndex + 1) + " / " + totalImg;
        float stringLengths[] = new float[viewString.length()];
        textPaint.getTextWidths(viewString, stringLengths);
        float totalLength = 0;
        for (float f : stringLengths)
            totalLength += f;
        // The text is centered on the point (left+30dp, bottom-20dp): its width is the sum of the
        // glyph widths, and baseline = center - height / 2 + |ascent|.
        float fontHeight = Math.abs(textPaint.ascent()) + textPaint.descent();

        canvas.drawText(viewString, (imgRectF.left + dip30) - totalLength / 2, imgRectF.bottom - dip20
                - fontHeight / 2 + Math.abs(textPaint.ascent()), textPaint);
    }

    /**
     * Field initializers run before the constructor body, so this paint exists before any draw
     * hook can use it, even though it is declared below them.
     */
    private TextPaint textPaint = new TextPaint();

    /******************各种判定矩形及背景、搜索关键词等**********************/
    @Override
    public void drawSelectRend(Canvas canvas, RectF rect, RectF lineRect, int type) {
        // In line mode the look follows the "HighlightNotesType" preference, not the note's own
        // type. Rect mode fills the selection with HIGHLIGHT_COLOR.
        if (mSelectMode == null) {
            return;
        }
        switch (mSelectMode) {
            case line: {
                int notesType = SPHelper.getInstance().getInt("HighlightNotesType", NOTES_TYPE_LINE_DEFAULT);
                if (notesType == NOTES_TYPE_MARKER_PEN) {
                    canvas.drawRect(rect, mPaintHighlightMarkPen);
                } else {
                    canvas.drawLine(rect.left, getLineY(rect), rect.right, getLineY(rect), mPaintHighlightUnderline);
                }
                break;
            }
            case rect: {
                canvas.drawRect(rect, mPaintHighlight);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Returns 0 for a null rect; otherwise the underline sits LINE_OFFSET below the rect's bottom.
     */
    private float getLineY(RectF rect) {
        if (rect == null)
            return 0;
        return rect.bottom + LINE_OFFSET;
    }

    /**
     * 绘制选择手柄 竖排
     */
    public void drawHandVertical(Canvas canvas) {
        // In rect mode each handle is a circle just outside the top rect's right edge or the
        // bottom rect's left edge, plus a line across that edge. In line mode only the circles are
        // drawn, placed using the line rects' left x.
        boolean start = false;
        boolean end = false;
        if ((mShowFlag & SHOW_FLAG_BEGIN) == SHOW_FLAG_BEGIN) {
            start = true;
        }
        if ((mShowFlag & SHOW_FLAG_END) == SHOW_FLAG_END) {
            end = true;
        }
        if (mSelectMode == SelectMode.rect) {
            if (start) {
                canvas.drawCircle(mLineInfo.topMarkRect.right + mRadius, mLineInfo.topMarkRect.top, mRadius,
                        mPaintHighlightSelect);
                canvas.drawLine(mLineInfo.topMarkRect.right, mLineInfo.topMarkRect.top,
                        mLineInfo.topMarkRect.left, mLineInfo.topMarkRect.top,
                        mPaintHighlightSelect);
            }
            if (end) {
                canvas.drawCircle(mLineInfo.bottomMarkRect.left - mRadius, mLineInfo.bottomMarkRect.bottom,
                        mRadius, mPaintHighlightSelect);
                canvas.drawLine(mLineInfo.bottomMarkRect.left, mLineInfo.bottomMarkRect.bottom,
                        mLineInfo.bottomMarkRect.right, mLineInfo.bottomMarkRect.bottom,
                        mPaintHighlightSelect);
            }
        } else {
            if (start) {
                canvas.drawCircle(mLineInfo.topLineRect.left, mLineInfo.topMarkRect.top, mRadius,
                        mPaintHighlightSelect);
            }
            if (end) {
                canvas.drawCircle(mLineInfo.bottomLineRect.left, mLineInfo.bottomMarkRect.bottom,
                        mRadius, mPaintHighlightSelect);
            }
        }
    }

    /**
     * 绘制选择手柄
     */
    public void drawHand(Canvas canvas) {

        // The handle color is reset on every call, because the line-mode branch below may have
        // switched it to a marker-pen color.
        if (ConfigMgr.getInstance().getGeneralConfig().isReadNightMode()) {
            mPaintHighlightSelect.setColor(COLOR_NIGHT_HANDLE_SELECT);
        } else {
            mPaintHighlightSelect.setColor(HighLighter.COLOR_HANDLE_SELECT);
        }

        // Delegates only after the color is set, so vertical handles also follow night mode.
        if (mIsVerticalLayout) {
            drawHandVertical(canvas);
            return;
        }


        boolean start = false;
        boolean end = false;
        if ((mShowFlag & SHOW_FLAG_BEGIN) == SHOW_FLAG_BEGIN) {
            start = true;
        }
        if ((mShowFlag & SHOW_FLAG_END) == SHOW_FLAG_END) {
            end = true;
        }
        // Horizontal rect mode: the start handle is a circle above the top-left corner with a stem
        // down the left edge, and the end handle is a circle below the bottom-right corner with a
        // stem up the right edge.
        if (mSelectMode == SelectMode.rect) {
            if (start) {
                // 选中start
                canvas.drawCircle(mLineInfo.topMarkRect.left, mLineInfo.topMarkRect.top - mRadius,
                        mRadius, mPaintHighlightSelect);
                // 画直线
                canvas.drawLine(mLineInfo.topMarkRect.left, mLineInfo.topMarkRect.top,
                        mLineInfo.topMarkRect.left, mLineInfo.topMarkRect.bottom,
                        mPaintHighlightSelect);
            }
            if (end) {
                // 选中end
                canvas.drawCircle(mLineInfo.bottomMarkRect.right, mLineInfo.bottomMarkRect.bottom
                        + mRadius, mRadius, mPaintHighlightSelect);
                // 画直线
                canvas.drawLine(mLineInfo.bottomMarkRect.right, mLineInfo.bottomMarkRect.bottom,
                        mLineInfo.bottomMarkRect.right, mLineInfo.bottomMarkRect.top,
                        mPaintHighlightSelect);
            }
        } else {
            // In line mode, handles take the marker-pen fill colors when the preference selects
            // marker pen, and the handle color otherwise. The circles sit on the bottom edges of
            // the line rects.
            int UNDERLINE_COLOR = NOTES_TYPE_MARKER_PEN;
            int notesType = SPHelper.getInstance().getInt("HighlightNotesType", NOTES_TYPE_LINE_DEFAULT);
            if (notesType == UNDERLINE_COLOR) {
                if (ConfigMgr.getInstance().getGeneralConfig().isReadNightMode()) {
                    mPaintHighlightSelect.setColor(COLOR_NIGHT_RECT);
                } else {
                    mPaintHighlightSelect.setColor(COLOR_RECT);
                }
            } else {
                mPaintHighlightSelect.setColor(ConfigMgr.getInstance().getGeneralConfig().isReadNightMode()
                        ? COLOR_NIGHT_HANDLE_SELECT : COLOR_HANDLE_SELECT);
            }
            if (start) {
                canvas.drawCircle(mLineInfo.topMarkRect.left, mLineInfo.topLineRect.bottom, mRadius,
                        mPaintHighlightSelect);
            }
            if (end) {
                canvas.drawCircle(mLineInfo.bottomMarkRect.right,
                        mLineInfo.bottomLineRect.bottom, mRadius, mPaintHighlightSelect);
            }
        }
    }

    /**
     * save and restore wrap the playback so any matrix or clip changes recorded in the picture do
     * not reach later drawing on this canvas.
     */
    public void drawPicture(Canvas canvas) {
        if (mPicture == null)
            return;
        canvas.save();
        mPicture.draw(canvas);
        canvas.restore();
    }

    /**
     * 绘制翻页区域
     * @param canvas
     */
    public void drawTurnPageArea(Canvas canvas) {

        // Both areas are drawn only after setHighlightTurnPagePoints has run; a new Paint is built
        // on each call.
        Paint turnPageAreaPaint = new Paint();
        turnPageAreaPaint.setColor(0x11FF0000);
        turnPageAreaPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        if (mTurnPagePoints != null) {
            canvas.save();
            canvas.drawRect(mTurnPageAreaPrev, turnPageAreaPaint);
            canvas.restore();

            canvas.save();
            canvas.drawRect(mTurnPageAreaNext, turnPageAreaPaint);
            canvas.restore();
        }
    }

    /**
     * The chosen area grows rightward from its left edge in proportion to percent. For a prev area
     * spanning left 0 to right 154 and percent 0.5, the animated right edge is 77.
     */
    public void drawTurnPageAreaAnim(Canvas canvas, boolean isPrePage, float percent) {

        Paint turnPageAreaPaint = new Paint();
        turnPageAreaPaint.setColor(0x1100FFFF);

        if (mTurnPagePoints == null)
            return;

        if (isPrePage) {
            mTurnPageAreaAnim.left = mTurnPageAreaPrev.left;
            mTurnPageAreaAnim.top = mTurnPageAreaPrev.top;
            mTurnPageAreaAnim.right = mTurnPageAreaPrev.left + (mTurnPageAreaPrev.right - mTurnPageAreaPrev.left) * percent;
            mTurnPageAreaAnim.bottom = mTurnPageAreaPrev.bottom;
        } else {
            mTurnPageAreaAnim.left = mTurnPageAreaNext.left;
            mTurnPageAreaAnim.top = mTurnPageAreaNext.top;
            mTurnPageAreaAnim.right = mTurnPageAreaNext.left + (mTurnPageAreaNext.right - mTurnPageAreaNext.left) * percent;
            mTurnPageAreaAnim.bottom = mTurnPageAreaNext.bottom;
        }

        if (mTurnPagePoints != null) {
            canvas.save();
            canvas.drawRect(mTurnPageAreaAnim, turnPageAreaPaint);
            canvas.restore();
        }
    }

    /**
     * Only the handler is cleared. Later hooks that post messages, such as setPoints or
     * showHighLightView, dereference mHandler and so must not run after this.
     */
    public void recycle() {
        mHandler = null;
    }

    public enum SelectMode {
        line, rect
    }

    public SelectMode getSelectMode() {
        return mSelectMode;
    }

    public void setSelectMode(SelectMode type) {
        mSelectMode = type;
    }

    /**
     * When the lightness percent is zero or less, the paint gets the color unchanged; otherwise
     * its HSL lightness is replaced.
     */
    public void setSelectColor(int color) {

        mSelectColor = color;
        setPaintColorByLight(mPaintHighlightDashSelect, mSelectColor, mColorLightPercent);
    }


    private static void setPaintColorByLight(Paint paint, float colorLightPercent) {
        if (paint == null)
            return;
        setPaintColorByLight(paint, paint.getColor(), colorLightPercent);
    }

    private static void setPaintColorByLight(Paint paint, int color, float colorLightPercent) {
        if (paint == null)
            return;
        paint.setColor(changeColorByLight(color, colorLightPercent));
    }

    private static void setDrawableColorByLight(GradientDrawable drawable, int color, float colorLightPercent) {
        if (colorLightPercent > 0) {
            drawable.setColor(changeColorByLight(color, colorLightPercent));
        } else {
            drawable.setColor(color);
        }
    }

    /**
     * Hue and saturation are kept, and the lightness is taken from the static mColorLightPercent.
     * The argument only decides whether to convert at all.
     */
    private static int changeColorByLight(int color, float colorLightPercent) {
        if (colorLightPercent > 0) {
            float[] hsl = new float[3];
            Util.rgb2hsl(color, hsl);
            color = Util.hsl2rgb(hsl[0], hsl[1], mColorLightPercent);
        }
        return color;
    }

    /**
     * Same scan as pageHasBookMark, but it asks the core whether the position lies in the current
     * page.
     */
    public boolean currPageIsHasBookMark() {

        if (mBookMarks == null)
            return false;

        for (BookMark bookMark : mBookMarks) {
            if (mCore.isPositionInCurPage(bookMark.mPositon)) {
                return true;
            }
        }
        return false;
    }

    /**
     * correctMarkParargaphAttrBeforeDrawPage and drawLineOrMarkPen dereference this manager, so it
     * must be set before those hooks run.
     */
    public void setIdeaManager(IdeaManager ideaManager) {
        mIdeaDataManager = ideaManager;
    }

    public void setConfigChanger(ConfigChanger configChanger) {
        mConfigChanger = configChanger;
    }

    /**
     * Empty hooks: the start and end of a page draw need no extra work here.
     */
    @Override
    public void drawPageBegin() {

    }

    @Override
    public void drawPageEnd() {

    }
}
