/*
 * Paints the rounded background of the dictionary popup, with an optional triangular arrow
 * pointing at the selected text. Before drawing, the caller supplies the selection's two points,
 * the popup's left offset and an arrow position. dispatchDraw picks a day or night colour, paints
 * the shape, then draws the children on top.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.tools.Util;
import com.torbedor.read.iReader.plugin.R;

/**
 * 字典浮层的展示背景
 */
public class DictHighlightLinearLayout extends LinearLayout
{
    private Paint paint;
    private Path path;
    /**
     * Arrow position: 1 puts it on top (the default), 0 at the bottom, 2 leaves it out; any other
     * value draws no background.
     */
    private int position = 1;
    private Context context;
    private int radius;
    private int paramsLeft;
    private int edgeMargin;
    private int arrowSize;
    private int bottomPadding;
    /**
     * Must be set before the first draw, since drawHighlight reads it unguarded.
     */
    private TwoPointF points;

    public DictHighlightLinearLayout(Context context)
    {
        super(context);
        initViews(context);
    }

    public DictHighlightLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initViews(context);
    }

    public void setParamsLeft(int paramsLeft)
    {
        this.paramsLeft = paramsLeft;
    }

    private void initViews(Context context)
    {
        this.context = context;
        radius = Util.dipToPixel(context, 4);
        edgeMargin = Util.dipToPixel(context, 5);
        arrowSize = Util.dipToPixel(context, 10);
        bottomPadding = Util.dipToPixel(context, 15);
        paint = new Paint();
        paint.setAntiAlias(true);
        path = new Path();
        // Without this the layout skips its own drawing and no background would appear.
        setWillNotDraw(false);

    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public void setTwoPointF(TwoPointF mLastPoints)
    {
        this.points = mLastPoints;
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        if (ConfigMgr.getInstance().getGeneralConfig().isReadNightMode())
        {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.nightReadHighLightBg));
        }
        else
        {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.colorTextLightBody));
        }

        drawHighlight(canvas);
        super.dispatchDraw(canvas);
    }

    private void drawHighlight(Canvas canvas)
    {
        // The arrow tip is centred between the two points, shifted into this view's coordinates by
        // paramsLeft. For example points at x 100 and 300 with paramsLeft 50 give left 150. If the
        // arrow would cross the side margin, the tip is clamped: with a 15px margin and 30px
        // arrow, left 20 has its left edge at minus 10 and moves to 45.
        float left = (points.mPoint2.x - points.mPoint1.x) / 2.0F + points.mPoint1.x - paramsLeft;
        int margin = edgeMargin;
        float pointLeft = left - arrowSize;
        float pointRight = left + arrowSize;
        if (pointLeft < margin)
        {
            left = margin + arrowSize;
        }
        else if (pointRight > (getWidth() - margin))
        {
            left = getWidth() - margin - arrowSize;
        }
        path.reset();
        switch (position)
        {
            case 1: //三角在上
                // Padding is reset on each draw so the children stay clear of the arrow and the
                // bottom edge for the chosen position.
                setPadding(0, arrowSize, 0, edgeMargin);
                path.moveTo(left, 0);
                path.lineTo(left - arrowSize, arrowSize);
                path.lineTo(left + arrowSize, arrowSize);
                path.close();
                canvas.drawPath(path, paint);
                canvas.drawRoundRect(new RectF(0, arrowSize, getWidth(), getHeight()), radius, radius, paint);
                break;
            case 0: //三角在下
                setPadding(0, 0, 0, bottomPadding);
                path.moveTo(left, getHeight());
                path.lineTo(left - arrowSize, getHeight() - arrowSize);
                path.lineTo(left + arrowSize, getHeight() - arrowSize);
                path.close();
                canvas.drawPath(path, paint);
                canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight() - arrowSize), radius, radius, paint);
                break;
            case 2://没有箭头
                setPadding(0, 0, 0, edgeMargin);
                canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, paint);
                break;
        }
    }
}
