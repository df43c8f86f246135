/*
 * Builds a bottom-anchored share dialog for one book, showing its cover, title and author with two
 * share buttons and a cancel button. The constructor inflates the layout once and wires every
 * listener. setData fills the views and remembers the book id and name, and show wraps the same
 * root view in a fresh ZYDialog. Both share buttons close the dialog and then call
 * ShareHelper.share with the stored name, a fixed slogan string, the link from getBookShareLinkUrl
 * and the cover view's current path. The two calls differ only in their first argument.
 */
package com.torbedor.iReader.Platform.Share;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.ui.widget.BookShelfCoverView;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;

public class BookShareDialogHelper
{

    private Context           mContext;
    private ZYDialog          mDialog;
    private View              mViewRoot;
    private BookShelfCoverView mCoverView;
    private int            mBookId;
    private String              mBookName;
    private TextView        mTvName;
    private TextView     mTvAuthor;
    private int               mHeight;
    private ImageView         mIvShareWx, mIvShareWxf;


    public BookShareDialogHelper(Context c)
    {
        mContext=c;
        // Fixed dialog content height, converted from dip once at construction and passed to every
        // dialog that show builds.
        mHeight=Util.dipToPixel(210.67f);
        // A null context falls back to the application context, so the inflation below never runs
        // on null.
        if (mContext == null)
            mContext = APP.getAppContext();

        mViewRoot = LayoutInflater.from(mContext).inflate(R.layout.share_book, null);
        mCoverView= (BookShelfCoverView) mViewRoot.findViewById(R.id.bookshelf_share_cover);
        mTvName=(TextView) mViewRoot.findViewById(R.id.bookshelf_share_bookname);
        mTvAuthor=(TextView) mViewRoot.findViewById(R.id.bookshelf_share_author);
        mIvShareWx = (ImageView) mViewRoot.findViewById(R.id.bookshelf_share_mode_wx);
        mIvShareWxf = (ImageView) mViewRoot.findViewById(R.id.bookshelf_share_mode_wxf);
        TextView tvcancel=(TextView) mViewRoot.findViewById(R.id.bookshelf_share_cancel);
        mCoverView.setStyle(16);
        mIvShareWx.setImageDrawable(Util.getSelectorDrawable(R.drawable.share_wx));
        mIvShareWxf.setImageDrawable(Util.getSelectorDrawable(R.drawable.share_wxf));
        tvcancel.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
        final String shareContent = APP.getString(R.string.slogon);
        mIvShareWx.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dismiss();
                // mBookId and mBookName are read at click time, so they come from the last setData
                // call with a positive id. Before any such call the name is null and the id is 0.
                ShareHelper.share(1, mBookName, shareContent, getBookShareLinkUrl(mBookId), mCoverView.getCoverPath());
            }
        });
        mIvShareWxf.setOnClickListener(new OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dismiss();

                ShareHelper.share(2, mBookName, shareContent, getBookShareLinkUrl(mBookId), mCoverView.getCoverPath());
            }
        });

    }

    public void setData(int type, int bookId, String coverPath, String bookName, String author)
    {
        // A non-positive id leaves every field and view untouched, so the previous book stays on
        // screen and stays the share target.
        if (bookId > 0)
        {
            mBookId = bookId;
            mBookName = bookName;

            // A non-empty cover path wins; otherwise the cover is set from the book id.
            if (!TextUtils.isEmpty(coverPath))
                mCoverView.setCover(type, coverPath);
            else
                mCoverView.setCover(type, bookId);

            mTvName.setText(bookName);
            // Only null hides the author line; an empty string keeps it visible with no text.
            if (author == null)
            {
                mTvAuthor.setVisibility(View.GONE);
            } else
            {
                mTvAuthor.setVisibility(View.VISIBLE);
                mTvAuthor.setText(author);
            }


        }
    }

    public void show()
    {
        dismiss();
        // The root view is reused across dialogs, and Android lets a view have only one parent, so
        // it is detached from any earlier dialog before being added again.
        if (mViewRoot.getParent() != null)
        {
            ((ViewGroup) mViewRoot.getParent()).removeView(mViewRoot);
        }
        mDialog = ZYDialog.newDialog(mContext).setGravity(Gravity.BOTTOM).setContentHeight(mHeight).setContent(mViewRoot).create();
        mDialog.show();
    }

    private void dismiss()
    {
        if (mDialog != null && mDialog.isShowing())
            mDialog.dismiss();
    }

    public static String getBookShareLinkUrl(int bookId)
    {
        String str = URL.URL_TARGET_BOOKSHARE;
        // The query is appended without checking the base for an existing '?'. For example, bookId
        // 42 gives the base followed by "?bookId=42&p2=" and the customer id.
        str = str + "?bookId=" + bookId + "&p2=" + Device.CUSTOMER_ID;
        return str;
    }

}
