/*
 * Cancel handler for the order progress dialog: after the base class handles the cancel, it closes
 * the reader unless the owner's fragment allows free reading.
 */
package com.torbedor.iReader.read.ui;

class OrderProgressCancelListener extends com.torbedor.iReader.core.serializedEpub.task.ReadOrderTaskDispatcher.OnReadOrderDialogEventListener {
    final DrmErrorFooterListener owner;
    OrderProgressCancelListener(DrmErrorFooterListener drmErrorFooterListener) {
        this.owner = drmErrorFooterListener;
    }
    @Override
    public void onCancel(Object obj) {
        super.onCancel(obj);
        if (!owner.fragment.freeReadAllowed) {
            owner.fragment.finish();
        }
    }
}
