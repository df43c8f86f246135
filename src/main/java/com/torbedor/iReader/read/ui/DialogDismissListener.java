/*
 * When a dialog is dismissed, clears any highlight selection in the fragment and then calls
 * hideNavigationBarIfHidden.
 */
package com.torbedor.iReader.read.ui;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnDismissListener {
    @Override
    public void onDismiss(DialogInterface dialog) {
        fragment.clearHighLightSelection();
        fragment.hideNavigationBarIfHidden();
    }

    DialogDismissListener(BookBrowserFragment fragment) {
        this.fragment = fragment;
    }

    final BookBrowserFragment fragment;
}
