/*
 * Opens ActivityMySetting from the given activity and applies a left-slide transition. The
 * override comes after startActivity so that it replaces the default animation, and it matches the
 * right-slide exit in that activity's finish.
 */
package com.torbedor.iReader.setting.ui;

import android.app.Activity;
import android.content.Intent;

import com.torbedor.iReader.tools.Util;
import com.torbedor.read.iReader.plugin.R;

public class MySettingLauncher {

    /**
     * 打开我的设置页
     * @param activity
     */
    public static void openMySetting(Activity activity){
        Intent intent = new Intent(activity, ActivityMySetting.class);
        activity.startActivity(intent);
        Util.overridePendingTransition(activity,R.anim.push_left_in,R.anim.push_left_out);
    }
}
