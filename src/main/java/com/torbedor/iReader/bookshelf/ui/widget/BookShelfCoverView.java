/*
 * Draws a shelf cover with two extras on top of the base BookCoverView: a download ring with a
 * play or pause icon for a single book, and for a folder a 2x2 mosaic of up to four child covers
 * with a count label over a bottom gradient. bind() picks the mode. A folder clears progress and
 * sets folderCountText, which turns on drawFallbackCover and drawFolderCount. A book empties that
 * text and installs its BookStatus. setCoverWidth() computes every rectangle, stroke width, icon
 * and text position the draw hooks read. It writes into objects that init() creates, and its cell
 * size is also the size requested for child covers.
 */
package com.torbedor.iReader.bookshelf.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.BookCoverView;
import com.torbedor.read.iReader.plugin.R;

import bookshelf.BookShelfUtil;
import com.torbedor.iReader.bookshelf.item.BookStatus;
import model.BookItem2;

public class BookShelfCoverView extends BookCoverView {
    /**
     * The comparison is strictly greater, so a cover exactly this wide still gets the small ring,
     * stroke and icons.
     */
    private static final int LARGE_COVER_WIDTH = Util.dipToPixel(160);

    // 下载
    private BookStatus progressInfo;

    /**
     * Radius of the stroke's centre line, the nominal radius minus half the stroke, so the outer
     * edge of the stroke sits on the nominal radius.
     */
    private int ringRadius;
    private Paint ringPaint;
    private Paint progressPaint;

    /**
     * playBitmap is drawn while the status is 1, pauseBitmap for the other status that shows the
     * ring.
     */
    private Bitmap playBitmap;
    private Bitmap pauseBitmap;

    /**
     * buttonRect bounds the icon and progressRect is the square drawArc sweeps in; both are
     * centred on the cover.
     */
    private Rect buttonRect;
    private RectF progressRect;

    // 本地文件夹
    private String folderCountText;
    /**
     * Baseline origin of folderCountText, computed in setCoverWidth.
     */
    private float textX;
    private float textY;
    private Drawable background;
    private GradientDrawable bottomGradient;
    private Paint textPaint;
    /**
     * Gap between mosaic cells and between the cells and the cover's inner edges; it is also the
     * count text's left inset.
     */
    private int edgeGap;
    /**
     * Mosaic cells stay empty until setCoverWidth fills them, and drawFallbackCover skips empty
     * cells.
     */
    private Rect topLeftRect;
    private Rect topRightRect;
    private Rect bottomLeftRect;
    private Rect bottomRightRect;
    /**
     * Slots 0 to 3 in setCoverBitmap order; null until a cached or fetched bitmap is assigned.
     */
    private Bitmap topLeftCover;
    private Bitmap topRightCover;
    private Bitmap bottomLeftCover;
    private Bitmap bottomRightCover;
    /**
     * One mosaic cell with a 3:4 width-to-height ratio; loadCover and fetchCover request bitmaps
     * at this size.
     */
    private int cellWidth;
    private int cellHeight;

    public BookShelfCoverView(Context context) {
        super(context);
    }

    public BookShelfCoverView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BookShelfCoverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawCustom(Canvas canvas) {
        drawDownloadProgress(canvas);
    }

    // 文件夹封面由其中前四本书的封面拼合而成
    @Override
    protected boolean drawCustomCover(Canvas canvas) {
        // Returns true once the folder mosaic is drawn, and false when no folder count text is
        // set.
        return drawFallbackCover(canvas);
    }

    @Override
    protected void drawCustomUnderMask(Canvas canvas) {
        // 文件夹书籍数量
        drawFolderCount(canvas);
    }

    public void setProgressInfo(BookStatus progressInfo) {
        // A null status is ignored and any earlier progressInfo is kept, which is why bind nulls
        // the field before calling this.
        if (progressInfo == null) return;

        this.progressInfo = progressInfo;
        // Clamps the caller's BookStatus in place to the range 0 to 1; for example 1.3 becomes 1,
        // a full 360-degree arc.
        if (this.progressInfo.mPercent < 0) {
            this.progressInfo.mPercent = 0;
        } else if (this.progressInfo.mPercent > 1) {
            this.progressInfo.mPercent = 1;
        }
        // postInvalidate schedules a redraw and may be called off the UI thread.
        postInvalidate();
    }

    /**
     * 加载封面
     */
    @VersionCode(10700)
    public void bind(BookItem2 book) {
        if (book == null) {
            return;
        }

        // Folder path: progress, tag and stereo marks are cleared, the four slots are emptied, and
        // covers are requested for at most four children.
        if (book.isFolder()) {
            resetCoverState();
            refreshView();

            // A null children list counts as zero books.
            int count = book.children == null ? 0 : book.children.size();
            // Setting folderCountText is what enables the mosaic and the count label, since both
            // draw methods check it for emptiness.
            folderCountText = String.format(
                    APP.getString(R.string.bookshelf_cover_foldercount),
                    count);

            // Child i goes to slot i (top-left, top-right, bottom-left, bottom-right). A cached
            // cover fills its slot at once; otherwise a fetch is started.
            for (int i = 0; i < count && i < 4; i++) {
                loadCover(book.children.get(i).bookType, book.children.get(i).bookId, i);
            }
            postInvalidate();
        } else {
            // Book path: refreshView empties folderCountText, which turns off folder drawing.
            // progressInfo is nulled first so a null coverState leaves no ring left over from a
            // previously bound book.
            refreshView();
            progressInfo = null;
            setCover(book.bookType, book.bookId);
            setProgressInfo(book.coverState);
        }

        // 立体书、有声书、无标记
        if (book.isStereo) {
            setRTTag(1);
        } else {
            if (book.isAudio) {
                setRTTag(3);
            } else {
                setRTTag(0);
            }
        }

    }

    public int getShadowHeightTop() {
        return mShadowHeightTop;
    }

    public int getShadowWidth() {
        return mShadowWidth;
    }

    /**
     * 下载中或暂停时在封面展示任务按钮
     */
    @VersionCode(10700)
    private boolean shouldDrawProgress() {
        return progressInfo != null && (1 == progressInfo.mStatus || 2 == progressInfo.mStatus);
    }

    @Override
    public void setCoverWidth(int coverWidth, boolean useDefaultHeight) {
        super.setCoverWidth(coverWidth, useDefaultHeight);
        int strokeWidth;
        int buttonRes;
        int pauseRes;
        int buttonPadding;
        // Each branch picks a matched set of stroke width, ring radius, icons and icon padding for
        // large or small covers.
        if (getCoverWidth() > LARGE_COVER_WIDTH) {
            strokeWidth = CONSTANT.DP_4;
            ringRadius = CONSTANT.DP_24;
            buttonRes = R.drawable.download_ing_m;
            pauseRes = R.drawable.download_pause_m;
            buttonPadding = CONSTANT.DP_12;
        } else {
            strokeWidth = CONSTANT.DP_2;
            ringRadius = CONSTANT.DP_12;
            buttonRes = R.drawable.download_ing_s;
            pauseRes = R.drawable.download_pause_s;
            buttonPadding = CONSTANT.DP_6;
        }

        // Example: a nominal radius of 48px with an 8px stroke gives 44px, so the stroke covers 40
        // to 48px.
        ringRadius -= strokeWidth / 2;

        ringPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeWidth(strokeWidth);

        // The icons are looked up again on every width change so their size matches the branch
        // chosen.
        playBitmap = VolleyLoader.getInstance().get(getContext(), buttonRes);
        pauseBitmap = VolleyLoader.getInstance().get(getContext(), pauseRes);

        int centerX = mRectCover.centerX();
        int centerY = mRectCover.centerY();

        // The ring square and icon square are centred on mRectCover as it stands after the super
        // call above.
        progressRect.set(
                centerX - ringRadius,
                centerY - ringRadius,
                centerX + ringRadius,
                centerY + ringRadius
        );

        // The icon square has a side of twice the padding; for example, a padding of 12px gives a
        // 24px icon.
        buttonRect.set(
                centerX - buttonPadding,
                centerY - buttonPadding,
                centerX + buttonPadding,
                centerY + buttonPadding
        );

        background.setBounds(mRectCover);

        // The strip is the bottom 20% of the cover inside its edge; for example, a 300px-high
        // cover gives a 60px strip.
        int bottomGradientHeight = (int) (mRectCover.height() * 0.2);
        bottomGradient.setBounds(
                mRectCover.left + getCoverEdgeWidth(),
                mRectCover.bottom - getCoverEdgeWidth() - bottomGradientHeight,
                mRectCover.right - getCoverEdgeWidth(),
                mRectCover.bottom - getCoverEdgeWidth()
        );

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Vertical slack left after the text's full font height. It is clamped at 0 so text taller
        // than the strip is never shifted upward.
        int gap = (int) (bottomGradientHeight - (fm.bottom - fm.top));
        if (gap < 0) {
            gap = 0;
        }
        textX = getShadowWidth() + edgeGap;
        // The baseline is the strip top plus half the slack minus fm.top (a negative ascent),
        // which centres the text box. Example: strip 60, font height 20, gap 40, so baseline =
        // strip top + 20 + |fm.top|.
        textY = mHeight - mShadowHeightBottom - bottomGradientHeight + gap / 2 - fm.top;

        // Two cells and three gaps span the cover width. Example: width 200 and gap 12 give (200 -
        // 36) / 2 = 82px cells, 82 * 4 / 3 = 109px tall with integer division.
        cellWidth = (mRectCover.width() - 3 * edgeGap) / 2;
        cellHeight = cellWidth * 4 / 3;
        // Cells start one gap inside the shadow; the second column and the second row are offset
        // by one cell plus one more gap.
        int left = getShadowWidth() + edgeGap;
        int top = getShadowHeightTop() + edgeGap;
        topLeftRect.set(left, top, left + cellWidth, top + cellHeight);
        topRightRect.set(topLeftRect.right + edgeGap, top, topLeftRect.right + edgeGap + cellWidth, top + cellHeight);
        bottomLeftRect.set(left, topLeftRect.bottom + edgeGap, left + cellWidth, topLeftRect.bottom + edgeGap + cellHeight);
        bottomRightRect.set(topLeftRect.right + edgeGap, topLeftRect.bottom + edgeGap, topLeftRect.right + edgeGap + cellWidth, topLeftRect.bottom + edgeGap + cellHeight);
    }

    @Override
    protected void init() {
        // setCoverWidth writes into these paints, rects and drawables without null checks, so they
        // must exist before it runs.
        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.STROKE);
        // The ring track is half-transparent white; the progress arc is opaque white with round
        // caps.
        ringPaint.setColor(Color.parseColor("#80FFFFFF"));
        ringPaint.setAntiAlias(true);

        progressPaint = new Paint();
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(Color.parseColor("#FFFFFFFF"));
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        buttonRect = new Rect();
        progressRect = new RectF();

        edgeGap = Util.dipToPixel(6);
        background = new ColorDrawable(APP.getResources().getColor(R.color.common_bg_dark));
        bottomGradient = new GradientDrawable();
        // GradientDrawable's setOrientation and setColors need API 16, so older devices get a
        // solid white strip.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            bottomGradient.setOrientation(GradientDrawable.Orientation.BOTTOM_TOP);
            bottomGradient.setColors(new int[]{Color.parseColor("#FFFFFFFF"), Color.parseColor("#E6FFFFFF")});
        } else {
            bottomGradient.setColor(Color.parseColor("#FFFFFF"));
        }
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(APP.getResources().getColor(R.color.common_text_secondary));
        textPaint.setTextSize(Util.dipToPixel(10));

        topLeftRect = new Rect();
        topRightRect = new Rect();
        bottomLeftRect = new Rect();
        bottomRightRect = new Rect();

        super.init();
    }

    private void drawDownloadProgress(Canvas canvas) {
        if (!shouldDrawProgress()) {
            return;
        }
        drawMask(canvas);
        // The faint full circle is the track. The arc starts at 270 degrees (twelve o'clock) and
        // sweeps clockwise by percent * 360; for example, 0.25 ends at three o'clock.
        canvas.drawCircle(
                mRectCover.centerX(),
                mRectCover.centerY(),
                ringRadius,
                ringPaint
        );
        // 下载进度0~1
        canvas.drawArc(progressRect, 270, progressInfo.mPercent * 360, false, progressPaint);
        // 进行中是1，暂停是2
        if (1 == progressInfo.mStatus) {
            canvas.drawBitmap(playBitmap, null, buttonRect, null);
        } else {
            canvas.drawBitmap(pauseBitmap, null, buttonRect, null);
        }
    }

    // 文件夹封面由其中前四本书的封面拼合而成
    @VersionCode(10700)
    private boolean drawFallbackCover(Canvas canvas) {
        // Empty text means a single book is bound, so nothing is drawn here.
        if (TextUtils.isEmpty(folderCountText)) {
            return false;
        }

        // The dark fill covers the whole cover rectangle, so unfilled cells show it.
        if (background != null) {
            background.draw(canvas);
        }
        // A slot draws only when both its bitmap is valid and its cell is laid out; a folder with
        // fewer than four books leaves the remaining cells as background.
        if (!BitmapUtil.isInvalid(topLeftCover)) {
            if (!topLeftRect.isEmpty()) {
                canvas.drawBitmap(topLeftCover, null, topLeftRect, getPaintCover());
            }
        }
        if (!BitmapUtil.isInvalid(topRightCover)) {
            if (!topRightRect.isEmpty()) {
                canvas.drawBitmap(topRightCover, null, topRightRect, getPaintCover());
            }
        }
        if (!BitmapUtil.isInvalid(bottomLeftCover)) {
            if (!bottomLeftRect.isEmpty()) {
                canvas.drawBitmap(bottomLeftCover, null, bottomLeftRect, getPaintCover());
            }
        }
        if (!BitmapUtil.isInvalid(bottomRightCover)) {
            if (!bottomRightRect.isEmpty()) {
                canvas.drawBitmap(bottomRightCover, null, bottomRightRect, getPaintCover());
            }
        }

        return true;
    }

    @VersionCode(10700)
    private void drawFolderCount(Canvas canvas) {
        if (!TextUtils.isEmpty(folderCountText)) {
            if (bottomGradient != null) {
                bottomGradient.draw(canvas);
            }
            if (textPaint != null) {
                canvas.drawText(folderCountText, textX, textY, textPaint);
            }
        }
    }

    @VersionCode(10700)
    private void resetCoverState() {
        // Folders show no progress, tag or stereo mark; the RT tag is set again at the end of
        // bind.
        progressInfo = null;
        clearTag();
        clearStereo();
    }

    @VersionCode(10700)
    private void refreshView() {
        // Emptying the text turns folder drawing off, and nulling the four covers drops the
        // previous folder's mosaic before new covers load.
        folderCountText = "";
        topLeftCover = null;
        topRightCover = null;
        bottomLeftCover = null;
        bottomRightCover = null;
    }

    @VersionCode(10700)
    private void loadCover(int bookType, int bookId, int index) {
        // The cache is tried first at cell size; a missing or invalid bitmap triggers a fetch that
        // targets the same path.
        String url = BookShelfUtil.getCoverDownloadUrl(bookType, bookId);
        String path = PATH.getCoverPathName(bookType, bookId);

        Bitmap bitmap = VolleyLoader.getInstance().getCachedBitmap(path, cellWidth, cellHeight);
        if (BitmapUtil.isInvalid(bitmap)) {
            fetchCover(url, path, index);
        } else {
            setCoverBitmap(bitmap, index);
        }
    }

    @VersionCode(10700)
    final void setCoverBitmap(Bitmap bitmap, int index) {
        // Index 3, and any index outside 0 to 2, lands in bottomRightCover.
        switch (index) {
            case 0:
                topLeftCover = bitmap;
                break;
            case 1:
                topRightCover = bitmap;
                break;
            case 2:
                bottomLeftCover = bitmap;
                break;
            default:
                bottomRightCover = bitmap;
                break;
        }
    }

    @VersionCode(10700)
    private void fetchCover(String url, String path, int index) {
        // Requests the cover at cell size; CoverLoadCallback receives this view, the path and the
        // slot index.
        VolleyLoader.getInstance().get(this, url, path, new CoverLoadCallback(this, path, index),
                cellWidth, cellHeight,
                10);
    }
}
