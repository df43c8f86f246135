/*
 * Order-dialog cancel handler. It runs the dispatcher's default cancel first, then finishes the
 * fragment only when free reading is not allowed.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.core.serializedEpub.task.ReadOrderTaskDispatcher;

class FinishOnCancelListener extends ReadOrderTaskDispatcher.OnReadOrderDialogEventListener
{
    final BookBrowserFragment fragment;

    FinishOnCancelListener(BookBrowserFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(Object tag)
    {
        super.onCancel(tag);

        if (!fragment.freeReadAllowed)
        {
            fragment.finish();
        }
    }
}
