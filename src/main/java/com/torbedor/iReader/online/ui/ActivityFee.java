/*
 * Payment sheet built on ActivityOnline. onCreate closes any earlier sheet, reads the fee key,
 * HTML, URL, height ratio and close callback from the intent, and replaces the first web
 * fragment's event listener with a FeeWebViewEventListener. onStart loads the page once, taking it
 * from the passed HTML, the current FeeManager order or the fee URL, and finishes if none of these
 * is available. Outcomes arrive as handler messages: success, failure and cancel each report to
 * FeeManager, set the activity result, broadcast "action_fee" and finish. A static instance lets
 * closeFeeActivity cancel the open sheet, and DrmStore is told while the sheet is showing.
 */
package com.torbedor.iReader.online.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.UrlUtil;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.core.fee.FeeOrder;
import com.torbedor.iReader.reject.VersionCode;
import com.torbedor.iReader.tools.StringUtils;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.read.iReader.plugin.R;

import org.json.JSONException;
import org.json.JSONObject;

import drm.DrmStore;

public class ActivityFee extends ActivityOnline {
    /**
     * Becomes true only when message 910042 arrives 500 ms after onResume, and is cleared in
     * onPause; the back key posts the cancel message 603 only while it is true.
     */
    private boolean resumed;
    View backButton;
    /**
     * Set by message 920019; on success the result intent then carries DOWNLOAD_WHOLE_BOOK=true.
     */
    private boolean downloadWholeBook;
    /**
     * feeKey identifies the fee in the broadcast and in the DrmStore cancel; when it is non-blank,
     * feeInfo is loaded as HTML with feeUrl as the base URL.
     */
    private String feeKey, feeInfo, feeUrl;
    private int startFrom;
    public static final int STATE_ONE = 1;

    /**
     * When arg1 of message 601 or 602 equals STATE_TWO, the base handler takes the message and the
     * sheet stays open.
     */
    public static final int STATE_TWO = 2;
    public static final String FEE_KEY = "feeKey";
    public static final String FEE_INFO = "feeInfo";
    public static final String FEE_URL = "feeUrl";
    public static final String START_FROM = "start_from";
    public static final String DOWNLOAD_WHOLE_BOOK = "downloadWholeBook";
    /**
     * 屏占比
     */
    @VersionCode(10400)
    public static final String HEIGHT_PERCENT = "heightPercent";
    /**
     * 支付关闭回调
     */
    @VersionCode(10400)
    public static final String CLOSE_CALLBACK = "closeCallback";

    /**
     * Taken from the web fragment at index 0 at the end of onCreate; used by the back key, by
     * message 101 and by onStart.
     */
    protected CustomWebView webView;

    private ViewGroup titleLayout;

    /**
     * The fragment's original listener, saved before feeWebListener replaces it.
     */
    OnWebViewEventListener webEventListener;

    private OnWebViewEventListener feeWebListener = new FeeWebViewEventListener(
            this);

    /**
     * Each recognised code sets result, so the base handler is skipped; unknown codes fall through
     * to super.handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        switch (msg.what) {
            case 101:
                // The sheet closes as failed only when the page has no history to go back to;
                // otherwise the message is still consumed.
                if (!webView.canGoBack()) {
                    FeeManager.getInstance().onFeeFailed();
                    cancelFee();
                    finish();
                }
                result = true;
                break;
            case 601:
                if (msg.arg1 == STATE_TWO) {
                    return super.handleMessage(msg);
                }
                hideProgressDialog();
                FeeManager.getInstance().onFeeSuccess();

                // The caller learns through the result intent that the whole book should be
                // downloaded.
                if (downloadWholeBook) {
                    Intent intent = new Intent();
                    intent.putExtra(DOWNLOAD_WHOLE_BOOK, true);
                    setResult(RESULT_OK, intent);
                } else {
                    setResult(RESULT_OK);
                }
                sendFeeBroadcast(true);
                finish();
                result = true;
                break;
            case 602:
                // In state two the failure is reported, but closing is left to the base handler.
                if (msg.arg1 == STATE_TWO) {
                    FeeManager.getInstance().onFeeFailed();
                    return super.handleMessage(msg);
                }
                hideProgressDialog();
                FeeManager.getInstance().onFeeFailed();
                APP.showToast(getResources().getString(R.string.oder_fail));
                cancelFee();
                finish();
                result = true;
                break;
            case 603:
                hideProgressDialog();
                FeeManager.getInstance().onFeeFailed();
                cancelFee();
                // cancelFee already set RESULT_CANCELED with an empty intent, and this replaces it
                // so the caller receives the close callback.
                if (!StringUtils.isEmpty(closeCallback)) {
                    Intent intent = new Intent();
                    intent.putExtra(CLOSE_CALLBACK, closeCallback);
                    setResult(RESULT_CANCELED, intent);
                }
                finish();
                result = true;
                break;
            case 119:
                hideProgressDialog();
                FeeManager.getInstance().onFeeFailed();
                APP.showToast(APP.getString(R.string.pack_accept_fail));
                cancelFee();
                finish();
                result = true;
                break;
            case 910042:
                resumed = true;
                result = true;
                break;
            case 90018:
                APP.showToast(APP.getString(R.string.quit_auto_read));
                result = true;
                break;
            case 920019:
                downloadWholeBook = true;
                result = true;
                break;
            default:
                break;
        }

        // For example, 90018 shows a toast and returns true without calling super, while an
        // unlisted code returns whatever super returns.
        if (result || super.handleMessage(msg)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        // Dropping the pending 910042 message stops a quick pause after a resume from later
        // marking the sheet as resumed.
        getHandler().removeMessages(910042);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After this 500 ms delay, back may cancel the sheet.
        getHandler()
                .sendEmptyMessageDelayed(910042,
                        500L);
    }

    TextView orderTitleView;

    /**
     * 屏占比
     */
    @VersionCode(10400)
    private float heightPercent;

    /**
     * 支付关闭回调
     */
    @VersionCode(10400)
    private String closeCallback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 首先关闭可能存在的activity
        closeFeeActivity();
        downloadWholeBook = false;
        instance = this;

        feeKey = getIntent().getStringExtra(FEE_KEY);
        feeInfo = getIntent().getStringExtra(FEE_INFO);
        feeUrl = getIntent().getStringExtra(FEE_URL);

        // 屏占比，支付关闭回调
        closeCallback = getIntent().getStringExtra(CLOSE_CALLBACK);
        heightPercent = getIntent().getFloatExtra(HEIGHT_PERCENT, 0);
        // A ratio outside 0.1 to 1, including the 0 default when the extra is missing, becomes
        // 0.85; for example 1.5 becomes 0.85, while 0.5 is kept.
        if (heightPercent < 0.1 || heightPercent > 1) {
            heightPercent = 0.85f;
        }

        startFrom = getIntent().getIntExtra(START_FROM, 0);
        titleLayout = (ViewGroup) findViewById(R.id.online_title);
        titleLayout.setVisibility(View.VISIBLE);
        adjustLayout(false);
        WebFragment webfragment;

        // Fragment 0 is the one ActivityOnline.onCreate started. Its helper's listener is swapped
        // and the page refreshed so that fee events reach this activity.
        webfragment = (WebFragment) getCoverFragmentManager().getFragmentByIndex(0);
        webEventListener = webfragment.getWebViewHelper().getEventListener();
        webfragment.getTitleView().setVisibility(View.GONE);
        webfragment.getWebViewHelper().setEventListener(feeWebListener);
        webfragment.getWebViewHelper().refresh();


        findViewById(R.id.online_fee_x).setOnClickListener(new FeeCloseClickListener(this));

        backButton = findViewById(R.id.online_fee_back);
        backButton.setOnClickListener(new FeeBackClickListener(this));

        // 点击外部区域不关闭页面
        setFinishOnTouchOutside(false);

        webView = ((WebFragment) getCoverFragmentManager().getFragmentByIndex(0)).getWebView();
        // Cleared again in onDestroy.
        DrmStore.getInstance().setFeeShowing(true);
    }

    @Override
    public void onCustomMultiWindowChanged(boolean isInMultiWindow) {
        super.onCustomMultiWindowChanged(isInMultiWindow);
        adjustLayout(true);
    }

    private void adjustLayout(boolean isInMultiWindow) {
    }

    @Override
    protected boolean isEnableGuesture() {
        return false;
    }

    @Override
    protected boolean isSupportTranslucentBar() {
        return false;
    }

    @Override
    public void initLayout() {
        // ActivityOnline.onCreate calls this and then starts the fragment into contentLayout, so
        // online_layout must be assigned here.
        setContentView(R.layout.plugin_online_fee);
        this.contentLayout = (ViewGroup) findViewById(R.id.online_layout);
        orderTitleView = (TextView) findViewById(R.id.tv_order_title);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // started keeps the page from reloading each time the sheet returns to the foreground.
        if (!started) {
            started = true;
            FeeOrder order = FeeManager.getInstance().getCurrentOrder();

            // Source priority: a non-blank feeKey uses feeInfo and feeUrl, then the current
            // order's URL and content, then a plain load of feeUrl.
            if (!StringUtils.isBlank(feeKey)) {
                String url = UrlUtil.formatUrl(URL
                        .appendURLParam(this.feeUrl));
                webView.loadDataWithBaseURL(url, feeInfo,
                        "text/html", "utf-8", url);
            } else if (order != null) {
                String url = UrlUtil.formatUrl(URL
                        .appendURLParam(order.getUrl()));
                webView.loadDataWithBaseURL(url,
                        order.getContent(), "text/html", "utf-8", url);
            } else {
                // With no key, no order and no URL there is nothing to show, so the sheet cancels
                // and finishes.
                if (StringUtils.isEmpty(this.feeUrl)) {
                    cancelFee();
                    finish();
                    return;
                }
                String url = UrlUtil.formatUrl(URL
                        .appendURLParam(this.feeUrl));
                webView.loadUrl(url);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @SuppressLint("StaticFieldLeak")
    private static ActivityFee instance = null;

    public static void closeFeeActivity() {
        if (null != instance) {
            instance.cancelFee();
            instance.finish();
        }
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
        DrmStore.getInstance().setFeeShowing(false);
    }

    @Override
    public void finish() {
        super.finish();
        // Leaves with a slide-out-to-bottom animation and no enter animation.
        Util.overridePendingTransition(this, 0, R.anim.slide_out_bottom_500);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Volume keys are consumed on both down and up, so they do nothing while the sheet is
            // shown.
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // With only the web fragment open, back walks the web history. On the first page
                // it posts message 603 through APP, but only once the sheet is resumed. In both
                // cases the key is consumed.
                if (getCoverFragmentManager().getFragmentCount() == 1) {
                    if (webView.canGoBack()) {
                        webView.goBack();
                    } else if (resumed) {
                        APP.sendEmptyMessage(603);
                    }
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
            default:
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 503 is the request code startPayment uses. Result code "code" 0 posts 701; any other
        // value posts 702 with the returned msg wrapped as JSON under "msg". A non-OK result or
        // missing data posts nothing.
        if (requestCode == 503) {
            if (resultCode == RESULT_OK && data != null) {
                if (data.getIntExtra("code", -1) == 0) {
                    APP.sendEmptyMessage(701);
                } else {
                    String msg = data.getStringExtra("msg");
                    JSONObject json = new JSONObject();
                    try {
                        json.put("msg", msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    APP.sendMessage(702, json.toString());
                }
            }
        } else if (resultCode == 24576) {
            webView.loadUrl("javascript:clientWindowClose()");
        }
    }

    private void cancelFee() {
        // This sets the canceled result first, so a later setResult, such as the close callback in
        // case 603, overrides it.
        setResult(RESULT_CANCELED, new Intent());
        sendFeeBroadcast(false);
        DrmStore.getInstance().onFeeCancel(feeKey);
    }

    private void sendFeeBroadcast(boolean isFee) {
        // Receivers get the fee key and whether the fee succeeded.
        Intent intent = new Intent("action_fee");
        intent.putExtra("feeKey", feeKey);
        intent.putExtra("isFee", isFee);
        sendBroadcast(intent);
    }

    public int getStartFrom() {
        return startFrom;
    }

    public void startPayment(String orderId, String amount) {
        startPayment(orderId, amount, null);
    }

    public void startPayment(String orderId, String amount, Bundle addon) {
        Intent intent = new Intent();
        // Starts the payment activity by class name, passing the order id, the amount and the
        // optional extras under "ext". key_action and the request code 503 match the handling in
        // onActivityResult.
        intent.setClassName(this, "com.torbedor.plugin.ZYReaderActivity");
        intent.putExtra("orderId", orderId);
        intent.putExtra("amount", amount);

        if (addon != null) {
            intent.putExtra("ext", addon);
        }
        intent.putExtra("key_action", 503);
        startActivityForResult(intent, 503);
    }
}
