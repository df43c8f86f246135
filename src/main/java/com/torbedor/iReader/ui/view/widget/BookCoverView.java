/*
 * Draws a book cover as a custom Android view at a size fixed by setStyle, setCoverWidth or
 * setCoverWHEqual. Each sizing call sets mWidth/mHeight and the cover rectangles that measuring,
 * drawing, cover caching and tag layout all read, so it should run before setCover. loadCover
 * turns a book id or URL into a cache path, shows a cached bitmap at once or requests it through
 * VolleyLoader, and the response listener accepts only a bitmap whose key matches the current
 * path. onDraw paints fixed layers every frame (cover or fallback, border, tags, edit-mode icon,
 * night mask), and refreshView redraws from any thread.
 */
package com.torbedor.iReader.ui.view.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.BitmapUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.read.iReader.plugin.R;

import bookshelf.BookShelfUtil;

/**
 * Subclasses can hook in through drawCustomCover, drawCustomUnderMask and drawCustom; a hook that
 * darkens the cover should go through drawMask so the mask is applied at most once per frame.
 */
public class BookCoverView extends View {

    /**
     * setStyle maps each STYLE_ constant to a cover width; values without a case, such as
     * STYLE_PX92 or STYLE_NORMAL, fall to the default 92-dip width.
     */
    public static final int STYLE_PX60 = 12;
    public static final int STYLE_PX60_WITHOUT_SHADOW = 13;
    public static final int STYLE_PX80 = 14;
    public static final int STYLE_PX80_WITHOUT_SHADOW = 15;
    public static final int STYLE_PX92 = 16;
    public static final int STYLE_PX92_WITHOUT_SHADOW = 17;
    public static final int STYLE_PX30 = 11;
    /**
     * Widths that setStyle hands to setCoverWidth.
     */
    private static final int DIP_30 = Util.dipToPixel4(30);
    private static final int DIP_60 = Util.dipToPixel4(60);
    private static final int DIP_80 = Util.dipToPixel4(80);
    private static final int DIP_92 = Util.dipToPixel4(92);
    @Deprecated
    public static final int STYLE_BIG = 1;
    @Deprecated
    public static final int STYLE_NORMAL = 2;
    @Deprecated
    public static final int STYLE_NORMAL_WITHOUT_SHADOW = 3;
    @Deprecated
    public static final int STYLE_SMALL = 4;
    @Deprecated
    public static final int STYLE_SMALL_WITHOUT_SHADOW = 5;
    @Deprecated
    public static final int STYLE_MIN = 6;

    private static final int DIP_6 = Util.dipToPixel4(6);
    private static final int DIP_10_MARGIN = Util.dipToPixel4(10);
    private static final int DIP_8 = Util.dipToPixel4(8);
    private static final int DIP_13_33 = Util.dipToPixel4(13.33f);
    private static final int DIP_10_PADDING = Util.dipToPixel4(10);
    private static final int DIP_16_67 = Util.dipToPixel4(16.67f);
    private static final int DIP_13 = Util.dipToPixel4(13);
    private static final int DIP_21_67 = Util.dipToPixel4(21.67f);
    private static final int DIP_16 = Util.dipToPixel4(16);
    private static final int DIP_26_67 = Util.dipToPixel4(26.67f);
    private static final int DIP_20_MARGIN = Util.dipToPixel4(20);
    private static final int DIP_33_33 = Util.dipToPixel4(33.33f);

    protected int mHeight;
    protected int mTagHeight;
    protected int mWidth;
    protected int mShadowWidth;
    protected int mShadowHeightTop;
    protected int mShadowHeightBottom;
    protected int mTagMarginLeft;
    protected int mTagMarginBottom;
    protected int mTagWidth;
    /**
     * Reused for every drawTag call; its bounds are set fresh each time from the view height and
     * the tag margins.
     */
    protected Rect mRectTag;
    /**
     * Cover area inside the view; with all shadow sizes at zero it spans the whole view, and it is
     * empty until a sizing method runs.
     */
    protected Rect mRectCover;
    protected Rect mRectShadow;
    /**
     * When true, a cover that arrives through requestCover fades in through fadeAnimator instead
     * of appearing at full opacity.
     */
    boolean animEnabled = true;

    Bitmap coverBitmap;
    Paint coverPaint;
    ValueAnimator fadeAnimator;
    /**
     * Cache key of the cover currently bound; loadCover skips a repeat of the same key, and
     * requestCover drops any response whose key differs.
     */
    String coverPath;
    private Paint pressedMaskPaint;
    private NinePatchDrawable shadowDrawable;
    private NinePatchDrawable stereoDrawable;
    private Bitmap tagBitmap;
    private Bitmap placeholderBitmap;
    /**
     * Half the width of the edge stroke, in pixels; init sets it to 1, so edgePaint strokes 2 px.
     */
    private int coverEdge;
    private Paint edgePaint;
    /**
     * mRectCover inset on every side by 8% of the cover width; the fallback and placeholder draw
     * their inner outline here.
     */
    private Rect innerCoverRect;
    private Paint backgroundPaint;
    private Paint borderPaint;
    private Paint maskPaint;
    private Paint nightMaskPaint;
    /**
     * Reset at the start of each onDraw so drawMask paints the translucent mask at most once per
     * frame.
     */
    private boolean maskDrawn;
    private Rect selectIconRect;
    private boolean editMode;
    private boolean selected;
    private Bitmap selectedIcon;
    private Bitmap unselectedIcon;
    private Paint tagTextPaint;
    private String tagText;
    /**
     * Cover width recorded for the stereo layer; -1 means it is disabled, and prepareStereo only
     * updates it after setShowStereoBg(true).
     */
    private int stereoWidth;
    /**
     * Chooses between the self and voice tag drawables in loadTagBitmap.
     */
    private boolean tagSelf;
    private boolean tagShow = true;
    private GradientDrawable tagDrawable;
    private Point tagTextPosition;

    public BookCoverView(Context context) {
        super(context);
        init();
    }

    public BookCoverView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BookCoverView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's measure specs, so the view is 0×0 until a sizing method has set
        // mWidth and mHeight.
        setMeasuredDimension(mWidth, mHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Later layers paint over earlier ones, so the night mask, drawn last, also dims the tags
        // and the selection icon inside the cover rectangle.
        maskDrawn = false;
        drawShadow(canvas);
        drawCover(canvas);
        drawBorder(canvas);
        drawStereo(canvas);
        drawCustomUnderMask(canvas);
        drawTag(canvas);
        drawTagText(canvas);
        drawCustom(canvas);
        drawSelectIcon(canvas);
        drawOverlay(canvas);
        drawNightMask(canvas);
    }

    /**
     * @return 只可修改通用属性：颜色等
     * @see #drawCover(Canvas)
     */
    @VersionCode(10700)
    protected Paint getPaintCover() {
        return coverPaint;
    }

    /**
     * override此方法需要复写{@link #drawMask(Canvas)}的内容，避免先绘制遮罩
     */
    @VersionCode(10700)
    protected void drawCustomUnderMask(Canvas canvas) {

    }

    /**
     * 保证遮罩只绘制一次，不能多次调用
     * @see #drawCover(Canvas)
     */
    @VersionCode(10700)
    protected void drawMask(Canvas canvas) {
        // A second paint of the #80000000 rectangle would darken the cover twice; drawSelectIcon
        // calls this when selected, and subclasses may call it too.
        if (maskDrawn) {
            return;
        }
        maskDrawn = true;
        canvas.drawRect(mRectCover, maskPaint);
    }

    /**
     * @param width 封面宽度(不带阴影、边框)，高度按4:3
     */
    public void setCoverWidth(int width) {
        setCoverWidth(width, true);
    }

    /**
     * @param withShadow 目前不生效，封面不带阴影
     */
    public void setCoverWidth(int width, boolean withShadow) {
        // Negative widths become 0, which gives an empty cover rectangle.
        if (width < 0) width = 0;
        mShadowWidth = 0;
        mShadowHeightBottom = 0;
        shadowDrawable = null;
        mShadowHeightTop = 0;

        // With every shadow size zeroed just above, the view is exactly the cover; the height uses
        // integer division, e.g. width 180 → height 240, width 100 → 133.
        mWidth = width + mShadowWidth * 2;
        mHeight = width * 4 / 3 + mShadowHeightTop + mShadowHeightBottom;
        if (shadowDrawable != null) {
            shadowDrawable.setBounds(0, 0, mWidth, mHeight);
        }

        mRectCover.set(mShadowWidth, mShadowHeightTop, mWidth - mShadowWidth, mHeight - mShadowHeightBottom);
        // Example: for a cover 180 px wide the inset is (int)(180 × 0.08) = 14, so innerCoverRect
        // becomes (14, 14, 166, 226).
        double coverEdgePencent = 0.08;
        int shadowLength = (int) (mRectCover.width() * coverEdgePencent);
        innerCoverRect.set(mRectCover.left + shadowLength, mRectCover.top + shadowLength, mRectCover.right - shadowLength, mRectCover.bottom - shadowLength);

        // Dropped so createPlaceholderCover rebuilds it at the new cover size.
        placeholderBitmap = null;

        // Tag text, tag bitmap and stereo width all depend on the cover width, so they are
        // refreshed here; loadTagBitmap(true) reloads only a tag bitmap already held.
        layoutTagText();
        loadTagBitmap(true);
        prepareStereo(false);
    }

    /**
     * 设置封面宽高为1:1
     */
    @VersionCode(10800)
    public void setCoverWHEqual(int width, boolean withShadow) {
        // Same as setCoverWidth except the height equals the width; tag text layout and stereo
        // width are not refreshed here.
        if (width < 0) {
            width = 0;
        }
        mShadowWidth = 0;
        mShadowHeightBottom = 0;
        shadowDrawable = null;
        mShadowHeightTop = 0;

        mWidth = width + mShadowWidth * 2;
        mHeight = width + mShadowHeightTop + mShadowHeightBottom;
        if (shadowDrawable != null) {
            shadowDrawable.setBounds(0, 0, mWidth, mHeight);
        }

        mRectCover.set(mShadowWidth, mShadowHeightTop, mWidth - mShadowWidth, mHeight - mShadowHeightBottom);
        double coverEdgePencent = 0.08;
        int shadowLength = (int) (mRectCover.width() * coverEdgePencent);
        innerCoverRect.set(mRectCover.left + shadowLength, mRectCover.top + shadowLength, mRectCover.right - shadowLength, mRectCover.bottom - shadowLength);

        placeholderBitmap = null;

        loadTagBitmap(true);
    }

    public void setStyle(int style) {
        int coverWidth;
        // The flag is passed along, but setCoverWidth sets every shadow size to zero whatever its
        // value.
        boolean withShadow = false;

        switch (style) {
            case STYLE_SMALL_WITHOUT_SHADOW:
                coverWidth = DIP_60;
                break;
            case STYLE_BIG:
                coverWidth = Util.dipToPixel4(180);
                withShadow = true;
                break;
            case STYLE_MIN:
            case STYLE_PX30:
                coverWidth = DIP_30;
                break;
            case STYLE_SMALL:
            case STYLE_PX60:
                coverWidth = DIP_60;
                withShadow = true;
                break;
            case STYLE_NORMAL_WITHOUT_SHADOW:
            case STYLE_PX92_WITHOUT_SHADOW:
                coverWidth = DIP_92;
                withShadow = false;
                break;
            case STYLE_PX80_WITHOUT_SHADOW:
                coverWidth = DIP_80;
                break;
            case STYLE_PX80:
                coverWidth = DIP_80;
                withShadow = true;
                break;
            case STYLE_PX60_WITHOUT_SHADOW:
                coverWidth = DIP_60;
                break;
            default:
                coverWidth = DIP_92;
                withShadow = true;
                break;
        }
        setCoverWidth(coverWidth, withShadow);
    }

    public void setShowStereoBg(boolean show) {
        if (show) {
            // Forcing records the current cover width, which re-enables width tracking in later
            // setCoverWidth calls; clearStereo resets it to -1.
            prepareStereo(true);
        } else {
            clearStereo();
        }
    }

    public void setCover(int bookType, String coverUrl) {
        // An empty URL clears the cover so the fallback is drawn; a book id of -1 tells loadCover
        // to use the URL as given.
        if (!TextUtils.isEmpty(coverUrl)) {
            loadCover(bookType, -1, coverUrl);
        } else {
            coverBitmap = null;
            refreshView();
        }
    }

    public void setCover(int bookType, int bookId) {
        // Ids of zero or less clear the cover; otherwise the empty URL makes loadCover build the
        // download URL and path from the type and id.
        if (bookId > 0) {
            loadCover(bookType, bookId, "");
        } else {
            coverBitmap = null;
            refreshView();
        }
    }

    @VersionCode(10600)
    public void setTagSelf(boolean self) {
        // The bitmap is kept only when both the old and new state are self; any other change
        // discards it so the matching drawable is loaded.
        if (!self || !tagSelf) {
            tagBitmap = null;
        }
        tagSelf = self;
        if (tagSelf) {
            // With forceReload false, loads only when no bitmap is held, which is always the case
            // after a switch.
            loadTagBitmap(false);
        }
        refreshView();
    }

    @VersionCode(10800)
    public void setTagShow(boolean show) {
        tagShow = show;
        refreshView();
    }

    /**
     * true(默认)：封面从网络加载后渐显
     * false   : 封面直接显示
     */
    @VersionCode(10800)
    public void setAnimEnabled(boolean showAnim) {
        animEnabled = showAnim;
    }

    @VersionCode(10800)
    public boolean hasCover() {
        return !BitmapUtil.isNullOrRecycled(coverBitmap);
    }

    @VersionCode(10600)
    public void updateSelectStatus(boolean em, boolean sel) {
        // An unchanged state returns without redrawing.
        if (em == editMode && sel == selected) {
            return;
        }
        editMode = em;
        selected = sel;

        if (editMode) {
            // Both icons are fetched once and kept while they are not recycled.
            if (BitmapUtil.isNullOrRecycled(unselectedIcon)) {
                unselectedIcon = VolleyLoader.getInstance().get(getContext(), R.drawable.bookshelf_edit_unselected);
            }
            if (BitmapUtil.isNullOrRecycled(selectedIcon)) {
                selectedIcon = VolleyLoader.getInstance().get(getContext(), R.drawable.bookshelf_edit_selected);
            }
            int icon_w = CONSTANT.DP_20;

            // A 20-dip square inset 6 dips from the cover's top-left corner; it follows the cover
            // rectangle as it is at this call, not later resizes.
            selectIconRect = new Rect(mRectCover.left + CONSTANT.DP_6, mRectCover.top + CONSTANT.DP_6, mRectCover.left + CONSTANT.DP_6 + icon_w, mRectCover.top + CONSTANT.DP_6 + icon_w);

        }
        refreshView();
    }

    @VersionCode(10500)
    public void setRTTag(int tag) {
        // The drawable and paint are created only for a visible tag, so TAG_TYPE_NONE and unknown
        // values never touch them and end with an empty text.
        if (tag != TAG_TYPE_NONE) {
            if (tagDrawable == null) {
                tagDrawable = new GradientDrawable();
            }
            if (tagTextPaint == null) {
                tagTextPaint = new Paint();
                tagTextPaint.setAntiAlias(true);
            }
        }

        String tagText;
        switch (tag) {
            case TAG_TYPE_UPDATE:
                tagText = APP.getString(R.string.tag_desc_update);
                tagTextPaint.setColor(APP.getResources().getColor(R.color.common_text_white));
                tagDrawable.setColor(APP.getResources().getColor(R.color.common_warning));
                break;
            case TAG_TYPE_READ:
                tagText = APP.getString(R.string.tag_desc_read);
                tagTextPaint.setColor(APP.getResources().getColor(R.color.common_text_white));
                tagDrawable.setColor(APP.getResources().getColor(R.color.color_729e59));
                break;
            case TAG_TYPE_COMMON_READ:
                tagText = APP.getString(R.string.tag_desc_common_read);
                tagTextPaint.setColor(APP.getResources().getColor(R.color.common_text_white));
                tagDrawable.setColor(APP.getResources().getColor(R.color.color_ffe2b876));
                break;
            case TAG_TYPE_NONE:
            default:
                tagText = "";
                break;
        }
        // Same text as before means colours and layout are already in place, so nothing is
        // redrawn.
        if (tagText.equals(this.tagText)) {
            return;
        }

        this.tagText = tagText;

        layoutTagText();

        refreshView();
    }

    @VersionCode(10500)
    private void layoutTagText() {
        // Returns quietly when there is no text to lay out or no cover size yet; setCoverWidth
        // calls this again once the width is known.
        if (TextUtils.isEmpty(tagText) || tagDrawable == null || tagTextPaint == null) {
            return;
        }

        if (mRectCover.width() == 0) return;
        int tagDrawableWidth;
        int tagDrawableHeight;
        int textSize;
        float radius;
        // Three size tiers by cover width: below 105 dips, below 224 dips, and larger, each with
        // its own badge size, corner radius and text size.
        if (mRectCover.width() < Util.dipToPixel(105)) {
            tagDrawableWidth = Util.dipToPixel(32);
            tagDrawableHeight = CONSTANT.DP_20;
            radius = CONSTANT.DP_4;
            textSize = 10;
        } else if (mRectCover.width() < Util.dipToPixel(224)) {
            tagDrawableWidth = Util.dipToPixel(40);
            tagDrawableHeight = CONSTANT.DP_24;
            radius = Util.dipToPixel(5);
            textSize = 12;
        } else {
            tagDrawableWidth = Util.dipToPixel(52);
            tagDrawableHeight = Util.dipToPixel(32);
            radius = Util.dipToPixel(6.7f);
            textSize = 14;
        }

        // The badge sits in the cover's top-right corner.
        tagDrawable.setBounds(mRectCover.right - tagDrawableWidth, mRectCover.top, mRectCover.right, mRectCover.top + tagDrawableHeight);
        // Radii come as x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the bottom-left corner is rounded.
        tagDrawable.setCornerRadii(new float[]{0, 0, 0, 0, 0, 0, radius, radius});

        tagTextPaint.setTextSize(Util.dipToPixel(textSize));
        if (tagTextPosition == null) {
            tagTextPosition = new Point();
        }
        float textW = tagTextPaint.measureText(tagText);
        // Centres the text horizontally by shifting left half its measured width.
        tagTextPosition.x = tagDrawable.getBounds().centerX() - (int) (textW / 2);
        Paint.FontMetricsInt fm = tagTextPaint.getFontMetricsInt();
        // Baseline that centres the glyph box vertically, since ascent is negative: bounds 0–20
        // with ascent -10 and descent 3 give (20 + 0 - 3 + 10) / 2 = 13.
        tagTextPosition.y = (tagDrawable.getBounds().bottom + tagDrawable.getBounds().top - fm.descent - fm.ascent) / 2;
    }

    /**
     * 加载外部小标签
     */
    @VersionCode(10600)
    private void loadTagBitmap(boolean forceReload) {
        // forceReload=true (from a resize) reloads only when a bitmap is already held;
        // forceReload=false loads only when none is held.
        boolean need = BitmapUtil.isNullOrRecycled(tagBitmap);
        if (forceReload && need) {
            return;
        }
        if (!forceReload && !need) {
            return;
        }
        int id;
        // Three size tiers by cover width: below 72 dips, below 140 dips, and larger; each sets a
        // square tag size with equal left and bottom margins.
        if (mRectCover.width() < Util.dipToPixel(72)) {
            mTagMarginLeft = CONSTANT.DP_2;
            mTagMarginBottom = mTagMarginLeft;
            mTagWidth = Util.dipToPixel(20);
            mTagHeight = mTagWidth;
            if (tagSelf) {
                id = R.drawable.bookcover_tag_self_s;
            } else {
                id = R.drawable.bookcover_tag_voice_s;
            }
        } else if (mRectCover.width() < Util.dipToPixel(140)) {
            mTagMarginLeft = CONSTANT.DP_4;
            mTagMarginBottom = mTagMarginLeft;
            mTagWidth = Util.dipToPixel(24);
            mTagHeight = mTagWidth;
            if (tagSelf) {
                id = R.drawable.bookcover_tag_self_m;
            } else {
                id = R.drawable.bookcover_tag_voice_m;
            }
        } else {
            mTagMarginLeft = CONSTANT.DP_8;
            mTagMarginBottom = mTagMarginLeft;
            mTagWidth = Util.dipToPixel(32);
            mTagHeight = mTagWidth;
            if (tagSelf) {
                id = R.drawable.bookcover_tag_self_l;
            } else {
                id = R.drawable.bookcover_tag_voice_l;
            }
        }
        tagBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), id);
    }

    @VersionCode(10600)
    private void drawSelectIcon(Canvas canvas) {
        if (!editMode) {
            return;
        }
        // A selected cover is darkened before the tick icon is drawn over it; the unselected icon
        // goes on the plain cover.
        if (selected && !BitmapUtil.isNullOrRecycled(selectedIcon)) {
            drawMask(canvas);
            canvas.drawBitmap(selectedIcon, null, selectIconRect, null);
        } else if (!selected && !BitmapUtil.isNullOrRecycled(unselectedIcon)) {
            canvas.drawBitmap(unselectedIcon, null, selectIconRect, null);
        }
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getShadowHor() {
        return mShadowWidth;
    }

    public int getShadowHeightTop() {
        return mShadowHeightTop;
    }

    public int getShadowHeightBottom() {
        return mShadowHeightBottom;
    }

    /**
     * 构建封面下载url和存储路径
     */
    private void loadCover(int bookType, int bookId, String coverUrl) {
        String path, url;
        // Without a URL, both the download URL and the local path come from book type and id; with
        // one, the path is derived from the URL.
        if (TextUtils.isEmpty(coverUrl)) {
            coverUrl = BookShelfUtil.getCoverDownloadUrl(bookType, bookId);
            path = PATH.getCoverPathName(bookType, bookId);
        } else {
            path = PluginRely.getDownloadFullIconPathHashCode(coverUrl);
        }
        url = coverUrl;
        // A repeat of the bound path means the cover is already shown or requested, so no second
        // request is made; coverPath starts null, so the first call always proceeds.
        if (path.equals(coverPath)) {
            return;
        }
        coverPath = path;

        // Types 26 and 27 keep or load the bottom-left tag; any other type drops it.
        if (26 == bookType || 27 == bookType) {
            loadTagBitmap(false);
        } else {
            tagBitmap = null;
        }

        // A fade still running for the previous cover is stopped and opacity restored, so a cache
        // hit is drawn fully opaque.
        fadeAnimator.cancel();
        coverPaint.setAlpha(255);

        // This assignment also clears any earlier cover on a miss, which the request listener
        // relies on, because it accepts a bitmap only while coverBitmap is missing.
        coverBitmap = VolleyLoader.getInstance().getCachedBitmap(coverPath, mRectCover.width(), mRectCover.height());
        //cache miss
        if (BitmapUtil.isNullOrRecycled(coverBitmap)) {
            requestCover(url);
        } else {
            refreshView();
        }
    }

    /**
     * @return 如果封面为空，返回默认封面
     */
    public Bitmap getBitmapCover() {
        // Built lazily at the current cover size; Bitmap.createBitmap rejects zero dimensions, so
        // a sizing method must have run first.
        if (BitmapUtil.isNullOrRecycled(coverBitmap)) {
            createPlaceholderCover();
            return placeholderBitmap;
        } else {
            return coverBitmap;
        }
    }

    public int getCoverWidth() {
        return mRectCover.width();
    }

    public int getCoverHeight() {
        return mRectCover.height();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        // Redraws so the view reflects its new pressed state.
        refreshView();
    }

    private void requestCover(String url) {
        VolleyLoader.getInstance().get(this, url, coverPath, new ImageListener() {
            @Override
            public void onResponse(ImageContainer entry, boolean fromCache) {
                if (BitmapUtil.isNullOrRecycled(entry.mBitmap)) {
                    return;
                }
                //缓存key与当前封面路径一致且尚无封面时才显示
                if (entry.mCacheKey != null && entry.mCacheKey.equals(coverPath) &&
                        !BitmapUtil.isNullOrRecycled(entry.mBitmap) && BitmapUtil.isNullOrRecycled(coverBitmap)) {
                    coverBitmap = entry.mBitmap;
                    if (animEnabled) {
                        // fadeAnimator raises coverPaint's alpha from 0 to 255 over 400 ms,
                        // redrawing on each frame.
                        fadeAnimator.start();
                    }
                    refreshView();
                }
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
            }
        }, mRectCover.width(), mRectCover.height(), 10);
    }

    private void drawFallbackCover(Canvas canvas) {
        // Fills the cover with the background colour and outlines innerCoverRect.
        canvas.drawRect(mRectCover, backgroundPaint);
        canvas.drawRect(innerCoverRect, borderPaint);
    }

    private void drawCover(Canvas canvas) {
        // A subclass returning true replaces all of the default cover drawing.
        if (drawCustomCover(canvas)) {
            return;
        }

        if (!BitmapUtil.isNullOrRecycled(coverBitmap)) {
            canvas.drawBitmap(coverBitmap, null, mRectCover, coverPaint);
        } else {
            drawFallbackCover(canvas);
        }
    }

    /**
     * override此方法需要复写{@link #drawMask(Canvas)}的内容，避免先绘制遮罩
     *
     * @return true 不执行默认的drawCover
     */
    @VersionCode(10700)
    protected boolean drawCustomCover(Canvas canvas) {
        return false;
    }

    private void drawBorder(Canvas canvas) {
        // The 2 px stroke is centred 1 px inside the cover edge, so it covers the outermost 2 px.
        canvas.drawRect(mRectCover.left + coverEdge, mRectCover.top + coverEdge, mRectCover.right - coverEdge, mRectCover.bottom - coverEdge, edgePaint);
    }

    private void drawTag(Canvas canvas) {
        if (!BitmapUtil.isNullOrRecycled(tagBitmap) && tagShow) {
            // Despite its name this is the tag's bottom edge; e.g. view height 240, bottom margin
            // 4 and tag height 24 give a tag from 212 to 236.
            int tagTop = getHeight() - mShadowHeightBottom - mTagMarginBottom;
            mRectTag.set(mShadowWidth + mTagMarginLeft,
                    tagTop - mTagHeight,
                    mShadowWidth + mTagMarginLeft + mTagWidth, tagTop);
            canvas.drawBitmap(tagBitmap, null, mRectTag, null);
        }
    }

    @VersionCode(10500)
    private void drawTagText(Canvas canvas) {
        // setRTTag(TAG_TYPE_NONE) sets the text to empty, which hides the badge here.
        if (TextUtils.isEmpty(tagText) || tagDrawable == null || tagTextPosition == null || tagTextPaint == null) {
            return;
        }
        tagDrawable.draw(canvas);
        canvas.drawText(tagText, tagTextPosition.x, tagTextPosition.y, tagTextPaint);
    }

    private void drawNightMask(Canvas canvas) {
        // Read on every draw, so a night-mode change appears on the next redraw.
        if (ConfigMgr.getInstance().getGeneralConfig().isReadNightMode()) {
            canvas.drawRect(mRectCover, nightMaskPaint);
        }
    }


    private void drawShadow(Canvas canvas) {
        if (shadowDrawable != null) {
            shadowDrawable.draw(canvas);
        }
    }

    private void drawStereo(Canvas canvas) {
        if (stereoDrawable != null) {
            stereoDrawable.draw(canvas);
        }
    }

    private void createPlaceholderCover() {
        if (BitmapUtil.isNullOrRecycled(placeholderBitmap)) {
            // RGB_565 has no alpha, which suits an opaque cover; drawing uses coordinates relative
            // to the cover because the bitmap is cover-sized.
            placeholderBitmap = Bitmap.createBitmap(mRectCover.width(), mRectCover.height(),
                    Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(placeholderBitmap);
            canvas.drawRect(0, 0, mRectCover.width(), mRectCover.height(), backgroundPaint);
            canvas.drawRect(coverEdge, coverEdge, mRectCover.width() - coverEdge, mRectCover.height() - coverEdge, edgePaint);
            // The inner rectangle's inset from the cover edge, reused so the placeholder matches
            // drawFallbackCover.
            int acc = innerCoverRect.left - mRectCover.left;
            canvas.drawRect(acc, acc, mRectCover.width() - acc, mRectCover.height() - acc, borderPaint);
        }
    }

    /**
     * Every constructor calls this; the rectangles must exist before any sizing method writes into
     * them.
     */
    protected void init() {
        mRectCover = new Rect();
        mRectTag = new Rect();
        mRectShadow = new Rect();

        pressedMaskPaint = new Paint();
        pressedMaskPaint.setColor(APP.getResources().getColor(R.color.common_pressed_mask));

        maskPaint = new Paint();
        maskPaint.setColor(Color.parseColor("#80000000"));

        coverPaint = new Paint();
        coverPaint.setFilterBitmap(true);
        coverPaint.setAntiAlias(true);

        coverEdge = 1;
        edgePaint = new Paint();
        edgePaint.setAntiAlias(true);
        edgePaint.setStrokeWidth(coverEdge * 2);
        edgePaint.setColor(APP.getResources().getColor(R.color.common_pressed_mask));
        edgePaint.setStyle(Paint.Style.STROKE);

        innerCoverRect = new Rect();
        backgroundPaint = new Paint();
        backgroundPaint.setColor(APP.getResources().getColor(R.color.common_bg));
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(Util.dipToPixel(0.5f));
        borderPaint.setColor(APP.getResources().getColor(R.color.common_pressed_mask));
        borderPaint.setStyle(Paint.Style.STROKE);

        nightMaskPaint = new Paint();
        nightMaskPaint.setColor(APP.getResources().getColor(R.color.common_img_mask_night));

        fadeAnimator = ValueAnimator.ofFloat(0f, 1f);
        fadeAnimator.setDuration(400);
        fadeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Maps the animation fraction to an alpha from 0 to 255, so the cover fades in.
                int alpha = (int) (animation.getAnimatedFraction() * 255);
                coverPaint.setAlpha(alpha);
                refreshView();
            }
        });

        editMode = false;
        // -1 leaves stereo width tracking off until setShowStereoBg(true).
        stereoWidth = -1;
        animEnabled = true;
    }

    /**
     * 是否在主线程
     */
    @VersionCode(10200)
    private boolean isMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            return true;
        } else {
            return false;
        }
    }

    @VersionCode(10700)
    public int getCoverEdgeWidth() {
        // Full stroke width drawn by drawBorder, twice coverEdge.
        return coverEdge * 2;
    }

    @VersionCode(10700)
    public void clearTag() {
        // Does not redraw; the tag disappears on the next draw.
        tagBitmap = null;
    }

    @VersionCode(10700)
    public void clearStereo() {
        stereoWidth = -1;
        stereoDrawable = null;
    }

    @VersionCode(10700)
    private void prepareStereo(boolean forceReload) {
        // Unless forced, nothing happens while stereo is off (stereoWidth < 0).
        if (!forceReload && stereoWidth < 0) {
            return;
        }
        // Nothing to do when a stereo drawable already matches the current cover width.
        if (stereoDrawable != null && stereoWidth == mRectCover.width()) {
            return;
        }
        stereoWidth = mRectCover.width();
    }

    /**
     * 主线程直接invalidate，其他线程postInvalidate
     */
    @VersionCode(10900)
    private void refreshView() {
        // invalidate may be called only on the UI thread; postInvalidate queues the redraw from
        // any other thread, such as a loader callback.
        if (isMainThread()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    private void drawOverlay(Canvas canvas) {
    }

    /**
     * Drawn above the tags and below the selection icon, the overlay and the night mask.
     */
    protected void drawCustom(Canvas canvas) {

    }

    /**
     * Values accepted by setRTTag; any other value acts like TAG_TYPE_NONE.
     */
    @VersionCode(10500)
    public static final int TAG_TYPE_NONE = 0;
    @VersionCode(10500)
    public static final int TAG_TYPE_UPDATE = 1;
    @VersionCode(10800)
    public static final int TAG_TYPE_READ = 2;
    @VersionCode(10900)
    public static final int TAG_TYPE_COMMON_READ = 3;
}
