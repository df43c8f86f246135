/*
 * Cancel callback that acts only when free reading is not allowed: it sets mIsDownloading, cancels
 * all ReadOrderTaskManager tasks and finishes the fragment.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.serializedEpub.task.ReadOrderTaskManager;
import com.torbedor.iReader.app.APP;

class FragmentCancelListener implements APP.CancelCallback
{
    final BookBrowserFragment fragment;

    FragmentCancelListener(BookBrowserFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(Object tag)
    {
        if (!fragment.freeReadAllowed)
        {
            // Set before finishing because SerializedEpubChapTurnListener checks it to finish
            // without logging an open error.
            fragment.mIsDownloading = true;
            ReadOrderTaskManager.getInstance().cancelAll();
            fragment.finish();
        }
    }
}
