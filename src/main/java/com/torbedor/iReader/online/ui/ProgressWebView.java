/*
 * Swipe-to-refresh layout that wraps a CustomNestWebView, with a loading page and an error page
 * laid over it. Web view events go first to ProgressWebViewEventListener, which drives the refresh
 * spinner, the error page and the loading page, and then to the listener set by the owner. The
 * refresh gesture stays disabled while the loading page is present or refresh is locked. URL loads
 * can be intercepted through UrlOverrideListener.
 */
package com.torbedor.iReader.online.ui;

import android.content.Context;
import android.os.Handler;
import android.support.extend.swipeRefreshLayout.MultiSwipeRefreshLayout;
import android.support.extend.swipeRefreshLayout.ZYSwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.torbedor.iReader.theme.listener.OnThemeChangedListener;
import com.torbedor.iReader.theme.loader.ThemeManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.view.CustomNestWebView;
import com.torbedor.iReader.ui.view.widget.CommonLoadingPage;
import com.torbedor.read.iReader.plugin.R;

/**
 * 带进度条的 WebView
 */
public class ProgressWebView extends MultiSwipeRefreshLayout implements CustomWebView.LoadUrlProcesser, OnThemeChangedListener {

	/**
	 * When shouldOverrideUrl returns true, processUrl reports the URL to the web view as handled.
	 */
	public interface UrlOverrideListener {

		public boolean shouldOverrideUrl(ProgressWebView progressWebView, String url);
	}

	protected CustomWebView webView; // WebView
	protected View errorPage = null; // 失败页面
	protected View loadingPage = null; // 正在载入页面
	/**
	 * Passed to each CustomNestWebView created here; only the third constructor can set it to
	 * false.
	 */
	private boolean nestScrollEnabled = true; // NestedScrollingChild

	/**
	 * The internal listener reads this before it starts the spinner on events 1 and 8.
	 */
	public boolean pullRefreshEnabled; // 是否允许下拉刷新
	private Context context;
	OnWebViewEventListener externalEventListener;
	/**
	 * Checked when the loading page is removed, so that removal leaves the layout disabled while
	 * refresh is locked.
	 */
	boolean refreshLocked; // true 表示这个控件不允许刷新
	private UrlOverrideListener urlOverrideListener;
	LoadFinishListener loadFinishListener;
	/**
	 * Posted by the internal listener when a load ends, to stop the spinner or remove the loading
	 * page.
	 */
	Runnable refreshCheckTask = new RefreshCheckRunnable(this);
	private Runnable removeErrorPageTask = new RemoveErrorPageRunnable(this);
	/**
	 * Handed to the web view by init; resetWebViewEventListener can give the web view a different
	 * listener.
	 */
	private OnWebViewEventListener internalEventListener = new ProgressWebViewEventListener(this);

	public ProgressWebView(Context context) {
		super(context);
		this.context = context;
		// Each constructor stores the context before init, because initWebView builds its views
		// from it.
		init();
	}

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public ProgressWebView(Context context, boolean nestScrollEnabled) {
		super(context);
		this.context = context;
		this.nestScrollEnabled = nestScrollEnabled;
		init();
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Clamps the index from the superclass to the last child; for example, with 3 children an
		// index of 3 becomes 2.
		i = super.getChildDrawingOrder(childCount, i);
		if (i >= childCount)
			return childCount - 1;
		return i;
	}

	/**
	 * Adds the web view first and the loading page after it, so the loading page is drawn on top.
	 * addLoadingPage also disables the refresh gesture.
	 */
	protected void initWebView() {
		setColorSchemeResources(R.color.color_common_text_accent);
		try {
			webView = new CustomNestWebView(context, nestScrollEnabled);
		} catch (Throwable e) {
			webView = new CustomNestWebView(context, nestScrollEnabled);
		}
		FrameLayout.LayoutParams lc = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(webView, lc);
		webView.setLoadUrlProcesser(this);
		addLoadingPage();
	}

	/**
	 * initWebView must run first, since it creates webView. The internal listener is then
	 * registered as the web view's event receiver.
	 */
	private void init() {
		initWebView();
		pullRefreshEnabled = true;
		refreshLocked = false;
		setSwipeableChildren(webView);
		webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setShowImage(true);
		webView.init(internalEventListener);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both overlay pages are measured with the same specs and laid out to cover the whole
		// measured area on every measure pass.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (errorPage != null) {
			errorPage.measure(widthMeasureSpec, heightMeasureSpec);
			errorPage.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
		}
		if (loadingPage != null) {
			loadingPage.measure(widthMeasureSpec, heightMeasureSpec);
			loadingPage.layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
		}
	}

	/**
	 * 处理返回键
	 * 
	 * @return 优先处理 WebView 返回,返回true 不处理，返回false 处理
	 */
	public boolean onBackPressed() {
		// 如果下拉刷新在刷新则停止
		if (this.isRefreshing()) {
			// A running refresh is stopped and the back press is consumed without navigating.
			setRefreshing(false);
			return true;
		} else if (!webView.isRemoveCurrPage() && webView.back()) {
			setPullRefreshEnabled(true);
			return true;
		}
		return false;
	}

	/**
	 * 设置 WebView 的状态管理器
	 * 
	 * @param l
	 *            WebView 的事件监听器
	 */
	public void setWebViewEventListener(OnWebViewEventListener l) {
		this.externalEventListener = l;
	}

	/**
	 * @return 返回WebView对象
	 */
	public CustomWebView getWebView() {
		return webView;
	}

	/**
	 * 显示错误页面
	 */
	protected void showErrorPage() {
		// A pending delayed removal is cancelled first, so a hide scheduled just before cannot
		// remove the page being shown now.
		Handler h = this.getHandler();
		if (h != null) {
			h.removeCallbacks(removeErrorPageTask);
		}
		int count = this.getChildCount();
		if (count > 3)
			return;// 四层及以上时不添加
		initErrorPage();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The page is detached from any earlier parent first, because addView throws for a view
		// that already has a parent.
		if (errorPage.getParent() != null) {
			((ViewGroup) errorPage.getParent()).removeView(errorPage);
		}
		addView(errorPage, lp);
	}

	/**
	 * 隐藏错误页面
	 */
	protected void hideErrorPageDelayed() {
		Handler h = this.getHandler();
		if (h != null) {
			// A showErrorPage call within the 200 ms cancels this removal.
			h.postDelayed(removeErrorPageTask, 200);
		}
	}

	/**
	 * 初始化错误页面
	 */
	protected void initErrorPage() {
		// The page is inflated once and reused; a tap on either the retry image or the retry
		// button reloads through one ErrorRetryClickListener.
		if (errorPage == null) {
			errorPage = View.inflate(context, R.layout.online_error, null);
			ErrorRetryClickListener retryListener = new ErrorRetryClickListener(this);
			try {
				View retry = errorPage.findViewById(R.id.online_error_img_retry);
				View errorRetry = errorPage.findViewById(R.id.online_error_btn_retry);
				errorRetry.setOnClickListener(retryListener);
				retry.setOnClickListener(retryListener);
			} catch (Throwable e) {
				LOG.e("initErrorPage", e);
			}
		}
	}

	// 是否存在加载页
	protected boolean hasLoadingPage() {
		// True from construction until RemoveLoadingPageRunnable clears the field.
		return (loadingPage != null);
	}

	protected void addLoadingPage() {
		loadingPage = new CommonLoadingPage(getContext());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(loadingPage, lp);
		// Disabling the layout blocks the refresh gesture while the loading page covers the web
		// view.
		setEnabled(false);
	}

	protected void removeLoadingPageDelayed(boolean postDelay) {
		// postDelay true waits 200 ms; false posts with no delay, so removal runs on a later pass
		// of the message loop.
		postDelayed(new RemoveLoadingPageRunnable(this), postDelay ? 200 : 0);
	}

	// 停止加载
	public void stopAndClear() {
		webView.stopLoading();
		webView.clearView();
	}

	public void loadUrl(String url) {
		webView.loadUrl(url);
	}

	public void setCacheMode(int cacheMode) {
		webView.setCacheMode(cacheMode);
	}

	/**
	 * 打开/关闭下拉刷新
	 */
	public void setPullRefreshEnabled(boolean enabled) {
		pullRefreshEnabled = enabled;
	}

	/**
	 * 用户手工停止加载，主要是停止下拉刷新
	 */
	public boolean stopLoadingByUser() {
		// Returns true only when a pull refresh was running and got stopped; an exception from the
		// web view gives false.
		if (webView == null)
			return false;
		try {
			webView.stopLoading();
			if (isRefreshing()) {
				setRefreshing(false);
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public boolean processUrl(CustomWebView webView, String url) {
		// With no listener set, no URL is overridden.
		return urlOverrideListener != null && urlOverrideListener.shouldOverrideUrl(this, url);
	}

	public void setUrlOverrideListener(UrlOverrideListener listener) {
		this.urlOverrideListener = listener;
	}

	@Override
	public void onThemeChanged(boolean night) {
		int color = ThemeManager.getInstance().getColor(R.color.theme_color_font);
		setColorSchemeColors(color);
	}

	/**
	 * 锁定下拉刷新
	 */
	public void lockRefresh() {
		// Setting the flag as well as disabling keeps the layout disabled when the loading page is
		// removed later.
		refreshLocked = true;
		setEnabled(false);
	}

	/**
	 * 解锁下拉刷新
	 */
	public void unlockRefresh() {
		refreshLocked = false;
		setEnabled(true);
	}

	/**
	 * Hands the given listener to the web view's init and removes the loading page with no delay.
	 */
	public void resetWebViewEventListener(OnWebViewEventListener listener) {
		if (webView != null)
			webView.init(listener);
		removeLoadingPageDelayed(false);
	}

	public void setLoadFinishListener(LoadFinishListener listener) {
		loadFinishListener = listener;
	}

	public interface LoadFinishListener {
		void onPageLoaded();
	}

	public OnWebViewEventListener getEventListener() {
		return externalEventListener;
	}

	public void setEventListener(OnWebViewEventListener l) {
		setWebViewEventListener(l);
	}

	/**
	 * 重新加载当前页面
	 */
	public void refresh() {
		webView.reload();
	}

	public OnWebViewEventListener getInternalEventListener() {
		return internalEventListener;
	}

	public ZYSwipeRefreshLayout getRefreshLayout() {
		// This layout is itself the refresh layout, so it returns itself.
		return this;
	}
}
