/*
 * Lets the user pick a picture from a grid that first lists albums in two columns and then, for a
 * chosen album, its photos in four columns. Work reaches the activity as Handler messages:
 * initData loads the albums and sends MSG_LOADING_ALBUM_DATA, MSG_LOADING_PHOTO_DATA carries a
 * photo list in msg.obj, and code 8102 carries the picked Album. A picked photo goes to
 * ActivityUploadIconEdit, to an upload, or back to the caller as a file path, depending on static
 * flags in UploadIconUtil. The static AlbumOnClickListner.DISPLAY_TYPE records which grid is
 * showing, so back and navigation either finish or return to the albums.
 */
package com.torbedor.iReader.uploadicon;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Permission.PermissionUtils;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.tools.Util;

import java.util.ArrayList;

public class ActivityUploadIcon extends ActivityBase
{
    /**
     * Grid column counts for the two modes: albums use 2 columns, photos use 4.
     */
    private final static int     COLUMN_ALBUM             = 2;
    private final static int     COLUMN_PHOTO             = 4;

    /**
     * Codes read in handleMessage; this class itself only sends MSG_LOADING_ALBUM_DATA.
     */
    public static final int      MSG_LOADING_PHOTO_DATA   = 10010;
    public static final int      MSG_LOADING_ALBUM_DATA   = 10086;

    private GridView             mGridView;
    private AlbumGridViewAdapter mAlbumAdapter;
    private PhotoGridViewAdapter mPhotoAdapter;
    private ArrayList<Album>     mAlbums;
    /**
     * Static, so the last photo list outlives this instance; onDestroy clears mAlbums but leaves
     * this list as it is.
     */
    public static ArrayList<Album>     mPhotos;
    private RelativeLayout       mNoPhotoLL;
    private TextView             mNoPhotoTv;

    @Override
    public boolean handleMessage(Message msg)
    {
        boolean ret = true;
        switch (msg.what)
        {
            case MSG_LOADING_PHOTO_DATA:
                // Unchecked cast of msg.obj; a null or empty list leaves the grid exactly as it
                // was.
                mPhotos = (ArrayList<Album>) msg.obj;
                if (mPhotos != null && mPhotos.size() > 0)
                {
                    mToolbar.setTitle(mPhotos.get(0).mAlbumName);
                    mGridView.setNumColumns(COLUMN_PHOTO);
                    // The 6 dip row spacing applies only to photos; the album branch sets it back
                    // to 0.
                    mGridView.setVerticalSpacing(UploadIconUtil.dipToPixel(6));
                    // A new adapter is built for every photo list, unlike the album adapter, which
                    // is created once and reused.
                    mPhotoAdapter = new PhotoGridViewAdapter(APP.getCurrActivity(), mPhotos, mGridView);
                    mGridView.setAdapter(mPhotoAdapter);
                    mGridView.setPadding(0,Util.dipToPixel(APP.getAppContext(),16),0,mGridView.getPaddingBottom());
                    mPhotoAdapter.notifyDataSetChanged();

                    // Hides the progress dialog kept by AlbumOnClickListner once the photos are on
                    // screen.
                    if (AlbumOnClickListner.mDialogProgress != null)
                    {
                        AlbumOnClickListner.mDialogProgress.hide();
                    }
                }
                break;

            case MSG_LOADING_ALBUM_DATA:
                // Setting 0 marks the album view, so the next back or navigation press finishes
                // instead of re-sending this message.
                AlbumOnClickListner.DISPLAY_TYPE = 0;
                mGridView.setVisibility(View.VISIBLE);
                mNoPhotoLL.setVisibility(View.GONE);
                mToolbar.setTitle(APP.getString(R.string.upload_icon_album_title));//相册
                mGridView.setVerticalSpacing(0);
                mGridView.setNumColumns(COLUMN_ALBUM);
                // A null or empty album list shows the no-photo layout in place of the grid.
                if (mAlbums != null && mAlbums.size() > 0)
                {
                    if (mAlbumAdapter == null)
                    {
                        mAlbumAdapter = new AlbumGridViewAdapter(APP.getCurrActivity(), mAlbums);
                    }
                    
                    mGridView.setAdapter(mAlbumAdapter);
                    mAlbumAdapter.notifyDataSetChanged();
                    // Restores the scroll position saved in UploadIconUtil.mSelectionPostion.
                    mGridView.setSelection(UploadIconUtil.mSelectionPostion);
                }
                else
                {
                    mGridView.setVisibility(View.GONE);
                    mNoPhotoLL.setVisibility(View.VISIBLE);
                    // With no albums, a tap on the hint starts a capture after the camera
                    // permission check; the result returns as request code 186.
                    mNoPhotoTv.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            PermissionUtils.checkCameraPermissionIfNotRequest(new Runnable() {
                                @Override
                                public void run() {
                                    startActivityForResult(UploadIconUtil.getPhotoIntent(), 186);
                                }
                            });
                        }
                    });
                }

                break;

            // Finishes with RESULT_OK, putting the message text under KEY_UPLOAD_STATE only when
            // it is non-empty.
            case 8100:
                String strMsg = (String) msg.obj;
                Intent intent = new Intent();
                if (!TextUtils.isEmpty(strMsg))
                {
                    intent.putExtra(ActivityUploadIconEdit.KEY_UPLOAD_STATE, strMsg);
                }
                setResult(RESULT_OK,intent);
                finish();
                break;

            // Failure: hides the progress dialog, shows an error toast and keeps the screen open.
            case 8101:
                APP.hideProgressDialog();
                APP.showToast(APP.getString(R.string.upload_icon_msg_error));
                break;
            case 8102:
                // In slice mode the picked Album goes to the editor for result 188. Otherwise it
                // is scaled and uploaded when mUploadUrl is set, or its path is returned when
                // mGetPicOriginFilePath is set; with neither set, nothing happens.
                if (UploadIconUtil.mIsSlice)
                {
                    Intent intentSkip = new Intent(APP.getCurrActivity(), ActivityUploadIconEdit.class);
                    Album album = ((Album) msg.obj);
                    intentSkip.putExtra("Album", album);
                    // Started from APP.getCurrActivity(), so result 188 reaches this activity's
                    // onActivityResult only when that is this activity.
                    APP.getCurrActivity().startActivityForResult(intentSkip, 188);
                }
                else
                {
                    Album album = (Album) msg.obj;
                    String filePath = album.mCoverUrl;
                    if(!TextUtils.isEmpty(UploadIconUtil.mUploadUrl))
                    {
                        filePath = UploadIconUtil.scaleOriginPic(filePath);
                        UploadIconUtil.uploadIcon(this,filePath,false);
                    }else if(UploadIconUtil.mGetPicOriginFilePath)
                    {
                        Intent intent2 = new Intent();
                        intent2.putExtra("filePath", filePath);
                        setResult(RESULT_OK, intent2);
                        finish();
                    }
                }
                break;
            default:
                ret = false;
                break;
        }
        // Codes not handled here fall through to the base class.
        return ret || super.handleMessage(msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_icon_album);

        // initView runs first because both initData and initListener use mGridView.
        hideSoftInput(this);
        initView();
        initData();
        initListener();
    }

    @Override
    public void onNavigationClick(View view) {
        // From the photo grid, navigation returns to the album grid instead of closing.
        if(AlbumOnClickListner.DISPLAY_TYPE == 0)
        {
            finish();
        }else
        {
            getHandler().sendEmptyMessage(MSG_LOADING_ALBUM_DATA);
        }
    }

    @Override
    public void assembleToolbar() {
        mToolbar.inflateMenu(R.menu.menu_uploadicon_cancle);
    }

    @Override
    public boolean onToolMenuItemClick(MenuItem item) {
        // Any toolbar menu item closes the screen.
        finish();
        return super.onToolMenuItemClick(item);
    }

    private void initView()
    {
        mGridView = (GridView) findViewById(R.id.upload_icon_gridview);
        mNoPhotoLL = (RelativeLayout) findViewById(R.id.upload_icon_no_photo_ll);
        mNoPhotoTv = (TextView) findViewById(R.id.upload_icon_no_photo_click);

        mGridView.setVerticalFadingEdgeEnabled(false);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initData()
    {
        // Posted, so the album load runs after onCreate returns; the old list is cleared before
        // being replaced, and the message then rebuilds the grid.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                Message msg = Message.obtain();
                msg.what = MSG_LOADING_ALBUM_DATA;
                if (mAlbums != null)
                {
                    mAlbums.clear();
                }
                mAlbums = UploadIconUtil.getAlbums(APP.getCurrActivity());
                getHandler().sendMessage(msg);
            }
        });
    }

    private void initListener()
    {
        // While the user drags or flings, adapterIsBusy is true; idle sets it back to false.
        APP.setPauseOnScrollListener(mGridView, new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE:
                        UploadIconUtil.adapterIsBusy = false;
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL:
                    case SCROLL_STATE_FLING:
                        UploadIconUtil.adapterIsBusy = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back behaves like onNavigationClick and always consumes the key.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(AlbumOnClickListner.DISPLAY_TYPE == 0)
            {
                finish();
            }else
            {
                getHandler().sendEmptyMessage(MSG_LOADING_ALBUM_DATA);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * 186: a successful capture opens the editor on getIconUri() without asking for a result. 188:
     * the editor's result and data are passed on to this screen's caller.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case 186:
                    Intent intent = new Intent(APP.getCurrActivity(), ActivityUploadIconEdit.class);
                    intent.putExtra("Album", UploadIconUtil.getIconUri());
                    startActivity(intent);
                    break;
                case 188:
                    setResult(RESULT_OK,data);
                    finish();
                    break;
            }
        }
    }

    protected void onDestroy()
    {
        if (mAlbums!=null)
        {
            mAlbums.clear();
            mAlbums = null;
        }
        // Resets the shared static so the next instance starts in album mode.
        AlbumOnClickListner.DISPLAY_TYPE = 0;
        super.onDestroy();
    }
}
