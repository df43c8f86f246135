/*
 * Order-dialog cancel handler. It sets mIsDownloading, runs the default cancel, then stops
 * auto-scroll and tells layoutCore the chapter download did not finish.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.serializedEpub.task.ReadOrderTaskDispatcher;

class StopAutoScrollCancelListener extends ReadOrderTaskDispatcher.OnReadOrderDialogEventListener
{
    final BookBrowserFragment fragment;

    StopAutoScrollCancelListener(BookBrowserFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(Object tag)
    {
        fragment.mIsDownloading = true;
        super.onCancel(tag);
        fragment.layoutCore.onStopAutoScroll();
        fragment.layoutCore.notifyDownLoadChapFinish(false);
    }
}
