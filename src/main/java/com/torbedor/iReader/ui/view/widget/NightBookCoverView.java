/*
 * Darkens a book cover in night reading mode by drawing a translucent black layer over the whole
 * view after the base cover drawing hook.
 */
package com.torbedor.iReader.ui.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.torbedor.iReader.read.Config.ConfigMgr;

public class NightBookCoverView extends BookCoverView
{
    private Paint nightPaint;

    public NightBookCoverView(Context context)
    {
        this(context, null);
    }

    public NightBookCoverView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initPaint(context);
    }

    private void initPaint(Context context)
    {
        nightPaint = new Paint();
        nightPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Alpha 153 of 255 makes roughly 60 percent opaque black, so the cover stays visible but
        // dimmed.
        nightPaint.setColor(Color.argb(Math.round(153.0F), 0, 0, 0));
    }

    @Override
    protected void drawCustom(Canvas canvas)
    {
        // The night mode flag is read on each draw rather than cached.
        if (ConfigMgr.getInstance().getGeneralConfig().isReadNightMode())
        {
            canvas.drawRect(0, 0, getWidth(), getHeight(), nightPaint);
        }
    }
}
