/*
 * Draws an inserted book as a card inside the editor text. The card has a shadow background, a
 * cover image or a grey placeholder, a title cut to fit, and the author. The constructor does all
 * the work: it fixes the card height, binds the shadow to the card size, loads the cover from
 * cache (or requests it and redraws through mCallback when it arrives), and precomputes paints,
 * left offsets and the shortened title. The base class translates the canvas before calling
 * drawInner, so every coordinate here is relative to the card's top-left corner.
 */
package com.torbedor.iReader.ui.view.widget.editor.extItem;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.widget.editor.bean.BookInsertInfo;
import com.torbedor.iReader.ui.view.widget.editor.emot.ZyEditorUiUtil;
import com.torbedor.read.iReader.plugin.R;

public class ZyBookSpan extends ZyReplacementSpan {

    private final static int COVER_WIDTH = Util.dipToPixel2(33);
    private final static int COVER_HEIGHT = Util.dipToPixel2(44);
    private final static int LEFT_PADDING = Util.dipToPixel2(12);
    private final static int GAP_AFTER_COVER = Util.dipToPixel2(10);
    private final static int PADDING_TOP = Util.dipToPixel2(10);
    private final static int PADDING_SMALL = Util.dipToPixel2(6);
    private final static int TITLE_BASELINE = Util.dipToPixel2(16);
    private final static int AUTHOR_BASELINE = Util.dipToPixel2(38);


    private BookInsertInfo bookInfo;
    private String title;
    private Paint bgPaint;
    private Paint titlePaint;
    private Paint authorPaint;
    private RectF coverRect;//封面矩形

    /**
     * Set from the cache in the constructor or later by the load listener. drawInner reads it on
     * each draw.
     */
    Bitmap coverBitmap;

    private int height;
    private Drawable shadowDrawable;

    private int coverLeft;
    private int textLeft;

    public ZyBookSpan(BookInsertInfo bookInfo) {
        this.bookInfo = bookInfo;
        coverRect = new RectF();

        // In dp terms this is 44 + 2*10 + 2*6 = 76.
        height = COVER_HEIGHT + PADDING_TOP * 2 + PADDING_SMALL * 2;

        shadowDrawable = APP.getResources().getDrawable(R.drawable.zyeditor_span_book_shadow);
        // Bound to the full card at the origin, because drawInner draws in card-local coordinates.
        shadowDrawable.setBounds(0, 0, getWidth(), getHeight());

        if (this.bookInfo != null && !StringUtil.isEmpty(this.bookInfo.pic)) {
            final String downloadFullIconPathHashCode = PluginRely.getDownloadFullIconPathHashCode(this.bookInfo.pic);
            // A synchronous cache lookup keyed by the hashed cover path, with the cover size as
            // the target.
            coverBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), downloadFullIconPathHashCode, COVER_WIDTH, COVER_HEIGHT);

            // On a miss or a recycled bitmap, an asynchronous load is started. Until it completes,
            // drawInner paints the placeholder rectangle.
            if (coverBitmap == null || coverBitmap.isRecycled()) {
                VolleyLoader.getInstance().get(this.bookInfo.pic, downloadFullIconPathHashCode, new ImageListener() {
                    @Override
                    public void onResponse(ImageContainer response, boolean isImmediate) {
                        // The cache-key comparison ignores responses meant for another cover.
                        // invalidate receives null rather than this span.
                        if (response.mBitmap != null && !response.mBitmap.isRecycled()
                                && response.mCacheKey.equalsIgnoreCase(downloadFullIconPathHashCode)) {
                            coverBitmap = response.mBitmap;
                            if (mCallback != null) {
                                mCallback.invalidate(null);
                            }
                        }

                    }

                    // Errors are ignored, so the placeholder stays.
                    @Override
                    public void onErrorResponse(ErrorVolley error) {

                    }
                }, COVER_WIDTH, COVER_HEIGHT);
            }
        }

        bgPaint = new Paint();
        bgPaint.setColor(APP.getResources().getColor(R.color.color_fff5f5f5));
        bgPaint.setAntiAlias(true);

        titlePaint = new Paint();
        titlePaint.setColor(APP.getResources().getColor(R.color.color_222222));
        titlePaint.setTextSize(Util.dipToPixel2(14));
        titlePaint.setFakeBoldText(true);
        titlePaint.setAntiAlias(true);

        authorPaint = new Paint();
        authorPaint.setColor(APP.getResources().getColor(R.color.color_59222222));
        authorPaint.setTextSize(Util.dipToPixel2(10));
        authorPaint.setAntiAlias(true);

        // In dp, the cover starts at 12+6 = 18 and the text at 18+33+10 = 61.
        coverLeft = LEFT_PADDING + PADDING_SMALL;
        textLeft = coverLeft + COVER_WIDTH + GAP_AFTER_COVER;

        if (this.bookInfo != null && this.bookInfo.bookName != null) {
            title = this.bookInfo.bookName;

            // The limit keeps three close-margin widths (3 x 9 dp) clear on the right. On a 360 dp
            // display the card is 310 dp wide, so the limit is 310-61-27 = 222 dp.
            int titleWidthLimit = getWidth() - textLeft - getCloseMarginRight() * 3;
            int textwidth = (int) titlePaint.measureText(this.bookInfo.bookName);
            if (textwidth > titleWidthLimit) {
                //按单个汉字宽度估算可显示的字数
                int charWidth = (int) (titlePaint.measureText("\u9605"));
                int maxCharNum = titleWidthLimit / charWidth;

                // A name that is too wide in pixels but no longer than maxCharNum characters is
                // kept whole.
                if (this.bookInfo.bookName.length() > maxCharNum) {
                    title = this.bookInfo.bookName.substring(0, maxCharNum) + "...";
                }
            }
        }

    }

    public BookInsertInfo getSource(){
        return bookInfo;
    }

    @Override
    public void drawInner(@NonNull Canvas canvas, CharSequence text, @IntRange(from = 0) int start, @IntRange(from = 0) int end, float x, int top, int y, int bottom, @NonNull Paint paint) {

       // Drawn first so that the cover and text sit on top of it.
       shadowDrawable.draw(canvas);

        // The cover rectangle spans 18 to 51 dp across and 16 to 60 dp down.
        int top2 = PADDING_TOP + PADDING_SMALL;
        coverRect.set(coverLeft, top2, coverLeft + COVER_WIDTH, top2 + COVER_HEIGHT);

        if (coverBitmap != null && !coverBitmap.isRecycled()) {
            // A null source rectangle scales the whole bitmap into coverRect.
            canvas.drawBitmap(coverBitmap, null, coverRect, paint);
        } else {
            canvas.drawRect(coverLeft,top2,coverLeft + COVER_WIDTH, top2 + COVER_HEIGHT,bgPaint);
        }

        if (bookInfo != null) {
            if (title != null) {
                // The title baseline is 16 dp below the cover top. The author baseline is 38 dp
                // below it, at 54 dp in the card.
                canvas.drawText(title, textLeft, top2 + TITLE_BASELINE, titlePaint);
            }

            if (bookInfo.author != null) {
                canvas.drawText(bookInfo.author, textLeft, top2 + AUTHOR_BASELINE, authorPaint);
            }
        }
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getWidth() {
        return ZyEditorUiUtil.getDisplayWidth() - (ZyReplacementSpan.EDITTEXT_PADDING_HOR + MARGIN_BG_HOR) * 2;
    }

    @Override
    public int getCloseMarginTop() {
        return MARGIN_CLOSE + PADDING_SMALL;
    }

    @Override
    public int getCloseMarginRight() {
        return MARGIN_CLOSE + PADDING_SMALL;
    }

}
