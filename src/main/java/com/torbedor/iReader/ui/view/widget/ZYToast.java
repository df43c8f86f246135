/*
 * Shows centred toasts built from R.layout.toast, with the text colour following the reading
 * night-mode setting. Each call builds a new Toast, and any Throwable during building or showing
 * is logged rather than thrown. Only on API 25 (N_MR1), setContextCompat uses reflection to
 * replace View.mContext on the toast layout with a ToastContext. Its application context hands out
 * a WindowManager wrapper that catches exceptions from addView. The wrapper only takes effect
 * where the window manager is obtained through that view context's application context.
 */
package com.torbedor.iReader.ui.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.Spanned;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;

import java.lang.reflect.Field;

/**
 * Toast工具类，在Android 7.1.1上替换Toast视图的Context，包装WindowManager以捕获addView时的BadTokenException
 */

public class ZYToast {
    /**
     * The layout's first child must be a TextView; if it is not, the cast fails and the error is
     * only logged. Night mode uses the secondary text colour, otherwise the primary one.
     */
    public static void Toast(String text) {
        try {
            Toast toast = initToast();
            LinearLayout toastView = (LinearLayout) toast.getView();
            TextView tv = (TextView) toastView.getChildAt(0);
            tv.setText(text);

            tv.setTextColor(ConfigMgr.getInstance().getGeneralConfig().isReadNightMode()
                    ? toastView.getResources().getColor(R.color.color_dark_text_secondary)
                    : toastView.getResources().getColor(R.color.color_dark_text_primary));
            toast.show();
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    /**
     * Same steps as the String version, but setText keeps the Spanned styling.
     */
    public static void Toast(Spanned text) {
        try {
            Toast toast = initToast();
            LinearLayout toastView = (LinearLayout) toast.getView();
            TextView tv = (TextView) toastView.getChildAt(0);
            tv.setText(text);
            tv.setTextColor(ConfigMgr.getInstance().getGeneralConfig().isReadNightMode()
                    ? toastView.getResources().getColor(R.color.color_dark_text_secondary)
                    : toastView.getResources().getColor(R.color.color_dark_text_primary));
            toast.show();
        } catch (Throwable e) {
            LOG.e(e);
        }
    }

    /**
     * Resolves the string resource first, then goes through the String path.
     */
    public static void Toast(int id) {
        Toast(APP.getString(id));
    }

    @SuppressLint("ShowToast")
    private static Toast initToast() {
        // The empty text is a placeholder, since the view is replaced below. The y offset of 50dp
        // is converted to pixels and moves the toast down from the centre.
        Toast toast = Toast.makeText(APP.getAppContext(), "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, Util.dipToPixel(APP.getResources(), 50));
        LayoutInflater inflate = (LayoutInflater) APP.getAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout toastView = (LinearLayout) inflate.inflate(R.layout.toast, null);
        // The context must be swapped before setView and show, so the window is added through the
        // wrapped context.
        setContextCompat(toastView, new ToastContext(APP.getAppContext()));
        toast.setView(toastView);
        return toast;
    }

    private static void setContextCompat(@NonNull View rootView, @NonNull Context context) {
        // Applies only when SDK_INT equals exactly 25; other versions keep the inflated context.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.N_MR1) {
            return;
        }
        try {
            // If the field lookup or the write fails, the error is logged and the view keeps its
            // original context.
            Field mContext = View.class.getDeclaredField("mContext");
            mContext.setAccessible(true);
            mContext.set(rootView, context);
        } catch (Throwable e) {
            LOG.E("log", e.getMessage());
        }
    }

    /**
     * 返回包装过的ApplicationContext，其WindowManager会捕获addView时的异常
     */
    private static class ToastContext extends ContextWrapper {
        private Context mApplicationContext;

        ToastContext(@NonNull Context base) {
            super(base);
        }

        /**
         * Created lazily and cached per ToastContext; because initToast makes a new ToastContext
         * for each toast, the cache lives only as long as that toast.
         */
        @Override
        public Context getApplicationContext() {
            if (mApplicationContext == null) {
                mApplicationContext = new ApplicationContextWrapper(getBaseContext().getApplicationContext());
            }
            return mApplicationContext;
        }

        private final class ApplicationContextWrapper extends ContextWrapper {
            private WindowManager mWindowManager;

            private ApplicationContextWrapper(@NonNull Context base) {
                super(base);
            }

            @Override
            public Object getSystemService(@NonNull String name) {
                if (Context.WINDOW_SERVICE.equals(name)) {
                    // Only WINDOW_SERVICE is intercepted, and its wrapper is cached; every other
                    // service comes from the base context.
                    return mWindowManager == null ? mWindowManager = new WindowManagerWrapper((WindowManager) getBaseContext().getSystemService(name)) : mWindowManager;
                } else {
                    return super.getSystemService(name);
                }
            }
        }

        /**
         * 包装WindowManager，捕获addView时抛出的BadTokenException等异常
         */
        private final class WindowManagerWrapper implements WindowManager {
            private static final String TAG = "WindowManagerWrapper";
            @NonNull
            private final WindowManager base;

            private WindowManagerWrapper(@NonNull WindowManager base) {
                this.base = base;
            }

            /**
             * Apart from addView, each method passes straight through to the wrapped
             * WindowManager.
             */
            @Override
            public Display getDefaultDisplay() {
                return base.getDefaultDisplay();
            }

            @Override
            public void removeViewImmediate(View view) {
                base.removeViewImmediate(view);
            }

            @Override
            public void addView(View view, ViewGroup.LayoutParams params) {
                // BadTokenException is caught before the broader handlers and only logged, so that
                // toast is simply not shown. An IllegalStateException, meaning the view was
                // already added, leads to an immediate removal. Anything else is logged.
                try {
                    LOG.D(TAG, "WindowManager's addView(view, params) has been hooked.");
                    base.addView(view, params);
                } catch (WindowManager.BadTokenException e) {
                    LOG.E(TAG, e.getMessage());
                } catch (IllegalStateException e) {
                    // view已被添加时，立即移除该view
                    LOG.E(TAG, e.getMessage());
                    try {
                        removeViewImmediate(view);
                    } catch (Exception ignore) {
                        LOG.E(TAG, ignore.getMessage());
                    }
                } catch (Throwable e) {
                    LOG.E(TAG, "[addView]" + e.getMessage());
                }
            }

            @Override
            public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
                base.updateViewLayout(view, params);
            }

            @Override
            public void removeView(View view) {
                base.removeView(view);
            }

            @Override
            public void requestAppKeyboardShortcuts(WindowManager.KeyboardShortcutsReceiver receiver, int deviceId) {
                base.requestAppKeyboardShortcuts(receiver, deviceId);
            }

            @Override
            public android.graphics.Region getCurrentImeTouchRegion() {
                return base.getCurrentImeTouchRegion();
            }
        }
    }

}
