/*
 * Static flags that, together with the bookshelf dialog manager and the global dialog state, tell
 * whether any dialog or the shelf sync view is showing over the bookshelf.
 */
package com.torbedor.iReader.plugin;

import bookshelf.BookshelfDialogManager;

import com.torbedor.iReader.globalDialog.GlobalDialogState;
import com.torbedor.iReader.reject.VersionCode;

@VersionCode(750)
public class GlobalFieldRely {

    @VersionCode(750)
    public static boolean isShowingGlobalDialog;

    @VersionCode(760)
    public static boolean isShowShelfSync;//书架同步

    @VersionCode(760)
    public static boolean isShowingDialogOnBookshelf() {
        // Returns true as soon as any one of the four sources reports that something is showing.
        return isShowingGlobalDialog || BookshelfDialogManager.getInstance().isDialogShowing() || GlobalDialogState.isShowing || isShowShelfSync;
    }
}
