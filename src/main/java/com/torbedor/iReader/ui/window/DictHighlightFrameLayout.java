/*
 * Paints the backdrop of the selection menu behind its children. In dispatchDraw, before the
 * children are drawn, it draws a rounded panel and, depending on position, a triangular arrow at
 * the top or bottom edge aimed at the midpoint of the selection in points. Nothing is drawn until
 * setTwoPointF has been given a non-null value. The panel colour is read again on each draw, so a
 * night-mode switch shows on the next repaint. The padding is reset each time so the children stay
 * clear of the arrow.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.Core.Class.TwoPointF;
import com.torbedor.iReader.tools.Util;
import com.torbedor.read.iReader.plugin.R;

/**
 * 划线菜单的背景: 圆角底板与指向选区中点的箭头 (1 在上, 0 在下, 2 无箭头)
 */
public class DictHighlightFrameLayout extends FrameLayout {
    private Paint paint;
    private Path path;
    private int position = 1;
    private int radius;
    /**
     * Subtracted from the selection's x values to turn them into this view's x.
     */
    private int paramsLeft;
    private int edgeMargin;
    private int arrowSize;
    private int bottomPadding;
    private TwoPointF points;

    public DictHighlightFrameLayout(Context context) {
        super(context);
        initViews(context);
    }

    public DictHighlightFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /** 菜单底板的颜色, 随夜间模式 */
    public static int getBgColor() {
        return ContextCompat.getColor(APP.getAppContext(), ConfigMgr.getInstance().getGeneralConfig().isReadNightMode()
                ? R.color.nightReadHighLightBg : R.color.colorTextLightBody);
    }

    private void initViews(Context context) {
        radius = Util.dipToPixel(context, 4);
        edgeMargin = Util.dipToPixel(context, 5);
        arrowSize = Util.dipToPixel(context, 10);
        bottomPadding = Util.dipToPixel(context, 15);
        paint = new Paint();
        paint.setAntiAlias(true);
        path = new Path();
        setWillNotDraw(false);
    }

    public void setParamsLeft(int paramsLeft) {
        this.paramsLeft = paramsLeft;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTwoPointF(TwoPointF lastPoints) {
        this.points = lastPoints;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        paint.setColor(getBgColor());
        if (points != null) {
            drawHighlight(canvas);
        }
        super.dispatchDraw(canvas);
    }

    private void drawHighlight(Canvas canvas) {
        // Midpoint of the two selection points, shifted into this view: x values of 100 and 300
        // with paramsLeft 50 give 150.
        float left = (points.mPoint2.x - points.mPoint1.x) / 2.0F + points.mPoint1.x - paramsLeft;
        // Keeps the whole arrow base edgeMargin away from both sides. With arrowSize 30 and
        // edgeMargin 15, the centre stays between 45 and the width minus 45.
        if (left - arrowSize < edgeMargin) {
            left = edgeMargin + arrowSize;
        } else if (left + arrowSize > getWidth() - edgeMargin) {
            left = getWidth() - edgeMargin - arrowSize;
        }
        path.reset();
        // Any other position draws nothing and leaves the padding as it was.
        switch (position) {
            case 1:
                // A top padding as tall as the arrow keeps the children on the panel below it.
                setPadding(0, arrowSize, 0, edgeMargin);
                path.moveTo(left, 0);
                path.lineTo(left - arrowSize, arrowSize);
                path.lineTo(left + arrowSize, arrowSize);
                path.close();
                canvas.drawPath(path, paint);
                canvas.drawRoundRect(new RectF(0, arrowSize, getWidth(), getHeight()), radius, radius, paint);
                break;
            case 0:
                // The panel ends arrowSize above the bottom, and the arrow tip touches
                // getHeight().
                setPadding(0, 0, 0, bottomPadding);
                path.moveTo(left, getHeight());
                path.lineTo(left - arrowSize, getHeight() - arrowSize);
                path.lineTo(left + arrowSize, getHeight() - arrowSize);
                path.close();
                canvas.drawPath(path, paint);
                canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight() - arrowSize), radius, radius, paint);
                break;
            case 2:
                setPadding(0, 0, 0, edgeMargin);
                canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, paint);
                break;
        }
    }
}
