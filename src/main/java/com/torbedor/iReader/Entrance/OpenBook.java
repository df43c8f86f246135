/*
 * Launches the book reader screen, Activity_BookBrowser_TXT or a caller-chosen activity class, by
 * packing the file path and reading state into intent extras. Some overloads start from APP's
 * current activity and return quietly when none exists, while others use the activity the caller
 * passes in. The result-returning variants need the caller to handle the outcome with the same
 * request code. sendOpenBookMSG starts no activity; it posts a message through APP carrying the
 * path in a bundle.
 */
package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.Util;

public class OpenBook {
    /**
     * Convenience overload: forwards everything to the full version with bookId set to 0.
     */
    public static final void openBook(String fullFilePathName, int chapIndex, boolean onlineEPUB, boolean isShelfHide,
                                      boolean fromWeb) {
        openBook(fullFilePathName, 0, chapIndex, onlineEPUB, isShelfHide, fromWeb);
    }

    public static final void openBook(String fullFilePathName, int bookId, int chapIndex, boolean onlineEPUB, boolean isShelfHide,
                                      boolean fromWeb) {
        // With no current activity there is nothing to start from, so the call does nothing.
        Activity activity = APP.getCurrActivity();
        if (activity == null)
            return;

        Intent intent = new Intent(APP.getCurrActivity(), Activity_BookBrowser_TXT.class);
        intent.putExtra(Activity_BookBrowser_TXT.INTENT_EXTRA_FILE_PATH, fullFilePathName);
        intent.putExtra(Activity_BookBrowser_TXT.INTENT_EXTRA_CHAP_INDEX, chapIndex);
        intent.putExtra(Activity_BookBrowser_TXT.INTENT_EXTRA_BOOK_ID, bookId);
        intent.putExtra(Activity_BookBrowser_TXT.INTENT_EXTRA_SHELF_HIDE, isShelfHide);
        intent.putExtra(Activity_BookBrowser_TXT.INTENT_EXTRA_ONLINE_READ, onlineEPUB);
        intent.putExtra(Activity_BookBrowser_TXT.INTENT_EXTRA_FROM_WEB, fromWeb);
        APP.startActivity(intent);
        // Runs right after the start so this launch slides the reader in from the left, with no
        // exit animation on the screen being left.
        Util.overridePendingTransition(APP.getCurrActivity(), R.anim.push_left_in,
                R.anim.anim_none);
    }

    /**
     * Sends only the path under the "FilePath" key, with no chapter, book id or flags; the result
     * comes back to the given activity with requestCode.
     */
    public static final void openBookForResult(Activity activity,
                                               String fullFilePathName, int requestCode) {
        Intent intent = new Intent(activity, Activity_BookBrowser_TXT.class);
        intent.putExtra("FilePath",
                fullFilePathName);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same as the result-returning overload above, but the target can be any Activity subclass the
     * caller names.
     */
    public static final void openBookForResult(Activity activity, String fullFilePathName, int requestCode,
                                               Class<? extends Activity> clazz) {
        Intent intent = new Intent(activity, clazz);
        intent.putExtra("FilePath",
                fullFilePathName);
        activity.startActivityForResult(intent, requestCode);
    }

    public static final void openBook(Activity activity,
                                      String fullFilePathName) {
        Intent intent = new Intent(activity, Activity_BookBrowser_TXT.class);
        intent.putExtra("FilePath", fullFilePathName);
        activity.startActivity(intent);
    }

    /**
     * An empty path or a null activity means nothing is opened; readPosition itself is not checked
     * and is passed through as given.
     */
    public static final void openBook(Activity activity, String fullFilePathName, String readPosition) {
        if (TextUtils.isEmpty(fullFilePathName) || activity == null) {
            return;
        }

        Intent intent = new Intent(activity, Activity_BookBrowser_TXT.class);
        intent.putExtra("FilePath", fullFilePathName);
        intent.putExtra(Activity_BookBrowser_TXT.INTENT_EXTRA_READ_POSTION, readPosition);
        activity.startActivity(intent);
        Util.overridePendingTransition(activity, R.anim.push_left_in,
                R.anim.anim_none);
    }

    /**
     * Starts from APP's current activity with the given target class and adds no transition
     * animation.
     */
    public static final void openBook(String fullFilePathName,
                                      Class<? extends Activity> clazz) {
        Intent intent = new Intent(APP.getCurrActivity(), clazz);
        intent.putExtra("FilePath", fullFilePathName);
        APP.startActivity(intent);
    }

    /**
     * A null current activity or a null bookItem returns early. Otherwise the path comes from
     * bookItem.mFile.
     */
    public static final void openBook(BookItem bookItem, int chapterId) {
        Activity activity = APP.getCurrActivity();

        if (activity == null)
            return;

        if (bookItem == null)
            return;

        Intent intent = new Intent(APP.getCurrActivity(), Activity_BookBrowser_TXT.class);
        intent.putExtra(Activity_BookBrowser_TXT.INTENT_EXTRA_FILE_PATH, bookItem.mFile);
        intent.putExtra(Activity_BookBrowser_TXT.INTENT_EXTRA_CHAP_INDEX, chapterId);
        // chapterId is written under both the chapter index key and the go-to-chapter key, so both
        // extras carry the same value.
        intent.putExtra(Activity_BookBrowser_TXT.INTENT_EXTRA_GOTO_CHAPTER, chapterId);

        // Launched for a result with request code 0.
        APP.getCurrActivity().startActivityForResult(intent, 0);
    }

    /**
     * The bundle keys "BookPathName" and "ChapID" must match whatever handles message code 110;
     * ChapID is always -1 here.
     */
    public static void sendOpenBookMSG(String a_fullFilePathName) {
        Message msg = new Message();
        msg.what = 110;
        Bundle b = new Bundle();
        b.putString("BookPathName", a_fullFilePathName);
        b.putInt("ChapID", -1);
        msg.setData(b);
        APP.sendMessage(msg);
    }

    @VersionCode(10200)
    public static final void openBook(int bookId, String readPosition, String filePath) {
        Activity activity = APP.getCurrActivity();
        // Needs a non-empty read position and a positive bookId, so a bookId of 0 or a negative
        // one opens nothing.
        if (TextUtils.isEmpty(readPosition) || activity == null || bookId <= 0) {
            return;
        }

        Intent intent = new Intent(activity, Activity_BookBrowser_TXT.class);
        intent.putExtra(Activity_BookBrowser_TXT.INTENT_EXTRA_BOOK_ID, bookId);
        // The path is optional: when it is empty, the book id and read position are the only
        // extras sent.
        if (!TextUtils.isEmpty(filePath)) {
            intent.putExtra(Activity_BookBrowser_TXT.INTENT_EXTRA_FILE_PATH, filePath);
        }
        intent.putExtra(Activity_BookBrowser_TXT.INTENT_EXTRA_READ_POSTION, readPosition);
        activity.startActivity(intent);
        Util.overridePendingTransition(activity, R.anim.push_left_in, R.anim.anim_none);
    }
}
