package com.torbedor.iReader.read.ui;

/**
 * The back item of the reading menu: once the menu is gone, the reader closes.
 */
class MenuCloseTask implements Runnable {
    final BookMenuBarListener owner;

    MenuCloseTask(BookMenuBarListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.finish();
    }
}
