/*
 * Wraps Android runtime-permission checks and requests, plus the dialogs that send the user to
 * system settings when a permission is refused. The asynchronous path works in stages:
 * requestPermissionAsync filters out permissions already granted, stores the caller's listener in
 * LISTENERS under a fresh request code and launches PermissionActivity. onRequestPermissionsResult
 * later takes that listener back out and calls it with the verified outcome. The
 * checkPermissionIfNotRequest overloads build on this path, running a callback when access is
 * granted and otherwise showing a settings dialog and logging BEvent events. Both alert methods
 * share the single mAlertDialog controller, which their dismiss listeners reset to null; below API
 * 23 the checks report permissions as granted.
 */
package com.torbedor.iReader.Permission;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.DB.SPHelper;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.PermissionActivity;
import com.torbedor.iReader.ui.view.widget.dialog.AlertDialogController;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.IDismissListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 权限申请封装类
 */
@TargetApi(Build.VERSION_CODES.M)
public class PermissionUtils {

    /**
     * Permission names are kept as literal strings equal to the platform's
     * android.Manifest.permission values, so they can be compared with equals against any
     * permission array.
     */
    public static final String PERMISSION_READ_EXTERNAL_STORAGE = "android.permission.READ_EXTERNAL_STORAGE";

    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    public static final String PERMISSION_CAMERA = "android.permission.CAMERA";

    public static final String PERMISSION_READ_PHONE_STATE = "android.permission.READ_PHONE_STATE";

    public static final String PERMISSION_READ_SMS = "android.permission.READ_SMS";

    public static final String PERMISSION_SEND_SMS = "android.permission.SEND_SMS";

    public static final String ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";

    /**
     * 应用运行必须的权限
     */
    public static final String[] NECESSARY_PERMISSIONS = new String[]{PERMISSION_WRITE_EXTERNAL_STORAGE, PERMISSION_READ_PHONE_STATE};

    /**
     * Returned on the short-circuit paths of both array checks, so callers always get a non-null
     * array and can test its length.
     */
    private static final String[] EMPTY = new String[0];
    /**
     * Next request code; it is read and incremented only inside the synchronized
     * requestPermissionAsync, so each pending request gets a distinct key.
     */
    private static int mRequestId = 0;
    /**
     * Pending listeners keyed by request code: an entry is added just before PermissionActivity is
     * launched and removed when the result arrives.
     */
    private static final SparseArray<PermissonListener> LISTENERS = new SparseArray<>();
    /**
     * One controller is shared by both alert methods; the dismiss listeners set it back to null so
     * the next alert builds a new one.
     */
    private static AlertDialogController mAlertDialog;
    @SuppressWarnings("unused")
    private static final String TAG = "PermissionUtils";
    /**
     * Prefix for per-permission boolean keys in SPHelper, e.g. "permission_requested_" +
     * PERMISSION_CAMERA for the camera flag.
     */
    private static final String KEY_REQUESTED = "permission_requested_";

    private PermissionUtils() {
    }

    /**
     * 检测权限是否申请
     *
     * @param permisson 权限 {@link android.Manifest.permission}
     * @return
     */
    public static boolean checkPermission(String permisson) {
        // Starts true, so below API 23, or when the name is null or empty, the permission counts
        // as granted.
        boolean ret = true;
        if (isMNC() && !TextUtils.isEmpty(permisson)) {
            // Uses the application context, so this works without any Activity on screen.
            ret = APP.getAppContext().checkSelfPermission(permisson) == PackageManager.PERMISSION_GRANTED;
        }
        return ret;
    }

    /**
     * 找出未申请的权限
     *
     * @param permissons
     * @return
     */
    public static String[] checkPermission(String[] permissons) {
        // Below API 23, or for an empty array, EMPTY is returned, meaning nothing is missing.
        if (isMNC() && !isEmpty(permissons)) {
            ArrayList<String> list = new ArrayList<>();
            for (String permisson : permissons) {
                // Each name goes through the single-name check, so null or empty entries count as
                // granted and are left out of the result.
                if (!checkPermission(permisson)) {
                    list.add(permisson);
                }
            }
            // Input order is kept: {WRITE_EXTERNAL_STORAGE, READ_PHONE_STATE} with only phone
            // state refused yields {READ_PHONE_STATE}.
            return list.toArray(new String[list.size()]);
        }
        return EMPTY;
    }

    /**
     * Activity专用 获得相应用户拒绝的权限列表
     *
     * @param permissons
     * @return
     */
    public static String[] findDeniedPermissions(Activity act, String[] permissons) {
        // An Activity is required because shouldShowRequestPermissionRationale exists only on
        // Activity.
        if (isMNC() && !isEmpty(permissons) && act != null) {
            List<String> permissionList = new ArrayList<>();
            for (String str : permissons) {
                LOG.I("findDeniedPermissions", "findDeniedPermissions permission:" + act.checkSelfPermission(str) + " shouldShowRequestPermissionRationale:" + act.shouldShowRequestPermissionRationale(str));
                // Both tests must hold: not granted and a rationale is expected. A permission that
                // was never asked for, or one refused with the "don't ask again" option, gives
                // false for the rationale and is therefore not listed.
                if (act.checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED && act.shouldShowRequestPermissionRationale(str)) {
                    permissionList.add(str);
                }
            }
            return permissionList.toArray(new String[permissionList.size()]);
        }
        return EMPTY;
    }

    /**
     * 申请权限 ,注意 仅在Activity下调用
     *
     * @param act
     * @param permissons
     */
    public static boolean requestPermissionIfNeed(Activity act, String[] permissons, int requestCode, int explainMsg) {
        // True only means a request was sent, not that anything was granted; the outcome arrives
        // later through the Activity's own result callback with the same requestCode.
        boolean denieds = act != null && !isEmpty(permissons);
        if (denieds) {
            explainIfNeed(act, permissons, explainMsg);
            act.requestPermissions(permissons, requestCode);
        }
        return denieds;
    }

    /**
     * 是否需要额外的说明
     *
     * @param act
     * @param permissons
     * @param explainMsg
     */
    private static void explainIfNeed(Activity act, String[] permissons, int explainMsg) {

        if (explainMsg == 0) return;
        // Should we show an explanation?
        for (String permisson : permissons) {
            if (act.shouldShowRequestPermissionRationale(permisson)) {
                return;
            }
        }

    }

    /**
     * 判断是否审请权限成功 只需要验证返回值就可以
     *
     * @param grantResults
     * @return
     */
    public static boolean verifyPermissions(int[] grantResults) {
        // A null or empty array fails. Any single result that is not
        // PERMISSION_GRANTED fails the whole request.
        boolean ret = grantResults != null && grantResults.length > 0;
        // Example: {PERMISSION_GRANTED, PERMISSION_DENIED} stops at the second entry and returns
        // false; {PERMISSION_GRANTED} returns true.
        if (ret) {
            for (int rs : grantResults) {
                if (rs != PackageManager.PERMISSION_GRANTED) {
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Callback for requestPermissionAsync; granted is true when every requested permission came
     * back granted, or when nothing needed asking.
     */
    public static interface PermissonListener {
        public void onRequested(boolean granted);
    }

    /**
     * Listener used when the caller passes null. On refusal it re-checks NECESSARY_PERMISSIONS,
     * not the permissions actually requested, and shows the necessary-permission dialog, which
     * returns early when that list comes back empty.
     */
    private static PermissonListener mNessPermissonListener = new PermissonListener() {

        @Override
        public void onRequested(boolean granted) {
            if (!granted) {
                String[] lostPermission = PermissionUtils.checkPermission(NECESSARY_PERMISSIONS);
                alertNecessaryPermisson(lostPermission);
            }
        }

    };

    /**
     * 异步申请权限
     *
     * @param permissions
     * @param permissonListener
     */
    public static synchronized void requestPermissionAsync(final String[] permissions, int explainMsg, final PermissonListener permissonListener) {
        PermissonListener listener = permissonListener;
        // A null caller listener is replaced by the default one, so a refusal still produces a
        // dialog.
        if (listener == null) listener = mNessPermissonListener;
        // Below API 23, or with an empty array, the listener is called with true on the calling
        // thread before this method returns.
        if (isMNC() && !isEmpty(permissions)) {
            //先校验具体权限设置
            String[] lostPermission = checkPermission(permissions);
            // When everything is already granted, the listener runs synchronously, while the class
            // lock is held, and no Activity is started.
            if (isEmpty(lostPermission)) {
                callback(listener, true);
            } else {
                // Post-increment: the first request gets code 0, the next 1. The listener must be
                // stored before the Activity starts so the result can find it.
                int reqcode = mRequestId;
                mRequestId++;
                LISTENERS.put(reqcode, listener);
                // Only the missing permissions are passed on, so the grantResults that come back
                // cover just those.
                PermissionActivity.run(reqcode, explainMsg, lostPermission);
            }
        } else {
            callback(listener, true);
        }

    }

    /**
     * 权限设置完成
     *
     * @param requestCode
     * @param grantResults
     */
    public static synchronized void onRequestPermissionsResult(int requestCode, int[] grantResults) {

        // An unknown requestCode gives a null listener, which callback ignores; removing the entry
        // means a second result for the same code finds nothing.
        boolean granted = verifyPermissions(grantResults);
        PermissonListener listener = LISTENERS.get(requestCode);
        LISTENERS.remove(requestCode);
        callback(listener, granted);

    }

    private static void callback(PermissonListener listener, boolean granted) {
        if (listener != null) {
            listener.onRequested(granted);
        }
    }

    /**
     * Records that these permissions have been asked for, so a later start requests them without
     * explaining them first.
     */
    public static void markRequested(String[] permissions) {
        // Each name is written as its own key, so a later isRequested on any subset of these names
        // still finds them.
        if (permissions == null) {
            return;
        }
        for (String permission : permissions) {
            SPHelper.getInstance().setBoolean(KEY_REQUESTED + permission, true);
        }
    }

    /**
     * True when every one of these permissions has been asked for before.
     */
    public static boolean isRequested(String[] permissions) {
        // Per isEmpty, an array holding only null or empty names also returns false, so an empty
        // set never counts as already asked.
        if (isEmpty(permissions)) {
            return false;
        }
        for (String permission : permissions) {
            // One missing key fails the whole set: with only CAMERA marked, {CAMERA, READ_SMS}
            // gives false.
            if (!SPHelper.getInstance().getBoolean(KEY_REQUESTED + permission, false)) {
                return false;
            }
        }
        return true;
    }

    /**
     * API 23 (M) is the level where runtime permission requests start.
     */
    public static boolean isMNC() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * An array whose entries are all null or "" counts as empty: {"", null} gives true, while
     * {null, "", "x"} gives false at the third entry.
     */
    public static boolean isEmpty(String[] strings) {
        if (strings == null || strings.length == 0) {
            return true;
        }
        for (String str : strings) {
            if (str != null && !"".equals(str)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 打开APP安装管理设置
     *
     * @param context
     * @param packageName
     */
    public static void showInstalledAppDetails(Context context, String packageName) {
        Intent intent = new Intent();
        final int apiLevel = Build.VERSION.SDK_INT;
        // From API 9 the public application-details action with a "package:" URI is used; below
        // that the settings activity is addressed by class name.
        if (apiLevel >= 9) { // 2.3（ApiLevel 9）以上，使用SDK提供的接口
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", packageName, null);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 非Activity切换不会被调用问题
        } else { // 2.2（ApiLevel 8）以下，
            // 使用非程序公开的接口
            String className = apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName";
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(className, packageName);
        }
        context.startActivity(intent);

    }

    public static boolean checkCameraPermissionIfNotRequest(Runnable getPermissionRunnable) {
        return checkCameraPermissionIfNotRequest("", getPermissionRunnable);
    }

    /**
     * An empty pos makes the event position fall back to getEventPos, which gives "6" for the
     * camera.
     */
    public static boolean checkCameraPermissionIfNotRequest(String pos, Runnable getPermissionRunnable) {
        return checkPermissionIfNotRequest(pos, PERMISSION_CAMERA, APP.getString(R.string.zz_tip_msg_permission_request_camera), getPermissionRunnable);
    }

    public static boolean checkSmsPermissionIfNotRequest(Runnable getPermissionRunnable) {
        // Both SMS helpers pass the fixed position "3" and the same message text.
        return checkPermissionIfNotRequest("3", PermissionUtils.PERMISSION_SEND_SMS, APP.getString(R.string.zz_tip_msg_permission_request_sendsms), getPermissionRunnable);
    }

    public static boolean checkReadSmsPermissionIfNotRequest(Runnable getPermissionRunnable) {
        return checkPermissionIfNotRequest("3", PermissionUtils.PERMISSION_READ_SMS, APP.getString(R.string.zz_tip_msg_permission_request_sendsms), getPermissionRunnable);
    }

    /**
     * 检测目标权限是否申请，如果没有，给出申请弹框
     *
     * @param permission 权限 {@link android.Manifest.permission}
     * @param content    申请权限的文案
     * @return
     */
    public static boolean checkPermissionIfNotRequest(final String permission, final String content, final Runnable getPermissionRunnable) {
        return checkPermissionIfNotRequest("", permission, content, getPermissionRunnable);
    }

    public static boolean checkPermissionIfNotRequest(final String pos, final String permission, final String content, final Runnable getPermissionRunnable) {
        // Default wiring passes no deny runnable. The OK runnable opens the app's details screen
        // for the current Activity and logs a click with tg "1"; the cancel runnable only logs tg
        // "0".
        return checkPermissionIfNotRequest(pos, permission, content, getPermissionRunnable, null, new Runnable() {
            @Override
            public void run() {
                PermissionUtils.showInstalledAppDetails(APP.getCurrActivity(), APP.getPackageName());
                HashMap<String, String> map = new HashMap<>();
                map.put("tg", "1");
                // The position falls back by permission when pos is empty: send SMS gives "2",
                // camera gives "6", others give "".
                map.put("pos", TextUtils.isEmpty(pos) ? getEventPos(permission) : pos);
                BEvent.event("usPe_popup_click", map);
            }
        }, new Runnable() {
            @Override
            public void run() {
                HashMap<String, String> map = new HashMap<>();
                map.put("tg", "0");
                map.put("pos", TextUtils.isEmpty(pos) ? getEventPos(permission) : pos);
                BEvent.event("usPe_popup_click", map);
            }

        });
    }

    /**
     * Maps a permission to an event position; any other permission, including READ_SMS, maps to
     * "".
     */
    private static String getEventPos(String permission) {
        String ret = "";
        if (PERMISSION_SEND_SMS.equals(permission)) {
            ret = "2";

        } else if (PERMISSION_CAMERA.equals(permission)) {
            ret = "6";

        }
        return ret;
    }

    public static boolean checkPermissionIfNotRequest(final String pos, final String permission, final String content, final Runnable getPermissionRunnable, final Runnable denyPermissionRunnable, final Runnable okRunnable, final Runnable cancelRunnable) {
        // The return value reflects only the state at call time; when it is false, the real
        // outcome arrives later through the listener.
        boolean ret = checkPermission(permission);
        if (!ret) {
            // A non-null listener is passed, so the default necessary-permission listener is never
            // used on this path.
            requestPermissionAsync(new String[]{permission}, 0, new PermissonListener() {

                @Override
                public void onRequested(boolean granted) {
                    if (granted) {
                        if (getPermissionRunnable != null) {
                            getPermissionRunnable.run();
                        }
                    } else {
                        // On refusal the settings dialog is shown, and then the deny runnable and
                        // the usPe_popup event run at once, without waiting for the user's choice.
                        alertNormalPermisson(APP.getString(R.string.permission_setting), content, R.array.alert_btn_setting_permission, new IDefaultFooterListener() {

                            @Override
                            public void onEvent(int which, Object msg) {
                                // 事件1：弹框被关闭，不做处理
                                if (which == 1) {
                                    return;
                                }
                                // which == 11 runs okRunnable; any other value apart from 1 runs
                                // cancelRunnable.
                                boolean btnReult = (which == 11);
                                if (btnReult) {
                                    if (okRunnable != null) {
                                        okRunnable.run();
                                    }
                                } else {
                                    if (cancelRunnable != null) {
                                        cancelRunnable.run();
                                    }
                                }
                            }

                        });
                        if (denyPermissionRunnable != null) {
                            denyPermissionRunnable.run();
                        }
                        HashMap<String, String> map = new HashMap<>();
                        map.put("pos", TextUtils.isEmpty(pos) ? getEventPos(permission) : pos);
                        BEvent.event("usPe_popup", map);
                    }
                }

            });
        } else {
            // Already granted: the runnable runs synchronously before true is returned.
            if (getPermissionRunnable != null) {
                getPermissionRunnable.run();
            }
        }
        return ret;
    }

    /**
     * @return
     * @description 是否可以设置权限
     */
    public static boolean canWrite(Context ctx) {
        // Below API 23 this is always true; on API 23 and up a null context gives false.
        return !isMNC() || (ctx != null && Settings.System.canWrite(ctx));
    }

    public static void manageWriteSetting() {
        // A failed launch, such as when no Activity handles the settings action, is printed and
        // swallowed.
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + APP.getPackageName()));
            APP.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @return
     * @description 是否可以覆盖
     */
    public static boolean canDrawOverLay() {
        // Checks against the current Activity, so on API 23 and up it returns false when no
        // Activity is current.
        return !isMNC() || (APP.getCurrActivity() != null && Settings.canDrawOverlays(APP.getCurrActivity()));
    }

    public static void manageOverLay() {
        try {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            intent.setData(Uri.parse("package:" + APP.getPackageName()));
            APP.startActivity(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查是否有Overlay权限，如果没有，弹框提示用户；
     * 用户确认后跳到设置界面并执行okRunnable
     *
     * @return
     */
    public static boolean checkPermissionOverLay(Context ctx, Runnable okRunnable, Runnable cancelRunnale) {
        // A null ctx returns false without any dialog; ctx is only tested for null and is not
        // passed on.
        boolean ret = false;
        if (ctx != null) {
            ret = canDrawOverLay();
            // android 6.0 以上权限申请
            if (ret == false) {
                HashMap<String, String> map = new HashMap<>();
                map.put("pos", "9");
                BEvent.event("usPe_popup", map);
                alertNormalPermisson(APP.getString(R.string.title_ask_permission_overlay), APP.getString(R.string.zz_tip_msg_permission_request_overlay), R.array.alert_btn_setting_permission, new IDefaultFooterListener() {

                    @Override
                    public void onEvent(int which, Object msg) {
                        // which 1 runs the cancel runnable without logging. 11 opens overlay
                        // settings, logs tg "1" and runs okRunnable straight away, before the user
                        // comes back. Any other value logs tg "0" and cancels.
                        boolean btnReult = (which == 11);
                        if (which == 1) {
                            if (cancelRunnale != null) {
                                cancelRunnale.run();
                            }
                        } else if (btnReult) {
                            manageOverLay();
                            HashMap<String, String> map = new HashMap<>();
                            map.put("tg", "1");
                            map.put("pos", "9");
                            BEvent.event("usPe_popup_click", map);
                            if (okRunnable != null) {
                                okRunnable.run();
                            }
                        } else {
                            HashMap<String, String> map = new HashMap<>();
                            map.put("tg", "0");
                            map.put("pos", "9");
                            BEvent.event("usPe_popup_click", map);
                            if (cancelRunnale != null) {
                                cancelRunnale.run();
                            }
                        }
                    }

                });
            }
        }
        // The result is false whenever the dialog was shown; any later grant is not reflected in
        // it.
        return ret;
    }

    /**
     * 弹出一个普通权限的dialog
     *
     * @param title
     * @param text
     * @param arrayId
     * @param listener
     */
    public static void alertNormalPermisson(String title, String text, int arrayId, IDefaultFooterListener listener) {
        // With no current Activity nothing is shown, and the listener is never called.
        if (APP.getCurrActivity() == null) {
            return;
        }
        // An existing controller is reused without an isShowing check, so a second call replaces
        // its listener and shows it again.
        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialogController();
        }
        mAlertDialog.setListenerResult(listener);
        mAlertDialog.setDismissListener(new IDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog, Object msg) {
                // Reset so the next alert creates a fresh controller instead of reusing a
                // dismissed one.
                mAlertDialog = null;
            }

        });
        mAlertDialog.showDialog(APP.getCurrActivity(), text, title, arrayId);
    }

    public static void alertNecessaryPermisson(String[] lostPermission) {
        alertNecessaryPermisson(lostPermission, null);
    }

    /**
     * 弹出缺少必须权限时的dialog
     *
     * @param lostPermission
     */
    public static void alertNecessaryPermisson(String[] lostPermission, final Runnable runnable) {
        // A null or empty list means nothing is missing, so no dialog appears.
        if (lostPermission == null || lostPermission.length == 0) {
            return;
        }
        if (APP.getCurrActivity() == null) {
            return;
        }

        if (mAlertDialog == null) {
            mAlertDialog = new AlertDialogController();
        }
        // A dialog already on screen wins: this call is dropped, and its runnable is never run.
        if (mAlertDialog.isShowing()) {
            return;
        }

        mAlertDialog.setListenerResult(new IDefaultFooterListener() {

            @Override
            public void onEvent(int which, Object msg) {
                // 11 runs the runnable, or when there is none opens app settings and logs tg "1";
                // any other value exits the app.
                boolean okResult = which == 11;
                if (okResult) {
                    if (runnable != null) {
                        runnable.run();
                    } else {
                        showInstalledAppDetails(APP.getCurrActivity(), APP.getPackageName());
                        HashMap<String, String> map = new HashMap<>();
                        map.put("tg", "1");
                        map.put("pos", "1");
                        BEvent.event("usPe_popup_click", map);
                    }
                } else {
                    APP.onAppExit();
                }

            }

        });
        mAlertDialog.setDismissListener(new IDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog, Object msg) {
                mAlertDialog = null;
            }

        });
        String title = APP.getString(R.string.zz_dialog_permission_title);

        // The body is built in code: an intro line, then a title and text pair per missing
        // permission. Only storage (read or write) and phone state add pairs; other names add
        // nothing.
        LinearLayout ll = new LinearLayout(APP.getAppContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        Util.applyAlertDialogCenterMargin(ll);
        LinearLayout.LayoutParams vpl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView titleTipTv = new TextView(APP.getAppContext());
        titleTipTv.setText(APP.getString(R.string.zz_tip_msg_permission_text));
        titleTipTv.setTextColor(0xa6222222);
        titleTipTv.setTextSize(16f);
        ll.addView(titleTipTv, vpl);
        for (String per : lostPermission) {
            if (PERMISSION_READ_EXTERNAL_STORAGE.equals(per) || PERMISSION_WRITE_EXTERNAL_STORAGE.equals(per)) {
                TextView titleSdcardTv = new TextView(APP.getAppContext());
                titleSdcardTv.setText(APP.getString(R.string.zz_tip_msg_permission_sdcard));
                titleSdcardTv.setTextColor(0xff101010);
                titleSdcardTv.setTextSize(16f);
                ll.addView(titleSdcardTv, vpl);
                TextView contentSdcardTv = new TextView(APP.getAppContext());
                contentSdcardTv.setText(APP.getString(R.string.zz_tip_msg_permission_sdcard1));
                contentSdcardTv.setTextColor(0xa6222222);
                contentSdcardTv.setTextSize(16f);
                ll.addView(contentSdcardTv, vpl);
            } else if (PERMISSION_READ_PHONE_STATE.equals(per)) {
                TextView titlePhoneTv = new TextView(APP.getAppContext());
                titlePhoneTv.setText(APP.getString(R.string.zz_tip_msg_permission_phone));
                titlePhoneTv.setTextColor(0xff101010);
                titlePhoneTv.setTextSize(16f);
                ll.addView(titlePhoneTv, vpl);
                TextView contentPhoneTv = new TextView(APP.getAppContext());
                contentPhoneTv.setText(APP.getString(R.string.zz_tip_msg_permission_phone1));
                contentPhoneTv.setTextColor(0xa6222222);
                contentPhoneTv.setTextSize(16f);
                ll.addView(contentPhoneTv, vpl);
            }
        }
        // With a caller runnable the button uses the dialog_i_know text; otherwise it uses the
        // dialog_forward_start text, matching the settings action in the listener.
        String okButtonTxt = (runnable != null) ? APP.getString(R.string.dialog_i_know) : APP.getString(R.string.dialog_forward_start);
        mAlertDialog.showDialog(APP.getCurrActivity(), ll, title, "", okButtonTxt, false, false);
        HashMap<String, String> map = new HashMap<>();
        map.put("pos", "1");
        // The show event is logged with position "1" after showDialog is called, whichever button
        // is later pressed.
        BEvent.event("usPe_popup", map);
    }

    /**
     * @return 始终返回true
     */
    public static boolean tryCloseNormalDialog() {
        return true;
    }

    public static boolean isDialogShowing() {
        // Null-safe: no controller means no dialog is showing.
        return mAlertDialog != null && mAlertDialog.isShowing() ? true : false;
    }

    /**
     * Returns true at the first permission that needs a rationale; empty varargs give false, and
     * host must not be null.
     */
    public static boolean shouldShowRequestPermissionRationale(Activity host, String... strings) {
        boolean result = false;
        for (String permission : strings) {
            if (host.shouldShowRequestPermissionRationale(permission)) {
                result = true;
                break;
            }
        }
        return result;
    }
}
