/*
 * Starts the reader activity for a list of book ids and expects a result back under the caller's
 * request code.
 */
package com.torbedor.iReader.out;

import android.app.Activity;
import android.content.Intent;

public class ReaderLauncher {
    public static void startReaderForBooks(Activity activity, int requestCode, int[] bookIds) {
        if (activity == null) {
            return;
        }

        // A null activity returns silently, but a missing or empty id list closes the calling
        // activity instead of opening the reader.
        if (bookIds == null || bookIds.length == 0){
            activity.finish();
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(activity, "com.torbedor.plugin.ZYReaderActivity");
        intent.putExtra("arrayBookId", bookIds);
        intent.putExtra("key_action", 505);
        activity.startActivityForResult(intent, requestCode);
    }
}
