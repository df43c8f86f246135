package com.torbedor.iReader.bookshelf.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.IntentLinkHandler;
import com.torbedor.iReader.app.StateRecoverUtil;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.out.OutLaunchHelper;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

import model.BookItem2;

/**
 * What the shelf does right after it starts: reopen the book that was being read when the app
 * went away, or open the book file the start intent names.
 */
public final class ShelfStartHelper {
    public static final String EXTRA_FILE_PATH = "FilePath";
    /** request code of a book reopened at start; ActivityBookShelf checks again on its result */
    public static final int REQUEST_CODE_RECOVER = 16;

    private ShelfStartHelper() {
    }

    /**
     * A start from outside the launcher: a host app, or a book file handed over in the intent.
     */
    public static boolean isOutStart(Intent intent) {
        if (intent == null) {
            return false;
        }
        return OutLaunchHelper.isOutLaunch(intent) || intent.getData() != null
                || !TextUtils.isEmpty(intent.getStringExtra(EXTRA_FILE_PATH));
    }

    /**
     * Reopens the book of the last reading session (recover state 2, saved by the shelf when it
     * opened the book) if that was less than RECOVER_TIMEOUT_MS ago. True when the reader was
     * started.
     */
    public static boolean checkStart(Context context) {
        if (!(context instanceof ActivityBase) || ActivityBookShelf.hasPendingResult) {
            return false;
        }
        SPHelperTemp sp = SPHelperTemp.getInstance();
        if (sp.getInt(StateRecoverUtil.KEY_STATE_RECOVER, 0) != StateRecoverUtil.STATE_CODE_2) {
            return false;
        }
        long time = sp.getLong(StateRecoverUtil.KEY_STATE_RECOVER_TIME, 0);
        if (Math.abs(System.currentTimeMillis() - time) > StateRecoverUtil.RECOVER_TIMEOUT_MS) {
            StateRecoverUtil.saveRecoverState(StateRecoverUtil.STATE_CODE_1);
            return false;
        }
        ActivityBase activity = (ActivityBase) context;
        BookItem2 book = StateRecoverUtil.getRecoverBook(activity);
        // The state is used once: a second start does not reopen the book again.
        StateRecoverUtil.saveRecoverState(StateRecoverUtil.STATE_CODE_1);
        if (book == null || TextUtils.isEmpty(book.filePath)) {
            return false;
        }
        Intent intent = new Intent(activity, Activity_BookBrowser_TXT.class);
        intent.putExtra(EXTRA_FILE_PATH, book.filePath);
        ActivityBookShelf.hasPendingResult = true;
        activity.startActivityForResult(intent, REQUEST_CODE_RECOVER);
        return true;
    }

    /**
     * Opens the book file the intent names, by FilePath extra or by a file URI; a link of the app's
     * schemes goes to IntentLinkHandler.
     */
    public static void handleStart(Activity activity, Intent intent) {
        if (activity == null || intent == null) {
            return;
        }
        String path = intent.getStringExtra(EXTRA_FILE_PATH);
        Uri data = intent.getData();
        // A link from outside (a shared book, a page, add to shelf) carries its action as base64 JSON.
        if (data != null && (IntentLinkHandler.ANDROID_SCHEME.equalsIgnoreCase(data.getScheme())
                || IntentLinkHandler.PRO_SCHEME.equalsIgnoreCase(data.getScheme()))) {
            intent.setData(null);
            Intent link = new Intent(Intent.ACTION_VIEW, data);
            if (IntentLinkHandler.ANDROID_SCHEME.equalsIgnoreCase(data.getScheme())) {
                IntentLinkHandler.handleAndroidScheme(link);
            } else {
                IntentLinkHandler.handleProScheme(link);
            }
            return;
        }
        if (TextUtils.isEmpty(path) && data != null && "file".equals(data.getScheme())) {
            path = data.getPath();
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // The extra is consumed, so a later onNewIntent or recreation does not open it again.
        intent.removeExtra(EXTRA_FILE_PATH);
        intent.setData(null);
        Intent open = new Intent(activity, Activity_BookBrowser_TXT.class);
        open.putExtra(EXTRA_FILE_PATH, path);
        activity.startActivity(open);
    }
}
