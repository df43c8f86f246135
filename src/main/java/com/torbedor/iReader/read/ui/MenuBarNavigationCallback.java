package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.JNI.ui.JNINavigationCallback;

/**
 * A jump made from the reading menu (chapter, progress) is done: the menu shows the chapter now
 * read.
 */
class MenuBarNavigationCallback implements JNINavigationCallback {
    final ShowMenuBarTask task;

    MenuBarNavigationCallback(ShowMenuBarTask task) {
        this.task = task;
    }

    @Override
    public void onNavigationSuccess() {
        if (task.fragment.mMenuBar != null && task.fragment.mMenuBar.isShown()) {
            task.fragment.mMenuBar.refreshChapUI();
        }
    }
}
