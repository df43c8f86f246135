/*
 * Shows a modal spinner with an optional message over the activity and passes a user cancel to one
 * registered callback together with its parameter. show builds the dialog on first use and
 * afterwards only updates the message. buildDialog can be called first to choose cancelable and a
 * key listener. hide and cancel differ only in whether the callback fires: hide clears it before
 * closing, while cancel closes through the cancel path so notifyCancel runs. The callback is
 * one-shot, because notifyCancel clears it before calling it.
 */
package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;

/**
 * 进度对话框：转圈加一行提示；取消时回调监听并带上参数
 */
public class ProgressDialogHelper {

    private final Activity mActivity;
    private Dialog mDialog;
    private TextView mMessageView;
    /**
     * The pending cancel callback and the value passed to it. Both are cleared when the dialog is
     * hidden or when a cancel is delivered.
     */
    private APP.CancelCallback mListener;
    private Object mParam;

    public ProgressDialogHelper(Activity activity) {
        mActivity = activity;
    }

    public void buildDialog(String message, boolean cancelable, DialogInterface.OnKeyListener keyListener) {
        mDialog = new Dialog(mActivity);
        // This must come before setContentView, because requesting a window feature after the
        // content is set throws.
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int padding = dip(16);
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        // Translucent black panel behind the spinner and text.
        layout.setBackgroundColor(0xCC000000);
        ProgressBar progressBar = new ProgressBar(mActivity);
        layout.addView(progressBar, new LinearLayout.LayoutParams(dip(32), dip(32)));
        mMessageView = new TextView(mActivity);
        mMessageView.setTextColor(0xFFFFFFFF);
        mMessageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The gap between the spinner and the text is half the padding, which is 8 dp.
        lp.leftMargin = padding / 2;
        layout.addView(mMessageView, lp);
        // This runs after mMessageView exists; before that, setMessage would skip the text.
        setMessage(message);
        mDialog.setContentView(layout);
        if (mDialog.getWindow() != null) {
            // The window background is made transparent so only the dark panel shows.
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        mDialog.setCancelable(cancelable);
        // Touching outside never cancels. Only the back key can, and only when cancelable is true.
        mDialog.setCanceledOnTouchOutside(false);
        if (keyListener != null) {
            mDialog.setOnKeyListener(keyListener);
        }
        // This listener fires for the back key and for cancel(), but not for dismiss(), which is
        // how hide closes the dialog without a callback.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                notifyCancel();
            }
        });
    }

    private int dip(int v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, mActivity.getResources().getDisplayMetrics());
    }

    private void setMessage(String message) {
        if (mMessageView != null) {
            mMessageView.setText(message);
            // A null or empty message hides the text view, so the spinner shows alone.
            mMessageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }

    private void notifyCancel() {
        // The pair is copied to locals and cleared before the call, so a callback that cancels
        // again or registers a new pair does not get the old pair a second time.
        APP.CancelCallback listener = mListener;
        Object param = mParam;
        mListener = null;
        mParam = null;
        if (listener != null) {
            listener.onCancel(param);
        }
    }

    public void setDialogListener(APP.CancelCallback listener, Object param) {
        mListener = listener;
        mParam = param;
    }

    public APP.CancelCallback getDialogListener() {
        return mListener;
    }

    public void show(String message) {
        // The first show builds a cancelable dialog with no key listener. Later calls keep
        // whatever buildDialog set up.
        if (mDialog == null) {
            buildDialog(message, true, null);
        }
        setMessage(message);
        // show is skipped while the dialog is already showing or while the activity is finishing.
        if (!mDialog.isShowing() && !mActivity.isFinishing()) {
            mDialog.show();
        }
    }

    public boolean isDialogProgressShown() {
        return mDialog != null && mDialog.isShowing();
    }

    /**
     * 关闭，不回调取消
     */
    public void hide() {
        mListener = null;
        mParam = null;
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * 取消：关闭并回调取消监听
     */
    public void cancel() {
        if (mDialog != null && mDialog.isShowing()) {
            // Dialog.cancel triggers the cancel listener, which delivers the callback. When the
            // dialog is not showing, the callback is delivered directly instead.
            mDialog.cancel();
        } else {
            notifyCancel();
        }
    }

    public void release() {
        // After release, the next show builds a fresh dialog.
        hide();
        mDialog = null;
    }
}
