/*
 * Listens to the dialog that holds the in-book video. Only its dismissal changes fragment state;
 * show and cancel are ignored.
 */
package com.torbedor.iReader.read.ui;

class PendantViewListener implements DialogEventListener
{
    final BookBrowserFragment fragment;

    PendantViewListener(BookBrowserFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onDismiss()
    {
        // Clears mVideoViewInBook and shows the pendant view again when readWidget exists.
        fragment.mVideoViewInBook = null;
        if (fragment.readWidget != null)
            fragment.readWidget.showReadingPendantView();
    }

    @Override
    public void onShow()
    {
    }

    @Override
    public void onCancel()
    {

    }
}
