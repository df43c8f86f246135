/*
 * Static support for the rich-text editor. It holds the entrance codes, bundle keys and emoticon
 * pack flags. It turns an emoticon into a saved name_pack_emot_width_height string, parses that
 * string back, and gives a short bracketed form for copying. It builds cache paths for emoticon
 * images, filters the fetched pack list by entrance, decides whether a pack must be bought, and
 * opens the fee page. showReply waits for login through ShowEditorAfterLoginRunnable, and
 * showEditorView posts ShowEditorRunnable to the main thread. Keyboard heights per orientation,
 * and the user whose assets were last loaded, are stored in SPHelperTemp.
 */
package com.torbedor.iReader.ui.view.widget.editor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ReplacementSpan;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.ImageView;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.LoginActivityHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.EmotPackInfo;
import com.torbedor.iReader.ui.view.widget.editor.bean.ParserResultInfo;
import com.torbedor.iReader.ui.view.widget.editor.emot.ZyEmotImgSpan;
import com.torbedor.iReader.ui.view.widget.editor.parser.ZyEditorParser;
import com.torbedor.read.iReader.plugin.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ZyEditorHelper
{

    /**
     * Entrance codes are matched against a pack's comma-separated support list by
     * supportsEntrance, where ENTRANCE_ALL (0) matches every entrance.
     */
    public static final int ENTRANCE_ALL = 0;
    public static final int ENTRANCE_TOPIC = 1;
    public static final int ENTRANCE_REPLY = 2;
    public static final int ENTRANCE_DANMU = 3;
    public static final int ENTRANCE_IDEA = 4;

    public static final int ENTRANCE_VOICE_COMMENT = 5;
    public static final int ENTRANCE_VOICE_REPLY = 6;
    public static final int ENTRANCE_BANLI_COMMENT = 7;
    public static final int ENTRANCE_BOOK_COMMENT = 8;

    //全屏
    @VersionCode(760)
    public static final int ENTRANCE_FULLSCREEN_TALK = 98;//闲聊--全屏

    /**
     * getKeyboardHeight returns this when no height is stored for the current orientation, and the
     * fromHtml overloads pass it to the parser as the default keyboard height.
     */
    public static final int SP_DEFVALUE_KEYBOARD_HEIGHT = -1;

    /**
     * ShowEditorRunnable reads these keys from the bundle given to showReply.
     */
    public static final String BUNDLE_MAX_COUNT = "maxCount";//编辑框字数最大值key
    public static final String BUNDLE_SUBMIT_TEXT = "submitText";//控制栏按钮text文字
    public static final String BUNDLE_TEXT_HINT = "textHint";//有内容的输入框默认提示语
    public static final String BUNDLE_CACHE_KEY = "cacheKey";//有内容输入框缓存key

    public static final String BUNDLE_EDITTEXT_CONTENT = "editTextContent";//初始化内容文本
    public static final String BUNDLE_EDITTEXT_FIXPRE_STR = "edittextFixPreStr";//固定文本
    public static final String BUNDLE_EDITTEXT_FIXPRE_COLOR = "edittextFixPreColor";//固定文本颜色

    /**
     * circleId and source also serve as request parameter names in ReplySubmitListener, and
     * showEditorView reads circleId, the reply topic id and source to build that listener.
     */
    public static final String BUNDLE_SUBMIT_CONTENT = "submitContent";//submit回调的key值之一
    public static final String BUNDLE_SUBMIT_CUR_TOPICID = "submitCurTopicId";//submit回调的key值之一
    public static final String BUNDLE_SUBMIT_REPLY_TOPICID = "submitReplyTopicId";//submit回调的key值之一
    public static final String BUNDLE_SUBMIT_CIRCLEID = "circleId";//submit回调的key值之一
    public static final String BUNDLE_JS_KEYBOARD_OPEN = "jsKeyboardOpen";//键盘打开时通知js
    public static final String BUNDLE_JS_KEYBOARD_CLOSE = "jsKeyboardClose";//键盘关闭时通知js
    public static final String BUNDLE_SUBMIT_SOURCE = "source";

    public static final String INTENT_KEY_EMOT_FEE_ID = "INTENT_KEY_EMOT_FEE_ID";
    /**
     * Parse modes for ZyEditorParser: the fromHtml overloads default to MODE_FULL, and
     * fromHtmlOnlyHandleEmot uses MODE_ONLY_EMOT_CHAR.
     */
    public static final int MODE_FULL = 1;
    public static final int MODE_EMOT_CHAR = 2;
    public static final int MODE_ONLY_EMOT_CHAR = 3;
    public static final int STYLE_CHAR_SMALL = 0;
    public static final int STYLE_CHAR_MIDDLE = 1;
    public static final int STYLE_CHAR_LARGE = 2;
    /**
     * isNeedBuy compares the own and free flags with EmotPackInfo.own and is_free.
     */
    public static final int PACK_TYPE_CHAR = 0;
    public static final int PACK_TYPE_IMG = 1;
    public static final int PACK_OWN_NO = 0;
    public static final int PACK_OWN_YES = 1;
    public static final int PACK_FREE_NO = 0;
    public static final int PACK_FREE_YES = 1;
    /**
     * Created on first use by getEmotColorDrawable, then shared by every caller.
     */
    private static ColorDrawable emotDrawable;
    /**
     * Filled from PATH.getEmotDir on the first path request, and read again while it is still
     * empty.
     */
    private static String emotDir;
    /**
     * Holds the user name whose assets were last fully loaded; getNeedUpdateAsset compares it with
     * the current account.
     */
    private static final String assetUserKey = "SP_KEY_ZYEDITOR_ASSET_USR";
    //保存键盘高度的sp key
    private static final String portraitKeyboardHeightKey = "SP_KEY_KEYBOARD_HEIGHT_PORTRAIT";//竖屏
    private static final String landscapeKeyboardHeightKey = "SP_KEY_KEYBOARD_HEIGHT_LANDSCAPE";//横屏


    public interface IUIListener
    {
        void show(int x, int y);//根据xy坐标
        void hide();//隐藏
    }

    /**
     * submit receives the editor and its text. ReplySubmitListener is the default, and it leaves
     * both insert methods empty.
     */
    public interface IInteractListener
    {
        void insertImg(ZyEditorView editorView);
        void insertBook(ZyEditorView editorView, String bookId);
        void submit(ZyEditorView editorView, String text);
    }


    /**
     * getStrSaveFormat and getEmotSaveFormat read and write only name, packId, emotId, width and
     * height.
     */
    public static class EmotSaveFormat
    {
        public String name;//emot名称
        public int packId;//packId
        public int emotId;//emotId
        public int width;
        public int height;
        public int type;
        public String strChar;
    }

    public static String getStrSaveFormat(EmotSaveFormat fmt)
    {
        return getStrSaveFormat(fmt, false);
    }

    /**
     * Joins the fields with underscores, for example smile, 3, 12, 40, 40 gives
     * "smile_3_12_40_40". With is1_25 the sizes are scaled and cut to int, so 33 becomes 41 (33 ×
     * 1.25 = 41.25). A null fmt gives "".
     */
    public static String getStrSaveFormat(EmotSaveFormat fmt, boolean is1_25)
    {
        StringBuilder builder = new StringBuilder("");
        if (fmt != null)
        {
            builder.append(fmt.name)
                   .append("_")
                   .append(fmt.packId)
                   .append("_")
                   .append(fmt.emotId)
                   .append("_")
                   .append(is1_25 ? (int)(fmt.width * 1.25) : fmt.width)
                   .append("_")
                   .append(is1_25 ? (int)(fmt.height * 1.25) : fmt.height);
        }
        return builder.toString();
    }

    /**
     * Needs at least five underscore-separated fields, and extra ones are ignored. A name that
     * contains an underscore shifts the fields, so "a_b_3_12_40_40" fails to parse "b" and gives
     * null, as does any non-numeric id or size. An empty string gives null.
     */
    public static EmotSaveFormat getEmotSaveFormat(String str)
    {
        EmotSaveFormat info = null;
        if (!StringUtil.isEmpty(str))
        {
            String[] arrayStr = str.split("_");
            if (arrayStr.length > 4)
            {
                try
                {
                    info = new EmotSaveFormat();
                    info.name = arrayStr[0];
                    info.packId = Integer.parseInt(arrayStr[1]);
                    info.emotId = Integer.parseInt(arrayStr[2]);
                    info.width = Integer.parseInt(arrayStr[3]);
                    info.height = Integer.parseInt(arrayStr[4]);
                }
                catch (Exception e)
                {
                    info = null;
                }
            }
        }

        return info;
    }

    /**
     * Keeps the text before the first underscore, in brackets: "smile_3_12_40_40" gives "[smile]".
     * No underscore, or one at index 0, gives "".
     */
    public static String getEmotSimpleFormat(String str)
    {
        String result = "";
        if (!TextUtils.isEmpty(str))
        {
            int index = str.indexOf("_");
            if (index > 0)
                result = "[" + str.substring(0, index) + "]";
        }
        return result;
    }

    /**
     * The three path helpers add a prefix and the id straight to emotDir with no separator, for
     * example emotDir + "packzip_5".
     */
    public static String getPackIconZipPath(int packId)
    {
        if (StringUtil.isEmpty(emotDir))
        {
            emotDir = PATH.getEmotDir();
        }
        return emotDir + "packzip_" + packId;
    }

    public static String getEmotIconPath(int emotId)
    {
        if (StringUtil.isEmpty(emotDir))
        {
            emotDir = PATH.getEmotDir();
        }
        return emotDir + emotId;
    }

    public static String getPackIconPath(int packId)
    {
        if (StringUtil.isEmpty(emotDir))
        {
            emotDir = PATH.getEmotDir();
        }
        return emotDir + "pack_" + packId;
    }

    /**
     * 解析Html字符串，转化为Spanned类型
     */
    public static Spanned fromHtml(String html)
    {
        return fromHtml(html, ZyEditorHelper.MODE_FULL);
    }

    public static Spanned fromHtml(ParserResultInfo parseResultInfo)
    {
        return ZyEditorParser.fromHtml(parseResultInfo, ZyEditorHelper.MODE_FULL, SP_DEFVALUE_KEYBOARD_HEIGHT);
    }

    /**
     * @param html 需解析的html字符串
     * @param mode 解析模式
     */
    public static Spanned fromHtml(String html, int mode)
    {
        return fromHtml(html, mode, SP_DEFVALUE_KEYBOARD_HEIGHT);
    }

    public static Spanned fromHtml(String html, int mode, int defKeyBoardHeight)
    {
        return ZyEditorParser.fromHtml(html, mode, defKeyBoardHeight);
    }

    /**
     * Returns plain text, because every span from the parse is dropped by toString.
     */
    public static String fromHtmlOnlyHandleEmot(String html)
    {
        return ZyEditorParser.fromHtml(html, MODE_ONLY_EMOT_CHAR, SP_DEFVALUE_KEYBOARD_HEIGHT).toString();
    }

    /**
     * Splits the list on commas and trims each entry. For example, "1, 3" with entrance 3 matches
     * on "3", and "0" matches any entrance. An empty list supports nothing.
     */
    private static boolean supportsEntrance(int entrance, String support_entrace)
    {
        boolean support = false;
        if (!StringUtil.isEmpty(support_entrace))
        {
            String[] arrEntrace = support_entrace.split(",");
            String tempStrTotal = "" + ENTRANCE_ALL;
            String tempStrSingle = "" + entrance;
            for (String temp : arrEntrace)
            {
                if (temp.trim().equals(tempStrTotal) || temp.trim().equals(tempStrSingle))
                {
                    support = true;
                    break;
                }
            }
        }
        return support;
    }

    /**
     * Returns a new list in fetch order. It is empty when the fetched pack list is null or empty.
     */
    public static List<EmotPackInfo> getLstEmot(int entrance)
    {
        List<EmotPackInfo> lstResult = new ArrayList<EmotPackInfo>();
        if (ZyeditorFetcher.sEmotPackLst != null && ZyeditorFetcher.sEmotPackLst.size() > 0)
        {
            for (EmotPackInfo pack : ZyeditorFetcher.sEmotPackLst)
            {
                if (supportsEntrance(entrance, pack.support_entrace))
                {
                    lstResult.add(pack);
                }
            }
        }

        return lstResult;
    }

    public static void updateCurUsrAsset()
    {
        ZyeditorFetcher.updateCurUsrAsset();
    }

    /**
     * Stays true after a user change until updateAssetFinish stores the new name. While it is
     * true, isNeedBuy ignores the own flag.
     */
    public static boolean getNeedUpdateAsset()
    {
        return
                !SPHelperTemp.getInstance().getString(assetUserKey, "").equals(
                        Account.getInstance().getUserName());
    }

    //更新了用户所有的表情包之后调用
    public static void updateAssetFinish()
    {
        SPHelperTemp.getInstance().setString(assetUserKey, Account.getInstance().getUserName());
    }

    /**
     * ShowEditorRunnable passes this entrance to initControlBarNotFullScreen when it builds the
     * editor.
     */
    @VersionCode(750)
    public static final int ENTRANCE_NOT_FULLSCREEN = 99;

    /**
     * 处理表情购买完成的回调
     */
    public static void handleEmotOrderFinish(final JSONObject jsonObj)
    {
        // The purchase result is handled on the main thread, whatever thread this is called on.
        IreaderApplication.getInstance().runOnMainThread(new EmotOrderFinishRunnable(jsonObj));
    }

    @VersionCode(760)
    public static void handleEmotVipOrderFinish(final JSONObject jsonObj)
    {
        IreaderApplication.getInstance().runOnMainThread(new EmotVipOrderRunnable(jsonObj));
    }


    /**
     * 妙言回复弹窗
     */
    public static void showReply(final Bundle bundle, final ZyEditorHelper.IInteractListener interactListener, final ZyEditorHelper.IUIListener uiListener)
    {
        // The editor is not opened here; the runnable given to runAfterLogin carries the bundle
        // and both listeners.
        LoginActivityHelper.runAfterLogin(new ShowEditorAfterLoginRunnable(bundle, interactListener, uiListener));
    }

    /**
     * With no listener and no bundle there is nothing to submit to, so no editor is shown.
     */
    static void showEditorView(Bundle bundle, IInteractListener interactListener, IUIListener uiListener)
    {
        if (interactListener == null && bundle != null)
        {
            String circleId = bundle.getString(BUNDLE_SUBMIT_CIRCLEID);
            String replyTopicId = bundle.getString(BUNDLE_SUBMIT_REPLY_TOPICID);
            String source = bundle.getString(BUNDLE_SUBMIT_SOURCE);

            // 未传入监听时使用默认的回复提交
            interactListener = new ReplySubmitListener(circleId, replyTopicId, source);
        }

        if (interactListener == null)
            return;

        IreaderApplication.getInstance().runOnMainThread(new ShowEditorRunnable(bundle, interactListener, uiListener));
    }

    /**
     * 判断当前方向
     */
    public static boolean isLandscape()
    {
        // With no current activity this reports portrait, so keyboard heights then use the
        // portrait slot.
        if (APP.getCurrActivity() == null)
            return false;
        return APP.getCurrActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * @return 根据横竖屏方向获取键盘高度
     */
    public static int getKeyboardHeight()
    {
        // Each orientation keeps its own stored height, and a missing one reads as -1.
        if (isLandscape())
        {
            return SPHelperTemp.getInstance().getInt(landscapeKeyboardHeightKey, SP_DEFVALUE_KEYBOARD_HEIGHT);
        }
        else
        {
            return SPHelperTemp.getInstance().getInt(portraitKeyboardHeightKey, SP_DEFVALUE_KEYBOARD_HEIGHT);
        }
    }

    /**
     * 根据横竖屏方向设置缓存的键盘高度 调用者需要注意判断当前方向避免产生误差
     */
    public static void setKeyboardHeight(int keyboardHeight)
    {
        // The orientation is read at call time, so a height measured before a rotation is stored
        // under the other orientation.
        if (isLandscape())
        {
            SPHelperTemp.getInstance().setInt(landscapeKeyboardHeightKey, keyboardHeight);
        }
        else
        {
            SPHelperTemp.getInstance().setInt(portraitKeyboardHeightKey, keyboardHeight);
        }
    }

    /**
     * 获取navigationBar高度
     */
    public static int getNavigationHeight(Context context)
    {
        // A null context gives 0. Otherwise the framework dimen navigation_bar_height is returned
        // only when navigationBarExist reports a bar.
        if (context == null)
        {
            return 0;
        }
        int navigationBarHeight = 0;
        if (navigationBarExist(context))
        {
            Resources rs = context.getResources();
            int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
            navigationBarHeight = rs.getDimensionPixelSize(id);
        }
        return navigationBarHeight;
    }

    /**
     * navigationBar是否正在显示状态
     */
    public static boolean navigationBarExist(Context context)
    {
        if (context == null)
        {
            return false;
        }
        boolean hasNavigationBar = false;
        // A device with neither a permanent menu key nor a hardware back key is taken to have a
        // navigation bar without measuring.
        final boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        final boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        hasNavigationBar = !hasMenuKey && !hasBackKey;
        if (!hasNavigationBar)
        {
            WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            Display d = windowManager.getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();

            // Below API 17 the real metrics stay at 0, so both differences are zero or negative
            // and the result is false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            {
                d.getRealMetrics(realDisplayMetrics);
            }

            int realHeight = realDisplayMetrics.heightPixels;
            int realWidth = realDisplayMetrics.widthPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;
            int displayWidth = displayMetrics.widthPixels;

            // Any extra real size means something takes screen space outside the app area. For
            // example, a real height of 1920 against a display height of 1794 gives true.
            hasNavigationBar = (realWidth - displayWidth) > 0 || (realHeight - displayHeight) > 0;
        }
        return hasNavigationBar;
    }

    /**
     * 设置表情或者图标
     */
    public static void setBitmap(ImageView imgView, boolean isEmot, int id, String url)
    {
        // isEmot picks the emoticon path, otherwise the pack icon path, and the id is used in that
        // path.
        String path = "";
        if (isEmot)
        {
            path = ZyEditorHelper.getEmotIconPath(id);
        }
        else
        {
            path = ZyEditorHelper.getPackIconPath(id);
        }

        Bitmap curBitmap = VolleyLoader.getInstance().get(APP.getAppContext(), path);
        // A missing or recycled cached bitmap clears the image first. With an empty url the image
        // stays blank.
        if (curBitmap == null || curBitmap.isRecycled())
        {
            imgView.setImageBitmap(null);
            if (!StringUtil.isEmpty(url))
            {
                // The view is tagged with the target path before the load from url into that path
                // starts.
                imgView.setTag(path);
                VolleyLoader.getInstance().get(url, path, new EmotIconImageListener(imgView));
            }
        }
        else
        {
            imgView.setImageBitmap(curBitmap);
        }
    }


    /**
     * @return true表示需要购买
     */
    public static boolean isNeedBuy(EmotPackInfo emotPackInfo)
    {
        // The own flag counts only when assets are current for this user. For example, a paid pack
        // with own 1 after a user switch still needs buying. A free pack never does.
        boolean isOwnState = false;
        if (!ZyEditorHelper.getNeedUpdateAsset())
        {
            isOwnState = (emotPackInfo.own == ZyEditorHelper.PACK_OWN_YES);
        }
        return (emotPackInfo.is_free == ZyEditorHelper.PACK_FREE_NO) &&
                !isOwnState;
    }

    public static boolean checkNet()
    {
        // A net type of -1 shows a toast and returns false.
        if (Device.getNetType() == -1)
        {
            APP.showToast(R.string.online_net_error_tip);
            return false;
        }
        return true;
    }

    /**
     * @param bookId    与type配合使用，拼接到购买页地址
     * @return 点击事件过滤人工条件，分为以下，流程：
     * 1.表情包是否购买,根据isNeedBuy方法判断;
     * 2.若未购买->是否登录（未登录跳转登录之后根据情况重新进入);
     * 3.是否更新用户所有表情包列表(未更新，更新);
     * 4.打开购买页面。
     */
    public static boolean checkItemClick(EmotPackInfo itemInfo, EmotInfo emotInfo, String bookId, String bookName, int primaryType)
    {
        // Returns true only when the emoticon can be used now. needBuy is worked out before the
        // login and asset checks, from the asset state at that moment.
        boolean needBuy = isNeedBuy(itemInfo);
        // For a paid pack, a logged-out user is sent to login, and a logged-in user whose assets
        // were not yet fetched this session triggers a fetch when online. Both return false, and a
        // quick repeat click skips the action.
        if (itemInfo.is_free == PACK_FREE_NO)
        {
            if (!PluginRely.isLoginSuccess())
            {
                if (!Util.inQuickClick())
                    LoginActivityHelper.startLogin(APP.getCurrActivity());
                return false;
            }
            else
            {
                //login but not refresh user asset
                if (!ZyeditorFetcher.sIsAssetUpdated)
                {
                    if (!Util.inQuickClick())
                    {
                        if (checkNet())
                        {
                            ZyEditorHelper.updateCurUsrAsset();
                        }
                    }
                    return false;
                }
            }
        }

        // A pack that still needs buying opens the fee page when online and not quick-clicked. The
        // result is false either way.
        if (needBuy)
        {//vip or buy
            if (checkNet())
                if (!Util.inQuickClick())
                {
                    ZyEditorHelper.startActivityFee(itemInfo.id, bookId, bookName, primaryType);
                }
            return false;
        }
        return true;
    }

    public static void startActivityFee(int emotPackId, String bid, String bname, int primaryType)
    {
        // With no current activity nothing opens.
        Activity activity = APP.getCurrActivity();
        if (activity != null)
        {
            String feeUrl = URL.URL_EDITOR_EMOT_ORDER;
            Intent i = new Intent(activity, ActivityFee.class);
            Bundle b = new Bundle();
            // The pack id is appended right after the order URL, then bid, bname and type are
            // added as query fields.
            b.putString("feeUrl", feeUrl + emotPackId + "&bid=" + bid + "&bname=" + bname + "&type=" + primaryType);
            i.putExtras(b);

            activity.startActivityForResult(i, 8454);
            Util.overridePendingTransition(activity, R.anim.slide_in_bottom_500, 0);
        }
    }

    public static void initEmotDrawableCallback(CharSequence text, View view)
    {
        // Only Spanned text with a view can hold emoticon spans, so anything else returns at once.
        boolean bCanUse =
                text != null && view != null && text
                        instanceof Spanned;
        if (!bCanUse)
            return;

        Spanned spanned = (Spanned)text;
        int len = text.length();
        ZyEmotImgSpan[] emotSpanArr = spanned.getSpans(0, len, ZyEmotImgSpan.class);
        if (emotSpanArr != null && emotSpanArr.length > 0)
        {
            // One callback is shared by all spans, so a change in any emoticon drawable redraws
            // the whole view.
            ZyEmotImgSpan.Callback callBack = new EmotInvalidateCallback(view);
            for (ZyEmotImgSpan span : emotSpanArr)
            {
                span.setEmotImgSpanCallback(callBack);
            }
        }
    }

    public static String getClipTextFromSpanned(CharSequence text)
    {
        // Null gives "", and plain text is returned as it is.
        if (text == null)
        {
            return "";
        }

        if (!(text instanceof Spanned))
        {
            return text.toString();
        }

        // Works on a copy, so the caller's text is left unchanged.
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        ReplacementSpan[] arr = sb.getSpans(0, sb.length(), ReplacementSpan.class);
        if (arr != null && arr.length > 0)
        {
            int start = 0;
            int end = 0;
            String strReplace = "";
            // Each replacement span's text is swapped for its bracketed short form. For example,
            // "hi smile_3_12_40_40" becomes "hi [smile]", and span text with no underscore is
            // removed.
            for (int i = arr.length - 1; i >= 0; --i)
            {
                //这里需要倒序置换
                start = sb.getSpanStart(arr[i]);
                end = sb.getSpanEnd(arr[i]);
                strReplace = sb.toString().substring(start, end);
                // The short form is inserted after the span's text and the span range is then
                // deleted, so start stays valid for the delete.
                sb.insert(end, ZyEditorHelper.getEmotSimpleFormat(strReplace));
                sb.delete(start, end);
            }
        }
        return sb.toString();
    }

    public static ColorDrawable getEmotColorDrawable()
    {
        // Lazily created on the first call, with no synchronization.
        if (emotDrawable == null)
        {
            emotDrawable = new ColorDrawable();
        }
        return emotDrawable;
    }

    /**
     * 处理js返回的话题编辑回调
     */
    public static void handleEditTopicJs(final JSONObject jsonObj)
    {
    }
}
