package com.torbedor.iReader.uploadicon;

import android.app.Activity;
import android.os.Message;
import android.view.View;

import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ProgressDialogHelper;

import java.util.ArrayList;

/**
 * A tap in the picker's grid. On an album (TYPE_ALBUM) its photos are read off the main thread
 * and handed to the screen as MSG_LOADING_PHOTO_DATA; on a photo (TYPE_PHOTO) the photo goes to
 * the screen as message 8102.
 */
public class AlbumOnClickListner implements View.OnClickListener {

    public static final int TYPE_ALBUM = 0;
    public static final int TYPE_PHOTO = 1;

    /** What the grid shows: 0 the albums, 1 the photos of one album. */
    public static int DISPLAY_TYPE = 0;
    /** Shown while an album's photos are read or the edit screen opens; the screens hide it. */
    public static ProgressDialogHelper mDialogProgress;

    private final Activity mActivity;
    private final Album mAlbum;
    private final int mType;
    private final int mPosition;

    public AlbumOnClickListner(Activity activity, Album album, int type, int position) {
        mActivity = activity;
        mAlbum = album;
        mType = type;
        mPosition = position;
    }

    @Override
    public void onClick(View v) {
        if (!(mActivity instanceof ActivityBase) || mAlbum == null) {
            return;
        }
        final ActivityBase activity = (ActivityBase) mActivity;
        if (mType == TYPE_ALBUM) {
            UploadIconUtil.mSelectionPostion = mPosition;
            DISPLAY_TYPE = 1;
            showProgress(activity);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Album> photos = UploadIconUtil.getPhotos(activity, mAlbum.mBucketId);
                    Message msg = Message.obtain();
                    msg.what = ActivityUploadIcon.MSG_LOADING_PHOTO_DATA;
                    msg.obj = photos;
                    activity.getHandler().sendMessage(msg);
                }
            }).start();
        } else {
            if (UploadIconUtil.mIsSlice) {
                showProgress(activity);
            }
            Message msg = Message.obtain();
            msg.what = 8102;
            msg.obj = mAlbum;
            activity.getHandler().sendMessage(msg);
        }
    }

    private static void showProgress(Activity activity) {
        if (mDialogProgress != null) {
            mDialogProgress.hide();
        }
        mDialogProgress = new ProgressDialogHelper(activity);
        mDialogProgress.show("");
    }
}
