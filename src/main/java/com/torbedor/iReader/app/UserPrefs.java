/*
 * Keeps the most recently seen preference list in a static array and replaces it whenever a JSON
 * update carries a different list.
 */
package com.torbedor.iReader.app;

import java.util.Arrays;

import org.json.JSONObject;

public class UserPrefs {
    public static final String PREFS_NAME = "iReader_user_prefs";
    public static final String PREFS_CHANGE_ACTION = "iReader_user_prefs_change";
    public static String[] lastPreferences;

    /**
     * 读取喜好列表，内容有变化时更新
     */
    public static void updatePreferences(JSONObject jsonObject) {
        // A missing key splits to one empty string, length 1. Both arrays are sorted in place
        // before comparing, so the same items in a different order count as unchanged.
        try {
            String[] preferences = jsonObject.optString("preferences", "").split(",");
            if (lastPreferences == null || (preferences != null && lastPreferences.length != preferences.length)) {
                /**
                 * 数组长度变化即可判定为有变化
                 */
                lastPreferences = preferences;
                return;
            }
            Arrays.sort(preferences);
            Arrays.sort(lastPreferences);
            if (!Arrays.equals(preferences, lastPreferences)) {
                lastPreferences = preferences;
            }
        } catch (Throwable ignored) {
        }
    }
}
