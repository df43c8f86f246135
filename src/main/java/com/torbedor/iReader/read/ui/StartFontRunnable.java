/*
 * Opens the font screen through Plugin.startFont for the fragment's activity, with null and 18 as
 * the remaining arguments.
 */
package com.torbedor.iReader.read.ui;

import com.torbedor.iReader.Entrance.Plugin;

class StartFontRunnable implements Runnable {
    @Override
    public void run() {
        Plugin.startFont(outer.fragment.getActivity(), null, 18);
    }

    StartFontRunnable(FontButtonClickListener outer) {
        this.outer = outer;
    }

    final FontButtonClickListener outer;
}
