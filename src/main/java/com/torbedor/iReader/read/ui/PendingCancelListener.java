/*
 * Order-dialog cancel handler that sets mIsDownloading before the dispatcher's default cancel, so
 * anything the cancel triggers already sees the flag set.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.serializedEpub.task.ReadOrderTaskDispatcher;

class PendingCancelListener extends ReadOrderTaskDispatcher.OnReadOrderDialogEventListener
{
    final BookBrowserFragment fragment;

    PendingCancelListener(BookBrowserFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(Object tag)
    {
        fragment.mIsDownloading = true;
        super.onCancel(tag);
    }
}
