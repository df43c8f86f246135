package com.torbedor.iReader.thirdplatform.push;

import android.content.Context;

/**
 * 友盟推送接口
 * 
 */
public class UmengPushAgent {

    public static void onApplicationCreate(Context context) {

    }

    public static void startPush(Context context) {

    }

    public static void stopPush(Context context) {

    }

    public static void stopProcess(Context context) {

    }

    public static void setChannel(Context context, String channel) {

    }

    public static void onActivityCreated(Context activity) {

    }

    public static void changeAccount() {

    }

    public static void reportToServer() {

    }

    public static void reportPushCalendar(boolean clearNotifaction, boolean isReport2Server) {
    }

    public static void reportToServer(String oldChannel, boolean isReport2Server) {
    }

}
