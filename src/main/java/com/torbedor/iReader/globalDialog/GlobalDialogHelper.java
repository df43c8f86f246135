package com.torbedor.iReader.globalDialog;

/**
 * Shows, when the app comes back to the front, a global dialog raised while it was away.
 */
public class GlobalDialogHelper {

    public static void onAppForeground() {
        if (GlobalDialogState.sslErrorShown && !GlobalDialogState.isShowing) {
            GlobalDialogState.showDialog(null);
        }
    }
}
