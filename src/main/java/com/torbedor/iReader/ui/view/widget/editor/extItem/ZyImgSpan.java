/*
 * An inline image element for a text editor that either uploads a local picture or downloads a
 * remote one, drawing its progress, failure or finished state in place. Construction runs init,
 * which sizes the span, measures the status labels and then starts the transfer. Network callbacks
 * set mStatus on the UI thread and ask the host to redraw. drawInner paints according to mStatus,
 * and while a transfer has failed it records the reload-button rectangle that the touch handlers
 * test to retry.
 */
package com.torbedor.iReader.ui.view.widget.editor.extItem;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.ImageContainer;
import com.torbedor.iReader.cache.ImageListener;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cache.base.ErrorVolley;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.extension.view.MaterialProgressDrawable;
import com.torbedor.iReader.ui.view.widget.editor.bean.ImgInsertInfo;
import com.torbedor.iReader.uploadicon.UploadIconUtil;
import com.torbedor.net.OnUploadEventListener;
import com.torbedor.net.Upload;

import org.json.JSONObject;

/**
 * span类型之一 = 图片span
 */
public class ZyImgSpan extends ZyReplacementSpan {

    /**
     * Gap between the progress or reload icon and its label; it is also part of every content
     * width measured in init.
     */
    private static final int MARGIN_PROGRESS_DRAWABLE = Util.dipToPixel2(8);    // 进度drawable跟文字之间的间隔
    private static final int DIAMETER_PROGRESS_DRAWABLE = Util.dipToPixel2(16); // 进度条直径
    /**
     * Added above and below the reload icon when building the hit rectangle, so the tappable strip
     * is taller than the icon by twice this value.
     */
    private static final int PADDING_CLICK_AREA = Util.dipToPixel2(5);          // 点击区域上下扩大的边距

    // bitmap信息
    private Bitmap mBitmapImg; // 展示的图片bitmap
    /**
     * Size the bitmap is drawn at after initWidthHeight fits it to the available width; it can be
     * smaller than the span's own width and height.
     */
    private int mBitmapWidth;  // 展示的图片宽
    private int mBitmapHeight; // 展示的图片高

    /**
     * Never smaller than the 100dp default square, so a tiny or unknown image still gets a visible
     * box for the status text.
     */
    private int mWidth;  // 外面实际展示宽度
    private int mHeight; // 外面实际展示高度

    private Paint mPaintBitmapAlpha;    // 绘制bitmap透明度的paint
    private Paint mPaintBg;             // 绘制背景背景色的paint
    private Paint mPaintText;           // 绘制文字的paint
    private int mStrHeight;             // 文字高度
    private String mStrUploading;       // 上传中文字
    private String mStrUploadFail;      // 上传失败文字
    private String mStrPathError;       // 本地路径失败文字
    /**
     * Shorter fallback label used when the full failure label would not fit inside the span width.
     */
    private String mStrLoadFailSimple;  // 展示下载失败或上传失败的通用文字
    private String mStrDrawLoadFail;    // 实际绘制上传失败或下载失败文字
    private String mStrDownloading;     // 下载中文字
    private String mStrDownloadFail;    // 下载失败文字
    /**
     * Each content width is icon diameter plus margin plus label width, and is used only to centre
     * that content horizontally in drawInner.
     */
    private int mWidthContentUploading;    // 上传中宽度+边
    private int mWidthContentDownloading;  // 下载中宽度+边
    private int mWidthContentUploadFail;   // 上传失败宽度+边
    private int mWidthContentDownloadFail; // 下载失败宽度+边
    private int mWidthContentErrorPath;    // 本地路径错误文字宽度

    private static final int STATUS_UPLOADING = 1;      // 上传中
    private static final int STATUS_UPLOAD_FAIL = 2;    // 上传失败
    private static final int STATUS_SUCCESS = 3;        // 上传/下载成功
    private static final int STATUS_DOWNLOADING = 4;    // 下载中
    private static final int STATUS_DOWNLOAD_FAIL = 5;  // 下载失败
    private static final int STATUS_PATH_ERROR = 6;     // 本地路劲失败
    /**
     * Starts at zero, which matches no branch in drawInner, until a transfer or path check assigns
     * one of the constants above.
     */
    private int mStatus;

    private Drawable mDrawableReload;       // 上传失败和下载失败重新加载的drawable
    private Drawable.Callback mDrawableCallback;
    private MaterialProgressDrawable mDrawableProgress; // 进度drawable
    private ImgInsertInfo mImgInsertInfo;               // 图片插入信息（本地路径、网络地址、宽高）
    private String mLocalScalePath;                     // 缩放后的图片在本地地址
    /**
     * Filled only while drawInner paints a failure state; before that it stays empty, so
     * isTouchInAreaReload can match nothing.
     */
    private Rect mLocationFailInParent;                 // 失败重载区域相对父控件的坐标，供触摸事件判断使用
    private Rect mRectDrawBitmap;                       // 绘制bitmap区域

    private Upload mUploader;

    /**
     * A span built from a bare path is always treated as a new upload to the given circle id.
     */
    public ZyImgSpan(String path, String circleId) {
        mImgInsertInfo = new ImgInsertInfo();
        mImgInsertInfo.mLocalPath = path;
        mImgInsertInfo.mCircleId = circleId;
        init(true);
    }

    /**
     * Info that already passes isValid is treated as a stored image to download; otherwise it goes
     * through the upload path.
     */
    public ZyImgSpan(ImgInsertInfo imgInsertInfo) {
        mImgInsertInfo = imgInsertInfo;
        init(!mImgInsertInfo.isValid());
    }

    /**
     * Order matters: sizes come before label measuring because the failure-label fallback compares
     * against getWidth, and the transfer starts last so its callbacks never see unset paints or
     * rectangles. Only the strings for the chosen mode are loaded; the other mode's labels stay
     * null.
     */
    private void init(boolean upload) {
        initLocalPathFromCamera(upload);
        mPaintBg = new Paint();
        mPaintBg.setColor(APP.getResources().getColor(R.color.color_fff5f5f5));

        mPaintBitmapAlpha = new Paint();

        mPaintText = new Paint();
        mPaintText.setTextSize(Util.dipToPixel2(13));
        mPaintText.setAntiAlias(true);
        mPaintText.setColor(APP.getResources().getColor(R.color.color_A6222222));
        Paint.FontMetrics rectText = mPaintText.getFontMetrics();
        // Text height is the full font-metrics extent from top to bottom, used later to centre
        // labels against the icons.
        mStrHeight = (int) (rectText.bottom - rectText.top);
        if (upload) {
            mStrUploading = APP.getString(R.string.editor_zyimgspan_uploading);
            mStrUploadFail = APP.getString(R.string.editor_zyimgspan_uploadfail);
            mStrPathError = APP.getString(R.string.editor_zyimgspan_path_error);
        } else {
            mStrDownloading = APP.getString(R.string.editor_zyimgspan_downloading);
            mStrDownloadFail = APP.getString(R.string.editor_zyimgspan_downloadfail);
        }
        mStrLoadFailSimple = APP.getString(R.string.editor_zyimgspan_loadfailsimple);

        // 进度条准备
        initProgressDrawable();

        // 装载重新加载drawable
        mDrawableReload = APP.getResources().getDrawable(R.drawable.zyeditor_span_reload);
        int spanDiameter = Util.dipToPixel2(20);
        mDrawableReload.setBounds(0, 0, spanDiameter, spanDiameter);

        // 初始化大小
        initWidthHeight(upload);

        // 知道string、drawablereload、进度条仅尺寸宽后就可以测量上传下载区域宽
        if (upload) {
            mWidthContentUploading = DIAMETER_PROGRESS_DRAWABLE + MARGIN_PROGRESS_DRAWABLE + (int) mPaintText.measureText(mStrUploading);
            mStrDrawLoadFail = mStrUploadFail;
            mWidthContentUploadFail = mDrawableReload.getIntrinsicWidth() + MARGIN_PROGRESS_DRAWABLE + (int) mPaintText.measureText(mStrDrawLoadFail);
            // If the full upload-failure label plus icon and margin is wider than the span, the
            // shorter generic label is measured and drawn instead.
            if (mWidthContentUploadFail > getWidth()) {
                mStrDrawLoadFail = mStrLoadFailSimple;
                mWidthContentUploadFail = mDrawableReload.getIntrinsicWidth() + MARGIN_PROGRESS_DRAWABLE + (int) mPaintText.measureText(mStrDrawLoadFail);
            }

            mWidthContentErrorPath = (int) mPaintText.measureText(mStrPathError);
        } else {
            mWidthContentDownloading = DIAMETER_PROGRESS_DRAWABLE + MARGIN_PROGRESS_DRAWABLE + (int) mPaintText.measureText(mStrDownloading);
            mStrDrawLoadFail = mStrDownloadFail;
            mWidthContentDownloadFail = mDrawableReload.getIntrinsicWidth() + MARGIN_PROGRESS_DRAWABLE + (int) mPaintText.measureText(mStrDrawLoadFail);
            if (mWidthContentDownloadFail > getWidth()) {
                mStrDrawLoadFail = mStrLoadFailSimple;
                mWidthContentDownloadFail = mDrawableReload.getIntrinsicWidth() + MARGIN_PROGRESS_DRAWABLE + (int) mPaintText.measureText(mStrDrawLoadFail);
            }
        }

        // 背景距离edittext的宽度
        initMarginHor();

        // 失败重载区域坐标
        mLocationFailInParent = new Rect();

        // 上传/下载图片
        if (upload) {
            // Upload may end immediately in the path-error state when the local file is missing,
            // in which case no uploader is created.
            uploadImg();
        } else {
            downloadImg();
        }
    }

    /**
     * 如果是拍照得到的图片，缩放后用缩放图替换原图并删除原图
     */
    private void initLocalPathFromCamera(boolean upload) {
        // Only a new upload whose path is the camera capture path and still exists gets scaled
        // here; the current time is appended before hashing so each capture gets a distinct scaled
        // file name.
        if (upload && !STR.isEmptyNull(mImgInsertInfo.mLocalPath) && UploadIconUtil.mCameraPhotoPath.equals(mImgInsertInfo.mLocalPath) && FILE.isExist(mImgInsertInfo.mLocalPath)) {
            String tempLocalPath = mImgInsertInfo.mLocalPath + System.currentTimeMillis();
            mLocalScalePath = UploadIconUtil.scaleOriginPic(mImgInsertInfo.mLocalPath, String.valueOf(tempLocalPath.hashCode()));
            // On success the original capture is deleted and the scaled copy becomes the local
            // path, so mLocalScalePath and mLocalPath become equal; if scaling produced no file
            // the scaled path is cleared and the original is kept.
            if (FILE.isExist(mLocalScalePath)) {
                FILE.deleteFileSafe(mImgInsertInfo.mLocalPath);
                mImgInsertInfo.mLocalPath = mLocalScalePath;
            } else {
                mLocalScalePath = "";
            }
        }
    }

    private void initProgressDrawable() {
        // 进度条准备
        mDrawableProgress = new MaterialProgressDrawable(APP.getAppContext());
        mDrawableProgress.setBackgroundColor(ThemeManager.getInstance().getColor(R.color.theme_color_font));
        mDrawableProgress.setColorSchemeColors(ThemeManager.getInstance().getColor(R.color.theme_color_font));
        int mProgressStokeWidth = Util.dipToPixel2(2);
        // Inner radius leaves room for the stroke on both sides; if the diameter comes out as 32px
        // and the stroke as 4px, the radius is (32 - 8) / 2 = 12px.
        mDrawableProgress.setSizeParameters(DIAMETER_PROGRESS_DRAWABLE, DIAMETER_PROGRESS_DRAWABLE
                , (DIAMETER_PROGRESS_DRAWABLE - mProgressStokeWidth * 2) / 2, mProgressStokeWidth
                , 0.0f, 0.0f);
        mDrawableProgress.setAlpha(255);
        mDrawableProgress.setBounds(0, 0, DIAMETER_PROGRESS_DRAWABLE, DIAMETER_PROGRESS_DRAWABLE);
        // The progress animation redraws through this callback, which forwards each invalidation
        // to the host so the editor repaints the span; scheduling requests are ignored.
        mDrawableCallback = new Drawable.Callback() {
            @Override
            public void invalidateDrawable(@NonNull Drawable who) {
                if (mCallback != null) {
                    mCallback.invalidate(ZyImgSpan.this); // 刷新edittext
                }
            }

            @Override
            public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {

            }

            @Override
            public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {

            }
        };

        // 注册进度条刷新回调
        mDrawableProgress.setCallback(mDrawableCallback);
    }

    /**
     * 计算展示宽高
     *
     * @param upload 是否是上传展示img宽高赋值，true-上传，false-下载
     */
    private void initWidthHeight(boolean upload) {
        // Images wider than this but narrower than the usable width are enlarged to the full
        // width; narrower ones keep their size.
        int maxWidth169 = Util.dipToPixel2(134); // 超过此宽度（且小于最大宽度）的图片放大到最大宽度
        // 默认宽高
        mWidth = Util.dipToPixel2(100);
        mHeight = mWidth;
        // Without a known total width no fitting is possible, so the span keeps the default square
        // and mRectDrawBitmap is never created.
        if (mTotalWidth <= 0) {
            return;
        }
        if (upload && !STR.isEmptyNull(mImgInsertInfo.mLocalPath) && FILE.isExist(mImgInsertInfo.mLocalPath)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With default options decodeFile fills only the out fields here, since no
            // inJustDecodeBounds flag is set the returned bitmap is dropped and just its
            // dimensions are read into the insert info.
            BitmapFactory.decodeFile(mImgInsertInfo.mLocalPath, options);
            mBitmapWidth = options.outWidth;
            mBitmapHeight = options.outHeight;
            mImgInsertInfo.width = mBitmapWidth;
            mImgInsertInfo.height = mBitmapHeight;
        } else if (!upload && mImgInsertInfo != null) {
            mBitmapWidth = mImgInsertInfo.width;
            mBitmapHeight = mImgInsertInfo.height;
        }
        // 限制mBitmapWidth和mBitmapHeight的最大值，并等比适配
        int maxWidth = mTotalWidth - MARGIN_BG_HOR * 2;
        // Height is capped at 16:9 of the usable width. Example with a usable width of 1000px and
        // the threshold at 400px: an 800x4000 image is first enlarged to 1000x5000, then 5000
        // exceeds 1777, so the ratio 2.81 gives 1777 high and 355 wide.
        int maxHeight = maxWidth * 16 / 9;
        if (mBitmapWidth > maxWidth169 && mBitmapWidth < maxWidth) {
            // 宽度适中的图片等比放大到最大宽度
            float ratio = (mBitmapWidth + 0.0f) / maxWidth;
            mBitmapWidth = maxWidth;
            mBitmapHeight = (int) (mBitmapHeight / ratio);
        }
        if (mBitmapHeight > maxHeight) {// 高度超限时等比缩小
            float ratio = (mBitmapHeight + 0.0f) / maxHeight;
            mBitmapHeight = maxHeight;
            mBitmapWidth = (int) (mBitmapWidth / ratio);
        }
        // The final width check catches images that started wider than the usable width, scaling
        // them down proportionally the same way.
        if (mBitmapWidth > maxWidth) {// 宽度超限时等比缩小
            float ratio = (mBitmapWidth + 0.0f) / maxWidth;
            mBitmapWidth = maxWidth;
            mBitmapHeight = (int) (mBitmapHeight / ratio);
        }
        // 向大的变
        if (mWidth < mBitmapWidth) {
            mWidth = mBitmapWidth;
        }
        if (mHeight < mBitmapHeight) {
            mHeight = mBitmapHeight;
        }

        mRectDrawBitmap = new Rect(0, 0, mBitmapWidth, mBitmapHeight);
    }

    /**
     * 图片缩放
     */
    private boolean scaleLocalPic() {
        // A missing or empty local path puts the span straight into the path-error state and stops
        // the upload.
        if (STR.isEmptyNull(mImgInsertInfo.mLocalPath) || !FILE.isExist(mImgInsertInfo.mLocalPath)) {
            mStatus = STATUS_PATH_ERROR;
            return false;
        }
        // When the camera step already made the local path the scaled copy, no second scaling is
        // done; this also keeps retries from rescaling it.
        if (!STR.isEmptyNull(mLocalScalePath) && mLocalScalePath.equals(mImgInsertInfo.mLocalPath)) {
            return true;
        }
        // Other images are scaled into a file named from the local path's hash, so every retry
        // writes the same name again.
        mLocalScalePath = UploadIconUtil.scaleOriginPic(mImgInsertInfo.mLocalPath
                , String.valueOf(mImgInsertInfo.mLocalPath.hashCode()));
        return true;
    }

    // 上传图片
    private void uploadImg() {
        if (!scaleLocalPic()) {
            return;
        }
        String url = URL.URL_EDITOR_IMG_UPLOAD + mImgInsertInfo.mCircleId;
        // Any earlier uploader is cancelled before a retry replaces it, so only one upload's
        // events can reach this span.
        if (mUploader != null) {
            mUploader.cancel();
        }
        mUploader = new Upload();

        mUploader.setOnUploadEventListener(new OnUploadEventListener() {
            @Override
            public void onUploadEvent(int event, final Object arg1) {
                // Upload events arrive off the UI thread; both handled cases post their work
                // through runOnUiThread before touching state or redrawing. Event 0 goes straight
                // to failure handling; event 5 carries the server reply.
                switch (event) {
                    case 0:
                        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                handleUploadFail();
                            }
                        });
                        break;
                    case 5:
                        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                boolean success = false;
                                try {
                                    // Success needs code 0 and a body whose URLs make the info
                                    // valid; a missing body or any parse error ends in the catch
                                    // with success still false, which leads to handleUploadFail.
                                    JSONObject result = new JSONObject(String.valueOf(arg1));
                                    int code = result.optInt("code");
                                    if (code == 0) {
                                        if (mImgInsertInfo == null) {
                                            mImgInsertInfo = new ImgInsertInfo();
                                        }
                                        JSONObject body = result.optJSONObject("body");
                                        mImgInsertInfo.showImgurl = body.optString("showImgurl");
                                        mImgInsertInfo.saveImgurl = body.optString("saveImgurl");
                                        if (mImgInsertInfo.isValid()) {
                                            // 上传成功，将缩放图重命名为网络地址hashcode对应的本地路径
                                            success = true;
                                            // Renaming the scaled file to the path derived from
                                            // showImgurl makes it match the path downloadImg would
                                            // use for the same URL, and the displayed bitmap is
                                            // reloaded from that new path.
                                            String newPath = PluginRely.getDownloadFullIconPathHashCode(mImgInsertInfo.showImgurl);
                                            FILE.rename(mLocalScalePath, newPath);
                                            mBitmapImg = VolleyLoader.getInstance().get(APP.getAppContext(), newPath, mBitmapWidth, mBitmapHeight); // 展示内容切换为网络地址对应的本地缓存
                                        }
                                    }
                                } catch (Exception e) {
                                    // 上传失败-解析异常
                                }
                                if (success) {
                                    handleUploadSuccess();
                                } else {
                                    handleUploadFail();
                                }
                            }
                        });
                        break;
                    default:
                        break;
                }
            }
        });

        // The faded preview is loaded from the scaled file at the fitted size before the upload
        // begins, so the uploading state already shows the picture.
        mBitmapImg = VolleyLoader.getInstance().get(APP.getAppContext(), mLocalScalePath, mBitmapWidth, mBitmapHeight);
        mUploader.init(mLocalScalePath, url, "upfile", false);
        mDrawableProgress.start(); // 上传进度条启动
        mStatus = STATUS_UPLOADING;
        // The listener, progress animation and status are all set before start, so an early
        // callback finds the span ready to switch state.
        mUploader.start();

    }

    private void downloadImg() {
        // No info or no display URL fails at once, which still yields the download-failure state
        // with a reload button.
        if (mImgInsertInfo == null || STR.isEmptyNull(mImgInsertInfo.showImgurl)) {
            handleDownloadFail();
            return;
        }
        mDrawableProgress.start(); // 下载进度条启动
        mStatus = STATUS_DOWNLOADING;
        final String filePath = PluginRely.getDownloadFullIconPathHashCode(mImgInsertInfo.showImgurl);
        VolleyLoader.getInstance().get(mImgInsertInfo.showImgurl, filePath, new ImageListener() {
            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                // A reply is accepted only if its bitmap is usable and its cache key equals the
                // file path asked for, ignoring case; anything else is treated as a failed
                // download.
                if (response.mBitmap == null || response.mBitmap.isRecycled() || !response.mCacheKey.equalsIgnoreCase(filePath)) {
                    handleDownloadFail();
                } else {
                    mBitmapImg = response.mBitmap;
                    // A finished download reuses the upload-success handler because both end in
                    // the same fully opaque display.
                    handleUploadSuccess();//下载成功和上传成功的样式一样
                }
            }

            @Override
            public void onErrorResponse(ErrorVolley error) {
                handleDownloadFail();
            }
        });
    }

    private void handleUploadFail() {
        mDrawableProgress.stop();
        mStatus = STATUS_UPLOAD_FAIL;
        // The scaled copy is removed after a failed upload unless it is the local path itself,
        // which is what the camera case produces; that file must survive for the retry.
        if (STR.isEmptyNull(mLocalScalePath) || !mLocalScalePath.equals(mImgInsertInfo.mLocalPath)) {
            FILE.delete(mLocalScalePath); // 上传失败如果不是原图删除缩放图
        }

        if (mCallback != null) {
            mCallback.invalidate(this); // 刷新edittext
        }
    }

    /**
     * Stops the spinner and marks success; the bitmap must already be set by the caller for drawBg
     * to show it.
     */
    private void handleUploadSuccess() {
        mDrawableProgress.stop();
        mStatus = STATUS_SUCCESS;
        if (mCallback != null) {
            mCallback.invalidate(this); // 刷新edittext
        }
    }

    private void handleDownloadFail() {
        mDrawableProgress.stop();
        mStatus = STATUS_DOWNLOAD_FAIL;
        if (mCallback != null) {
            mCallback.invalidate(this); // 刷新edittext
        }
    }

    public ImgInsertInfo getSource() {
        return mImgInsertInfo;
    }

    /**
     * 删除操作，取消上传逻辑
     */
    public void delete() {
        // Only an upload in progress is cancelled; a running download or a finished span is left
        // alone.
        if (STATUS_UPLOADING == mStatus) {
            if (mUploader != null) {
                mUploader.cancel();
            }
            if (mDrawableProgress != null) {
                mDrawableProgress.stop();
            }
        }
    }

    /**
     * 是否触摸到上传或下载失败的重新加载区域
     */
    private boolean isTouchInAreaReload(int touchX, int touchY) {
        // Strict bounds checks mean a touch exactly on the rectangle's edge misses; only the two
        // failure states can ever match.
        return (STATUS_UPLOAD_FAIL == mStatus || STATUS_DOWNLOAD_FAIL == mStatus)
                && touchX > mLocationFailInParent.left && touchX < mLocationFailInParent.right
                && touchY > mLocationFailInParent.top && touchY < mLocationFailInParent.bottom;
    }

    @Override
    public boolean interceptTouchEvent(int touchX, int touchY) {
        // The superclass gets the first chance to claim the touch, and the reload area is checked
        // only if it declines.
        boolean intercept = super.interceptTouchEvent(touchX, touchY);
        if (!intercept) {
            intercept = isTouchInAreaReload(touchX, touchY);
        }
        return intercept;
    }

    @Override
    public boolean handleTouchEvent(int touchX, int touchY) {
        boolean consume = super.handleTouchEvent(touchX, touchY);
        // A tap inside the reload area restarts whichever transfer failed, using the same routine
        // that began it.
        if (!consume && isTouchInAreaReload(touchX, touchY)) {
            consume = true;
            // 重新上传或下载
            if (STATUS_UPLOAD_FAIL == mStatus) {
                uploadImg();
            } else if (STATUS_DOWNLOAD_FAIL == mStatus) {
                downloadImg();
            }
        }
        return consume;
    }

    /**
     * 绘制背景
     */
    private void drawBg(Canvas canvas) {
        // The bitmap is drawn only in upload and success states and only when it is still alive;
        // downloading, path-error or a missing bitmap fall back to the plain background.
        if ((STATUS_UPLOADING == mStatus || STATUS_UPLOAD_FAIL == mStatus || STATUS_SUCCESS == mStatus) && mBitmapImg != null && !mBitmapImg.isRecycled()) {
            // During upload and after an upload failure the picture is drawn faint, at alpha 38 of
            // 255, so the status text on top stays readable.
            mPaintBitmapAlpha.setAlpha(STATUS_SUCCESS == mStatus ? 255 : 38);
            // 展示区域与图片尺寸的差值
            int offSetX = mWidth - mBitmapWidth;
            int offSetY = mHeight - mBitmapHeight;
            // No background is needed when the bitmap fills the span exactly.
            if (offSetX == 0 && offSetY == 0) {
                // 图片与展示区域一样大，直接绘制
                canvas.drawBitmap(mBitmapImg, mRectDrawBitmap, mRectDrawBitmap, mPaintBitmapAlpha);
            } else {
                // 图片小于展示区域，先绘制背景再居中绘制图片
                canvas.drawRect(0, 0, getWidth(), getHeight(), mPaintBg);
                canvas.save();
                // Centring uses half the size difference; a 200x150 bitmap in a 300x300 span is
                // shifted by 50 and 75.
                canvas.translate(offSetX / 2, offSetY / 2);
                canvas.drawBitmap(mBitmapImg, mRectDrawBitmap, mRectDrawBitmap, mPaintBitmapAlpha);
                canvas.restore();
            }
        } else {
            canvas.drawRect(0, 0, getWidth(), getHeight(), mPaintBg);
        }
    }

    @Override
    public void drawInner(@NonNull Canvas canvas, CharSequence text,
                          @IntRange(from = 0) int start, @IntRange(from = 0) int end,
                          float x, int top, int y, int bottom, @NonNull Paint paint) {
        if (STATUS_SUCCESS == mStatus) {
            drawBg(canvas);
        } else if (STATUS_UPLOADING == mStatus || STATUS_DOWNLOADING == mStatus) {
            drawBg(canvas);
            // 展示的内容是进度+本文
            int widthContent = STATUS_UPLOADING == mStatus ? mWidthContentUploading : mWidthContentDownloading;
            // Content wider than the span stays at the left edge instead of getting a negative
            // offset.
            int tranX = 0;
            if (getWidth() > widthContent) {
                tranX = (getWidth() - widthContent) / 2;
            }
            int tranY = (getHeight() - DIAMETER_PROGRESS_DRAWABLE) / 2;
            canvas.save();
            canvas.translate(tranX, tranY);
            mDrawableProgress.draw(canvas);
            // After the spinner is drawn, the origin moves past it and down to the text baseline;
            // subtracting the ascent, which is negative, turns the top of the centred text box
            // into the baseline.
            canvas.translate(DIAMETER_PROGRESS_DRAWABLE + MARGIN_PROGRESS_DRAWABLE, (DIAMETER_PROGRESS_DRAWABLE - mStrHeight) / 2 - mPaintText.ascent());
            canvas.drawText(STATUS_UPLOADING == mStatus ? mStrUploading : mStrDownloading, 0, 0, mPaintText);
            canvas.restore();
        } else if (STATUS_UPLOAD_FAIL == mStatus || STATUS_DOWNLOAD_FAIL == mStatus) {
            drawBg(canvas);
            // 展示的内容是重新加载图标+本文
            int widthContent = STATUS_UPLOAD_FAIL == mStatus ? mWidthContentUploadFail : mWidthContentDownloadFail;
            int tranX = 0;
            if (getWidth() > widthContent) {
                tranX = (getWidth() - widthContent) / 2;
            }
            int tranY = (getHeight() - mDrawableReload.getIntrinsicHeight()) / 2;
            canvas.save();
            canvas.translate(tranX, tranY);

            // 上传失败和下载失败的坐标
            mLocationFailInParent.left = mLocationInEditText.left + tranX;
            mLocationFailInParent.top = mLocationInEditText.top + tranY - PADDING_CLICK_AREA;
            mLocationFailInParent.right = mLocationFailInParent.left + widthContent;
            mLocationFailInParent.bottom = mLocationFailInParent.top + mDrawableReload.getIntrinsicHeight() + PADDING_CLICK_AREA * 2;

            mDrawableReload.draw(canvas);
            canvas.translate(mDrawableReload.getIntrinsicWidth() + MARGIN_PROGRESS_DRAWABLE
                    , (mDrawableReload.getIntrinsicHeight() - mStrHeight) / 2 - mPaintText.ascent());
            canvas.drawText(mStrDrawLoadFail, 0, 0, mPaintText);
            canvas.restore();
        } else if (STATUS_PATH_ERROR == mStatus) {
            // 绘制本地路劲错误
            drawBg(canvas);
            int tranX = 0;
            if (getWidth() > mWidthContentErrorPath) {
                tranX = (getWidth() - mWidthContentErrorPath) / 2;
            }
            // The path-error label has no icon, so it is centred alone, with the same ascent
            // adjustment to reach its baseline.
            float tranY = (getHeight() - mStrHeight) / 2 - mPaintText.ascent();
            canvas.save();
            canvas.translate(tranX, tranY);
            // 只绘制文字
            canvas.drawText(mStrPathError, 0, 0, mPaintText);
            canvas.restore();
        }
    }

    @Override
    public int getHeight() {
        // The width and height are fixed once by initWidthHeight and used for layout, background
        // size and every centring offset in drawInner.
        return mHeight;
    }

    @Override
    public int getWidth() {
        return mWidth;
    }

    @Override
    public int getCloseMarginTop() {
        return MARGIN_CLOSE;
    }

    @Override
    public int getCloseMarginRight() {
        return MARGIN_CLOSE;
    }
}
