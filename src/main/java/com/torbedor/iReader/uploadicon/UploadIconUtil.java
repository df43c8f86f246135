package com.torbedor.iReader.uploadicon;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.torbedor.iReader.Permission.PermissionUtils;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYItemClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.read.iReader.plugin.R;

import com.torbedor.net.OnUploadEventListener;
import com.torbedor.net.Upload;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Picture upload (the avatar and the pictures of the web pages): the address the picture goes to,
 * the dialog that picks it, the gallery's albums and photos, the camera's photo file, scaling and
 * the upload itself.
 */
public class UploadIconUtil {

    private static final String TAG = "UploadIconUtil";

    /** 上传的表单字段 */
    private static final String FORM_FIELD = "upfile";
    /** scaleOriginPic: the longer side of the scaled copy, in pixels */
    private static final int MAX_PIC_SIDE = 1280;
    private static final int SCALE_QUALITY = 85;

    /** Where the picked picture is uploaded; empty means the account's avatar. */
    public static String mUploadUrl;
    /** The page's callback for the upload result; empty when a toast tells it. */
    public static String mUploadCallback;
    /** true: the picked picture is cropped to a square on the edit screen before the upload. */
    public static boolean mIsSlice = true;
    /** true: without an upload address, the picked picture's path is handed back as "filePath". */
    public static boolean mGetPicOriginFilePath;
    /** The album last opened, so the album list comes back at its place. */
    public static int mSelectionPostion;
    /** true while the grid is touched or flung; thumbnails wait meanwhile. */
    public static volatile boolean adapterIsBusy;
    /** true once a dialog's camera row asked for a photo (186), till a page's helper takes it to the edit screen. */
    public static boolean mPhotoAsked;
    /** The file the camera writes its photo to. */
    public static String mCameraPhotoPath = PATH.getCacheDir() + "upload_icon_camera.jpg";

    private static ExecutorService sThumbnailExecutor;
    private static Handler sMainHandler;

    /**
     * Keeps the upload address and asks where the picture comes from: the camera (request 186,
     * once the camera is allowed) or the album screen (request 187).
     */
    public static void showDialog(final Activity activity, String uploadUrl) {
        if (activity == null) {
            return;
        }
        mUploadUrl = uploadUrl;
        Map<Integer, String> map = new ArrayMap<Integer, String>();
        map.put(1, APP.getString(R.string.upload_icon_take_photo));
        map.put(2, APP.getString(R.string.upload_icon_take_local));
        final ListDialogHelper helper = new ListDialogHelper(activity, map);
        helper.buildDialogSys(activity, new OnZYItemClickListener() {
            @Override
            public void onItemClick(ZYDialog dialog, AdapterView<?> parent, View view, int position, long id) {
                helper.updateView(position);
                if (id == 1) {
                    PermissionUtils.checkCameraPermissionIfNotRequest(new Runnable() {
                        @Override
                        public void run() {
                            mPhotoAsked = true;
                            activity.startActivityForResult(getPhotoIntent(), 186);
                        }
                    });
                } else if (id == 2) {
                    activity.startActivityForResult(new Intent(activity, ActivityUploadIcon.class), 187);
                }
            }
        }).show();
    }

    public static int dipToPixel(int dip) {
        return Util.dipToPixel(APP.getAppContext(), dip);
    }

    /**
     * The camera, writing its photo to mCameraPhotoPath.
     */
    public static Intent getPhotoIntent() {
        File file = new File(mCameraPhotoPath);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        return intent;
    }

    /**
     * The camera's photo as a Uri of its plain path (its toString() is the path).
     */
    public static Uri getIconUri() {
        return Uri.parse(mCameraPhotoPath);
    }

    /**
     * The heap the app may use, in MB: the limit for a decoded picture.
     */
    public static int getCacheSize(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return (int) (Runtime.getRuntime().maxMemory() / 1024 / 1024);
        }
        return am.getMemoryClass();
    }

    private static final String[] PHOTO_PROJECTION = {
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.ORIENTATION,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT
    };

    /**
     * The gallery's albums, newest photo first: each holds its newest photo as cover and its
     * photo count.
     */
    public static ArrayList<Album> getAlbums(Activity activity) {
        Map<String, Album> albums = new LinkedHashMap<String, Album>();
        for (Album photo : queryPhotos(activity, null, null)) {
            String key = photo.mBucketId == null ? "" : photo.mBucketId;
            Album album = albums.get(key);
            if (album == null) {
                album = photo;
                albums.put(key, album);
            }
            album.mCount++;
        }
        return new ArrayList<Album>(albums.values());
    }

    /**
     * The photos of one album, newest first.
     */
    public static ArrayList<Album> getPhotos(Context context, String bucketId) {
        if (bucketId == null) {
            return queryPhotos(context, MediaStore.Images.Media.BUCKET_ID + " IS NULL", null);
        }
        return queryPhotos(context, MediaStore.Images.Media.BUCKET_ID + "=?", new String[]{bucketId});
    }

    private static ArrayList<Album> queryPhotos(Context context, String selection, String[] args) {
        ArrayList<Album> list = new ArrayList<Album>();
        if (context == null) {
            return list;
        }
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PHOTO_PROJECTION,
                    selection, args, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (TextUtils.isEmpty(path)) {
                    continue;
                }
                Album photo = new Album(path, cursor.getString(1), cursor.getString(3));
                photo.mBucketId = cursor.getString(2);
                photo.mOrientation = cursor.getInt(4);
                photo.mPhotoWidth = cursor.getInt(5);
                photo.mPhotoHeight = cursor.getInt(6);
                list.add(photo);
            }
        } catch (Exception e) {
            LOG.E(TAG, "query photos", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Shows the thumbnail of path in view, decoded off the main thread; a view that meanwhile
     * shows another path keeps that one.
     */
    public static void loadThumbnail(final ImageView view, final String path, final int size) {
        view.setTag(path);
        Bitmap cached = VolleyLoader.getInstance().getCachedBitmap(path);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        view.setImageDrawable(null);
        if (sThumbnailExecutor == null) {
            sThumbnailExecutor = Executors.newSingleThreadExecutor();
            sMainHandler = new Handler(Looper.getMainLooper());
        }
        sThumbnailExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    while (adapterIsBusy && path.equals(view.getTag())) {
                        Thread.sleep(100);
                    }
                } catch (InterruptedException e) {
                    return;
                }
                if (!path.equals(view.getTag())) {
                    return;
                }
                final Bitmap bitmap = VolleyLoader.getInstance().get(path, size, size);
                sMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null && path.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    public static String scaleOriginPic(String filePath) {
        return scaleOriginPic(filePath, filePath == null ? "" : String.valueOf(filePath.hashCode()));
    }

    /**
     * A copy of the picture at filePath whose longer side is at most MAX_PIC_SIDE, turned upright
     * as its EXIF says, as a JPEG in the cache folder named after name. Returns its path, or ""
     * when the picture cannot be read.
     */
    public static String scaleOriginPic(String filePath, String name) {
        if (!FILE.isExist(filePath)) {
            return "";
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return "";
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= MAX_PIC_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeFile(filePath, options);
        } catch (OutOfMemoryError e) {
            bitmap = null;
        }
        if (bitmap == null) {
            return "";
        }
        float scale = (float) MAX_PIC_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight());
        Matrix matrix = new Matrix();
        if (scale < 1f) {
            matrix.postScale(scale, scale);
        }
        int degree = getExifDegree(filePath);
        if (degree != 0) {
            matrix.postRotate(degree);
        }
        if (!matrix.isIdentity()) {
            Bitmap turned = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (turned != bitmap) {
                bitmap.recycle();
                bitmap = turned;
            }
        }
        String outPath = PATH.getCacheDir() + "upload_" + name + ".jpg";
        FileOutputStream out = null;
        try {
            File outFile = new File(outPath);
            if (outFile.getParentFile() != null) {
                outFile.getParentFile().mkdirs();
            }
            out = new FileOutputStream(outFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, SCALE_QUALITY, out);
        } catch (Exception e) {
            LOG.E(TAG, "scale " + filePath, e);
            outPath = "";
        } finally {
            FILE.close(out);
            bitmap.recycle();
        }
        return outPath;
    }

    private static int getExifDegree(String filePath) {
        try {
            switch (new ExifInterface(filePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Uploads the picture at filePath (form field "upfile") to mUploadUrl, or to the account's
     * avatar address when that is empty, with a progress dialog. The activity's handler gets 8100
     * with the server's answer when it answers code 0, else 8101.
     */
    public static Upload uploadIcon(final ActivityBase activity, String filePath, boolean needDeletePathFile) {
        String url = TextUtils.isEmpty(mUploadUrl) ? URL.URL_UPLOAD_ACCOUNT_AVATAR : mUploadUrl;
        final Upload upload = new Upload();
        APP.showProgressDialog(activity, APP.getString(R.string.upload_icon_msg_wait), null);
        upload.init(filePath, url, FORM_FIELD, needDeletePathFile);
        upload.setOnUploadEventListener(new OnUploadEventListener() {
            @Override
            public void onUploadEvent(int event, Object data) {
                switch (event) {
                    case 0:
                        activity.getHandler().sendEmptyMessage(8101);
                        break;
                    case 5:
                        String answer = String.valueOf(data);
                        int code = -1;
                        try {
                            code = new JSONObject(answer).optInt("code", -1);
                        } catch (Exception e) {
                            LOG.E(TAG, "upload answer", e);
                        }
                        Message msg = Message.obtain();
                        if (code == 0) {
                            msg.what = 8100;
                            msg.obj = answer;
                        } else {
                            msg.what = 8101;
                        }
                        activity.getHandler().sendMessage(msg);
                        break;
                    default:
                        break;
                }
            }
        });
        if (FILE.isExist(filePath)) {
            upload.start();
        } else {
            activity.getHandler().sendEmptyMessage(8101);
        }
        return upload;
    }
}
