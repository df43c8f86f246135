package com.torbedor.iReader.app;

import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;

/**
 * Lets a CancelCallback listen to an APP dialog: whatever footer event ends the dialog, the
 * callback gets the event's object.
 */
final class ListenerDialogWrapper implements IDefaultFooterListener {

    private final APP.CancelCallback mListener;

    ListenerDialogWrapper(APP.CancelCallback listener) {
        mListener = listener;
    }

    @Override
    public void onEvent(int which, Object param) {
        if (mListener != null) {
            mListener.onCancel(param);
        }
    }
}
