/*
 * Builds the content of a fee dialog by hosting a WebFragment inside an inflated layout, and hands
 * out the listeners a ZYDialog needs to drive it. A factory method runs initView, which steps the
 * fragment through its creation callbacks by hand; the caller then takes getRootView and the
 * listeners. Before the dialog shows, the page is loaded either from the feeId, HTML and url given
 * here or, when feeId is empty, from FeeManager's current fee data. The close button and the back
 * key act through the web view, and dismissal removes and tears down the fragment, so one helper
 * serves a single show.
 */
package com.torbedor.iReader.ui.view.widget.dialog.helper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.app.UrlUtil;
import com.torbedor.iReader.core.fee.FeeOrder;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.online.ui.CustomWebView;
import com.torbedor.iReader.online.ui.OnWebViewEventListener;
import com.torbedor.iReader.tools.StringUtil;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.WebFragment;
import com.torbedor.iReader.ui.fragment.base.FragmentHost;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYKeyListener;
import com.torbedor.iReader.ui.view.widget.dialog.OnZYShowListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.read.iReader.plugin.R;

import java.lang.ref.WeakReference;

public class FeeDialogHelper
{
    /**
     * Held weakly so the helper does not keep the activity alive; every use checks that it has not
     * been cleared.
     */
    private WeakReference<Activity>     activityRef;
    String                        htmlContent;
    String                        feeId;
    String                        url;
    WebFragment                   webFragment;
    CustomWebView                 webView;
    TextView                      orderTitle;
    private ViewGroup                   rootView;
    OnFeeCancelListener                 cancelListener;

    public interface OnFeeCancelListener
    {
        void onCancel(String feeId);
    }

    /**
     * With no feeId the fields hold empty strings, which later selects the FeeManager branch in
     * onBeforeShow.
     */
    private FeeDialogHelper(Activity mActivity, OnFeeCancelListener cancelListener)
    {
        activityRef = new WeakReference<>(mActivity);
        this.cancelListener = cancelListener;
        htmlContent = "";
        feeId = "";
        url = "";
        initView();
    }

    private FeeDialogHelper(Activity mActivity, String feeId, String htmlContent, String url, OnFeeCancelListener cancelListener)
    {
        activityRef = new WeakReference<>(mActivity);
        this.cancelListener = cancelListener;
        this.htmlContent = htmlContent;
        this.feeId = feeId;
        this.url = url;
        initView();
    }

    public static FeeDialogHelper newInstance(Activity mActivity, OnFeeCancelListener cancelListener)
    {
        return new FeeDialogHelper(mActivity, cancelListener);
    }

    public static FeeDialogHelper newInstance(Activity mActivity, String feeId, String htmlContent, String url, OnFeeCancelListener cancelListener)
    {
        return new FeeDialogHelper(mActivity, feeId, htmlContent, url, cancelListener);
    }

    @SuppressLint("InflateParams")
    private void initView()
    {
        // If the activity is already gone nothing is built, and rootView, webFragment and webView
        // stay null.
        if (activityRef != null && activityRef.get() != null)
        {
            LayoutInflater flater = LayoutInflater.from(activityRef.get());
            rootView = (ViewGroup) flater.inflate(R.layout.online, null);
            rootView.findViewById(R.id.online_title).setVisibility(View.VISIBLE);
            webFragment = new WebFragment();
            // The fragment is never added through a fragment transaction; this host is created
            // here, and the calls below run onAttach, onCreate, onCreateView, onViewCreated and
            // onActivityCreated in that order.
            FragmentHost mFragmentImpl = new FragmentHost(activityRef.get(), null, 0)
            {
            };
            Util.setField(webFragment, "mHost", mFragmentImpl);
            webFragment.onAttach(activityRef.get());
            webFragment.onCreate(null);
            ViewGroup fragView = FragmentHost.wrapView(webFragment.onCreateView(flater, rootView, null));
            Util.setField(webFragment, "mView", fragView);
            webFragment.onViewCreated(fragView, null);
            webFragment.onActivityCreated(null);
            orderTitle = (TextView) rootView.findViewById(R.id.tv_order_title);
            ZYDialog.setTagOnZYClick(rootView.findViewById(R.id.online_fee_x));
            // The web view is initialised before the title bar and loading view are hidden and
            // before it is cached in webView.
            webFragment.getWebView().init(webViewListener);
            webFragment.getTitleBar().setVisibility(View.GONE);
            webFragment.getLoadingView().hide();
            webView = webFragment.getWebView();
            ViewGroup mLayout = (ViewGroup) rootView.findViewById(R.id.online_layout);
            mLayout.addView(fragView);
        }
    }

    public ViewGroup getRootView()
    {
        return rootView;
    }

    /**
     * The close view's id is the only one handled; the view is passed to ZYDialog.setTagOnZYClick
     * in initView. Closing reports the current feeId to the cancel listener before dismissing.
     */
    public OnZYClickListener getZYClickListener()
    {
        return new OnZYClickListener()
        {
            @Override
            public void onClick(ZYDialog dialog, View v)
            {
                switch (v.getId())
                {
                    case R.id.online_fee_x:
                        if (cancelListener != null)
                        {
                            cancelListener.onCancel(feeId);
                        }
                        dialog.dismiss();
                        break;
                }
            }
        };
    }

    public OnZYShowListener getZYShowListener()
    {
        return new OnZYShowListener()
        {
            @Override
            public void onBeforeShow(ZYDialog dialog)
            {
                FeeOrder feeData = FeeManager.getInstance().getCurrentFeeData(); // 当前的 fee 数据对象
                // An empty feeId means no page was supplied, so the current fee order from
                // FeeManager is shown instead; if there is none, the dialog cancels and dismisses
                // itself before anything loads.
                if (StringUtil.isEmpty(feeId))
                {
                    String baseUrl;
                    if (feeData != null)
                    {
                        // The base URL is the order URL with parameters appended and then
                        // formatted, while the raw order URL is passed as the history URL.
                        baseUrl = UrlUtil.formatUrl(URL.appendURLParam(feeData.getUrl()));
                        webView.loadDataWithBaseURL(baseUrl, feeData.getContent(), "text/html", "utf-8", feeData.getUrl());
                    }
                    else
                    {
                        if (cancelListener != null)
                        {
                            cancelListener.onCancel(feeId);
                        }
                        dialog.dismiss();
                    }
                }
                else
                {
                    String baseUrl = UrlUtil.formatUrl(URL.appendURLParam(url));
                    webView.loadDataWithBaseURL(baseUrl, htmlContent, "text/html", "utf-8", url);
                }
            }

            @Override
            public void onAfterShow(ZYDialog dialog)
            {

            }
        };
    }

    /**
     * The removal is committed allowing state loss, so it still goes through if the activity has
     * already saved its state.
     */
    public DialogInterface.OnDismissListener getDismissListener()
    {
        return new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                if (webFragment != null && activityRef.get() != null)
                {
                    activityRef.get().getFragmentManager().beginTransaction().remove(webFragment).commitAllowingStateLoss();
                }
                // The fragment was run by hand, so its teardown is run by hand too, in the
                // framework's order.
                if (webFragment != null)
                {
                    webFragment.onDestroyView();
                    webFragment.onDestroy();
                    webFragment.onDetach();
                }
            }
        };
    }

    public OnZYKeyListener getZYKeyDownListener()
    {
        return new OnZYKeyListener()
        {
            @Override
            public boolean onKeyDown(ZYDialog dialog, int keyCode, KeyEvent event)
            {
                // Back steps through the web view's history while it can, consuming the key; at
                // the first page it returns false and leaves the key to the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK)
                {

                    if (webView != null && webView.canGoBack())
                    {
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        };
    }

    /**
     * Instance initialisers run before the constructor body, so this listener already exists when
     * the constructors call initView, despite being declared last.
     */
    private OnWebViewEventListener  webViewListener = new OnWebViewEventListener()
    {
        @Override
        public void onPageTitle(WebView view, String title)
        {
        }

        @Override
        public void onPageStart(WebView view, String url, Bitmap favicon)
        {
        }

        @Override
        public void onPageLoad(WebView view, String url)
        {

        }
    };
}
