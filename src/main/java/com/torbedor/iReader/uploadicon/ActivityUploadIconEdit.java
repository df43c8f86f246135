/*
 * Crops or passes through a chosen picture and uploads it as the user's avatar. onCreate takes a
 * Uri or an Album from the "Album" extra. scaleBitmap reads its EXIF data, downsamples and rotates
 * it, and setScale fits it to the border rectangle of AlbumBorderView. In slice mode the enter
 * action cuts that rectangle from the visible bitmap, scales it to 300x300, saves it as JPEG to
 * two cache files and uploads the first; otherwise it uploads the original file. Upload outcome
 * arrives as message 8100 or 8101; on success setIconCache moves the second file into the avatar
 * path and caches the bitmap before the screen finishes with RESULT_OK.
 */
package com.torbedor.iReader.uploadicon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Permission.PermissionUtils;
import com.torbedor.iReader.View.box.AliquotLinearLayout_EX;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.app.ui.IMenu;
import com.torbedor.iReader.bookshelf.item.Module;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.net.Upload;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.extension.view.listener.Listener_Module;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ActivityUploadIconEdit extends ActivityBase
{
    /**
     * Kept so the dialog's cancel listener can stop this upload.
     */
    private Upload mUploader;
    private AliquotLinearLayout_EX mQuit, mEnter;
    
    public static final String KEY_UPLOAD_STATE = "upload_state";

    /**
     * mIconPath is the file uploaded and is deleted on failure; mIconPath2 is copied to the avatar
     * path on success and then deleted.
     */
    private String mIconPath = PATH.getCacheDir() + "icon_cache.jpg";
    private String mIconPath2 = PATH.getCacheDir() + "icon_cache2.jpg";
    /**
     * Size in pixels of the cropped icon, width and height.
     */
    public static final int UPLOAD_ICON_WIDTH = 300;

    public static final int UPLOAD_ICON_HEIGHT = 300;

    /**
     * mEditState starts at 0 and becomes EDIT_EN after the enter action; back and reselect pass it
     * to setResult as the result code.
     */
    public static final int EDIT_RE = 156;

    public static final int EDIT_EN = 157;

    private UploadIconImageView mEditImageView;
    private float exactCenterX;
    private float exactCenterY;
    private Rect mBorderRect;
    private Bitmap mScaleBitmap;

    private Bitmap mBitmap;
    private AlbumBorderView mAlbumBorder;

    /**
     * Byte cap for the saved JPEG; saveBitmap lowers the quality by 20 per pass until the file
     * fits.
     */
    private static final int UPLOAD_RESTRICT = 100000;
    private String mOriginalFilePath;
    public int mEditState = 0;
    /**
     * inSampleSize for decoding, set by isPhotoValid just before each decode.
     */
    private int mScaleSize = 1;

    private Listener_Module mListener_Module = new Listener_Module() {

        @Override
        public void onModule(View moduleView, Module module) {
            // Id 0: unless DISPLAY_TYPE is 1, opens a camera capture for request 186 after the
            // permission check; when it is 1, the screen finishes with mEditState.
            switch (module.mModuleId) {
                case 0:
                    if(AlbumOnClickListner.DISPLAY_TYPE != 1)
                    {
                        PermissionUtils.checkCameraPermissionIfNotRequest(new Runnable() {
                            @Override
                            public void run() {
                                startActivityForResult(UploadIconUtil.getPhotoIntent(),
                                        186);
                            }
                        });
                    }else
                    {
                        setResult(mEditState);
                        finish();
                    }
                    break;
                case 1:
                    // Id 1: works on what UploadIconImageView currently shows; a null bitmap stops
                    // with an error toast.
                    Bitmap mCurrentBitmap = mEditImageView.getVisibleRectangleBitmap();
                    if (mCurrentBitmap == null)
                    {
                        APP.showToast(APP.getString(R.string.upload_icon_edit_error));
                        return;
                    }

                    if(UploadIconUtil.mIsSlice)
                    {
                        Rect rect = mAlbumBorder.getRect();
                        // Rejects a rectangle with negative origin or size; a rectangle running
                        // past the bitmap still makes createBitmap throw, which is caught below.
                        if (rect.top < 0 || rect.left < 0 || rect.right - rect.left < 0 || rect.bottom - rect.top < 0)
                        {
                            APP.showToast(APP.getString(R.string.upload_icon_edit_error));
                            return;
                        }
                        try {
                            // Example: border (100,200)-(500,600) gives a 400x400 clip, then
                            // scaled to 300x300.
                            Bitmap clipBitmap = Bitmap.createBitmap(mCurrentBitmap, rect.left, rect.top, rect.right - rect.left, rect.bottom - rect.top, null, true);
                            mBitmap = Bitmap.createScaledBitmap(clipBitmap, UPLOAD_ICON_WIDTH, UPLOAD_ICON_HEIGHT, true);
                        }catch (IllegalArgumentException e)
                        {
                            e.printStackTrace();
                            // In multi-window mode a different message is shown for the same
                            // failure.
                            if(APP.isInMultiWindowMode)
                            {
                                APP.showToast(APP.getString(R.string.tip_mulitwindow_mode_limit_m));
                            }else
                                APP.showToast(APP.getString(R.string.upload_icon_edit_error));
                            return ;
                        }

                        // The same bitmap goes to both cache files, one for the upload and one for
                        // setIconCache.
                        saveBitmap(mBitmap, mIconPath, 100);
                        saveBitmap(mBitmap, mIconPath2, 100);
                        uploadIcon(mIconPath, true);
                    }else
                    {
                        // Outside slice mode the original path is uploaded as is; an empty path
                        // uploads nothing, yet mEditState still becomes EDIT_EN.
                        if(!TextUtils.isEmpty(mOriginalFilePath))
                        {
                            uploadIcon(mOriginalFilePath,false);
                        }
                    }

                    mEditState = EDIT_EN;
                    break;
            }
        }
    };
    public ActivityUploadIconEdit() {
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean ret = true;
        switch (msg.what) {
            case 8100:
                // Success: the toast appears only when no mUploadCallback is set, and setIconCache
                // runs before the result is set and the screen finishes.
                String strMsg = (String) msg.obj;
                APP.hideProgressDialog();
                if(TextUtils.isEmpty(UploadIconUtil.mUploadCallback)){
                    APP.showToast(APP.getString(R.string.upload_icon_msg_succ));
                }
                setIconCache();
                Intent intent = new Intent();
                if(!TextUtils.isEmpty(strMsg)){
                    intent.putExtra(KEY_UPLOAD_STATE, strMsg);
                }
                setResult(RESULT_OK,intent);
                finish();
                break;
            case 8101:
                APP.hideProgressDialog();
                APP.showToast(APP.getString(R.string.upload_icon_msg_error));
                // Failure removes only the upload file; mIconPath2 stays on disk.
                FILE.delete(mIconPath);
                break;
                
            default:
                ret = false;
                break;
        }
        return ret || super.handleMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All view setup happens before super.onCreate, which is called only after setScale.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.upload_icon_lcd);
        mEditImageView = (UploadIconImageView) findViewById(R.id.iv_photo);
        Intent intent = getIntent();
        if(intent != null && intent.getExtras() != null) {
            // A Uri becomes the path to decode and mOriginalFilePath; an Album is decoded only
            // when getUri() is non-null, otherwise the image view stays empty and setScale does
            // nothing.
            Parcelable parcelable = intent.getParcelableExtra("Album");
            if (parcelable instanceof Uri){
                String filePath = parcelable.toString();
                mOriginalFilePath = filePath;
                Album album = new Album(filePath,FILE.getExt(filePath),FILE.getNameNoPostfix(filePath));
                mScaleBitmap = scaleBitmap(album);
                mEditImageView.setImageBitmap(mScaleBitmap);
            }else if (parcelable instanceof Album){
                Album album = (Album) parcelable;
                mOriginalFilePath = album.mCoverUrl;
                if (album.getUri() != null) {
                    mScaleBitmap = scaleBitmap(album);
                    mEditImageView.setImageBitmap(mScaleBitmap);
                }
            }
        }

        mAlbumBorder = (AlbumBorderView) findViewById(R.id.viewfinder_view);
        // Outside slice mode the border is hidden and the mask colour is painted behind the image.
        if(!UploadIconUtil.mIsSlice)
        {
            mAlbumBorder.setVisibility(View.GONE);
            (findViewById(R.id.fl_upload_edit_layout)).setBackgroundResource(R.color.barcode_viewfinder_mask_color);
        }

        mEnter = (AliquotLinearLayout_EX) findViewById(R.id.upload_icon_aliquot_enter);
        mEnter.initModulesButton(IMenu.initIconEditEnter(), 0, false);
        mEnter.setListener_Module(mListener_Module);
        mQuit = (AliquotLinearLayout_EX) findViewById(R.id.upload_icon_aliquot_exit);
        mQuit.initModulesButton(IMenu.initIconEditReelect(), 0, false);
        mQuit.setListener_Module(mListener_Module);
        // setScale needs both the image and mAlbumBorder, so it runs after both are set.
        setScale();
        super.onCreate(savedInstanceState);
        
        if(AlbumOnClickListner.mDialogProgress != null)
        {
            AlbumOnClickListner.mDialogProgress.hide();
        }
    }
    
    private void setScale()
    {
        // With no drawable, scale, border and starting position are all left unset.
        if (mEditImageView.getDrawable() != null)
        {

            mBorderRect = mAlbumBorder.getRect();
            mEditImageView.setInitalScale(initScaleBorder());
            mEditImageView.setBorderRect(mAlbumBorder.getRect());
            mEditImageView.setStartingPosition(exactCenterX, exactCenterY);
        }
    }

    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    private float initScaleBorder()
    {
        // Sets exactCenterX/Y as a side effect; setScale reads them right after this call. Scale
        // fits the image's shorter side to the border: border 600x600, drawable 1200x800 gives
        // 600/800 = 0.75, so the width becomes 900 and still covers the border.
        exactCenterX = mBorderRect.exactCenterX();
        exactCenterY = mBorderRect.exactCenterY();
        float h = mBorderRect.height();
        float w = mBorderRect.width();
        float dWidth = mEditImageView.getDrawable().getIntrinsicWidth();
        float dHeight = mEditImageView.getDrawable().getIntrinsicHeight();
        float scale;
        if (dWidth >= dHeight)
            scale = h / dHeight;
        else
            scale = w / dWidth;
        return scale;
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from getIconUri only when the capture succeeded.
        if (requestCode == 186 && resultCode == RESULT_OK) {

            String filePath = UploadIconUtil.getIconUri().toString();
            Album album = new Album(filePath,FILE.getExt(filePath),FILE.getNameNoPostfix(filePath));
            mScaleBitmap = scaleBitmap(album);
            mEditImageView.setImageBitmap(mScaleBitmap);
            setScale();
        }
    }

    /**
     * UploadIconUtil starts the upload; cancelling the progress dialog cancels that uploader.
     */
    public void uploadIcon( String imageUrl, boolean needDeletePathFile)
    {
        mUploader = UploadIconUtil.uploadIcon(this,imageUrl,needDeletePathFile);
        setDialogListener(new APP.OnDialogEventListener() {
            @Override
            public void onCancel(Object msg) {
                mUploader.cancel();
            }
        },null);
    }

    public void setIconCache() {
        // Replaces the file at the user's avatar path with the cropped copy, deletes the temp file
        // and caches the bitmap; nulling mBitmap keeps recycle() from recycling the cached bitmap.
        String name = Account.getInstance().getUserAvatar();
        String fileName = PATH.getUsrHeadPicPath(name);
        FILE.delete(fileName);
        FILE.copy(mIconPath2,fileName);
        FILE.delete(mIconPath2);
        if(!BM.isRecycle(mBitmap)) {
            VolleyLoader.getInstance().addCache(fileName, mBitmap);
            mBitmap = null;
        }
    }
    
    /**
     * Deletes and recreates the file, writes the JPEG, and retries with lower quality when it is
     * too large: 150000 bytes at 100 retries at 80, then 60, until the file is at most
     * UPLOAD_RESTRICT.
     */
    public void saveBitmap(Bitmap bitmap, String structPath,int qualty) {
        File f = new File(structPath);
        try {
            if (f.exists()) {
                f.delete();
            }
            f.createNewFile();
            FileOutputStream fOut = new FileOutputStream(f);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, qualty, fOut);
                fOut.flush();
            } finally {
                fOut.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (f.length() > UPLOAD_RESTRICT)
        {
            saveBitmap(bitmap, structPath, qualty - 20);
        }
    }

    private Bitmap scaleBitmap(Album album) {
        Bitmap bitmap;
        File file = new File(album.mCoverUrl);
        // Read first because isPhotoValid uses the size filled in by getTurnedAlbum and sets
        // mScaleSize before the decode; an invalid photo yields null and a toast.
        Album effectiveAlbum = getTurnedAlbum(album);

        if(!isPhotoValid(this, album)) {
            APP.showToast(APP.getString(R.string.upload_icon_edit_error));
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = mScaleSize;
        bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        //图片的旋转处理
        if (effectiveAlbum.mOrientation != 0) {
            bitmap = getTurnBitmap(bitmap,effectiveAlbum.mOrientation);
        }
        return bitmap;
    }

    /**
     * Maps the EXIF orientation to 90, 180 or 270 degrees, otherwise 0; an unreadable file gives 0
     * degrees and 0x0 size, since the size defaults stay in place.
     */
    private Album getTurnedAlbum(Album album)
    {
        int orientation;
        int orientationDegree;
        int albumWidth=0,albumHeight=0;
        try {
            ExifInterface exifInterface= new ExifInterface(album.mCoverUrl);
            orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            albumWidth = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
            albumHeight = exifInterface.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientationDegree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientationDegree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientationDegree = 270;
                    break;
                default:
                    orientationDegree = 0;
                    break;
            }
        } catch (IOException e) {
            orientationDegree = 0;
            e.printStackTrace();
        }
        album.mOrientation = orientationDegree;
        album.mPhotoWidth = albumWidth;
        album.mPhotoHeight = albumHeight;
        return album;
    }

    /**
     * Rotates through a Matrix; an Error during createBitmap is caught and the unrotated bitmap is
     * returned.
     */
    private Bitmap getTurnBitmap(Bitmap bitmap, int degree) {
        try{
            Matrix m = new Matrix();
            m.setRotate(degree); // 旋转angle度
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), m, false);// 从新生成图片
        }catch (java.lang.Error e){
            e.printStackTrace();
        }
        return bitmap;
    }

    private void recycle()
    {
        // The isRecycled checks make repeated calls harmless, since finish, onDestroy and back all
        // call this.
        if (mBitmap != null && !mBitmap.isRecycled())
        {
            mBitmap.recycle();
        }
        if (mScaleBitmap != null && !mScaleBitmap.isRecycled())
        {
            mScaleBitmap.recycle();
        }
    }

    @Override
    public void finish()
    {
        recycle();
        super.finish();
    }

    @Override
    protected void onDestroy() {
        recycle();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back returns mEditState (0, or EDIT_EN after enter) as the result code.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            recycle();
            setResult(mEditState);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public boolean isPhotoValid(Context context,Album album){
        // Example: 4000x3000 is 12,000,000 px, times 4 bytes gives 48,000,000, which is 45 MB
        // after integer division; mScaleSize becomes 45/6 = 7. Under 6 MB the sample size is 0,
        // which BitmapFactory treats as 1. The photo passes when its MB count is at most
        // getCacheSize().
        int maxMemory = UploadIconUtil.getCacheSize(context);
        int photoWidth = album.mPhotoWidth;
        int photoHeigth = album.mPhotoHeight;
        String photoMimeType = album.mMimeType;
        int photoPixels = photoWidth * photoHeigth;
        int photoBytes = photoPixels * 4;
        int photoSize = photoBytes / 1024 / 1024;
        mScaleSize = Math.round(photoSize / 6);
        if(photoSize <= maxMemory){
            return true;
        }else {
            return false;
        }
    }
}
