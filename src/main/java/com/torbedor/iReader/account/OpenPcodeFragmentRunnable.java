/*
 * Footer action of the bind-phone dialog; it runs LoginHelper.openPcodeFragment when the dialog
 * fires it.
 */
package com.torbedor.iReader.account;

class OpenPcodeFragmentRunnable implements Runnable {
    final BindPhoneRunnable owner;

    OpenPcodeFragmentRunnable(BindPhoneRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        LoginHelper.openPcodeFragment();
    }
}
