/*
 * Click handler for the download button that calls the owner's downloadRemainingChapters, which
 * does its own network and book checks.
 */
package com.torbedor.iReader.ui.view;

import android.view.View;

class DownloadClickListener implements View.OnClickListener {
    final ChapterDirectoryView owner;

    DownloadClickListener(ChapterDirectoryView owner) {
        super();
        this.owner = owner;
    }

    @Override  // android.view.View$OnClickListener
    public void onClick(View view) {
        this.owner.downloadRemainingChapters();
    }
}
