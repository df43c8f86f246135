/*
 * Shows a bottom share dialog for a web link with two share targets and a cancel button. setData
 * stores the title, content, URL and image URL without checking them, and show opens the dialog
 * only when a URL is present. Each share target closes the dialog and forwards the four stored
 * values to ShareHelper.share, differing only in the first argument. Tapping cancel or outside the
 * button panel only closes the dialog.
 */
package com.torbedor.iReader.Platform.Share;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

public class LinkShareDialogHelper
{

    private Context           mContext;
    private ZYDialog          mDialog;
    private View              mViewRoot;
    private View     mLayoutWx;
    private View     mLayoutWxf;
    private String       mLinkTitle;
    private String       mLinkContent;
    private String       mLinkUrl;
    private String       mLinkImgurl;
    private ImageView         mIvShareWx, mIvShareWxf;
    public LinkShareDialogHelper(Context c)
    {
        mContext=c;
        // A null context falls back to the application context before inflating.
        if (mContext == null)
            mContext = APP.getAppContext();
        mViewRoot = LayoutInflater.from(mContext).inflate(R.layout.share_link, null);
        mLayoutWx = mViewRoot.findViewById(R.id.layout_wx);
        mLayoutWxf = mViewRoot.findViewById(R.id.layout_wxf);
        mIvShareWx = (ImageView) mViewRoot.findViewById(R.id.share_mode_wx);
        mIvShareWxf = (ImageView) mViewRoot.findViewById(R.id.share_mode_wxf);
        TextView tvcancel=(TextView) mViewRoot.findViewById(R.id.share_cancel);
        mIvShareWx.setImageDrawable(Util.getSelectorDrawable(R.drawable.share_wx));
        mIvShareWxf.setImageDrawable(Util.getSelectorDrawable(R.drawable.share_wxf));
        mViewRoot.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        View viewvalid = mViewRoot.findViewById(R.id.share_mode_layout);
        // Consumes taps on the button panel so the root listener, which dismisses the dialog, does
        // not fire for them.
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
                // The values are read at click time, so they are whatever the most recent setData
                // call stored.
                ShareHelper.share(1,mLinkTitle,mLinkContent,mLinkUrl,mLinkImgurl);
            }
        });
        mLayoutWxf.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
                ShareHelper.share(2, mLinkTitle,mLinkContent,mLinkUrl,mLinkImgurl);
            }
        });
    }

    public void setData(String title,String content,String url,String imgUrl)
    {
        mLinkTitle=title;
        mLinkContent=content;
        mLinkUrl=url;
        mLinkImgurl=imgUrl;
    }

    public void show()
    {
        // A null or empty URL means no link has been supplied, and the dialog is not shown at all.
        if(STR.isEmptyNull(mLinkUrl))
            return;
        dismiss();
        // The same root view is reused, so it is detached from a previous dialog's container
        // before being added to a new one, since a view can have only one parent.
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
}
