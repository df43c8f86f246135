/*
 * A title-less Dialog built through the fluent Builder. create either uses a root view from the
 * caller or wraps a content view in a FrameLayout with an optional background and rounded outline,
 * then sizes a transparent window and wires the listeners. Views tagged with setTagOnZYClick
 * anywhere in the root tree get click handlers that forward to the OnZYClickListener. show and
 * dismiss catch and print exceptions from the framework calls, show wraps the super call in the
 * show listener's hooks, and key presses reach the key listener first.
 */
package com.torbedor.iReader.ui.view.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 应用对话框：ZYDialog.newDialog(context).setXxx(...).create()
 */
public class ZYDialog extends Dialog {

    /**
     * Tag value that marks a view for click forwarding, compared with equals.
     */
    private static final String TAG_ZY_CLICK = "zy_dialog_click";

    private OnZYClickListener mZYClickListener;
    private OnZYShowListener mZYShowListener;
    private OnZYKeyListener mZYKeyListener;
    private View mRootView;

    protected ZYDialog(Context context) {
        super(context);
        // requestWindowFeature must come before content is set; create sets content only after
        // this constructor has run.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static Builder newDialog(Context context) {
        return new Builder(context);
    }

    /**
     * 标记一个View：它的点击交给对话框的OnZYClickListener
     */
    public static void setTagOnZYClick(View view) {
        // setTag replaces any tag the view already had; null is ignored.
        if (view != null) {
            view.setTag(TAG_ZY_CLICK);
        }
    }

    public View getRootView() {
        return mRootView;
    }

    public void setOnZYClickListener(OnZYClickListener listener) {
        mZYClickListener = listener;
        // Walks the current root right away; views added or tagged later get no handler until this
        // runs again, and with a null listener the walk is skipped.
        bindZYClick(mRootView);
    }

    public void setOnZYShowListener(OnZYShowListener listener) {
        mZYShowListener = listener;
    }

    public void setOnZYKeyListener(OnZYKeyListener listener) {
        mZYKeyListener = listener;
    }

    private void bindZYClick(View view) {
        if (view == null || mZYClickListener == null) {
            return;
        }
        // Only tagged views get a listener, which replaces any click listener they had; the
        // handler reads the field at click time, so a later listener change takes effect.
        if (TAG_ZY_CLICK.equals(view.getTag())) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mZYClickListener != null) {
                        mZYClickListener.onClick(ZYDialog.this, v);
                    }
                }
            });
        }
        // Recurses depth-first through every descendant.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                bindZYClick(group.getChildAt(i));
            }
        }
    }

    @Override
    public void show() {
        if (mZYShowListener != null) {
            // onBeforeShow runs even when showing fails.
            mZYShowListener.onBeforeShow(this);
        }
        try {
            super.show();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure, returns before onAfterShow.
            return;
        }
        if (mZYShowListener != null) {
            mZYShowListener.onAfterShow(this);
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A true result stops default handling, so for example Back does not cancel the dialog.
        if (mZYKeyListener != null && mZYKeyListener.onKeyDown(this, keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Collects settings; nothing takes effect until create, and each create call builds a new
     * dialog and moves the same views into it.
     */
    public static class Builder {
        private final Context mContext;
        private View mRootView;
        private View mContent;
        /**
         * Defaults: centred, full-width window, content height wrapping, cancelable by Back and by
         * touch outside.
         */
        private int mGravity = Gravity.CENTER;
        /**
         * 0 means no background.
         */
        private int mBackgroundResource;
        private int mContentHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int mWindowWidth = ViewGroup.LayoutParams.MATCH_PARENT;
        /**
         * Corner radius in pixels, used only when create builds its own container.
         */
        private int mRadius;
        private boolean mCancelable = true;
        private boolean mCanceledOnTouchOutside = true;
        private DialogInterface.OnDismissListener mDismissListener;
        private DialogInterface.OnCancelListener mCancelListener;
        private OnZYClickListener mZYClickListener;
        private OnZYShowListener mZYShowListener;
        private OnZYKeyListener mZYKeyListener;

        /**
         * Package-private; callers obtain a builder through ZYDialog.newDialog.
         */
        Builder(Context context) {
            mContext = context;
        }

        /** 整个对话框的布局 */
        public Builder setRootView(View rootView) {
            mRootView = rootView;
            return this;
        }

        /** 放在带背景的内容区里的布局 */
        public Builder setContent(View content) {
            mContent = content;
            return this;
        }

        public Builder setGravity(int gravity) {
            mGravity = gravity;
            return this;
        }

        public Builder setBackgroundResource(int res) {
            mBackgroundResource = res;
            return this;
        }

        public Builder setContentHeight(int height) {
            mContentHeight = height;
            return this;
        }

        public Builder setWindowWidth(int width) {
            mWindowWidth = width;
            return this;
        }

        public Builder setRadius(int radius) {
            mRadius = radius;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            mCanceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mDismissListener = listener;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            mCancelListener = listener;
            return this;
        }

        public Builder setOnZYClickListener(OnZYClickListener listener) {
            mZYClickListener = listener;
            return this;
        }

        public Builder setOnZYShowListener(OnZYShowListener listener) {
            mZYShowListener = listener;
            return this;
        }

        public Builder setOnZYKeyListener(OnZYKeyListener listener) {
            mZYKeyListener = listener;
            return this;
        }

        public ZYDialog create() {
            ZYDialog dialog = new ZYDialog(mContext);
            View root = mRootView;
            // Without a root view, a FrameLayout container is built; background, content height
            // and radius apply only to it and are ignored when a root is given.
            if (root == null) {
                FrameLayout container = new FrameLayout(mContext);
                if (mBackgroundResource != 0) {
                    container.setBackgroundResource(mBackgroundResource);
                }
                if (mContent != null) {
                    // The content is detached from any former parent, since adding a view that
                    // still has a parent throws IllegalStateException.
                    if (mContent.getParent() instanceof ViewGroup) {
                        ((ViewGroup) mContent.getParent()).removeView(mContent);
                    }
                    // The content always fills the container's width; its height comes from
                    // setContentHeight.
                    container.addView(mContent, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mContentHeight));
                }
                // Outline clipping needs API 21, so below that the radius is ignored.
                if (mRadius > 0 && Build.VERSION.SDK_INT >= 21) {
                    final int radius = mRadius;
                    container.setOutlineProvider(new ViewOutlineProvider() {
                        @Override
                        public void getOutline(View view, Outline outline) {
                            // The outline uses the view's size at the time it is asked for.
                            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
                        }
                    });
                    container.setClipToOutline(true);
                }
                root = container;
            } else if (root.getParent() instanceof ViewGroup) {
                ((ViewGroup) root.getParent()).removeView(root);
            }
            // Stored before setOnZYClickListener below, so its walk has a tree to bind.
            dialog.mRootView = root;
            dialog.setContentView(root);
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background leaves only the root's own background and
                // rounded shape visible.
                window.setBackgroundDrawable(new ColorDrawable(0));
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.gravity = mGravity;
                lp.width = mWindowWidth;
                // The window height always wraps its content, so the vertical size comes from the
                // root view.
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                window.setAttributes(lp);
            }
            dialog.setCancelable(mCancelable);
            dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
            // Null listeners are not passed on, so the Dialog keeps its own defaults.
            if (mDismissListener != null) {
                dialog.setOnDismissListener(mDismissListener);
            }
            if (mCancelListener != null) {
                dialog.setOnCancelListener(mCancelListener);
            }
            dialog.mZYShowListener = mZYShowListener;
            dialog.mZYKeyListener = mZYKeyListener;
            // Goes through the setter so tagged views are bound now.
            dialog.setOnZYClickListener(mZYClickListener);
            return dialog;
        }
    }
}
