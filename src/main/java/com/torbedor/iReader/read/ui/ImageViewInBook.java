/*
 * Shows a book image in a full-screen popup holding a pinch-zoom view. showImage reads the first
 * path from the engine's resource stream and decodes the bounds first. It then picks a sample size
 * that fits the image to mImageRect, caches the bitmap under the path plus the sample size, sets
 * up the view to grow from the rect's center and opens the popup. When the view reports it is
 * shown, the second path is decoded at near-screen resolution and swapped in. When the view
 * reports dismissal, the outer listener is told, the popup is closed and all three bitmaps are
 * recycled. Key handling closes the image on back or menu and swallows volume and search keys
 * while it is up.
 */
package com.torbedor.iReader.read.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.Module;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.extension.view.PinchImageView;
import com.torbedor.iReader.ui.extension.view.listener.Listener_Module;

import java.io.IOException;
import java.io.InputStream;

public class ImageViewInBook {
    private PopupWindow mImagePopupWindow = null;
    private PinchImageView mImageView = null;
    private ViewGroup mBaseView = null;
    private Rect mImageRect = null;
    private Activity mContext = null;
    private FrameLayout mImageParent = null;
    private PinchImageView.onImageViewStateChangeListener mViewStateChangeListener = null;

    /**
     * Set by showImage, cleared when the view reports dismissal, and read and written through both
     * accessor pairs below.
     */
    private boolean mIsMutilPoint = false;

    private Bitmap mBitmap = null;
    private Bitmap mBgBitmap = null;
    private String mImageURL = null;
    private long mCurrentTimes = 0;
    /**
     * Higher-resolution bitmap loaded after the image is shown; it replaces mBitmap in the view.
     */
    private Bitmap mLarageBitmap = null;
    private String mImagePath2 = null;

    @SuppressLint("InflateParams")
    public ImageViewInBook(Activity context, ViewGroup baseView, Rect imageRect,
                           PinchImageView.onImageViewStateChangeListener viewStateChangeListener) {
        mContext = context;
        mBaseView = baseView;
        mImageRect = imageRect;
        mViewStateChangeListener = viewStateChangeListener;

        mImageParent = (FrameLayout) ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.book_image_pop, null);
        mImageView = (PinchImageView) mImageParent.findViewById(R.id.book_image);
        // -1 is MATCH_PARENT, so the popup covers the whole window.
        mImagePopupWindow = new PopupWindow(mImageParent, -1, -1);
    }

    /**
     * Returns without showing anything when the path is empty, the stream cannot be opened, the
     * bounds are unreadable or no bitmap results.
     */
    public void showImage(final core mReadEngine, final String imagePath, final String imagePath2, final boolean isMutiPoint, final boolean autoClose) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        // True for the first, rect-sized bitmap; setLaragePathBitmap sets it false before swapping
        // in the larger one.
        mImageView.setIsFirstFix(true);
        mImageURL = imagePath;
        mImagePath2 = imagePath2;

        mIsMutilPoint = isMutiPoint;

        InputStream is = null;
        try {
            is = mReadEngine.createResStream(imagePath);
        } catch (IOException e1) {
            e1.printStackTrace();
            return;
        }

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // A decode that reads only the bounds fills outWidth and outHeight without allocating
        // pixels.
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, opt);// 这里只解来宽高，结果放在out对象中。
        if (opt.outWidth < 1 || opt.outHeight < 1) {
            FILE.close(is);
            return;
        }

        // Sized to the on-page rect, so the first bitmap is small enough to show quickly.
        opt.inSampleSize = calculateOriginal(opt, mImageRect.width(), mImageRect.height());

        LOG.E("dalongTest", "options.inSampleSize:" + opt.inSampleSize);
        opt.inJustDecodeBounds = false;// 这里在读取一遍

        if (is != null) {
            try {
                // Rewinds the stream that the bounds pass consumed, so the real decode starts from
                // the first byte.
                is.reset();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The key includes the sample size, so a version decoded at a different size for the same
        // path is cached separately.
        String newPath = getNewPath(imagePath, opt.inSampleSize);
        mBitmap = VolleyLoader.getInstance().get(newPath, 0, 0);

        if (BM.isRecycle(mBitmap)) {
            mBitmap = BM.decode(is, opt);
        }
        FILE.close(is);

        VolleyLoader.getInstance().addCache(newPath, mBitmap);
        // A failed decode stops here, before the view is set up or the popup opens.
        if (mBitmap == null) {
            return;
        }

        mBgBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), R.drawable.image_frame_bg);
        mImageView.setImageViewRect(mImageRect);
        mImageView.setImageViewBgNinePath(mBgBitmap);

        // The view starts from the rect's center, where the image sat on the page; the grow-in
        // animation runs only for a single-touch open.
        mImageView.setStartingPosition(mImageRect.centerX(), mImageRect.centerY());
        mImageView.setisNeedAnimationOnShow(!isMutiPoint);
        // The scale makes the first frame match the rect; a 300 px rect and a 600 px bitmap give
        // 0.5.
        mImageView.setInitalScale((float) mImageRect.width() / (float) mBitmap.getWidth());

        mImageView.setImageBitmap(mBitmap);

        // The view reports two events that matter here. Being shown starts the larger decode, and
        // being dismissed closes the popup and drops the view reference, so isShow returns false
        // from then on.
        mImageView.setonImageViewStateChangeListener(new PinchImageView.onImageViewStateChangeListener() {

            @Override
            public void onShareShow() {
            }

            @Override
            public void onShareHide() {
            }

            @Override
            public void onImageViewShow() {
                setLaragePathBitmap(mReadEngine, mImagePath2);
            }

            @Override
            public void onImageViewDismiss() {
                if (mViewStateChangeListener != null) {
                    mViewStateChangeListener.onImageViewDismiss();
                }
                hideHidePowWindow();
                mImageView = null;
                mIsMutilPoint = false;
            }
        });
        // With the system bar hidden, clipping is turned off so the popup can extend over the area
        // the bar would use.
        if (!ConfigMgr.getInstance().getReadConfig().mEnableShowSysBar) {
            mImagePopupWindow.setClippingEnabled(false);
        } else {
            mImagePopupWindow.setClippingEnabled(true);
        }

        // Placed at the window origin with no gravity; together with the full-size popup this
        // covers the reading view.
        mImagePopupWindow.showAtLocation(mBaseView, Gravity.NO_GRAVITY, 0, 0);

        return;
    }

    public boolean isShow() {
        if (mImageView != null && mImageView.isShown()) {
            return true;
        }
        return false;
    }

    /**
     * Only asks the image view to dismiss; the popup is closed in the onImageViewDismiss callback
     * set in showImage.
     */
    public void dismiss() {
        if (mImageView != null && mImageView.isShown()) {
            mImageView.dismiss();
        }
    }

    public boolean getIsMutilPoint() {
        return mIsMutilPoint;
    }

    public void setIsMutilPoint(boolean isMutilPoint) {
        this.mIsMutilPoint = isMutilPoint;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Passes the event straight to the image view so pinch and drag work while the popup is
        // up.
        return mImageView.onTouchEvent(event);
    }

    /* The reader's names for the calls above (it holds this window as mImageViewInBook). */

    public void show(core mReadEngine, String imagePath, String imagePath2, boolean isMutiPoint, boolean autoClose) {
        showImage(mReadEngine, imagePath, imagePath2, isMutiPoint, autoClose);
    }

    /** A two-finger gesture on the image goes on. */
    public boolean isZooming() {
        return getIsMutilPoint();
    }

    /** The image is up, so the gesture is its own. */
    public boolean isDragging() {
        return isShow();
    }

    public boolean handleTouch(View v, MotionEvent event) {
        return onTouch(v, event);
    }

    public void setTouching(boolean touching) {
        // Writes the same flag that isZooming reads.
        setIsMutilPoint(touching);
    }

    /**
     * Returns true when the key is consumed. Back and menu close a shown image; volume and search
     * are swallowed while it is shown, so they do not reach the reader.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (isShow()) {
                    dismiss();
                    return true;
                }
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_SEARCH:
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                if (isShow()) {
                    return true;
                }
                break;
            }
            case KeyEvent.KEYCODE_MENU: {
                if (isShow()) {
                    dismiss();
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return false;
    }

    /**
     * Returns 1 when either requested side is zero or the image already fits. Otherwise it rounds
     * the ratio of the image's shorter side, then raises it until the pixel count fits the
     * requested area. For a 2000 × 1000 image and a 500 × 400 request: round(1000 / 400) = 3,
     * 2,000,000 / 9 is still above 200,000, and 2,000,000 / 16 = 125,000 fits, so the result is 4.
     */
    private int calculateOriginal(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (reqHeight == 0 || reqWidth == 0) {
            return inSampleSize;
        }

        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and
            // width
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into memory. So we should be more
            // aggressive with sample down the image (=larger inSampleSize).

            final float totalPixels = width * height;

            // Anything more than the requested pixels we'll sample down
            // further
            final float totalReqPixelsCap = reqWidth * reqHeight;

            // A rounded ratio of 0 is lifted here to 1, because the float division by zero gives
            // infinity, which is larger than the cap.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    /**
     * Acts only while the popup is showing; it recycles and nulls each bitmap it holds, then
     * requests a garbage collection.
     */
    private void hideHidePowWindow() {
        if (mImagePopupWindow != null && mImagePopupWindow.isShowing()) {
            mImagePopupWindow.dismiss();

            if (mBitmap != null && !mBitmap.isRecycled()) {
                mBitmap.recycle();
                mBitmap = null;
            }
            if (mBgBitmap != null && !mBgBitmap.isRecycled()) {
                mBgBitmap.recycle();
                mBgBitmap = null;
            }
            if (mLarageBitmap != null && !mLarageBitmap.isRecycled()) {
                mLarageBitmap.recycle();
                mLarageBitmap = null;
            }
            System.gc();
        }
    }

    /**
     * A path "p" with sample size 2 gives "p_2"; an empty path gives an empty key.
     */
    private String getNewPath(String path, int inSampleSize) {
        String str = "";
        if (!TextUtils.isEmpty(path)) {
            str = path + "_" + inSampleSize;
        }
        return str;
    }

    /**
     * Decodes the second path for full-screen viewing and replaces the view's bitmap. Any failure
     * leaves the rect-sized bitmap in place.
     */
    private void setLaragePathBitmap(core mReadEngine, String path) {
        mImageView.setIsFirstFix(false);
        InputStream is = null;
        try {
            is = mReadEngine.createResStream(path);
        } catch (IOException e1) {
            e1.printStackTrace();
            return;
        }

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, opt);// 这里只解来宽高，结果放在out对象中。
        if (opt.outWidth < 1 || opt.outHeight < 1) {
            FILE.close(is);
            return;
        }

        DisplayMetrics dm = APP.getAppContext().getResources().getDisplayMetrics();
        int ScreenWidth = dm.widthPixels;
        int ScreenHeight = dm.heightPixels;

        // The screen size sets the upper limit on the sample size tried below.
        int maxSimpleSize = calculateOriginal(opt, ScreenWidth, ScreenHeight);

        int simpleSize = 1;
        opt.inSampleSize = simpleSize;
        LOG.E("dalongTest", "-----:" + opt.inSampleSize);
        opt.inJustDecodeBounds = false;// 这里在读取一遍

        String newPath = getNewPath(path, opt.inSampleSize);
        mLarageBitmap = VolleyLoader.getInstance().get(newPath, 0, 0);

        // Retry with growing sample sizes until a decode succeeds
        while (BM.isRecycle(mLarageBitmap) && simpleSize <= maxSimpleSize) {
            // The post-increment makes the first try use 1. Decode errors and OutOfMemoryError are
            // swallowed, so each failure moves on to the next size; with a maximum of 3, the sizes
            // 1, 2 and 3 are tried and then the loop stops.
            opt.inSampleSize = simpleSize++;
            try {
                is.reset();
                mLarageBitmap = BitmapFactory.decodeStream(is, null, opt);
            } catch (Exception e) {

            } catch (OutOfMemoryError e) {

            }
        }
        FILE.close(is);
        // Only a usable bitmap is stored in the cache.
        if (!BM.isRecycle(mLarageBitmap)) {
            VolleyLoader.getInstance().addCache(newPath, mLarageBitmap);
        }
        if (mLarageBitmap == null || mLarageBitmap.isRecycled()) {
            return;
        }

        // The view keeps its current zoom state, because setIsFirstFix(false) was set at the start
        // of this method.
        mImageView.setImageBitmap(mLarageBitmap);

        return;
    }

    private Listener_Module mListener_Module = new Listener_Module() {
        @Override
        public void onModule(View v, Module item) {

            switch (item.mModuleId) {
                case 1:
                    if (!STR.isEmpty(mImageURL) && APP.getCurrHandler() != null) {
                        APP.getCurrHandler().removeMessages(10102);
                        Message msg = APP.getCurrHandler().obtainMessage();
                        msg.what = 10102;
                        msg.obj = mImageURL;
                        APP.getCurrHandler().sendMessage(msg);
                    }
                    break;
                case 2:
                    if (!STR.isEmpty(mImageURL) && APP.getCurrHandler() != null) {
                        APP.getCurrHandler().removeMessages(10101);
                        Message msg = APP.getCurrHandler().obtainMessage();
                        msg.what = 10101;
                        msg.obj = mImageURL;
                        APP.getCurrHandler().sendMessage(msg);
                    }
                    break;
            }
        }
    };
}
