/*
 * Draws a reader's top and bottom information bars onto a Canvas through the IJNIPaintInfoBar
 * interface. drawToCanvas reads the area's bit flags to choose the bars. For each chosen bar it
 * can wipe the bar's rectangle and refill it with the page color, then translates the canvas to
 * the bar's top so all drawing uses bar-relative y values. Text goes through StringInfoDrawable
 * and the battery through BatteryDrawable. Both inner classes share the outer mTextPaint and its
 * cached font metrics. setPaintParam sets the translucent color that mTextPaint and mBatteryPaint
 * then draw with.
 */
package com.torbedor.iReader.JNI.reflect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetricsInt;
import android.graphics.Paint.Style;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.format.Time;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.graphics.IJNIPaintInfoBar;
import com.torbedor.iReader.JNI.ui.JNIInformation;
import com.torbedor.iReader.JNI.ui.JNIInformationbarArea;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.ReadSettings;
import com.torbedor.iReader.tools.Util;
import com.torbedor.read.iReader.plugin.R;

import java.text.DecimalFormat;

public class JNIPaintInfobar implements IJNIPaintInfoBar
{
    private static final int UNIT = Util.dipToPixel(APP.getAppContext(), 1);// 1dp对应的像素值
    private static final int BOTTOM_IDEA_MAX_WIDTH = APP.getResources().getDimensionPixelSize(R.dimen.txt_idea_bottom_width); // 想法数背景的宽度,单位是px
    public static final int MAX_IDEA_COUNT = 99;//想法数显示的最大值
    /**
     * Public and static, so one value serves every instance; here it is only tested against zero
     * to pick the light or dark idea-badge colors.
     */
    public static float mColorLightPercent;
    public static final int BATTARY_TIME_MARGIN = Util.dipToPixel(4);//时间电池占用宽度间距
    /** 显示哪块的信息区块 */
    enum FLAG_SHOW_INFOBAR
    {
        FLAG_SHOW_INFOBAR_TOP,
        FLAG_SHOW_INFOBAR_BOTTOM,
    };

    protected Time mTime;
    protected BatteryDrawable mBatteryDrawable;
    protected StringInfoDrawable mStringInfoDrawable;
    protected DecimalFormat mFormater;

    protected Paint mClearPaint;
    protected Paint mIdeaTextPaint;
    protected Paint mIdeaBgPaint;
    //信息栏文字画笔
    protected Paint mTextPaint;
    //电池图标画笔
    protected Paint mBatteryPaint;

    /**
     * Font descent of mTextPaint (positive, below the baseline); used with mTextH to turn a top y
     * into a baseline y.
     */
    protected float mTextFixH;
    protected float mTextH;

    protected Rect mTempRect;
    protected String mChapName;
    protected String mBookName;
    /**
     * Set true in the constructor, which makes the bottom bar show "index/count" instead of a read
     * percentage.
     */
    protected boolean mShowPositionByPage;


    /**
     * Font metrics are measured once here, so mTextH and mTextFixH match mTextPaint only while its
     * text size stays the 0.088-inch size set below.
     */
    public JNIPaintInfobar()
    {
        mTime = new Time();
        mBatteryDrawable = new BatteryDrawable();
        mStringInfoDrawable = new StringInfoDrawable();
        mFormater = new DecimalFormat("0.00"); // 构造方法的字符格式这里如果小数不足2位,会以0补足

        mClearPaint = new Paint();
        mIdeaTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIdeaTextPaint.setTextSize(Util.dipToPixel(APP.getAppContext(), 8));
        mIdeaBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mIdeaBgPaint.setTextSize(Util.dipToPixel(APP.getAppContext(), 8));

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setTextSize(Util.inToPixel(APP.getAppContext(), 0.088f));


        mBatteryPaint = new Paint();
        mBatteryPaint.setAntiAlias(true);

        //计算基于基线的文字高度,以保证各部分文字基本对齐
        FontMetricsInt fontMetricsInt = mTextPaint.getFontMetricsInt();
        mTextFixH = fontMetricsInt.descent;
        mTextH = fontMetricsInt.descent - fontMetricsInt.ascent;//ascent和descent是基于基线的负数和正数
        mTempRect = new Rect();
        //页码显示类型
        mShowPositionByPage = true;

        // The battery display mode is read from the read config once, when the object is built.
        mBatteryDrawable.setBatteryShowType(ConfigMgr.getInstance().getReadConfig().mEnableShowBatteryNumber ? BatteryDrawable.SHOWTYPE_NUMBER : BatteryDrawable.SHOWTYPE_ICON);

    }

    @Override
    public void drawToCanvas(JNIInformation information, Canvas canvas, JNIInformationbarArea area, boolean bBarClear)
	{
		// With mLanguage set, both names pass through core.convertStrFanJian with mode 1; only
		// mChapName is drawn in this file.
		if (ConfigMgr.getInstance().getReadConfig().mLanguage) {
			mChapName = core.convertStrFanJian(information.mChapName, 1);
			mBookName = core.convertStrFanJian(information.mBookName, 1);
		} else {
			mChapName = information.mChapName;
			mBookName = information.mBookName;
		}
		// The arithmetic shift keeps the top byte and the mask keeps the low 24 bits, so the OR
		// gives back the full ARGB of mPageColor; 0 means the wiped bar is left transparent.
		int shitAlpha = (information.mPageColor >> 24 << 24) | (information.mPageColor & 0xffffff);
		// Page index -3 skips all drawing; the names above are still refreshed first.
		if (information.mPageIndex == -3)// 不画
			return;
		if (canvas == null)
			return;
		// 显示顶部区域
		if ((area.mShowBarFlag & 1 << FLAG_SHOW_INFOBAR.FLAG_SHOW_INFOBAR_TOP.ordinal()) > 0) {
			int left = (int) information.mTopInfoRect.left;
			int top = (int) information.mTopInfoRect.top;
			int right = (int) information.mTopInfoRect.right;
			int w = (int) information.mTopInfoRect.width();
			int h = (int) information.mTopInfoRect.height();

			// The layout counts as landscape only on a cutout screen with the system bar hidden,
			// in portrait or in the upper multi-window pane.
			boolean isLand = (ReadSettings.isCutoutScreen && !ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar && (APP.isScreenPortrait || (APP.isInMultiWindowMode && !APP.isInMultiWindowBottom))) ? true : false;
			Align bookL = Align.LEFT;

			// CLEAR mode wipes the bar's pixels to transparent; the xfermode is reset before
			// anything else is drawn with mTextPaint, and the wiped area is then refilled with the
			// page color when that color is nonzero.
			if (bBarClear) {
				mTempRect.set(left, top, right, top + h);
				mTextPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
				canvas.drawRect(mTempRect, mTextPaint);
				mTextPaint.setXfermode(null);
				if (shitAlpha != 0) {
					mClearPaint.setColor(shitAlpha);
					canvas.drawRect(mTempRect, mClearPaint);
				}
			}
			// Paired with restore below, so the translate does not leak into the bottom bar or the
			// caller.
			canvas.save();
			canvas.translate(0, top);
			if (ReadSettings.isCutoutScreen) {
				left = Math.max(ReadSettings.cutoutInset, left);
			}
			// In the cutout case the chapter name may run from left up to where a centered cutout
			// starts; otherwise it gets two fifths of the bar, e.g. 432 px of 1080.
			int width = isLand ? (w - ReadSettings.getCutoutWidth()) / 2 - left : ((w * 2) / 5);
			// Vertical Align.RIGHT places the chapter text at the bottom of the top bar, starting
			// at x = left.
			mStringInfoDrawable.drawInfo(canvas, mTextPaint, left, width, h, mChapName, bookL, Align.RIGHT);
			canvas.restore();
		}

		// 显示底部区域
		if ((area.mShowBarFlag & 1 << FLAG_SHOW_INFOBAR.FLAG_SHOW_INFOBAR_BOTTOM.ordinal()) > 0) {
			int left = (int) information.mBottomInfoRect.left;
			int top = (int) information.mBottomInfoRect.top;
			int right = (int) information.mBottomInfoRect.right;
			int w = (int) information.mBottomInfoRect.width();
			int h = (int) information.mBottomInfoRect.height();
			if (bBarClear) {
				mTempRect.set(left, top, right, top + h);
				mTextPaint.setXfermode(new PorterDuffXfermode(Mode.CLEAR));
				canvas.drawRect(mTempRect, mTextPaint);
				mTextPaint.setXfermode(null);
				if (shitAlpha != 0) {
					mClearPaint.setColor(shitAlpha);
					canvas.drawRect(mTempRect, mClearPaint);
				}
			}
			canvas.save();
			canvas.translate(0, top);

			// Page text and time text each get a quarter of the bar width before being truncated.
			int restWidth = (w / 4);
			String percent_page;
			// 显示百分比
			if (mShowPositionByPage == false) {
				// Floor truncates instead of rounding, e.g. 0.123456 gives 1234 and then "12.34%",
				// and 0.99999 shows "99.99%" rather than "100.00%".
				double read_percent = Math.floor(information.mReadPercent * 10000);
				percent_page = mFormater.format(read_percent / 100) + "%";
			} else {
				// Index -1 shows the paging string and -2 shows nothing; any other value gives
				// text such as "3/120".
				if (information.mPageIndex == -1)
					percent_page = APP.getString(R.string.paging);
				else if (information.mPageIndex == -2)
					percent_page = "";
				else
					percent_page = information.mPageIndex + "/" + information.mPageCount;
			}
			// Horizontal Align.RIGHT makes pageRight the text's right edge, pulled in by the
			// cutout inset but never beyond right.
			int pageRight = ReadSettings.isCutoutScreen ? Math.min(right - ReadSettings.cutoutInset, right) : right;
			mStringInfoDrawable.drawInfo(canvas, mTextPaint, pageRight, restWidth, h, percent_page, Align.RIGHT, Align.LEFT);

			// 计算电池图标应该占用的宽度
			int batteryLeft = ReadSettings.isCutoutScreen ? Math.max(ReadSettings.cutoutInset, left) : left;
			// 显示时间
			int leftTime = batteryLeft + mBatteryDrawable.getBatteryWidth() + BATTARY_TIME_MARGIN;
			mStringInfoDrawable.drawInfo(canvas, mTextPaint, leftTime, restWidth, h, getTimeStringNow(), Align.LEFT, Align.LEFT);
			// 显示电池
			mBatteryDrawable.drawBattery(canvas, mBatteryPaint, batteryLeft, h, information.mPowerPercent, Align.LEFT, Align.LEFT);

			// A null count becomes "0", and unparsable text leaves the count at 0, so the badge is
			// hidden in both cases.
			int iIdeaCount = 0;
			try {
				iIdeaCount = Integer.parseInt(information.mIdeaCount == null ? "0" : information.mIdeaCount);
			} catch (Exception e) {
				// 无法解析时按0处理
			}
			// 显示下方的想法数
			if (iIdeaCount > 0) {
				int middle = (left + right) / 2;
				// The badge background is BOTTOM_IDEA_MAX_WIDTH wide and centered between left and
				// right.
				float bgLeft = (left + right - BOTTOM_IDEA_MAX_WIDTH) / 2;
				float bgRight = bgLeft + BOTTOM_IDEA_MAX_WIDTH;
				// When mColorLightPercent is 0 the badge is 20% black with 60% white text;
				// otherwise it is 20% white with 40% black text.
				mIdeaBgPaint.setColor(mColorLightPercent == 0 ? getPercentColor(Color.BLACK, 0.2f) : getPercentColor(Color.WHITE, 0.2f));
				mIdeaTextPaint.setColor(mColorLightPercent == 0 ? getPercentColor(Color.WHITE, 0.6f) : getPercentColor(Color.BLACK, 0.4f));

				FontMetricsInt fontMetricsInt = mIdeaBgPaint.getFontMetricsInt();
				float textH = fontMetricsInt.bottom - fontMetricsInt.top;
				// The badge height is 1.2 text heights, capped by mBarHeightB, minus 1 dp; a
				// corner radius of half that height gives a pill shape.
				float bgBottom = Math.min(area.mBarHeightB, textH * 1.2f) - UNIT;
				RectF bgRect = new RectF(bgLeft, 0, bgRight, bgBottom);
				float round = bgBottom / 2;
				canvas.drawRoundRect(bgRect, round, round, mIdeaBgPaint);

				// Counts above MAX_IDEA_COUNT are shown as "99+".
				String ideaText = iIdeaCount > MAX_IDEA_COUNT ? "99+" : String.valueOf(iIdeaCount);
				mStringInfoDrawable.drawInfo(canvas, mIdeaTextPaint, middle, BOTTOM_IDEA_MAX_WIDTH, h, String.format(APP.getString(R.string.txt_bottom_idea_count), ideaText), Align.CENTER, Align.LEFT);
			}
			canvas.restore();
		}
	}
	/**
	 * Scales only the alpha, e.g. Color.BLACK at 0.2 gives alpha (int)(255*0.2)=51 with RGB
	 * unchanged.
	 */
	private int getPercentColor(int color, float percent) {
		int a = (int) (Color.alpha(color)  * percent);
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		return Color.argb(a, r, g, b);
	}

    /**
     * Draws the battery either as " | NN%" text in mTextPaint or as a stroked shell with a
     * proportional fill and a rounded head in the paint passed in.
     */
    public class BatteryDrawable
    {
        public static final int SHOWTYPE_ICON = 1;
        public static final int SHOWTYPE_NUMBER = 2;

        //电池头的高度
        int mBatteryHeadHeight;
        //电池头的宽度
        int mBatteryHeadWidth;
        //电池壳的宽度
        int mBatteryShellWidth;
        //电池壳的高度
        int mBatteryShellHeight;
        //电池边、头之间的间距
        int mBatterySpaceBetweenShellHead;
        //电池边框圆角半径
        int mBatteryShellRadius;
        //边框粗细
        int mBatteryShellStrokeWidth;
        //电池内边与边框之间的间距
        int mBatterySpaceBetweenShellPer;
        // 电池的左边位置
        int mBatteryLeft;

        // 电池显示的类型
        int mBatteryShowType;

        Rect mRect;
        RectF mRectF;

        public BatteryDrawable()
        {
            mRect = new Rect();
            mRectF = new RectF();
            calcBatteryInfo(APP.getAppContext());

        }

        /**
         * @param canvas
         * @param powerPercent  0.0-1.0的比例
         * @param align         可选left，right，用于detect X的位置相对于电池图标的位置
         * @param vAlign        可选top,center,bottom，用于detect Y的位置相对于当前文字内容的位置
         */
        @SuppressLint("DefaultLocale")
		public void drawBattery(Canvas canvas, Paint paint, int l, int h,
                float powerPercent, Align align, Align vAlign)
        {
            // Number mode draws with mTextPaint instead, so this alignment only matters for the
            // icon paint.
            paint.setTextAlign(Paint.Align.LEFT);
            if (mBatteryShowType == SHOWTYPE_NUMBER)
            {
                mTextPaint.setTextAlign(align);
              //计算文字基线的纵坐标
				float y = vAlign == Align.LEFT ? (mTextH - mTextFixH)
						: align == Align.CENTER ? ((h - mTextH) / 2 + mTextH - mTextFixH)
								: (h - mTextH + mTextH - mTextFixH);
				// With vAlign LEFT the baseline is mTextH - mTextFixH, i.e. the text top sits at y
				// 0. Otherwise align CENTER centers the text in h, and any other align puts the
				// text bottom at h. powerPercent 0.75 prints " | 75%".
				canvas.drawText(String.format(" | %d%%", (int) (powerPercent * 100)), l, y, mTextPaint);
			} else {
				canvas.save();
				// Vertical placement: LEFT centers the shell within the text height when the text
				// is taller, CENTER centers it in h, and any other value puts it at the bottom of
				// h; both of the latter clamp to 0 when h is smaller than the shell.
				if(vAlign ==  Align.LEFT)
                {
                    // 在文字比电池高的情况下,电池在文字高度内居中
                    if (mTextH > mBatteryShellHeight)
                    {
                        canvas.translate(0, (mTextH - mBatteryShellHeight) / 2);
                    }
                }
                else if (vAlign == Align.CENTER)
                {
                    canvas.translate(0, ((h - mBatteryShellHeight) / 2) < 0 ? 0 : (h - mBatteryShellHeight) / 2);
                }
                else
                {
                    // 如果infobar的高度比电池小，那么电池默认就从零开始画
                    canvas.translate(0, ((h - mBatteryShellHeight) < 0 ? 0 : (h - mBatteryShellHeight)));
                }
                // 只绘制描边路径,例如一个空心矩形，你用drawRect来画绘制四条边框，但不绘制的矩形内部区域。
                paint.setStyle(Style.STROKE);
                paint.setStrokeWidth(mBatteryShellStrokeWidth);
                // With LEFT, l is the battery's left edge; with RIGHT, l is its right edge. With
                // any other align, mBatteryLeft keeps its value from the previous call.
                if (align == Align.LEFT)
                {
                    mBatteryLeft = l;
                }
                else if (align == Align.RIGHT)
                {
                    mBatteryLeft = l - getBatteryWidth();
                }
             // 电池壳子的区域
				int left = mBatteryLeft;
				int right = left + mBatteryShellWidth;
				int bottom = 0 + mBatteryShellHeight;
				int top = 0;
				// The stroke is centered on the path, so the rectangle is inset by half the stroke
				// width to keep the outline inside the shell bounds.
				mRectF.set(left + mBatteryShellStrokeWidth / 2f, top + mBatteryShellStrokeWidth / 2f, right - mBatteryShellStrokeWidth / 2f, bottom - mBatteryShellStrokeWidth / 2f);
				canvas.drawRoundRect(mRectF, mBatteryShellRadius, mBatteryShellRadius, paint);
				// 电池芯子的区域
                left = left + mBatterySpaceBetweenShellPer;
                top = top + mBatterySpaceBetweenShellPer;
                //电量填充的右边界随剩余电量从右向左收缩
                int rightPer = right - mBatterySpaceBetweenShellPer - (int) ((1.0f - powerPercent) * (mBatteryShellWidth - mBatterySpaceBetweenShellPer * 2));
                bottom = bottom - mBatterySpaceBetweenShellPer;
                paint.setStyle(Style.FILL);
                mRect.set(left, top, rightPer, bottom);
                canvas.drawRect(mRect, paint);


                // 画电池头
                left = mBatteryLeft + mBatteryShellWidth + mBatterySpaceBetweenShellHead - mBatteryHeadWidth;
                right = left + 2 * mBatteryHeadWidth;
                top = (mBatteryShellHeight - mBatteryHeadHeight) / 2 >= 0 ? (mBatteryShellHeight - mBatteryHeadHeight) / 2
                        : 0;
                bottom = top + 2 * mBatteryHeadWidth;
                mRectF.set(left, top, right, bottom);
                // With useCenter, a sweep from -90 to 0 degrees fills the upper-right quarter disk
                // of radius mBatteryHeadWidth.
                canvas.drawArc(mRectF, -90, 90, true, paint);
                //画头柱
                int h1 = mBatteryHeadHeight - 2 * mBatteryHeadWidth;
                if (h1 > 0)
                {
                    mRect.set(left + mBatteryHeadWidth, top + mBatteryHeadWidth, right, top + mBatteryHeadWidth + h1);
                    canvas.drawRect(mRect, paint);
                    top = top + h1;
                }
                mRectF.set(left, top, right, top + 2 * mBatteryHeadWidth);
                // A sweep of 0 to 90 degrees fills the lower-right quarter, closing the rounded
                // head.
                canvas.drawArc(mRectF, 0, 90, true, paint);
                canvas.restore();
            }
        }

        private void calcBatteryInfo(Context context)
        {
            mBatteryShellWidth = CONSTANT.DP_20 - CONSTANT.DP_1;
            mBatteryShellHeight = CONSTANT.DP_11;
            mBatteryShellRadius = CONSTANT.DP_2;
            mBatteryShellStrokeWidth = CONSTANT.DP_1;
            mBatterySpaceBetweenShellPer = CONSTANT.DP_2;
            mBatterySpaceBetweenShellHead = PluginRely.getDimen(R.dimen.common_divider_height);
            mBatteryHeadWidth = PluginRely.getDimen(R.dimen.dp_1_33);
            mBatteryHeadHeight = mBatteryHeadWidth + CONSTANT.DP_2;
        }

        /**
         * Number mode measures the widest text " | 100%" so the time position does not move as the
         * percentage changes; icon mode is shell plus gap plus one head radius, matching where the
         * head ends.
         */
        public int getBatteryWidth()
        {
            if (mBatteryShowType == SHOWTYPE_NUMBER)
            {
                return (int) mTextPaint.measureText(" | 100%");
            }
            return mBatteryHeadWidth + mBatteryShellWidth + mBatterySpaceBetweenShellHead;
        }

        public void setBatteryShowType(int type){
            mBatteryShowType = type;
        }
    }
    /**
     * Draws one line of aligned text into a bar of height h, cutting it to fit width and ending it
     * with "...".
     */
    public class StringInfoDrawable
    {
        Paint.FontMetricsInt metricsInt = new Paint.FontMetricsInt();
        Rect mRect = new Rect();
        /**
         * 
         * @param canvas
         * @param paint
         * @param l
         * @param align
         *            文字的对齐方式
         */
        public void drawInfo(Canvas canvas, Paint paint, int l, int width, int h, String text, Align align, Align v)
        {
        	if(text == null){
        		return;
        	}
        	float x = l;
        	float y = 0;
            paint.setTextAlign(align);

            //坐标在左下角的某个位置，中心线不是0点,因此需要调整Y的值。
        	paint.getTextBounds(text, 0, text.length(), mRect);
        	paint.getFontMetricsInt(metricsInt);

        	float descentTxt = metricsInt.descent;
        	float txtH = metricsInt.descent - metricsInt.ascent;
    		// v picks the text block's top: LEFT at 0, CENTER in the middle of h, RIGHT at the
    		// bottom. Adding -ascent turns that top into the baseline, e.g. ascent -30, descent 8,
    		// h 60 with RIGHT gives 22 + 30 = 52.
    		if(v == Align.LEFT){
    			y = 0;
    		} else if (v == Align.CENTER){
    			y = (h - txtH) / 2;
    		}else if (v == Align.RIGHT){
    			y = h - txtH;
    		}
    		y += txtH - descentTxt;

            float[] textBuf = new float[text.length()];
            paint.getTextWidths(text, textBuf);
            float detectWidth = mRect.width();

            String str = text;
            // Widths are summed as truncated ints until the sum reaches width. With 10 px
            // characters and width 35 the loop breaks at index 3, the decrement gives 2, and the
            // result is two characters plus "..."; if the first character already overflows, only
            // "..." is drawn.
            if (detectWidth > width)
            {
            	int start = 0;
            	int end;
            	int endIndex = 0;
            	for (endIndex = start; endIndex < textBuf.length; endIndex++) {
            		end = start + (int) textBuf[endIndex];
            		if (end >= width) {
            			break;
            		}
            		start = end;
            	}
            	endIndex --;
            	if (endIndex < 0){
            		str = "...";
            	}else {
            		str = text.substring(0, endIndex) + "...";
            	}
            }
            canvas.drawText(str, x, y, paint);
        }
    }

    @Override
    public void setPaintParam(int color, float mTextSize)
    {
        // Keeps the RGB and scales the alpha to 30%, e.g. 0xFF333333 becomes alpha
        // (int)(255*0.3)=76, i.e. 0x4C333333, for both text and battery.
        int hiddenColor = color & 0xffffff | (((int)(((color >> 24) & 0xff) * 0.3f)) << 24);
        mTextPaint.setColor(hiddenColor);
        mBatteryPaint.setColor(hiddenColor);
    }

    /**
     * Reuses one Time object and formats it as 24-hour "HH:MM", e.g. "09:05".
     */
    private String getTimeStringNow()
    {
        //设置新的时间。
        mTime.setToNow();
        return mTime.format("%H:%M");
    }
}
