/*
 * Draws an optional page-index badge over a layout's children: after the children are drawn, a
 * translucent rounded box in the bottom-left corner shows "current / count". Callers turn the
 * badge on with isShowIndex and supply the numbers with setIndex, and dispatchDraw reads both on
 * each draw. Sizes are converted from dp and sp to pixels once, in each constructor, before init
 * creates the paint.
 */
package com.torbedor.iReader.read.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.tools.Util;

public class GalleryRelativeLayout extends RelativeLayout
{
    /**
     * Badge geometry in pixels: the box spans 10dp to 50dp horizontally and from 30dp to 10dp
     * above the bottom edge, so its centre is at x = 30dp, y = height - 20dp.
     */
    private int dip50;
    private int dip30;
    private int dip20;
    private int dip10;
    /**
     * Text size of the badge label in pixels.
     */
    private int sp12;
    private int currIndex;
    private int count;
    private Paint paint;
    private boolean isShowIndex;
    

    public GalleryRelativeLayout(Context context)
    {
        super(context);
        dip50 = Util.dipToPixel(getContext(), 50);
        dip30 = Util.dipToPixel(getContext(), 30);
        dip20 = Util.dipToPixel(getContext(), 20);
        dip10 = Util.dipToPixel(getContext(), 10);
        sp12 = Util.sp2px(getContext(), 12f);
        init();
    }

    public GalleryRelativeLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        dip50 = Util.dipToPixel(getContext(), 50);
        dip30 = Util.dipToPixel(getContext(), 30);
        dip20 = Util.dipToPixel(getContext(), 20);
        dip10 = Util.dipToPixel(getContext(), 10);
        sp12 = Util.sp2px(getContext(), 12f);
        init();
    }

    public GalleryRelativeLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        dip50 = Util.dipToPixel(getContext(), 50);
        dip30 = Util.dipToPixel(getContext(), 30);
        dip20 = Util.dipToPixel(getContext(), 20);
        dip10 = Util.dipToPixel(getContext(), 10);
        sp12 = Util.sp2px(getContext(), 12f);
        init();
    }

    private void init()
    {
        paint = new Paint();
    }
    
    public void isShowIndex(boolean isShowIndex)
    {
        this.isShowIndex = isShowIndex;
    }
    public void setIndex(int currIndex,int count)
    {
        this.currIndex = currIndex;
        this.count = count;
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        // Calling super first paints the children, so the badge is drawn on top of them.
        super.dispatchDraw(canvas);
        if(isShowIndex)
        {            
            // 0x55 alpha over black gives a translucent dark box.
            paint.setColor(0x55000000);
            RectF mRect = new RectF(dip10, getHeight()-dip30, dip50, getHeight()-dip10);
            canvas.drawRoundRect(mRect, dip10, dip10, paint);
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(getResources().getColor(R.color.white));
            textPaint.setTextSize(sp12);
            String text = currIndex + " / " + count;
            // The label width is the sum of the per-character advances, used to centre the text on
            // x = 30dp.
            float[] widths = new float[text.length()];
            textPaint.getTextWidths(text, widths);
            float textW = 0;
            for(float width:widths)
            {
                textW += width;
            }
            // The full line height is |ascent| + descent, because ascent is negative.
            float textH = Math.abs(textPaint.ascent()) + textPaint.descent();
            // The baseline is the box centre minus half the text height plus |ascent|, which
            // centres the glyphs vertically; for example, ascent -11 and descent 3 give height 14
            // and a baseline 4px below the centre.
            canvas.drawText(text, dip30-textW/2, getHeight() - dip20 - textH/2 + Math.abs(textPaint.ascent()), textPaint);
        }
    }
}
