/*
 * Emoticon image span. It keeps its own ZyEmotDrawable, built from the image path, and returns it
 * from getDrawable, so the color drawable passed to the parent constructor is not the one drawn.
 * setMaxSize scales that drawable down to the size limit while keeping its aspect ratio. draw
 * skips the span when its right edge plus both margins would pass the canvas width.
 * setEmotImgSpanCallback hands the Callback straight to the drawable.
 */
package com.torbedor.iReader.ui.view.widget.editor.emot;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.MarginImageSpan;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;

/**
 * 表情图片
 *
 */
public class ZyEmotImgSpan extends MarginImageSpan {

    /**
     * One dip in pixels. It is used both as the left and right margin and in the width check in
     * draw.
     */
    private static final int MARGIN_PX = Util.dipToPixel(APP.getAppContext(), 1);//图片边距

    public interface Callback {
        void invalidateDrawable(@NonNull Drawable drawable);
    }

    private ZyEmotDrawable emotDrawable;

    public ZyEmotImgSpan(String path) {
        super(ZyEditorHelper.getEmotColorDrawable(), path, 0);
        emotDrawable = new ZyEmotDrawable(path);
        setMargin(MARGIN_PX, MARGIN_PX);
    }

    public void setEmotImgSpanCallback(Callback callback) {
        emotDrawable.setEmotImgSpanCallback(callback);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        return super.getSize(paint, text, start, end, fm);
    }


    @Override
    public void setMaxSize(int maxsize) {
        super.setMaxSize(maxsize);
        // emotDrawable is still null until the constructor's super call returns and the next line
        // assigns it, so this check is needed.
        if (emotDrawable != null) {
            Rect bounds = emotDrawable.getBounds();
            // A zero width means there is no size to scale yet. Returning here also avoids
            // dividing by zero in the wide branch.
            if (bounds.width() == 0) {
                return;
            }
            int newWidth;
            int newHeight;
            // The longer side is capped and the other side is scaled in proportion. For example,
            // 120x60 with a limit of 48 gives 48x24, and 30x90 gives 16x48.
            if (bounds.width() >= bounds.height()) {
                newWidth = Math.min(bounds.width(), mMaxsize);
                newHeight = bounds.height() * newWidth / bounds.width();
            } else {
                newHeight = Math.min(bounds.height(), mMaxsize);
                newWidth = bounds.width() * newHeight / bounds.height();
            }

            // Bounds start at the origin, so getBounds().width() in draw is the scaled width.
            emotDrawable.setBounds(0, 0, newWidth, newHeight);
        }
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {

        Drawable b = getDrawable();

        if (b != null) {
            int currentWidth = b.getBounds().width();


            // With a canvas 1000 wide, x 960, width 40 and a 1-pixel margin, 960+40+2 exceeds
            // 1000, so nothing is drawn.
            if (x > canvas.getWidth() || (x + currentWidth + MARGIN_PX * 2) > canvas.getWidth()) {
                //超出画布宽度时不绘制
                return;
            }
        }
        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
    }

    @Override
    public Drawable getDrawable() {
        return emotDrawable;
    }
}
