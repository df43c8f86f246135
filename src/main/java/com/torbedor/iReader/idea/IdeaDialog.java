/*
 * Shows a full-screen, bottom-anchored editor dialog where the user writes a note on a book
 * passage, then passes the trimmed text, the passage summary and a privacy flag to an
 * IIdeaDoneListener. The caller builds the input Bundle with initBundle and addToBundle, and
 * onCreate reads it back through the getters to fill in the summary, hint, initial text and
 * privacy row. Finishing goes through onClickFinish: private notes finish at once, while public
 * ones first go through AccountHelper.checkAccountAuth, whose failure paths may switch the note to
 * private before finishing. The back key and the close icon both go through exit, which asks for
 * confirmation when the text differs from the initial content. Key, touch and trackball events are
 * forwarded to the host activity's onUserInteraction.
 */
package com.torbedor.iReader.idea;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.SystemBarUtil;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.DiffShapeScreenUtil;
import com.torbedor.iReader.tools.STR;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditText;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorHelper;
import com.torbedor.iReader.ui.view.widget.editor.ZyEditorView;

import java.util.HashMap;

/**
 * 只是一个通用的dialog，它 只负责生成笔记界面和触发笔记完成时的回调，<br/>
 * 至于如何获取相关的实例由各个具体需求实现去实现
 */
public class IdeaDialog extends Dialog {

    private static final boolean B_DEFAULT_IS_ONLINEBOOK = true;
    /**
     * Read once, when the class loads, from the reading config; used as the privacy value whenever
     * the bundle is null or lacks the key.
     */
    private static final boolean B_DEFAULT_ISONLYFORSELF = ConfigMgr.getInstance().getReadConfig().mEnableSendIdeaOnlyForself;
    /**
     * Current privacy state. The permission row toggles it, setPermissionStatus forces it true for
     * local books, and the failure runnables set it true before handleFinish, so the listener
     * always gets the final value.
     */
    private boolean mIsOnlyForSelf = B_DEFAULT_ISONLYFORSELF;
    /**
     * 目前只有在线书籍才能设置笔记隐私状态，所以如果是本地书绑定的笔记该值为false
     */
    private boolean mIsOnlineBook = B_DEFAULT_IS_ONLINEBOOK;
    /**
     * Set true when finishing starts and cleared by the next touch in dispatchTouchEvent, so it
     * stays true only until the user touches the dialog again.
     */
    public boolean mIsClickFinish;
    private int mAnimationId;
    private int mGravity;
    private RelativeLayout mRootView;
    private ImageView mIvIdeaClose;
    private ScrollView mCenterLayout;
    private ViewGroup mBottom;
    private ViewGroup mHeadLayout;
    private ViewGroup mPermissionLayout;
    private ImageView mIvForPermission;
    private TextView mTxtForPermission;
    private TextView mTxtEditSummary;
    private ZyEditorView mViewZyeditor;
    private ZyEditText mEditText;

    private ViewGroup mRootEditSummary;
    private String mSummary;
    private String mHintStr;
    private String mInitContent;
    /**
     * Both colors are loaded in init and used only by setPermissionStatus for the online-book
     * label.
     */
    private int mColorForSelf;
    private int mColorForAll;

    private IIdeaDoneListener mIdeaDoneListener;
    private ViewGroup mTextTipRoot;
    private TextView mTvContentTint;
    /**
     * 主要用于发笔记获取相关的java实例存储，比如笔记内容，摘要内容等
     */
    private Bundle mBundle;

    /**
     * These keys are shared by the static builders and the instance getters, so a key renamed on
     * one side silently falls back to the getters' defaults.
     */
    private static final String BUNDLE_BOOK_ID = "bookID";
    private static final String BUNDLE_CONTENT = "Content";
    // 用于存储笔记内容所对应的原文摘要
    private static final String BUNDLE_SUMMARY = "Summary";
    private static final String BUNDLE_ONLY_FOR_SELF = "OnlyForSelf";
    private static final String BUNDLE_BOOK_NAME = "bookName";
    private static final String BUNDLE_IS_ONLINE_BOOK = "onlineBook";
    private static final String BUNDLE_HINT = "Hint";

    private Activity mActivity;

    /**
     * Views are inflated right away through init, so every view field is set before onCreate. The
     * bundle is only stored here and is read in onCreate.
     */
    public IdeaDialog(Activity act, IIdeaDoneListener ideaDoneListener, Bundle bundle) {
        super(act, R.style.DialogYesDimEnabled);
        mActivity = act;
        mAnimationId = R.style.Animation_menuAnim;
        mGravity = Gravity.BOTTOM;
        mIdeaDoneListener = ideaDoneListener;
        mBundle = bundle;
        init(mActivity);
    }

    @SuppressLint("InflateParams")
    private void init(Context context) {
        mRootView = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.dialog_idea, null);
        // The first and third entries of the padding array become the left and right padding, so
        // content keeps clear of the sides of odd-shaped screens. Top and bottom stay 0.
        mRootView.setPadding(DiffShapeScreenUtil.getPaddingArray()[0], 0, DiffShapeScreenUtil.getPaddingArray()[2], 0);
        setContentView(mRootView);
        mIvIdeaClose = (ImageView) findViewById(R.id.iv_idea_close);
        mTvContentTint = (TextView) findViewById(R.id.tv_content_tint);
        mIvForPermission = (ImageView) findViewById(R.id.iv_for_permission);
        mEditText = (ZyEditText) findViewById(R.id.share_edit_note);
        mViewZyeditor = (ZyEditorView) findViewById(R.id.zyeditor_view);
        mTxtForPermission = (TextView) findViewById(R.id.tv_for_permission);
        mTxtEditSummary = (TextView) findViewById(R.id.tv_edit_summary);
        mRootEditSummary = (ViewGroup) findViewById(R.id.ll_edit_summary);
        mHeadLayout = (ViewGroup) findViewById(R.id.ll_head);
        mPermissionLayout = (ViewGroup) findViewById(R.id.ll_for_permission);
        mCenterLayout = (ScrollView) findViewById(R.id.center_layout);
        mBottom = (ViewGroup) findViewById(R.id.ll_bottom);
        // Both views share one listener, which tells them apart by reference.
        mIvIdeaClose.setOnClickListener(mOnClickListener);
        mPermissionLayout.setOnClickListener(mOnClickListener);
        mColorForSelf = context.getResources().getColor(R.color.color_A6222222);
        mColorForAll = context.getResources().getColor(R.color.color_FF60a6f8);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getWindow() != null) {
            WindowManager.LayoutParams params = getWindow().getAttributes();
            // Lets the dialog window lay out over the whole screen, including the system decor
            // insets.
            params.flags |= (WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
            getWindow().setAttributes(params);
        }

        mTxtEditSummary.setMaxLines(ZyEditorHelper.isLandscape() ? 1 : 2);
        // The editor's submit action reaches onClickFinish through mZyEditorListener. The book id
        // and name for the editor's events come from addToBundle, or are "" when unset.
        mViewZyeditor.initControlBar(4, mEditText, 500, mTvContentTint, mZyEditorListener, true);
        mViewZyeditor.initBEvent(getBookId(mBundle), getBookName(mBundle), 4);
        mViewZyeditor.setVisibility(View.VISIBLE);

        mSummary = getSummary(mBundle);
        // A null or empty summary hides the whole summary row instead of showing an empty one.
        if (STR.isEmptyNull(mSummary)) {
            mRootEditSummary.setVisibility(View.GONE);
        } else {
            mRootEditSummary.setVisibility(View.VISIBLE);
            mTxtEditSummary.setText(mSummary);
        }

        mHintStr = getIdeaHint(mBundle);
        if (!TextUtils.isEmpty(mHintStr)) {
            mEditText.setHint(mHintStr);
        }

        // mInitContent is kept so that exit can detect edits. The scroll is posted with a 400 ms
        // delay so the formatted text is laid out before the view jumps to its bottom.
        mInitContent = getIdeaContent(mBundle);
        if (!TextUtils.isEmpty(mInitContent)) {
            mEditText.setTextFormated(mInitContent);
            mCenterLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCenterLayout.fullScroll(View.FOCUS_DOWN);
                }
            }, 400);
        }

        // 初始化这些状态值
        mIsOnlineBook = getIsOnlineBook(mBundle);
        // The online flag is read first because setPermissionStatus overrides the privacy flag for
        // local books.
        mIsOnlyForSelf = getIsOnlyForSelf(mBundle);
        setPermissionStatus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // The back key is always consumed and sent to exit, so unsaved edits get the same
        // confirmation as the close icon.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Three cases: an online private note shows the for-self label, color and icon; an online
     * public note shows the for-all ones; a local book forces private, shows the for-self label
     * and icon, and disables the row.
     */
    private void setPermissionStatus() {

        if (mIsOnlineBook) {
            if (mIsOnlyForSelf) {
                mTxtForPermission.setText(APP.getString(R.string.booklist_detail_for_self));
                mTxtForPermission.setTextColor(mColorForSelf);
                mIvForPermission.setImageResource(R.drawable.icon_for_self);
            } else {
                mTxtForPermission.setText(APP.getString(R.string.booklist_detail_for_all));
                mTxtForPermission.setTextColor(mColorForAll);
                mIvForPermission.setImageResource(R.drawable.icon_for_all);
            }
        } else {
            mIsOnlyForSelf = true;
            mTxtForPermission.setText(APP.getString(R.string.booklist_detail_for_self));
            mIvForPermission.setImageResource(R.drawable.icon_for_self);
        }

        // 针对本地书时将权限点击功能屏蔽
        mPermissionLayout.setEnabled(mIsOnlineBook);
    }

    @Override
    public void show() {
        // -1 is MATCH_PARENT for both width and height. Window attributes are applied only when
        // the dialog is not already showing, but the listeners below are set again on every call.
        if (!isShowing()) {
            WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
            localLayoutParams.height = -1;
            localLayoutParams.width = -1;
            localLayoutParams.gravity = mGravity;

            getWindow().setAttributes(localLayoutParams);

            if (mAnimationId != 0) {
                getWindow().setWindowAnimations(mAnimationId);
            }
        }
        // Both cancel and dismiss close the navigation bar when the host is the TXT reader, so it
        // stays hidden however the dialog goes away.
        setOnCancelListener(new OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                if (mActivity != null) {
                    if (mActivity instanceof Activity_BookBrowser_TXT) {
                        // 关掉底部导航
                        SystemBarUtil.closeNavigationBar(mActivity);
                    }
                }
            }
        });

        setOnDismissListener(new OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mActivity != null) {
                    if (mActivity instanceof Activity_BookBrowser_TXT) {
                        // 关掉底部导航
                        SystemBarUtil.closeNavigationBar(mActivity);
                    }
                }
            }
        });
        // If super.show throws, the exception is only printed and the dialog does not appear.
        try {
            super.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Any click first hides the tip view when it is visible.
            if (mTextTipRoot != null && mTextTipRoot.getVisibility() == View.VISIBLE) {
                mTextTipRoot.setVisibility(View.INVISIBLE);
            }

            if (v == mIvIdeaClose) {
                exit();
            } else if (v == mPermissionLayout) {
                // Toggles privacy, refreshes the row, then logs the new state: "1" for private,
                // "0" for public.
                mIsOnlyForSelf = !mIsOnlyForSelf;
                setPermissionStatus();

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("tg", mIsOnlyForSelf ? "1" : "0");
                BEvent.event("privState", map);
            }
        }
    };

    /**
     * Only submit does anything. Image and book insertion are no-ops.
     */
    ZyEditorHelper.IInteractListener mZyEditorListener = new ZyEditorHelper.IInteractListener() {

        @Override
        public void submit(ZyEditorView editorView, String cacheKey) {
            onClickFinish();
        }

        @Override
        public void insertImg(ZyEditorView editorView) {
            // 暂时没有插入图片
        }

        @Override
        public void insertBook(ZyEditorView editorView, String bookId) {
            // 暂时没有插入书籍
        }
    };

    public void onClickFinish() {
        mIsClickFinish = true;
        HashMap<String, String> map = new HashMap<>();
        // tg is "1" when the trimmed text is non-empty and "0" otherwise. It is logged even when
        // the note is empty.
        boolean notNull = mEditText.getTextFormated().trim().length() > 0;
        map.put("tg", notNull ? "1" : "0");
        map.put("uname", Account.getInstance().getUserName());
        BEvent.event("idear_complete", map);
        // Private notes skip the account check entirely.
        if (mIsOnlyForSelf) {
            handleFinish();
            return;
        }
        Runnable runSuccess = new Runnable() {
            @Override
            public void run() {
                handleFinish();
            }
        };
        // If the text fails the check in checkAccountAuth, the note is still finished, but as
        // private.
        Runnable runFailCensor = new Runnable() {

            @Override
            public void run() {
                mIsOnlyForSelf = true;
                handleFinish();
            }
        };
        // With no network, a confirmation is shown. Only the right button saves the note as
        // private; otherwise the dialog stays open.
        Runnable runFailNoNet = new Runnable() {
            @Override
            public void run() {
                alert(APP.getString(R.string.ask_tital), APP.getString(R.string.dialog_idea_content_phone_net), R.array.alert_btn_d, new Runnable() {
                    @Override
                    public void run() {
                        mIsOnlyForSelf = true;
                        handleFinish();
                    }
                });
            }
        };

        String loginPrompt = APP.getString(R.string.dialog_idea_content_login);
        String bindPhonePrompt = APP.getString(R.string.dialog_idea_content_phone);
        // The trimmed text is passed along, and checkAccountAuth decides which of the three
        // runnables runs.
        AccountHelper.checkAccountAuth("idea", runSuccess, runFailNoNet, loginPrompt, bindPhonePrompt, mEditText.getTextFormated().trim(), runFailCensor);
    }

    /**
     * The dialog is dismissed before the callback. The listener gets the trimmed text, mSummary
     * and the privacy flag as it stands at this point.
     */
    private void handleFinish() {
        dismiss();
        if (mIdeaDoneListener != null) {
            mIdeaDoneListener.onDone(mEditText.getTextFormated().trim(), mSummary, mIsOnlyForSelf);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        notifyUserInteraction();

        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Any touch means the user is editing again, so the finish mark is cleared before the
        // touch is dispatched.
        mIsClickFinish = false;
        notifyUserInteraction();
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent event) {
        notifyUserInteraction();

        return super.dispatchTrackballEvent(event);
    }

    /**
     * Relies on mActivity, which the constructor always sets.
     */
    private void notifyUserInteraction() {
        mActivity.onUserInteraction();
    }

    /**
     * A null bundle gives "", but a bundle without the key gives null from getString, unlike
     * getBookId and getBookName, which pass "" as the default.
     */
    public String getSummary(Bundle bundle) {
        if (bundle == null) return "";
        return bundle.getString(BUNDLE_SUMMARY);
    }

    public String getIdeaContent(Bundle bundle) {
        if (bundle == null) return "";
        return bundle.getString(BUNDLE_CONTENT);
    }

    public String getIdeaHint(Bundle bundle) {
        if (bundle == null) return "";
        return bundle.getString(BUNDLE_HINT);
    }

    /**
     * Falls back to the config default both for a null bundle and for a missing key.
     */
    public boolean getIsOnlyForSelf(Bundle bundle) {
        if (bundle == null) return B_DEFAULT_ISONLYFORSELF;
        return bundle.getBoolean(BUNDLE_ONLY_FOR_SELF, B_DEFAULT_ISONLYFORSELF);
    }

    public boolean getIsOnlineBook(Bundle bundle) {
        if (bundle == null) return B_DEFAULT_IS_ONLINEBOOK;
        return bundle.getBoolean(BUNDLE_IS_ONLINE_BOOK, B_DEFAULT_IS_ONLINEBOOK);
    }

    private String getBookId(Bundle bundle) {
        if (bundle == null) return "";
        return bundle.getString(BUNDLE_BOOK_ID, "");
    }

    private String getBookName(Bundle bundle) {
        if (bundle == null) return "";
        return bundle.getString(BUNDLE_BOOK_NAME, "");
    }

    /**
     * Does nothing on a null bundle. Call it on the bundle from initBundle before building the
     * dialog, because onCreate reads these values.
     */
    public static void addToBundle(Bundle bundle, String id, String name) {
        if (bundle == null) return;
        bundle.putString(BUNDLE_BOOK_ID, id);
        bundle.putString(BUNDLE_BOOK_NAME, name);
    }

    /**
     * Null or empty strings are stored as "". This overload stores no hint, so getIdeaHint returns
     * null and no hint is set on the editor.
     */
    public static Bundle initBundle(String summary, String content, boolean onlyForSelf, boolean onlineBook) {
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_CONTENT, STR.isEmptyNull(content) ? "" : content);
        bundle.putString(BUNDLE_SUMMARY, STR.isEmptyNull(summary) ? "" : summary);
        bundle.putBoolean(BUNDLE_ONLY_FOR_SELF, onlyForSelf);
        bundle.putBoolean(BUNDLE_IS_ONLINE_BOOK, onlineBook);
        return bundle;
    }

    /**
     * Same as the four-argument version, plus a hint, which is also stored as "" when null or
     * empty.
     */
    public static Bundle initBundle(String summary, String ideaHint, String content, boolean onlyForSelf, boolean onlineBook) {
        Bundle bundle = initBundle(summary, content, onlyForSelf, onlineBook);
        bundle.putString(BUNDLE_HINT, STR.isEmptyNull(ideaHint) ? "" : ideaHint);
        return bundle;
    }

    /**
     * 此dialog被Activity的onResume方法调用
     */
    public void onResume() {
        // The host activity must forward its lifecycle calls here, because the editor view does
        // not get them from the dialog.
        mViewZyeditor.onResume();
    }

    /**
     * 此dialog被Activity的onpause方法调用
     */
    public void onPause() {
        mViewZyeditor.onPause();
    }

    /**
     * Forwards the multi-window change to the editor view; the host must call it.
     */
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        mViewZyeditor.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    public void setIdeaDoneListener(IIdeaDoneListener listener) {
        mIdeaDoneListener = listener;
    }

    /**
     * The close event is logged on every call, even when the call only hides the tip view.
     */
    private void exit() {
        BEvent.event("idear_close");
        if (mTextTipRoot != null && mTextTipRoot.getVisibility() == View.VISIBLE) {
            mTextTipRoot.setVisibility(View.INVISIBLE);
        } else {
            // 原内容与编辑后内容不一样时，弹dialog
            if (!mInitContent.equals(mEditText.getTextFormated().trim())) {
                alert(APP.getString(R.string.abandon_change), APP.getString(R.string.dialog_idea_content_close), R.array.alert_btn_d, new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                });
            } else {
                dismiss();
            }
        }
    }


    /**
     * content is the trimmed editor text, part is the summary from the bundle, and isOnlyForSelf
     * is the final privacy choice.
     */
    public interface IIdeaDoneListener {
        public void onDone(String content, String part, boolean isOnlyForSelf);
    }

    public void alert(String title, String Content, int buttonArrId, final Runnable run) {
        // Only works when the host is an ActivityBase. For any other host nothing is shown and run
        // never executes. The listener is set before showDialog so it is ready when a button is
        // pressed.
        if (mActivity != null && mActivity instanceof ActivityBase) {
            ((ActivityBase) mActivity).getAlertDialogController().setListenerResult(new IDefaultFooterListener() {
                @Override
                public void onEvent(int messageID, Object message) {
                    if (run != null) {
                        // 11: 右侧按钮
                        if (messageID == 11) {
                            run.run();
                        }
                    }
                }
            });
            ((ActivityBase) mActivity).getAlertDialogController().showDialog(mActivity, Content, title, buttonArrId);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
