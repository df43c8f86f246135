/*
 * Lays out a note's text once, in the constructor, in white 15dp type and reports that fixed size
 * to its parent; drawing only replays the layout.
 */
package com.torbedor.iReader.read.HighLine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

import com.torbedor.iReader.tools.Util;

/**
 * 书中注释 (tagging) 气泡里的文字: 按最大宽度折行, mWidth/mHeight 为排好后的大小
 */
public class TaggingView extends View {

    public int mWidth;
    public int mHeight;
    private StaticLayout mLayout;

    public TaggingView(Context context, String text, int maxWidth) {
        super(context);
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(Util.dipToPixel2(15));
        String content = text == null ? "" : text;
        // Width is the single-line width, capped at maxWidth only when maxWidth is positive;
        // longer text then wraps.
        int width = (int) Math.ceil(StaticLayout.getDesiredWidth(content, paint));
        if (maxWidth > 0 && width > maxWidth) {
            width = maxWidth;
        }
        // At least 1 pixel wide so empty text still gets a layout; lines are spaced at 1.2 times.
        mLayout = new StaticLayout(content, paint, Math.max(width, 1), Layout.Alignment.ALIGN_NORMAL, 1.2f, 0f, false);
        mWidth = mLayout.getWidth();
        mHeight = mLayout.getHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent constraints are ignored.
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        mLayout.draw(canvas);
    }
}
