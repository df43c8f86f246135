package com.torbedor.iReader.point;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.tools.STR;

/**
 * The signed-in user's point balance, kept on the device per user name.
 */
public class PointManager {
    private static final String KEY_POINT = "user_point_";
    private static PointManager mInstance;
    private int mPoint;

    private PointManager() {
    }

    public static PointManager getInstance() {
        if (mInstance == null) {
            synchronized (PointManager.class) {
                if (mInstance == null) {
                    mInstance = new PointManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Loads the balance saved for the current user; no user means no points.
     */
    public void init() {
        String userName = Account.getInstance().getUserName();
        mPoint = STR.isEmpty(userName) ? 0 : SPHelperTemp.getInstance().getInt(KEY_POINT + userName, 0);
    }
}
