/*
 * Draws a reading-theme preview tile. It fills the canvas with the theme's background image,
 * scaled to the clip bounds, or with its background color when no image is used or the bitmap is
 * not available. It then draws the theme name, horizontally centered, in the theme's font color
 * and typeface. The constructor precomputes the paint and baseline offset that draw reuses.
 */
package com.torbedor.iReader.ui.extension.pop.item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.FontMgr;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.read.Config.Config_Read_Theme;
import com.torbedor.iReader.tools.Util;

public class Drawable_Theme extends AbsDrawAble {

	private float mWidth;
	private Paint mPaint;
	private String mShowName;
	private float mFixH;
	private Config_Read_Theme mTheme;

	public Drawable_Theme(Config_Read_Theme Config_Read_Theme, int mWidth) {
		mTheme = Config_Read_Theme;
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(mTheme.fontColor);
		mPaint.setTextSize(Util.inToPixel(
				APP.getAppContext(), 0.07f));
		mPaint.setTypeface(FontMgr.getInstance().getTypeface(
				mTheme.fontFamily));
		mPaint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetricsInt fm = mPaint.getFontMetricsInt();
		// Offset from the vertical center to the text baseline, using int font metrics and integer
		// division; e.g. top -30 and bottom 8 give 38/2 - 8 = 11, so the baseline sits 11 px below
		// center.
		mFixH = (fm.bottom - fm.top) / 2 - fm.bottom;
		this.mWidth = mWidth;
		mShowName = mTheme.mThemeName;
	}

	/**
	 * Changes only the text color; the typeface and shown name keep the values set at
	 * construction.
	 */
	public void setConfig_Read_Theme(Config_Read_Theme mTheme) {
		this.mTheme = mTheme;
		mPaint.setColor(mTheme.fontColor);
	}

	public void showName(String showName) {
		mShowName = showName;
	}

	@Override
	public void draw(Canvas canvas) {
		if (mTheme.usBgImg) {
			Bitmap b = VolleyLoader.getInstance().get(APP.getAppContext(),
					mTheme.bgImgPath);
			if (b != null) {
				Rect rt = canvas.getClipBounds();
				// The source rect is the whole bitmap, so the image is stretched to fill the clip
				// bounds regardless of aspect ratio.
				canvas.drawBitmap(b,
						new Rect(0, 0, b.getWidth(), b.getHeight()), rt, null);
			} else {
				canvas.drawColor(mTheme.bgColor);
			}
		} else {
			canvas.drawColor(mTheme.bgColor);
		}
		// Center alignment makes x the text midpoint; y is half the clip bottom plus the baseline
		// offset.
		canvas.drawText(mShowName, mWidth / 2,
				canvas.getClipBounds().bottom / 2 + mFixH, mPaint);
	}
}
