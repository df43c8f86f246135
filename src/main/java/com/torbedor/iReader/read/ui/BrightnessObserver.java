/*
 * Content observer that asks the fragment's host activity to reapply its configured brightness on
 * each change it is notified of; nothing happens while hostActivity is null.
 */
package com.torbedor.iReader.read.ui;

class BrightnessObserver extends android.database.ContentObserver {
    final BookBrowserFragment fragment;
    BrightnessObserver(BookBrowserFragment fragment, android.os.Handler handler) {
        super(handler);
        this.fragment = fragment;
    }
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        if (fragment.hostActivity != null) fragment.hostActivity.setBrightnessToConfig();
    }
}
