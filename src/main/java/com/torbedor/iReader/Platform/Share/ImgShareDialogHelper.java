/*
 * Shows a bottom share dialog for an image, with two share targets, a save-to-album option and a
 * cancel button. setData supplies the picture either as a bitmap or as a view rendered at the
 * share width, plus an optional QR URL. show refuses to open until a usable bitmap is set. On any
 * action the dialog closes first, then getShareBitmap builds the final image: either the plain
 * content bitmap or, when a QR URL is set, the content with a QR strip drawn beneath it. Sharing
 * writes that image to a PNG in the cache directory and passes the path to ShareHelper.share,
 * while saving hands the bitmap straight to PluginRely.saveImageToSysAlbum.
 */
package com.torbedor.iReader.Platform.Share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.annotation.ColorInt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.BM;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

public class ImgShareDialogHelper
{

    private Context           mContext;
    private ZYDialog          mDialog;
    private View              mViewRoot;
    private Bitmap             mBitmapInner;
    private ImageView         mIvContent;
    private String           mImgPath;
    private String              mBottomQrUrl;
    private ImageView         mIvShareWx, mIvShareWxf;
    private ImageView         mIvShareDownload;
    private View     mLayoutWx;
    private View     mLayoutWxf;
    private View     mLayoutDownload;
    private boolean mIsQrWxApp;
    private int mWidthShareContent;
    private int mBottomBgColor;
    public ImgShareDialogHelper(Context c)
    {
        mContext=c;
        // Full display width minus the horizontal margin on both sides; for example, 1080 px with
        // a 40 px margin gives 1000 px.
        mWidthShareContent=PluginRely.getDisplayWidth()-PluginRely.getDimen(R.dimen.share_img_margin_hor)*2;
        // Default color behind the QR strip. setBottomBgColor replaces it, and it is read only
        // when the share image is built.
        mBottomBgColor=APP.getResources().getColor(R.color.common_region_bg);
        mIsQrWxApp=false;
        if (mContext == null)
            mContext = APP.getAppContext();
        mViewRoot = LayoutInflater.from(mContext).inflate(R.layout.share_img, null);
        mLayoutWx = mViewRoot.findViewById(R.id.layout_wx);
        mLayoutWxf = mViewRoot.findViewById(R.id.layout_wxf);
        mLayoutDownload = mViewRoot.findViewById(R.id.layout_download);
        mIvShareWx = (ImageView) mViewRoot.findViewById(R.id.share_mode_wx);
        mIvShareWxf = (ImageView) mViewRoot.findViewById(R.id.share_mode_wxf);
        mIvShareDownload = (ImageView) mViewRoot.findViewById(R.id.share_mode_download);
        mIvContent= (ImageView) mViewRoot.findViewById(R.id.img_content);
        TextView tvcancel=(TextView) mViewRoot.findViewById(R.id.share_cancel);
        mIvShareWx.setImageDrawable(Util.getSelectorDrawable(R.drawable.share_wx));
        mIvShareWxf.setImageDrawable(Util.getSelectorDrawable(R.drawable.share_wxf));
        mIvShareDownload.setImageDrawable(Util.getSelectorDrawable(R.drawable.img_download));
        // Tapping anywhere on the root area closes the dialog.
        mViewRoot.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        View viewvalid = mViewRoot.findViewById(R.id.share_mode_layout);
        // An empty listener consumes taps on the button panel so they do not fall through to the
        // root's close-on-tap listener.
        viewvalid.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
            }
        });
        tvcancel.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        mLayoutWx.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dismiss();
                // handleImg runs before the share call so that mImgPath names the freshly written
                // file. It is set to an empty string when no bitmap could be built.
                handleImg();
                ShareHelper.share(1, mImgPath);
            }
        });
        mLayoutWxf.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dismiss();
                handleImg();
                ShareHelper.share(2, mImgPath);
            }
        });
        mLayoutDownload.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dismiss();
                // No cache file is written here; the composed bitmap goes straight to the album
                // helper.
                Bitmap bitmap=getShareBitmap();
                PluginRely.saveImageToSysAlbum(bitmap);
            }
        }
        );

    }
    public void setBottomBgColor(@ColorInt int bgColor){
        mBottomBgColor=bgColor;
    }
    public void setFlagWxApp(){
        mIsQrWxApp=true;
    }

    public void setData(View content,String qrUrl)
    {
        // The old image is cleared first so a failed render does not leave the previous picture on
        // screen.
        mIvContent.setImageDrawable(null);
        mBottomQrUrl=qrUrl;
        if(content!=null){
            // The view is rendered at the share width, so the stored bitmap is as wide as the
            // dialog's content area.
            mBitmapInner=  BM.getPicture(content,mWidthShareContent);
            if(!BM.isRecycle(mBitmapInner)){
                mIvContent.setImageBitmap(mBitmapInner);
            }
        }
    }

    public void setData(Bitmap content,String qrUrl)
    {
        mIvContent.setImageDrawable(null);
        mBottomQrUrl=qrUrl;
        // The caller's bitmap is kept as given and is drawn in the preview only when BM.isRecycle
        // reports false.
        mBitmapInner=content;
        if(!BM.isRecycle(mBitmapInner)){
            mIvContent.setImageBitmap(mBitmapInner);
        }
    }
    public void show()
    {
        // Nothing opens while BM.isRecycle(mBitmapInner) is true, which includes the case where
        // setData was never called.
        if(BM.isRecycle(mBitmapInner))
            return;
        dismiss();
        if (mViewRoot.getParent() != null)
        {
            ((ViewGroup) mViewRoot.getParent()).removeView(mViewRoot);
        }
        mDialog = ZYDialog.newDialog(mContext).setGravity(Gravity.BOTTOM).setBackgroundResource(R.color.transparent).setContent(mViewRoot).create();
        mDialog.show();
    }

    private void dismiss()
    {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }
    private Bitmap getShareBitmap(){
        Bitmap bitmap;
        if (BM.isRecycle(mBitmapInner)) {
            bitmap=null;
        } else {
            // Without a QR URL, the content bitmap itself is returned rather than a copy.
            if(STR.isEmptyNull(mBottomQrUrl)){
                bitmap=mBitmapInner;
            }else{
                View viewQr=getBottomQrView(false, mBottomBgColor, mBottomQrUrl);
                Bitmap bitmapLocalQr=  BM.getPicture(viewQr, mBitmapInner.getWidth());
                // The result keeps the content width and adds the strip height to the content
                // height. For example, a 1000x1500 content bitmap with a 300 px strip yields
                // 1000x1800, with the content at y 0 and the strip starting at y 1500.
                bitmap=Bitmap.createBitmap(mBitmapInner.getWidth(), mBitmapInner.getHeight()+bitmapLocalQr.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas=new Canvas(bitmap);
                canvas.drawBitmap(mBitmapInner,0,0,null);
                canvas.drawBitmap(bitmapLocalQr,0,mBitmapInner.getHeight(),null);
            }
        }
        return bitmap;
    }
    private void handleImg()
    {
        Bitmap bitmap=getShareBitmap();
        if (BM.isRecycle(bitmap)) {
            mImgPath = "";
        } else {
            // A millisecond timestamp in the name, as in screen_<millis>.png, gives each share its
            // own cache file.
            mImgPath = PATH.getCacheDir() + "screen_"
                    + System.currentTimeMillis() + ".png";
            BM.compress(bitmap, mImgPath);
        }
    }

    private static View getBottomQrView(boolean isWxApp,@ColorInt int bgColor,String url){
        // 本地二维码视图尚未实现
        return null;
    }


}
