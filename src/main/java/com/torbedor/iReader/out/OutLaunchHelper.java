package com.torbedor.iReader.out;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;

/**
 * Start of the reader from the launcher or from a host app. A host launch carries
 * EXTRA_OUT_LAUNCH, may carry the books to open at once (arrayBookId), whether privacy is refused
 * and extra channel parameters for the common URL parameters.
 */
public class OutLaunchHelper {

    public static final String EXTRA_OUT_LAUNCH = "outLaunch";
    public static final String EXTRA_BOOK_IDS = "arrayBookId";
    public static final String EXTRA_DISALLOW_PRIVACY = "disallowPrivacy";
    public static final String EXTRA_CHANNEL_PARAMS = "channelParams";

    private OutLaunchHelper() {
    }

    /**
     * Takes over what a host launch says about privacy and channel parameters. Runs before
     * Device.init, which builds the URL parameters from them.
     */
    public static void init(Intent intent) {
        if (!isOutLaunch(intent)) {
            return;
        }
        PrivacyState.notAllowPrivacy = intent.getBooleanExtra(EXTRA_DISALLOW_PRIVACY,
                PrivacyState.notAllowPrivacy);
        Bundle params = intent.getBundleExtra(EXTRA_CHANNEL_PARAMS);
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value != null) {
                    Device.sChannelMap.put(key, String.valueOf(value));
                }
            }
        }
        Logger.log("out launch, params=" + Device.sChannelMap);
    }

    public static boolean isOutLaunch(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_OUT_LAUNCH, false);
    }

    /**
     * A host launch that only opens books shows no splash.
     */
    public static boolean isTransparentStart(Intent intent) {
        return isOutLaunch(intent) && hasBooks(intent);
    }

    /**
     * Runs the start with the intent the welcome screen prepared. A host launch with books sends
     * message 202 to the welcome screen, which opens them and stays until the reader returns:
     * true. Any other start opens the intent's screen (the bookshelf) and returns false, so the
     * welcome screen goes on with its deep link and finishes.
     */
    public static boolean handleStart(Intent intent) {
        Activity activity = APP.getCurrActivity();
        if (intent == null || activity == null) {
            return false;
        }
        if (isOutLaunch(intent) && hasBooks(intent)) {
            Message msg = Message.obtain();
            msg.what = 202;
            Bundle data = new Bundle();
            data.putIntArray(EXTRA_BOOK_IDS, intent.getIntArrayExtra(EXTRA_BOOK_IDS));
            msg.setData(data);
            APP.sendMessage(msg);
            return true;
        }
        Logger.log("open bookshelf, out=" + isOutLaunch(intent));
        activity.startActivity(intent);
        activity.overridePendingTransition(0, 0);
        return false;
    }

    private static boolean hasBooks(Intent intent) {
        int[] ids = intent.getIntArrayExtra(EXTRA_BOOK_IDS);
        return ids != null && ids.length > 0;
    }
}
