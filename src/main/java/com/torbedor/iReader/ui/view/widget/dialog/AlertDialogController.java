/*
 * Builds and shows AppCompat alert dialogs with up to three buttons, and sends each button press,
 * Back key and cancel to one footer listener as a numeric button id plus the stored paramObj. The
 * showDialog overloads fill in default labels, wrap a plain message in DefaultView content or read
 * labels from a string array. They all end in the eight-argument showDialog, which keeps the
 * created dialog in the dialog field; showDialogSingle builds the same dialog but does not store
 * it. dismissAndNotify, dismiss, isShowing and callBackNegativeClick work only on that stored
 * field. The listener fields are read when each callback fires, so they may be set before or after
 * showing. The static helpers restyle an already created AlertDialog: a night overlay, a width for
 * multi-window mode, and button colors.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.support.v7.app.AlertDialog;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.ImmersiveActivity;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.read.iReader.plugin.R;

/**
 * AlertDialog 的显示与按钮回调管理<br>
 * buildAlertNight(AlertDialog) 在夜间模式下添加遮罩，buildButtonColor(AlertDialog,boolean) 设置按钮颜色。
 */
public final class AlertDialogController {
    /**
     * Holds the dialog from the latest eight-argument showDialog; dismissAndNotify and dismiss set
     * it back to null.
     */
    AlertDialog          dialog;
    /**
     * Receives every event id: 11, 12 and 13 from the buttons, and
     * ButtonParamConst.ID_BUTTON_CANCEL_BACK from Back or cancel; while it is null, events are
     * dropped.
     */
    IDefaultFooterListener footerListener;
    IDismissListener     dismissListener;
    DialogInterface.OnKeyListener keyListener;
    /**
     * Passed unchanged to the footer and dismiss listeners; dismiss() resets it to null, so any
     * callback that reads it after that gets null.
     */
    Object               paramObj;

    public AlertDialogController() {
    }

    public void setListenerResult(IDefaultFooterListener callback) {
        this.footerListener = callback;
    }

    public void setDismissListener(IDismissListener listener) {
        dismissListener = listener;
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        keyListener = listener;
    }

    /**
     * Passes an empty normal label, so the dialog always gets two buttons.
     */
    public void showDialog(final Context mContext, View contentView, String title, String cancelStr, String okStr, boolean hasBack, boolean hasCancel) {
        showDialog(mContext, contentView, title, cancelStr, "", okStr, hasBack, hasCancel);
    }

    public void showDialog(final Context mContext, String message, String title, String cancelStr, String normalStr, String okStr, boolean hasBack, boolean hasCancel) {
        // Keeps all three labels, so a non-empty normalStr gives a three-button dialog around the
        // default message view.
        showDialog(mContext, DefaultView.getDefaultContent(message, null), title, cancelStr, normalStr, okStr, hasBack, hasCancel);
    }

    /**
     * Builds the same dialog as the eight-argument showDialog but never stores it: an earlier
     * dialog is not closed, isShowing and dismiss() do not see this one, and its callbacks only
     * notify the footer listener. No dim amount is set on its window.
     */
    public void showDialogSingle(final Context mContext, final View contentView, String title, String cancelStr, String normalStr, String okStr, final boolean hasBack, final boolean canceledTouchOutside) {
        // A null context or content view, or a finishing Activity, returns without showing
        // anything or calling any listener.
        if (mContext == null || contentView == null) {
            return;
        }
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        final boolean isThreeButton = !StringUtil.isEmpty(normalStr);
        // The content view's margins become its spacing inside the dialog; the cast needs its
        // layout params to be null or FrameLayout.LayoutParams, and null gives zero margins.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        int left,top,right,bottomMargin;
        left = layoutParams == null ? 0 : layoutParams.leftMargin;
        top = layoutParams == null ? 0 : layoutParams.topMargin;
        right = layoutParams == null ? 0 : layoutParams.rightMargin;
        bottomMargin = layoutParams == null ? 0 : layoutParams.bottomMargin;
        // With two buttons, positive shows okStr and reports 11, and negative shows cancelStr and
        // reports 12. With three, positive shows normalStr and reports 13, negative shows okStr
        // and reports 11, and neutral shows cancelStr and reports 12.
        AlertDialog.Builder b = new AlertDialog.Builder(mContext, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert)
                .setCancelable(hasBack)
                .setTitle(title)
                .setView(contentView, left, top, right, bottomMargin)
                .setPositiveButton((isThreeButton ? normalStr : okStr), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                notifyFooter((isThreeButton ? 13 : 11),paramObj);
                            }
                        }
                )
                .setNegativeButton((isThreeButton ? okStr : cancelStr), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                notifyFooter((isThreeButton ? 11 : 12), paramObj);
                            }
                        });

        if(isThreeButton){
            b.setNeutralButton(cancelStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    notifyFooter(12,paramObj);
                }
            });
        }
        AlertDialog dialog = b.create();
        // The window attributes are read, changed and written back, making the window translucent
        // and centered.
        WindowManager.LayoutParams lps = dialog.getWindow().getAttributes();
        lps.format = PixelFormat.TRANSLUCENT;
        lps.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(lps);

        // canceledTouchOutside decides whether a tap outside cancels the dialog; hasBack decides
        // whether Back does.
        dialog.setCanceledOnTouchOutside(canceledTouchOutside);
        dialog.setCancelable(hasBack);


        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Runs on every dismissal: the dismiss listener goes first, then message 920008 is
                // sent. Last, immersive mode is restored on the current activity when the reading
                // config enables it and the device supports it.
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog, paramObj);
                }
                APP.sendEmptyMessage(920008);
                if (ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive
                        && DeviceInfor.isCanImmersive(IreaderApplication.getInstance())) {
                    if (APP.getCurrActivity() instanceof ImmersiveActivity) {
                        ((ImmersiveActivity) APP.getCurrActivity()).restoreImmersive();
                    }
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // On Back key-up, a non-cancelable dialog does not cancel itself, so CANCEL_BACK
                // is reported here; a cancelable one reports it through onCancel instead.
                // Returning false keeps the default handling, and other events go to keyListener.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (!hasBack) {
                            notifyFooter(ButtonParamConst.ID_BUTTON_CANCEL_BACK,paramObj);
                        }
                        return false;
                    }
                }
                if (keyListener != null) {
                    return keyListener.onKey(dialog, keyCode, event);
                }
                return false;
            }
        });
        // Cancel by Back or by an outside tap reports the same id as the Back key.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                notifyFooter(ButtonParamConst.ID_BUTTON_CANCEL_BACK,paramObj);
            }
        });

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The negative button is forced visible. In three-button mode, the negative button
                // (okStr) and the neutral button (cancelStr) use dialog_button_normal_color, and
                // positive keeps the theme color.
                Button cancelBtn = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                if (cancelBtn != null) {
                    cancelBtn.setVisibility(View.VISIBLE);
                    if (isThreeButton) {
                        cancelBtn.setTextColor(mContext.getResources().getColor(R.color.dialog_button_normal_color));
                    }
                }
                if (isThreeButton) {
                    Button normalBtn = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL);
                    if (normalBtn != null) {
                        normalBtn.setVisibility(View.VISIBLE);
                        normalBtn.setTextColor(mContext.getResources().getColor(R.color.dialog_button_normal_color));
                    }
                }
            }
        });

        dialog.show();
    }
    public void showDialog(final Context mContext, View contentView, String title, String cancelStr, String normalStr, String okStr, final boolean hasBack, final boolean canceledTouchOutside) {
        if (mContext == null || contentView == null) {
            return;
        }
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        // Keeps one stored dialog per controller: a showing one is closed first, any exception
        // from dismiss is ignored, and the reference is dropped either way.
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Throwable e) {
            }
            dialog = null;
        }
        final boolean isThreeButton = !StringUtil.isEmpty(normalStr);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentView.getLayoutParams();
        int left,top,right,bottomMargin;
        left = layoutParams == null ? 0 : layoutParams.leftMargin;
        top = layoutParams == null ? 0 : layoutParams.topMargin;
        right = layoutParams == null ? 0 : layoutParams.rightMargin;
        bottomMargin = layoutParams == null ? 0 : layoutParams.bottomMargin;
        // Uses the same label-to-slot mapping as showDialogSingle, but every button goes through
        // dismissAndNotify, which also closes and forgets the stored dialog before the footer
        // listener runs.
        AlertDialog.Builder b = new AlertDialog.Builder(mContext, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert)
                .setCancelable(hasBack)
                .setTitle(title)
                .setView(contentView, left, top, right, bottomMargin)
                .setPositiveButton((isThreeButton ? normalStr : okStr), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissAndNotify((isThreeButton ? 13 : 11), paramObj);
                    }
                })
                .setNegativeButton((isThreeButton ? okStr : cancelStr), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismissAndNotify((isThreeButton ? 11 : 12), paramObj);
                    }
                });

        if (isThreeButton) {
            b.setNeutralButton(cancelStr, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismissAndNotify(12, paramObj);
                }
            });
        }
        // Stored so that dismissAndNotify, dismiss and isShowing act on this dialog.
        dialog = b.create();
        WindowManager.LayoutParams lps = dialog.getWindow().getAttributes();
        lps.format = PixelFormat.TRANSLUCENT;
        lps.gravity = Gravity.CENTER;
        // Dims whatever is behind the dialog to 40%.
        lps.dimAmount = 0.4f;
        dialog.getWindow().setAttributes(lps);

        dialog.setCanceledOnTouchOutside(canceledTouchOutside);
        dialog.setCancelable(hasBack);


        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null) {
                    dismissListener.onDismiss(dialog, paramObj);
                }
                APP.sendEmptyMessage(920008);
                if (ConfigMgr.getInstance().getReadConfig().mEnableShowImmersive
                        && DeviceInfor.isCanImmersive(IreaderApplication.getInstance())) {
                    if (APP.getCurrActivity() instanceof ImmersiveActivity) {
                        ((ImmersiveActivity) APP.getCurrActivity()).restoreImmersive();
                    }
                }
            }
        });

        // Back on key-up reports ID_BUTTON_CANCEL_BACK, through onCancel when the dialog is
        // cancelable. It returns false so the dialog's own key
        // handling still runs. Back key-down and all other keys go to keyListener if one is set.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (!hasBack) {
                            dismissAndNotify(ButtonParamConst.ID_BUTTON_CANCEL_BACK, paramObj);
                        }
                        return false;
                    }
                }
                if (keyListener != null) {
                    return keyListener.onKey(dialog, keyCode, event);
                }
                return false;
            }
        });
        // Reached by Back on a cancelable dialog or by an outside tap when that is enabled.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dismissAndNotify(ButtonParamConst.ID_BUTTON_CANCEL_BACK, paramObj);
            }
        });

        // Styles the buttons the same way as showDialogSingle.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                Button cancelBtn = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
                if (cancelBtn != null) {
                    cancelBtn.setVisibility(View.VISIBLE);
                    if (isThreeButton) {
                        cancelBtn.setTextColor(mContext.getResources().getColor(R.color.dialog_button_normal_color));
                    }
                }
                if (isThreeButton) {
                    Button normalBtn = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEUTRAL);
                    if (normalBtn != null) {
                        normalBtn.setVisibility(View.VISIBLE);
                        normalBtn.setTextColor(mContext.getResources().getColor(R.color.dialog_button_normal_color));
                    }
                }
            }
        });

        dialog.show();
    }

    /**
     * 关闭对话框并回调按钮事件：11 确定，12 取消，13 中间按钮
     */
    private void dismissAndNotify(int buttonId ,Object paramObj2) {
        // The field is already null if an earlier event closed the dialog; then only the footer
        // listener is notified.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        notifyFooter(buttonId, paramObj2);
    }

    /**
     * Passes true as the last flag, so an outside tap also closes the dialog.
     */
    public void showDialog(final Context mContext, View contentView, String title, String cancelStr, String okStr, boolean hasBack) {
        showDialog(mContext, contentView, title, cancelStr, okStr, hasBack, true);
    }

    /**
     * Reads labels from a string-array resource. One entry sets only okStr; two give okStr, then
     * cancelStr; three give normalStr, okStr, cancelStr in that order and turn on three buttons.
     * Example: ["Later","Save","Cancel"] puts Later on positive (13), Save on negative (11) and
     * Cancel on neutral (12).
     */
    public void showDialog(final Context mContext, View contentView, String title, int textID, boolean hasBack, boolean hasCancel) {
        String okStr = "";
        String cancelStr = "";
        String normalStr = "";
        CharSequence[] stringArray = APP.getResources().getTextArray(textID);
        // A null or empty array shows nothing.
        if (stringArray == null || stringArray.length < 1) {
            return;
        }
        if (stringArray.length == 1) {
            okStr = stringArray[0].toString();
        } else if (stringArray.length == 2) {
            okStr = stringArray[0].toString();
            cancelStr = stringArray[1].toString();
        }else if (stringArray.length == 3) {
            cancelStr = stringArray[2].toString();
            normalStr = stringArray[0].toString();
            okStr = stringArray[1].toString();
        }
        // With more than three entries, no branch above matches, so every label stays empty and a
        // two-button dialog with blank buttons is shown.
        showDialog(mContext, contentView, title, cancelStr, normalStr, okStr, hasBack, hasCancel);
    }

    public void showDialog(final Context mContext, View contentView, String title, boolean hasBack, boolean hasCancel) {
        // Uses the default cancel and ok labels from resources.
        showDialog(mContext, contentView, title, APP.getString(R.string.btn_cancel), APP.getString(R.string.btn_ok), hasBack, hasCancel);
    }

    public void showDialog(final Context mContext, View contentView, String title, int textID, boolean hasBack) {
        // Passes false, so an outside tap does not close the dialog.
        showDialog(mContext, contentView, title, textID, hasBack, false);
    }

    public void showDialog(final Context mContext, View contentView, String title) {
        // Default labels; both Back and an outside tap cancel the dialog.
        showDialog(mContext, contentView, title, APP.getString(R.string.btn_cancel), APP.getString(R.string.btn_ok), true);
    }

    public void showDialog(final Context mContext, String message, String title, String cancelStr, String okStr, boolean hasBack, boolean hasCancel) {
        // Resolves to the five-argument View overload, so the message dialog always has two
        // buttons.
        showDialog(mContext, DefaultView.getDefaultContent(message, null), title, cancelStr, okStr, hasBack, hasCancel);
    }

    public void showDialog(final Context mContext, String message, String title, String cancelStr, String okStr, boolean hasBack) {
        // An outside tap does not close the dialog.
        showDialog(mContext, message, title, cancelStr, okStr, hasBack, false);
    }

    public void showDialog(final Context mContext, String message, String title, int textID) {
        // Back cancels; through the int-array path, an outside tap does not close the dialog.
        showDialog(mContext, message, title, textID, true);
    }

    public void showDialog(final Context mContext, String message, String title, int textID,boolean hasBack) {
        showDialog(mContext, DefaultView.getDefaultContent(message,null), title, textID,hasBack);
    }

    public void showDialog(final Context mContext, String message, String title) {
        // Default labels, cancelable by Back; the six-argument message overload turns off closing
        // on an outside tap.
        showDialog(mContext, message, title, APP.getString(R.string.btn_cancel), APP.getString(R.string.btn_ok), true);
    }

    /**
     * Closes the stored dialog without notifying the footer listener; the dialog's own dismiss
     * listener still fires. Exceptions are printed, and both the reference and paramObj are
     * cleared even when nothing is showing.
     */
    public synchronized void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        paramObj = null;
        dialog = null;
    }

    public synchronized void setParamObj(Object obj) {
        paramObj = obj;
    }

    public boolean isShowing() {
        // Reflects only the stored dialog, so a dialog from showDialogSingle always reads as not
        // showing.
        return dialog != null && dialog.isShowing();
    }

    public void callBackNegativeClick() {
        // Acts like the two-button cancel press: it closes the stored dialog if any and reports 12
        // even when no dialog is showing.
        dismissAndNotify(12,paramObj);
    }

    private void notifyFooter(int buttonId, Object paramObj2) {
        // The listener is read at call time, so replacing it while a dialog is open affects the
        // remaining events.
        if (footerListener != null) {
            footerListener.onEvent(buttonId, paramObj2);
        }
    }

    public static void buildAlertNight(AlertDialog dialog){
        // Returns early when the dialog has no window or decor view, for example before create().
        if(dialog == null || dialog.getWindow() == null || dialog.getWindow().getDecorView() == null){
            return;
        }
        if(ConfigMgr.getInstance().getGeneralConfig().isReadNightMode()){
            // The overlay goes into the first FrameLayout that findFrameLayout finds under the
            // decor view.
            FrameLayout mFrameLayout = findFrameLayout((ViewGroup) dialog.getWindow().getDecorView());
            if(mFrameLayout == null){
                return;
            }
            // 添加一层60%不透明度的黑色遮罩
            View placeHolderView = new View(APP.getAppContext());
            // Math.round(255 * 0.6f) gives alpha 153 of 255.
            placeHolderView.setBackgroundColor(Color.argb(Math.round(255 * 0.6f), 0, 0, 0));
            // Adding the view is posted to the current handler, so it happens after this method
            // returns, on that handler's thread.
            APP.getCurrHandler().post(new AlertDialogController.DarkModeTask(mFrameLayout, placeHolderView));
        }
    }

    // 分屏模式下，按窗口宽度和 windowMinWidthMinor 比例计算对话框宽度
    public static void buildAlertScreen(AlertDialog dialog){
        // Acts only in multi-window mode. The dialog's context must be a ContextThemeWrapper over
        // a second ContextThemeWrapper over an Activity, or the casts throw ClassCastException.
        if (APP.isInMultiWindowMode && dialog != null){
            Context dialogContext = ((ContextThemeWrapper) ((ContextThemeWrapper) dialog.getContext()).getBaseContext()).getBaseContext();
            int baseWidth = ((Activity)dialogContext).getWindow().getDecorView().getWidth();
            float percentage = Util.getFractionFromAttribute(dialog.getContext(), android.R.attr.windowMinWidthMinor);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            // Example: if the decor view is 1000 px wide and the attribute gives 0.65, the dialog
            // width becomes 650 px.
            params.width = (int)(baseWidth * percentage);
            dialog.getWindow().setAttributes(params);
        }
    }
    /**
     * Call after the dialog is shown so the buttons exist. Every found button gets a transparent
     * background. With a neutral button present, neutral gets the secondary text color and
     * positive and negative get the accent color. Without one, positive gets accent when negative
     * is visible, otherwise secondary, and negative gets secondary.
     */
    public static void buildButtonColor(AlertDialog dialog, boolean hasNeutralButton){
        if(dialog == null){
            return;
        }
        int bgColor;
        ColorStateList normalColor,specialColor;
        bgColor = APP.getResources().getColor(R.color.transparent);
        specialColor = Util.getSelectorColor(APP.getResources().getColor(R.color.common_accent_primary));
        normalColor = Util.getSelectorColor(APP.getResources().getColor(R.color.common_text_secondary));
        Button neutralButton = null;
        if(hasNeutralButton){
            // 设置 neutralBtn 按钮
            neutralButton = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
            if(neutralButton != null){
                neutralButton.setTextColor(normalColor);
                neutralButton.setBackgroundColor(bgColor);
                // Once a neutral button exists, normalColor becomes the accent color, so the
                // cancel button is drawn in accent too.
                normalColor = specialColor;
            }
        }
        Button confirmBtn = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button cancelBtn = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if(confirmBtn != null){
            confirmBtn.setTextColor(((cancelBtn != null && cancelBtn.getVisibility() == View.VISIBLE) ? specialColor : normalColor));
            confirmBtn.setBackgroundColor(bgColor);
        }
        if(cancelBtn != null) {
            cancelBtn.setTextColor(normalColor);
            cancelBtn.setBackgroundColor(bgColor);
        }
        if(Util.isBrandAndLowerAndroid50("sony")){
            // The selector drawable replaces the transparent backgrounds just set.
            applySonyButtonBackground(confirmBtn, cancelBtn, neutralButton);
        }
    }

    /**
     * Searches depth first for a FrameLayout. It checks children in order, but it only descends
     * into the first child that is a ViewGroup; if that subtree has none, later siblings are not
     * checked and null is returned.
     */
    private static FrameLayout findFrameLayout(ViewGroup mViewGroup){
        int childCount = mViewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = mViewGroup.getChildAt(i);
            // A null child ends the whole search with null.
            if (child == null) {
                return null;
            } else if (child instanceof FrameLayout) {
                return (FrameLayout) child;
            } else if (child instanceof ViewGroup) {
                return findFrameLayout((ViewGroup) child);
            }
        }
        return null;
    }

    /**
     * 索尼低版本系统上替换按键背景
     */
    private static void applySonyButtonBackground(Button ...buttons) {
        // The brand check is repeated here, so calling this method directly also has no effect on
        // other devices.
        if(Util.isBrandAndLowerAndroid50("sony")) {
            for (Button button : buttons) {
                if (button != null) {
                    button.setBackgroundDrawable(APP.getResources().getDrawable(R.drawable.alert_button_v4_bg_selector));
                }
            }
        }
    }

    /**
     * Holds the target layout and the overlay until the posted task runs.
     */
    private static class DarkModeTask implements Runnable{
        private FrameLayout mTargetChild;
        private View mTargetEX;

        public DarkModeTask(FrameLayout target,View targetEX){
            mTargetChild = target;
            mTargetEX = targetEX;
        }

        @Override
        public void run() {
            // Added last with MATCH_PARENT, the overlay is drawn above the existing children and
            // covers the whole layout.
            mTargetChild.addView(mTargetEX, FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
        }

    }
}
