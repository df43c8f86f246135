/*
 * Shows a network diagnosis screen with device and account details, three check rows (the DNS
 * server, a link domain and a CDN domain) with their timings, and an overall verdict. When the
 * view is created, it either shows a no-network panel inflated from a ViewStub or fills in the
 * device info. Once the activity exists, it resets every row to a pending state, starts the radar
 * animation and asks the presenter to run its tasks one second later. The presenter reports back
 * through the public set…Result methods, which color each row as normal or abnormal.
 * setDiagnoseResultInfo ends the run by revealing the screenshot and call buttons and finishing
 * the radar. The root view is kept when the view is created again, so the fields stay bound and
 * needDiagnose decides whether setup and diagnosis run again.
 */
package com.torbedor.iReader.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.vellelor.iReaderFree.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.DgConfig;
import com.torbedor.iReader.tools.NetTypeUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.NetworkDiagnoseActivity;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.NetworkDiagnosePresenter;
import com.torbedor.iReader.ui.view.networkDiagnose.DiagnoseScrollView;
import com.torbedor.iReader.ui.view.networkDiagnose.ShaderRotateView;

public class NetworkDiagnoseFragment extends BaseFragment<NetworkDiagnosePresenter> implements View.OnClickListener {
    /**
     * The log tag is the activity's simple name, so log lines from this fragment carry the
     * activity's name.
     */
    public static final String TAG = NetworkDiagnoseActivity.class.getSimpleName();
    private View mRooView;
    private ViewStub mNetErrorViewStub;
    private View mNetErrorview;
    private DiagnoseScrollView mScrollView;
    /**
     * Starts true, so the first creation always sets up and diagnoses. On later creations
     * onCreateView sets it from the scroll view's visibility, and onViewCreated and
     * onActivityCreated both read it.
     */
    private boolean needDiagnose = true;
    private TextView mDiagnoseResult;
    private TextView mDiagnoseChecking_1;
    private TextView mDiagnoseChecking_2;
    private TextView mDiagnoseChecking_3;
    private TextView mDiagnoseUsername;
    private TextView mDiagnoseNetType;
    private TextView mDiagnoseBrand;
    private TextView mDiagnoseOS;
    private TextView mDiagnoseDnsResult;
    private TextView mDiagnoseLinkResult;
    private TextView mDiagnoseCDNResult;
    private TextView mDiagnoseScreenshot;
    private TextView mDiagnoseCustomer;
    private TextView mDiagnoseLinkError;
    private TextView mDiagnoseCDNError;
    private ShaderRotateView mShaderRotateView;
    /**
     * Time of the last accepted screenshot click, used to ignore repeat clicks within three
     * seconds.
     */
    private long mLastClick;
    /**
     * Counts OS-row clicks that each come within one second of the one before. It unlocks plugin
     * info once the count passes 50.
     */
    private int mClickCountCopyRight = 0;
    /**
     * Zero means the OS row has not been clicked yet, which lets the first click count instead of
     * resetting.
     */
    private long mClickTimeStamp = 0;

    /**
     * Use this factory rather than the constructor, because it builds the presenter around this
     * fragment and stores it as mPresenter. The presenter callbacks and every click handler depend
     * on that field.
     */
    public static NetworkDiagnoseFragment newInstance() {
        NetworkDiagnoseFragment networkDiagnoseFragment = new NetworkDiagnoseFragment();
        NetworkDiagnosePresenter networkDiagnosePresenter = new NetworkDiagnosePresenter(networkDiagnoseFragment);
        networkDiagnoseFragment.setPresenter(networkDiagnosePresenter);
        return networkDiagnoseFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused if the view is created again. In that case
        // needDiagnose becomes false if the scroll view is already showing, so the user info is
        // not reset and the diagnosis is not started again.
        if (mRooView == null) {
            mRooView = inflater.inflate(R.layout.fragment_networkdiagose, container, false);
            mScrollView = (DiagnoseScrollView) mRooView.findViewById(R.id.diagnose_sv_network);
            mNetErrorViewStub = (ViewStub) mRooView.findViewById(R.id.diagnose_viewstub_net_error);
            mDiagnoseResult = (TextView) mRooView.findViewById(R.id.diagnose_tv_result);
            mDiagnoseNetType = (TextView) mRooView.findViewById(R.id.diagnose_tv_net_type);
            mDiagnoseChecking_1 = (TextView) mRooView.findViewById(R.id.dignose_tv_checking_1);
            mDiagnoseChecking_2 = (TextView) mRooView.findViewById(R.id.dignose_tv_checking_2);
            mDiagnoseChecking_3 = (TextView) mRooView.findViewById(R.id.dignose_tv_checking_3);
            mDiagnoseDnsResult = (TextView) mRooView.findViewById(R.id.diagnose_tv_dns_result);
            mDiagnoseLinkResult = (TextView) mRooView.findViewById(R.id.diagnose_tv_link_result);
            mDiagnoseCDNResult = (TextView) mRooView.findViewById(R.id.diagnose_tv_cdn_result);
            mDiagnoseBrand = (TextView) mRooView.findViewById(R.id.diagnose_tv_phone_brand);
            mDiagnoseOS = (TextView) mRooView.findViewById(R.id.diagnose_tv_phone_os);
            mDiagnoseUsername = (TextView) mRooView.findViewById(R.id.diagnose_tv_username);
            mDiagnoseScreenshot = (TextView) mRooView.findViewById(R.id.diagnose_tv_screenshot);
            mDiagnoseCustomer = (TextView) mRooView.findViewById(R.id.diagnose_tv_customer);
            mDiagnoseLinkError = (TextView) mRooView.findViewById(R.id.dignose_tv_checking_link_error);
            mDiagnoseCDNError = (TextView) mRooView.findViewById(R.id.dignose_tv_checking_cdn_error);
            mShaderRotateView = (ShaderRotateView) mRooView.findViewById(R.id.diagnose_radar);
            mDiagnoseScreenshot.setOnClickListener(this);
            mDiagnoseCustomer.setOnClickListener(this);
        } else {
            needDiagnose = mScrollView.getVisibility() != View.VISIBLE;
        }
        return mRooView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int netType = Device.getNetType();
        // A net type of -1 is treated as no connection. The diagnosis panel is hidden and the
        // error panel with its settings button is shown instead.
        if (netType == -1) {
            mScrollView.setVisibility(View.GONE);
            // The stub can only be inflated once, so later visits reuse the inflated view and just
            // make it visible again.
            if (mNetErrorview != null) {
                mNetErrorview.setVisibility(View.VISIBLE);
                Button netErrotButton = (Button) mNetErrorview.findViewById(R.id.bt_net_error);
                netErrotButton.setOnClickListener(this);
            } else {
                try {
                    // ViewStub.inflate replaces the stub in its parent and throws if the stub has
                    // no parent, for example after an earlier inflation.
                    mNetErrorview = mNetErrorViewStub.inflate();
                    Button netErrotButton = (Button) mNetErrorview.findViewById(R.id.bt_net_error);
                    netErrotButton.setOnClickListener(this);
                } catch (Exception e) {
                    // Setting a ViewStub visible inflates it if that has not happened yet, so this
                    // is a fallback way to show the error layout. The button listener is not
                    // attached on this path.
                    mNetErrorViewStub.setVisibility(View.VISIBLE);
                    Log.e(TAG, "[ErrorViewStub.inflate()]:: ", e);
                }
            }
        } else {
            // With a connection, setup runs only when a diagnosis is due. A view re-created while
            // the results are already showing keeps them as they are.
            if (needDiagnose) {
                if (mNetErrorViewStub != null) {
                    mNetErrorViewStub.setVisibility(View.GONE);
                }
                if (mNetErrorview != null) {
                    mNetErrorview.setVisibility(View.GONE);
                }
                mScrollView.setVisibility(View.VISIBLE);
                // The two follow-up error notes start hidden. setHttpLinkResult and
                // setHttpCDNResult show them only for the case where the lookup worked but the
                // request failed.
                mDiagnoseLinkError.setVisibility(View.GONE);
                mDiagnoseCDNError.setVisibility(View.GONE);
                // The scroll view is handed the radar view on every setup, before the animation
                // starts in executeDiagnose.
                mScrollView.setShaderRotateView(mShaderRotateView);
                setUserInfo();
            }
        }
        // Attached on every path, including no-network, so the hidden OS-row click counter always
        // works.
        mDiagnoseOS.setOnClickListener(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (needDiagnose) {
            // The diagnosis starts only when the presenter exists, it reports its run as
            // unfinished, and the scroll view is visible, which means a connection was found. In
            // every other case the screenshot and call buttons are simply shown.
            if (mPresenter != null && mScrollView != null
                    && !mPresenter.isDiagnoseFinish() && mScrollView.getVisibility() == View.VISIBLE) {
                // INVISIBLE, not GONE, hides the buttons while they keep their space, so the
                // layout does not shift when setDiagnoseResultInfo shows them.
                mDiagnoseScreenshot.setVisibility(View.INVISIBLE);
                mDiagnoseCustomer.setVisibility(View.INVISIBLE);
                executeDiagnose();
            } else {
                // Null only if the view was never inflated. Both buttons are bound together in
                // onCreateView, so checking one is enough.
                if (mDiagnoseScreenshot != null) {
                    mDiagnoseScreenshot.setVisibility(View.VISIBLE);
                    mDiagnoseCustomer.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Puts every row back to its pending text and color before the presenter starts, so a second
     * run never shows stale results. Tertiary color marks pending rows and secondary color marks
     * the verdict.
     */
    private void executeDiagnose() {
        mDiagnoseChecking_1.setText(APP.getString(R.string.diagnose_checking));
        mDiagnoseChecking_1.setTextColor(getResources().getColor(R.color.color_common_text_tertiary));
        mDiagnoseChecking_2.setText(APP.getString(R.string.diagnose_checking));
        mDiagnoseChecking_2.setTextColor(getResources().getColor(R.color.color_common_text_tertiary));
        mDiagnoseChecking_3.setText(APP.getString(R.string.diagnose_checking));
        mDiagnoseChecking_3.setTextColor(getResources().getColor(R.color.color_common_text_tertiary));
        mDiagnoseDnsResult.setText(APP.getString(R.string.diagnose_result_tip));
        mDiagnoseDnsResult.setTextColor(getResources().getColor(R.color.color_common_text_tertiary));
        mDiagnoseLinkResult.setText(APP.getString(R.string.diagnose_result_tip));
        mDiagnoseLinkResult.setTextColor(getResources().getColor(R.color.color_common_text_tertiary));
        mDiagnoseCDNResult.setText(APP.getString(R.string.diagnose_result_tip));
        mDiagnoseCDNResult.setTextColor(getResources().getColor(R.color.color_common_text_tertiary));
        mDiagnoseResult.setText(APP.getString(R.string.diagnose_result_tip));
        mDiagnoseResult.setTextColor(getResources().getColor(R.color.color_common_text_secondary));
        mShaderRotateView.startAnimation();
        // The tasks start one second after the animation, on the app's current handler. The
        // presenter then calls the set…Result methods below as each check ends.
        APP.getCurrHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mPresenter.startTasks();
            }
        }, 1000);

    }

    @SuppressLint("SetTextI18n")
    private void setUserInfo() {
        Context context = APP.getAppContext();
        String netType = NetTypeUtil.getNetworkType(context);
        // An empty network type shows the unknown-type label alone; otherwise the prefix label is
        // followed by the type.
        mDiagnoseNetType.setText(TextUtils.isEmpty(netType) ? APP.getString(R.string.diagnose_unknown_net_type) : APP.getString(R.string.diagnose_net_type_prefix) + netType);
        mDiagnoseBrand.setText(APP.getString(R.string.diagnose_phone_brand) + DeviceInfor.mModelNumber);
        mDiagnoseOS.setText(APP.getString(R.string.diagnose_phone_os) + Build.VERSION.RELEASE);
        String userName = Account.getInstance().getUserName();
        // A user name that is null or empty is replaced by the default name string.
        mDiagnoseUsername.setText(APP.getString(R.string.diagnose_username_tip) + (TextUtils.isEmpty(userName) ? APP.getString(R.string.diagnose_default_username) : userName));

    }

    /**
     * 设置DNS服务本地解析成功结果
     *
     * @param time
     * @param dnsServer
     */
    public void setDNServerSucessResult(long time, String dnsServer) {
        // The resolved server is wrapped in full-width parentheses after the IP label, matching
        // the other two check rows.
        mDiagnoseChecking_1.setText(APP.getString(R.string.diagnose_ip_tip) + "（" + dnsServer + "）");
        // The measured time is shown as is. For example, time 120 shows "120/ms" followed by the
        // normal label.
        mDiagnoseDnsResult.setText(time + "/ms " + APP.getString(R.string.diagnose_normal));
        mDiagnoseChecking_1.setTextColor(getResources().getColor(R.color.color_common_text_tertiary));
        mDiagnoseDnsResult.setTextColor(getResources().getColor(R.color.colorOther4));
    }

    /**
     * 设置DNS服务本地解析失败结果
     *
     * @param time
     */
    public void setDNSServerFailResult(long time) {
        mDiagnoseChecking_1.setText(APP.getString(R.string.diagnose_dns_abnormal_tip));
        mDiagnoseChecking_1.setTextColor(getResources().getColor(R.color.color_common_text_accent));
        // The shown time is read from the presenter's DNS-server task time rather than from the
        // time argument.
        mDiagnoseDnsResult.setText(mPresenter.getmDNSServerTaskTime() + "/ms " + APP.getString(R.string.diagnose_abnormal));
        mDiagnoseDnsResult.setTextColor(getResources().getColor(R.color.color_common_text_accent));
    }

    /**
     * 设置链接接口域名DNS服务解析结果
     *
     * @param time
     * @param dnsAddress
     * @param isLinkDNSLookUpTaskSuccess
     */
    public void setLinkDNSLookUpResult(long time, String dnsAddress, boolean isLinkDNSLookUpTaskSuccess) {
        // A failed lookup also fills the link result row as abnormal with its time. The lookup
        // outcome alone is enough to judge the link at that point.
        if (isLinkDNSLookUpTaskSuccess) {
            mDiagnoseChecking_2.setText(APP.getString(R.string.diagnose_ip_tip) + "（" + dnsAddress + "）");
            mDiagnoseChecking_2.setTextColor(getResources().getColor(R.color.color_common_text_tertiary));
        } else {
            mDiagnoseChecking_2.setText(APP.getString(R.string.diagnose_link_abnormal));
            mDiagnoseChecking_2.setTextColor(getResources().getColor(R.color.color_common_text_accent));
            mDiagnoseLinkResult.setText(time + "/ms " + APP.getString(R.string.diagnose_abnormal));
            mDiagnoseLinkResult.setTextColor(getResources().getColor(R.color.color_common_text_accent));
        }
    }

    /**
     * 设置访问CDN结果
     *
     * @param time
     * @param isCDNDNSLookUpTaskSucceed
     * @param responseValid
     */
    public void setHttpCDNResult(long time, boolean isCDNDNSLookUpTaskSucceed, boolean responseValid) {
        // Normal results use colorOther4 and abnormal ones the accent color, the same scheme as
        // the other result rows.
        if (responseValid) {
            mDiagnoseCDNResult.setText(time + "/ms " + APP.getString(R.string.diagnose_normal));
            mDiagnoseCDNResult.setTextColor(getResources().getColor(R.color.colorOther4));
        } else {
            mDiagnoseCDNResult.setText(time + "/ms " + APP.getString(R.string.diagnose_abnormal));
            mDiagnoseCDNResult.setTextColor(getResources().getColor(R.color.color_common_text_accent));
            // The CDN error note appears only when the lookup succeeded but the response was
            // invalid. When the lookup failed, the third checking row already shows the same
            // CDN-abnormal text from setCDNDNSLookUpResult.
            if (isCDNDNSLookUpTaskSucceed) {
                mDiagnoseCDNError.setVisibility(View.VISIBLE);
                mDiagnoseCDNError.setText(APP.getString(R.string.diagnose_cdn_abnormal));
            } else {
                mDiagnoseCDNError.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置访问链接接口结果
     *
     * @param time
     * @param isLinkDNSLookupTaskSuccess
     * @param responseVaild
     */
    public void setHttpLinkResult(long time, boolean isLinkDNSLookupTaskSuccess, boolean responseVaild) {
        if (responseVaild) {
            mDiagnoseLinkResult.setText(time + "/ms " + APP.getString(R.string.diagnose_normal));
            mDiagnoseLinkResult.setTextColor(getResources().getColor(R.color.colorOther4));
        } else {
            mDiagnoseLinkResult.setText(time + "/ms " + APP.getString(R.string.diagnose_abnormal));
            mDiagnoseLinkResult.setTextColor(getResources().getColor(R.color.color_common_text_accent));
            //针对解析成功，但访问接口失败的情况进行提示。
            if (isLinkDNSLookupTaskSuccess) {
                mDiagnoseLinkError.setVisibility(View.VISIBLE);
                mDiagnoseLinkError.setText(APP.getString(R.string.diagnose_link_abnormal));
            } else {
                mDiagnoseLinkError.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 设置CDN域名解析结果
     *
     * @param time
     * @param address
     * @param isCDNDNSLookUpSuccess
     */
    public void setCDNDNSLookUpResult(long time, String address, boolean isCDNDNSLookUpSuccess) {
        // Mirrors setLinkDNSLookUpResult for the third row. On failure it marks the CDN result row
        // abnormal too.
        if (isCDNDNSLookUpSuccess) {
            mDiagnoseChecking_3.setText(APP.getString(R.string.diagnose_ip_tip) + "（" + address + "）");
            mDiagnoseChecking_3.setTextColor(getResources().getColor(R.color.color_common_text_tertiary));
        } else {
            mDiagnoseChecking_3.setText(APP.getString(R.string.diagnose_cdn_abnormal));
            mDiagnoseChecking_3.setTextColor(getResources().getColor(R.color.color_common_text_accent));
            mDiagnoseCDNResult.setText(time + "/ms " + APP.getString(R.string.diagnose_abnormal));
            mDiagnoseCDNResult.setTextColor(getResources().getColor(R.color.color_common_text_accent));
        }
    }

    /**
     * 设置诊断结果信息
     *
     * @param isDiagnoseSuccess 诊断正常
     */
    public void setDiagnoseResultInfo(boolean isDiagnoseSuccess) {
        if (isDiagnoseSuccess) {
            mDiagnoseResult.setTextColor(getResources().getColor(R.color.color_common_text_secondary));
            mDiagnoseResult.setText(APP.getString(R.string.diagnose_result_normal));
        } else {
            mDiagnoseResult.setTextColor(getResources().getColor(R.color.color_common_text_accent));
            mDiagnoseResult.setText(APP.getString(R.string.diagnose_result_abnormal));
        }
        // Reveals the buttons hidden at the start of executeDiagnose, so a screenshot or call is
        // offered only after a verdict.
        mDiagnoseScreenshot.setVisibility(View.VISIBLE);
        mDiagnoseCustomer.setVisibility(View.VISIBLE);
        // The radar stops with the same success flag that picked the verdict text and color.
        mShaderRotateView.finish(isDiagnoseSuccess);
    }

    @Override
    public void onDestroy() {
        // Null when the view was never created. The animation is stopped before the superclass
        // tears the fragment down.
        if (mShaderRotateView != null) {
            mShaderRotateView.stopAnimation();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_net_error:
                mPresenter.jumpToNetSetting();
                break;
            case R.id.diagnose_tv_screenshot:
                // Clicks within 3000 ms of the last accepted one are ignored. For example, clicks
                // at 0 s and 2.5 s save once, and a third at 3.1 s saves again.
                if ((System.currentTimeMillis() - mLastClick) <= 3000) {
                    return;
                }
                mLastClick = System.currentTimeMillis();
                // The whole scroll view is passed, so the saved image covers all the diagnosis
                // rows.
                mPresenter.saveDiagnoseReultInGallery(mScrollView);
                break;
            case R.id.diagnose_tv_customer:
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_DIAL);
                    String phone = APP.getString(R.string.about_telphone);
                    // The number comes from a string resource and is placed in a dial intent,
                    // which only opens the dialer and does not place the call.
                    intent.setData(Uri.parse("tel:" + phone));
                    startActivity(intent);
                    // The slide animation is applied only while the fragment is still attached to
                    // an activity.
                    if (getActivity() != null) {
                        Util.overridePendingTransition(getActivity(), R.anim.push_left_in, R.anim.push_left_out);
                    }
                } catch (Exception e) {
                    // Any failure, such as no app handling the dial intent, ends in a toast
                    // instead of a crash.
                    APP.showToast(R.string.telphone_null);
                }
                break;
            case R.id.diagnose_tv_phone_os:
                // A gap over one second resets the count to zero, and that click itself is not
                // counted. The first click ever counts as 1, since the timestamp is still zero. So
                // 51 clicks, each within a second of the previous, bring the count to 51 and pass
                // the threshold.
                if (mClickTimeStamp != 0
                        && Math.abs(System.currentTimeMillis() - mClickTimeStamp) > 1000) {
                    mClickCountCopyRight = 0;
                } else {
                    mClickCountCopyRight++;
                }
                mClickTimeStamp = System.currentTimeMillis();
                if (mClickCountCopyRight > 50) {
                    // The flag is set and the toast shown on every further quick click once the
                    // count is past 50. The count is not reset afterwards.
                    DgConfig.mShowPluginInfo = true;
                    APP.showToast("ok");
                }
                break;
        }
    }

}
