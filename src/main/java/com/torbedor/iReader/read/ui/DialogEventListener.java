package com.torbedor.iReader.read.ui;

/**
 * Shown, dismissed or cancelled: the life of a pop-up laid over the page (the in-book video).
 */
interface DialogEventListener {
    void onShow();

    void onDismiss();

    void onCancel();
}
