/*
 * Abstract View for a book cover that shows a placeholder until a cover bitmap is set, which
 * subclasses may fade in; the subclass does all drawing and state keeping, and reset returns it to
 * the placeholder alone.
 */
package com.torbedor.iReader.batch.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 封面 View: 占位图与封面图，封面可淡入显示
 */
public abstract class CoverView extends View {

    /**
     * The three constructors pass through to View so subclasses can be built in code or from
     * layout XML.
     */
    public CoverView(Context context) {
        super(context);
    }

    public CoverView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** 占位图 */
    public abstract void setCoverDrawable(BitmapDrawable drawable);

    /** 占位图 */
    public abstract void setCoverBitmap(Bitmap bitmap);

    /** 封面图，不做动画 */
    public abstract void setCoverImageStatic(Bitmap bitmap);

    /** 封面图，anim 时淡入 */
    public abstract void setCoverImage(Bitmap bitmap, boolean anim);

    /** 回到只显示占位图 */
    public abstract void reset();
}
