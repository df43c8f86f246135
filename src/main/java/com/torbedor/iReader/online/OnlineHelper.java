/*
 * Bridges a WebView page to native payment, install, upload-icon and pop-up window flows through
 * handler messages. handleMessage lets the base helper handle each message first, then maps each
 * remaining code to an action. Most results go back to the page as javascript: URLs through
 * loadUrl, which only reaches a WebFragment controller. mFeePurpose, mIsFullOrder, mIsPause and
 * mCityWindow are shared across messages, activity results and the package listener classes.
 * onPause and onResume clear and restore this helper's message and event callbacks on the window
 * manager.
 */
package com.torbedor.iReader.online;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.HandlerMessageHelper;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.core.fee.FeeOrderInfo;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.online.ui.ReFeeLauncher;
import com.torbedor.iReader.online.ui.ReFeeManager;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.ApkInstaller;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.SdCardUtil;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.view.bookCityWindow.CityWindowData;
import com.torbedor.iReader.ui.view.bookCityWindow.CityWindowEventCallback;
import com.torbedor.iReader.ui.view.bookCityWindow.CityWindowManager;
import com.torbedor.iReader.ui.view.bookCityWindow.CityWindowMessageCallback;
import com.torbedor.iReader.ui.view.bookCityWindow.CityWindowStateCallback;
import com.torbedor.iReader.ui.view.bookCityWindow.CityWindowVisibilityCallback;
import com.torbedor.iReader.ui.view.bookCityWindow.CommonWindow;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.helper.ListDialogHelper;
import com.torbedor.iReader.uploadicon.ActivityUploadIconEdit;
import com.torbedor.iReader.uploadicon.UploadIconUtil;
import com.torbedor.read.iReader.plugin.R;

import java.io.InputStream;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineHelper<T> extends HandlerMessageHelper
{
    public static final int PAY_RESULT_CODE_USER_CANCEL = -9000;

    public static final int PAY_RESULT_CODE_NET_ERROR = -9001;

    public static final int PAY_RESULT_CODE_UNHANDLE = -8000;

    public static final String KEY_PAY_RESULT_JSON = "KEY_PAY_RESULT_JSON";

    public static final int RESULT_CANCELED = 0;

    /**
     * URL opened in ActivityReFee by message 627; when it is empty, 627 only hides progress and
     * returns false.
     */
    protected String mReOrderUrl;

    /**
     * Set by onPause and cleared by onResume; while it is true, messages 600 and 627 cancel a
     * pending order instead of opening a fee page.
     */
    public boolean mIsPause;

    /**
     * Taken from the order in 609, or set to 2 by 611, 616 and 617, and sent on with the 614 or
     * 615 result by case 613.
     */
    protected int mFeePurpose;

    /**
     * 1 for a full order and 0 for a partial one, as derived in case 609.
     */
    protected int mIsFullOrder;

    /**
     * When true on a cancelled 4096 result, together with mIsReOrder, triggers message 627;
     * onActivityResult then clears it.
     */
    protected boolean mIsCallBack;

    /**
     * Reset to true after every 4096 result, so a false value suppresses the reorder for one fee
     * screen only.
     */
    protected boolean mIsReOrder = true;

    /**
     * The currently attached pop-up window; the listener classes read and clear it, and each
     * showCityWindow call replaces it.
     */
    protected CommonWindow mCityWindow;

    ListDialogHelper dialogHelper;

    /**
     * Replaced on each register call, so unregister removes only the most recent instance.
     */
    protected WxBroadcastReceiver mWxBroadcastReceiver;

    private boolean installing = false;

    /**
     * Last photo dialog built. showPhotoDialog will not open a second one while it is showing, and
     * upload results reach the page only after one has been built.
     */
    private AlertDialog alertDialog;

    public OnlineHelper(Activity activity, Handler.Callback cb, Object controler)
    {
        super(activity, cb, controler);
        this.isWebPage = true;
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        // Only codes the base helper declines reach the switch below; the method returns false for
        // codes that neither handles.
        boolean result = super.handleMessage(msg);
        if(result)
        {
            return true;
        }
        else
        {
            switch(msg.what)
            {
                case 609: // 成功获 华付宝订单信息，准备调支付
                    APP.hideProgressDialog();
                    FeeOrderInfo feeInfo609 = (FeeOrderInfo)msg.getData().getSerializable("feeHuaFuBao");
                    mFeePurpose = feeInfo609.purpose;
                    // A partial order gives 0 and a full one gives 1.
                    mIsFullOrder = feeInfo609.isPartOrder() ? 0 : 1;
                    feeInfo609.pay();
                    return true;
                case 610: // 安装华付宝
                    hideProgressDialog();
                    showInstallDialog(APP.getString(R.string.huafubao_install_tip), "huafubao.apk");
                    return true;
                case 611:
                    APP.hideProgressDialog();
                    mFeePurpose = 2;
                    mIsFullOrder = 0;
                    ReFeeManager.getInstance().payOrder((String)msg.obj);
                    return true;
                case 612: // 安装支付宝
                    hideProgressDialog();
                    if (!SdCardUtil.hasSdCard())
                    {
                        // 没内存卡
                        APP.showToast(R.string.zhifubao_install_error_no_sdcard);
                        return false;
                    }
                    showInstallDialog(APP.getString(R.string.zhifubao_install_tip), "alipay.apk");
                    return true;
                case 613: // 支付宝支付结束回调 发出处理命令
                    String payResult = (String)msg.obj;
                    boolean status = false;
                    // Example: "resultStatus={9000};memo={}" splits into a first part containing
                    // 9000, so status is true and 614 is sent. A null string, a string without
                    // ';', or a first part without 9000 leads to 615.
                    if (payResult != null && payResult.indexOf(";") >= 0)
                    {
                        String[] temps = payResult.split(";");
                        if (temps != null && temps.length > 0 && temps[0].indexOf("9000") >= 0)
                        {
                            status = true;
                        }
                    }
                    APP.sendMessage((status ? 614 : 615), mFeePurpose, mIsFullOrder);
                    return true;
                case 614:
                    loadUrl("javascript:alipay_status(true)");
                    hideProgressDialog();
                    return true;
                case 615:
                    // With no payload the page receives the default JSON, e.g.
                    // javascript:alipay_status(false,{"code":-8000,"msg":""}).
                    loadUrl("javascript:alipay_status(false," + (msg.obj == null ? getPayResultDefaultJson() : String.valueOf(msg.obj)) + ")");
                    hideProgressDialog();
                    return true;
                case 616:
                    APP.hideProgressDialog();
                    mFeePurpose = 2;
                    mIsFullOrder = 0;
                    ReFeeManager.getInstance().payOrderInfo((String)msg.obj);
                    return true;
                case 617:
                    APP.hideProgressDialog();
                    mFeePurpose = 2;
                    mIsFullOrder = 0;
                    new ReFeeLauncher().launch(getActivity(), (String)msg.obj, mFeePurpose, mIsFullOrder);
                    return true;
                case 602:
                case 603:
                    loadUrl("javascript:smsSendConfirm(false)");
                    hideProgressDialog();
                    return true;
                case 601:
                case 605: // 短信支付
                    loadUrl("javascript:smsSendConfirm(true)");
                    hideProgressDialog();
                    return true;
                case 700:
                    APP.hideProgressDialog();
                    // Only an ActivityFee host can start the payment; orderId, amount, bookId and
                    // bookName are read from the JSON in msg.obj, and malformed JSON is only
                    // printed.
                    if (mActivity != null && mActivity.get() instanceof ActivityFee)
                    {
                        try
                        {
                            JSONObject json = new JSONObject(msg.obj.toString());
                            String orderId = json.optString("orderId");
                            String price = json.optString("amount");
                            Bundle bundle = new Bundle();
                            String bookId = json.optString("bookId");
                            String bookName = json.optString("bookName");
                            bundle.putString("bookId", bookId);
                            bundle.putString("bookName", bookName);
                            ((ActivityFee) mActivity.get()).startPayment(orderId, price, bundle);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }

                    return false;
                case 701:
                    loadUrl("javascript:bnsPay_status(true)");
                    hideProgressDialog();
                    return true;
                case 702:
                    loadUrl("javascript:bnsPay_status(false," + (msg.obj == null ? getPayResultDefaultJson() : String.valueOf(msg.obj)) + ")");
                    hideProgressDialog();
                    return true;
                case 626:
                    APP.hideProgressDialog();
                    // Codes 626, 631 and 632 each register a new broadcast receiver for the
                    // payment broadcasts. The status cases 624, 625, 629, 630, 633 and 634
                    // unregister it.
                    registerWxReceiver();
                    return true;
                case 631:
                    APP.hideProgressDialog();
                    registerWxReceiver();
                    return true;
                case 632:
                    APP.hideProgressDialog();
                    registerWxReceiver();
                    return true;
                case 628:
                    // The token is put in single quotes inside the call, e.g. token abc gives
                    // javascript:getTokenResult('abc').
                    loadUrl("javascript:getTokenResult('" + (String) msg.obj + "')");
                    return true;
                case 633:
                    unregisterWxReceiver();
                    hideProgressDialog();
                    loadUrl("javascript:payeco_status(true)");
                    return true;
                case 634:
                    unregisterWxReceiver();
                    hideProgressDialog();
                    loadUrl("javascript:payeco_status(false)");
                    return true;
                case 624: // 成功返回wx支付
                    unregisterWxReceiver();
                    hideProgressDialog();
                    loadUrl("javascript:wx_status(true)");
                    return true;
                case 625: // 微信支付出错
                    String weixinErrorJson = msg.obj == null ? getPayResultDefaultJson() : String.valueOf(msg.obj);
                    unregisterWxReceiver();
                    hideProgressDialog();
                    loadUrl("javascript:wx_status(false," + weixinErrorJson + ")");
                    return true;
                case 629: // 成功返回手Q支付
                    unregisterWxReceiver();
                    hideProgressDialog();
                    loadUrl("javascript:qq_wallet_status(true)");
                    return true;
                case 630: // 手Q支付出错
                    String qqWalletErrorJson = msg.obj == null ? getPayResultDefaultJson() : String.valueOf(msg.obj);
                    unregisterWxReceiver();
                    hideProgressDialog();
                    loadUrl("javascript:qq_wallet_status(false," + qqWalletErrorJson + ")");
                    return true;
                case 600:
                {
                    APP.hideProgressDialog();
                    // While paused, the fee page is not opened and any pending order is cancelled
                    // instead.
                    if (!mIsPause)
                    {
                        Intent intent = new Intent(getActivity(), ActivityFee.class);
                        // start_from is 1 when the current activity is the TXT book browser and 2
                        // for any other; it is left unset when there is no current activity.
                        if (APP.getCurrActivity() != null)
                        {
                            if (APP.getCurrActivity() instanceof Activity_BookBrowser_TXT)
                            {
                                intent.putExtra("start_from", 1);
                            }
                            else
                            {
                                intent.putExtra("start_from", 2);
                            }
                        }
                        if (msg.getData() != null)
                        {
                            intent.putExtras(msg.getData());
                        }
                        // Request code 4096 is what onActivityResult checks when deciding on a
                        // reorder.
                        startFeeActivity(intent, 4096);
                        Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);// 进入动画
                    }
                    else
                    {
                        FeeManager.getInstance().cancelOrderIfNeeded();
                    }
                    return true;
                }
                //打开重新订购
                case 627:
                {
                    APP.hideProgressDialog();
                    // Without a reorder URL, or when the network type is -1, nothing is opened and
                    // the message is reported as unhandled.
                    if(TextUtils.isEmpty(mReOrderUrl))
                    {
                        return false;
                    }
                    if(Device.getNetType() == -1)
                    {
                        return false;
                    }
                    if (!mIsPause)
                    {
                        // The pending order is cancelled before the reorder page opens, and also
                        // in the paused branch.
                        FeeManager.getInstance().cancelOrderIfNeeded();
                        Intent intent = new Intent(getActivity(), ActivityReFee.class);
                        intent.putExtra("url", mReOrderUrl);
                        // Request code 4097 gets no branch of its own in onActivityResult.
                        startFeeActivity(intent, 4097);
                        Util.overridePendingTransition(getActivity(), R.anim.slide_in_bottom_500, 0);// 进入动画
                    }
                    else
                    {
                        FeeManager.getInstance().cancelOrderIfNeeded();
                    }
                    return true;
                }
                case 13:
                // msg.obj must be the full URL or javascript: string to load.
                case 100:
                    loadUrl((String) msg.obj);
                    return true;
                case 112:
                    hideProgressDialog();
                    APP.showToast(APP.getString(R.string.chapter_accept_fail));
                    return true;
                case 119:
                    hideProgressDialog();
                    APP.showToast(APP.getString(R.string.pack_accept_fail));
                    return true;
                case 621:
                    //重新加载配置并更新阅读主题
                    ConfigMgr.getInstance().load();
                    APP.mITheme.initVersion(ConfigMgr.getInstance().getGeneralConfig().mReaderSkin);
                    return true;
                case 10003:
                    showCityWindow((String)msg.obj);
                    return true;
                case 10004:
                    handleCityWindowResult((String)msg.obj);
                    return true;
                case 173:
                    // A WebFragment controller navigates using the URL and the id in arg1; any
                    // other controller falls back to loadUrl, which acts only for a WebFragment.
                    if (mControler != null && mControler.get() != null)
                    {
                        if (mControler.get() instanceof WebFragment)
                        {
                            WebFragment wf = (WebFragment) mControler.get();
                            String url = String.valueOf(msg.obj);
                            int id = msg.arg1;
                            wf.openNavUrl(url, id);
                            return true;
                        }
                    }
                    loadUrl(String.valueOf(msg.obj));
                    return true;
                case 8101:
                    APP.hideProgressDialog();
                    APP.showToast(APP.getString(R.string.upload_icon_msg_error));
                    return true;
                case 910028:
                    Bundle data = msg.getData();
                    // Opens the photo chooser with the bundle's uploadUrl and position.
                    if(data!=null)
                    {
                        showPhotoDialog(data.getString("uploadUrl"),data.getInt("position"));
                    }
                    return  true;
            }
        }
        return false;
    }

    /**
     * 显示是否安装的dialog
     */
    private void showInstallDialog(String msg, String filename)
    {
        // The listener gets the file name back as objValue and either installs the file or reports
        // a failure based on it.
        IDefaultFooterListener listener = new InstallDialogListener(this);
        APP.showDialog(msg, listener, filename);
    }

    /**
     * Copies the named asset into the cache directory and installs that copy. For example,
     * "alipay.apk" is written to PATH.getCacheDir() + "alipay.apk". If the asset cannot be opened,
     * the method logs and returns before anything is copied.
     */
    final void installApk(String f)
    {
        installing = true;
        String path;
        InputStream is;
        try
        {
            is = APP.getAppContext().getAssets().open(f);
        }
        catch (Exception e)
        {
            LOG.E("ireader2", "huaFuBaoInstall error");
            return;
        }
        path = PATH.getCacheDir() + f;
        FILE.copy(is, path);
        ApkInstaller.install(getActivity().getApplicationContext(), path);
    }

    /**
     * Registers on the activity for WX, QQ and payeco success and failure broadcasts; each call
     * creates and registers a new receiver.
     */
    private void registerWxReceiver()
    {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torbedor.iReader.RECEIVER_FEE_WX_REGISTER_OK");
        filter.addAction("com.torbedor.iReader.RECEIVER_FEE_WX_REGISTER_FAIL");
        filter.addAction("com.torbedor.iReader.RECEIVER_FEE_QQ_REGISTER_OK");
        filter.addAction("com.torbedor.iReader.RECEIVER_FEE_QQ_REGISTER_FAIL");
        filter.addAction("com.torbedor.iReader.RECEIVER_FEE_PAYECO_OK");
        filter.addAction("com.torbedor.iReader.RECEIVER_FEE_PAYECO_FAIL");
        mWxBroadcastReceiver = new WxBroadcastReceiver();
        getActivity().registerReceiver(mWxBroadcastReceiver, filter);
    }

    /**
     * Android throws IllegalArgumentException when unregistering a receiver that is not
     * registered; the empty catch absorbs it, so the status cases can call this whether or not
     * registration happened.
     */
    private void unregisterWxReceiver()
    {
        try
        {
            getActivity().unregisterReceiver(mWxBroadcastReceiver);
        }
        catch (Exception e)
        {

        }
    }

    @Override
    public void onPause()
    {
        // Clearing these means the manager no longer holds this helper's message and event
        // callbacks; onResume puts the same instances back.
        mIsPause = true;
        CityWindowManager.getInstance().setMessageCallback((CityWindowMessageCallback)null);
        CityWindowManager.getInstance().setEventCallback((CityWindowEventCallback)null);
    }

    @Override
    public void onResume()
    {
        mIsPause = false;
        CityWindowManager.getInstance().setMessageCallback(messageListener);
        CityWindowManager.getInstance().setEventCallback(eventListener);
    }

    /**
     * Consumes the back press only to close a shown city window; otherwise returns false and
     * leaves it to the caller.
     */
    public boolean onBackPress()
    {
        if (mCityWindow != null && mCityWindow.isShown()) {
            CityWindowManager.getInstance().closeWindow(2, mCityWindow);
            return true;
        }
        return false;
    }

    /**
     * Created once per helper and shared by every window it shows, so each call acts on whatever
     * mCityWindow holds at that moment.
     */
    private CityWindowMessageCallback messageListener = new CityWindowMessageListener(this);

    private CityWindowVisibilityCallback visibilityListener = new CityWindowVisibilityListener(this);

    private CityWindowStateCallback stateListener = new CityWindowStateListener(this);

    private CityWindowEventCallback eventListener = new ReOrderUrlCallback(this);

    /**
     * Builds a window from the JSON and attaches it hidden to the controller's view. It becomes
     * visible later through state 1 or onShow. Nothing is built when the manager's canShow
     * refuses.
     */
    private void showCityWindow(String json)
    {
        if (!CityWindowManager.getInstance().canShow())
        {
            return;
        }
        CityWindowData data = new CityWindowData();

        data.parse(json);
        mCityWindow = new CommonWindow(APP.getAppContext());
        boolean showLoadingPage = false;
        // A non-empty loadingUrl turns on the loading page; the cover shows when either the
        // loading page or block is set.
        if (!StringUtil.isEmpty(data.loadingUrl))
        {
            showLoadingPage = true;
        }
        boolean isBlock = data.block;
        mCityWindow.setPosition(data.position);
        mCityWindow.setHeader(data.header);
        mCityWindow.setFooter(data.footer);
        mCityWindow.setCoverVisible(showLoadingPage || isBlock);
        mCityWindow.setBlock(isBlock);
        mCityWindow.setContent(data.content);
        mCityWindow.setLoadingPage(showLoadingPage, data.loadingUrl);
        mCityWindow.setVisibilityCallback(visibilityListener);
        mCityWindow.setStateCallback(stateListener);

        mCityWindow.setCloseCallback(new CityWindowCloseListener(this));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.BOTTOM;
        // Starts hidden; only state 1 or onShow make it visible.
        mCityWindow.setVisibility(View.GONE);
        // Without a live controller, the window is built and stored but neither attached nor
        // registered with the manager.
        if (mControler != null && mControler.get() != null)
        {
            // An Activity host adds the window over its content; a BaseFragment host adds it to
            // its root view, which must be a ViewGroup.
            if (mControler.get() instanceof Activity)
            {
                ((Activity) mControler.get()).addContentView(mCityWindow, params);
            }
            else if (mControler.get() instanceof BaseFragment)
            {
                ((ViewGroup) (((BaseFragment) mControler.get()).getView())).addView(mCityWindow, params);
            }
            CityWindowManager.getInstance().addWindow(2, mCityWindow);
        }
    }

    /**
     * Closes the current window, then reports back to the page. A non-empty location is loaded as
     * a page. Otherwise the callback is called with data, or with no arguments when data is empty,
     * and nothing is loaded without a callback. Example: {"callback":"done","data":{"ok":1}} loads
     * javascript:done({"ok":1}). Invalid JSON is printed and the window stays open.
     */
    private void handleCityWindowResult(String data)
    {
        try
        {
            JSONObject result = new JSONObject(data);
            String callBackFunction = result.optString("callback", null);
            String jsonResult = result.optString("data", "");
            String jsonUI = result.optString("before_close", "");
            String location = result.optString("location", "");
            CityWindowManager.getInstance().closeWindow(2, mCityWindow);
            if (!StringUtil.isEmpty(location))
            {
                loadUrl(location);
            }
            else
            {
                if (!StringUtil.isEmpty(callBackFunction) && !StringUtil.isEmpty(jsonResult))
                {
                    loadUrl("javascript:" + callBackFunction + "(" + jsonResult + ")");
                }
                else if (!StringUtil.isEmpty(callBackFunction))
                {
                    loadUrl("javascript:" + callBackFunction + "()");
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 各种回调处理
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 4096 is the request code of the fee page opened by message 600.
        if (requestCode == 4096)
        {
            try
            {
                // A cancelled fee page sends the reorder message 627 once, and only when both
                // mIsCallBack and mIsReOrder are set.
                if(resultCode==RESULT_CANCELED)
                {
                    if (mIsCallBack && mIsReOrder)
                    {
                        ((ActivityBase) getActivity()).getHandler().sendEmptyMessage(627);
                        mIsCallBack = false;
                    }
                }
                mIsReOrder = true;
            }
            catch (Exception e){}
        }
        // 拍照、相册选择对话框（本页的或 upfile 的）拍的照片进编辑页裁剪上传(188)，只进一次；
        // 本页弹出过对话框时，相册页(187)和编辑页的上传结果交给网页的回调
        else if (resultCode == Activity.RESULT_OK)
        {
            // The camera result (186) is passed to the edit page once, guarded by clearing
            // mPhotoAsked, and its result comes back as 188.
            if (requestCode == 186 && UploadIconUtil.mPhotoAsked)
            {
                UploadIconUtil.mPhotoAsked = false;
                Intent intent = new Intent(getActivity(), ActivityUploadIconEdit.class);
                intent.putExtra("Album", UploadIconUtil.getIconUri());
                getActivity().startActivityForResult(intent, 188);
            }
            else if (alertDialog != null && (requestCode == 187 || requestCode == 188) && data != null && !StringUtil.isEmpty(UploadIconUtil.mUploadCallback))
            {
                // The page's upload callback receives the raw state extra, or no arguments when it
                // is missing, e.g. javascript:cb().
                String state = data.getStringExtra(ActivityUploadIconEdit.KEY_UPLOAD_STATE);
                loadUrl("javascript:" + UploadIconUtil.mUploadCallback + "(" + (state == null ? "" : state) + ")");
            }
        }
    }

    /**
     * Records uploadUrl for the upload flow and shows a chooser with take-photo and local-album
     * items, plus an avatar-frame item when position is 2.
     */
    public void showPhotoDialog(final String uploadUrl, final int position)
    {
        if(alertDialog!=null&&alertDialog.isShowing())
        {
            return;
        }
        UploadIconUtil.mUploadUrl = uploadUrl;
        Map<Integer, String> map = new ArrayMap<Integer, String>();
        map.put(1, APP.getString(R.string.upload_icon_take_photo));
        map.put(2, APP.getString(R.string.upload_icon_take_local));
        if(position == 2)
        {
            map.put(3, APP.getString(R.string.avart_frame_select));
        }
        dialogHelper = new ListDialogHelper(getActivity(), map);
        DialogItemClickListener listener = new DialogItemClickListener(this);
        alertDialog = dialogHelper.buildDialogSys(getActivity(), listener);
        alertDialog.show();
    }

    @Override
    public void hideProgressDialog()
    {
        // Hides progress only on an ActivityBase host; other activities are left alone.
        if (getActivity() != null && (getActivity() instanceof ActivityBase))
        {
            ((ActivityBase)getActivity()).hideProgressDialog();
        }
    }

    /**
     * Delivers a URL or javascript: call to the WebFragment's web view. With any other controller,
     * or with no web view, the call is dropped, so page callbacks need a WebFragment host.
     */
    protected void loadUrl(String url)
    {
        Object controler = mControler == null ? null : mControler.get();
        if (controler instanceof WebFragment)
        {
            CustomWebView webView = ((WebFragment) controler).getWebView();
            if (webView != null)
            {
                webView.loadUrl(url);
            }
        }
    }
    /**
     * The second argument is passed on as the request code to an Activity or BaseFragment
     * controller; with no controller nothing starts.
     */
    private void startFeeActivity(Intent intent, int resultCode)
    {
        if (mControler != null && mControler.get() != null)
        {
            if (mControler.get() instanceof Activity)
            {
                ((Activity) mControler.get()).startActivityForResult(intent, resultCode);
            }
            else if (mControler.get() instanceof BaseFragment)
            {
                ((BaseFragment) mControler.get()).startActivityForResult(intent, resultCode);
            }
        }
    }

    /**
     * Yields {"code":-8000,"msg":""}, because -8000 has no message case.
     */
    public static String getPayResultDefaultJson()
    {
        return getPayResultJson(PAY_RESULT_CODE_UNHANDLE);
    }

    /**
     * Only the user-cancel and net-error codes get a localized msg; any other code keeps an empty
     * string.
     */
    public static String getPayResultJson(int code)
    {
        String message = "";
        JSONObject json = new JSONObject();
        switch (code)
        {
            case PAY_RESULT_CODE_USER_CANCEL:
                message = APP.getString(R.string.pay_result_fail_user_cancel);
                break;
            case PAY_RESULT_CODE_NET_ERROR:
                message = APP.getString(R.string.pay_result_fail_net_error);
                break;
        }

        try
        {
            json.put("code", code);
            json.put("msg", message);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return json.toString();
    }


    /**
     * Dismisses the photo chooser through its helper when the configuration changes.
     */
    public void onConfigurationChanged(Configuration config){
        if(	dialogHelper!=null){
            dialogHelper.tryDimissAlertDialog();
        }
    }

}
