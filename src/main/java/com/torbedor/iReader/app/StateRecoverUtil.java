/*
 * Keeps a small recovery record in SPHelperTemp: a state code saved when an activity is launched
 * with a data URI, and a stored book id. getRecoverBook returns a book only if the id is present,
 * the database finds a book and the calling activity is not a reading page.
 */
package com.torbedor.iReader.app;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.ui.ActivityBase;

import model.BookItem2;

public class StateRecoverUtil {

    public static final long RECOVER_TIMEOUT_MS = 60 * 1000;
    public static final String KEY_STATE_RECOVER = "state_recover";
    public static final String KEY_STATE_RECOVER_ID = "state_recover_key_id";    //获取要恢复到哪本书
    public static final String KEY_STATE_RECOVER_TIME = "state_recover_time";

    public static final String KEY_DAY_OF_MONTH = "key_to_store_day_of_month";

    public static final int STATE_CODE_1 = 1;
    public static final int STATE_CODE_2 = 2;
    public static final int STATE_CODE_3 = 3;
    public static final int STATE_CODE_4 = 4;

    public static final int STATE_CODE_5 = 5;

    public static void saveRecoverState(int code) {
        SPHelperTemp.getInstance().setInt(KEY_STATE_RECOVER, code);
    }

    public static void startActivityWithRecover(Activity from, Intent to) {
        if (to == null || from == null) {
            return;
        }
        // Only intents that carry data record STATE_CODE_1. The code is written before
        // startActivity, so it is stored when the new activity starts.
        if (to.getData() != null) {
            saveRecoverState(STATE_CODE_1);
        }
        from.startActivity(to);
    }

    public static BookItem2 getRecoverBook(ActivityBase ctx) {
        // -1 marks that no book id is stored.
        long bid = SPHelperTemp.getInstance().getLong(KEY_STATE_RECOVER_ID, -1);
        if (bid == -1) {
            return null;
        }

        BookItem2 b2 = DBAdapter.getInstance().queryBookWithHolder((int) bid);

        // The database query runs before canRecover, so a reading page still triggers the lookup
        // but gets null.
        if (canRecover(ctx) && b2 != null) {
            return b2;
        }
        return null;
    }


    /**
     * A null context or one showing the reading page blocks recovery.
     */
    public static boolean canRecover(ActivityBase ctx) {
        if (ctx == null) {
            return false;
        }
        if (ctx.isReadingPage()) {
            return false;
        }
        return true;
    }
}
