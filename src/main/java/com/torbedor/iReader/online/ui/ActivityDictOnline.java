/*
 * Shows an online dictionary page in a CustomWebView under a dark toolbar. onCreate reads the
 * "url" extra, and initWebView binds the view, attaches a DictWebViewListener and loads that URL
 * with its history cleared. The toolbar menu items drive back, forward and reload on that same web
 * view, and the navigation button stops any load in progress before the base class handles the
 * click.
 */
package com.torbedor.iReader.online.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.torbedor.iReader.tools.Util;
import com.torbedor.read.iReader.plugin.R;

public class ActivityDictOnline extends ActivityOnlineBase{
	private OnWebViewEventListener webViewListener = new DictWebViewListener(this);
	private String dictUrl;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dict_online);
		// The window background becomes fully transparent (colour 0) and the decor view loses its
		// background, so only the layout's own drawing shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		getWindow().getDecorView().setBackgroundDrawable(null);
		dictUrl = getIntent().getStringExtra("url");
		initWebView();
	}
	private void initWebView(){
		webView = (CustomWebView)findViewById(R.id.dict_webview);
		webView.init(webViewListener);
		loadDictUrl(dictUrl);
	}
	private void loadDictUrl(String url){
		// History is cleared before loading, so the back item cannot return to pages from an
		// earlier load.
		webView.clearHistory();
		webView.loadUrl(url);
	}
	@Override
	public void finish() {
		super.finish();
		// Leaving uses no enter animation and the options panel exit animation.
		Util.overridePendingTransition(this, 0, R.anim.options_panel_exit);
	}

	@Override
	public void onNavigationClick(View v) {
		try{
			webView.stopLoading();
		}catch (Throwable e){
			e.printStackTrace();
		}
		super.onNavigationClick(v);
	}
	
	@Override
	public boolean onToolMenuItemClick(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_dict_baidu_goback2_id:
			// The back and forward items return true even when there is nothing to navigate to, so
			// the base class never receives them.
			if(webView.canGoBack())
				webView.goBack();
			return true;
		case R.id.menu_dict_goforward2_id:
			if(webView.canGoForward())
				webView.goForward();
			return true;
		case R.id.menu_dict_refresh_id:
			webView.reload();
			return true;
		}
		return super.onToolMenuItemClick(item);
	}

	@Override
	public void assembleToolbar() {
		mToolbar.inflateMenu(R.menu.menu_dict);
		mToolbar.setNavigationIcon(R.drawable.dict_online_back);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The fixed dark toolbar colour is applied again on every resume; isThemeToolbar returns
		// false below.
		mToolbar.setBackgroundColor(0xFF222222);
	}
	
	@Override
	protected boolean isEnableGuesture() {
		return false;
	}
	@Override
	protected boolean isThemeToolbar() {
		return false;
	}

}
