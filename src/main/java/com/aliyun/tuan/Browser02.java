package com.aliyun.tuan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.obrovel.android.constant.utils.EncryptUtil;

/**
 * Web page (cart, payment, order detail ...) under its own title, with back and refresh. When signed
 * in, a shop page is opened through the synclogin URL so the page shares the login.
 * Qiandao_Brower builds on it with its own layout and a share panel.
 */
@SuppressLint("SetJavaScriptEnabled")
public class Browser02 extends BaseActivity {

	private static final String TAG = "Browser02";

	private WebView mWebview;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setUp();
	}

	/**
	 * Lays the screen out and opens its page.
	 */
	protected void setUp() {
		setContentView(R.layout.browser02);
		showPage(R.id.browser_title22, R.id.browser_back, R.id.refresh_button,
				syncloginUrl(getIntent().getStringExtra(Browser.PARAM_NAME_URL)));
	}

	/**
	 * Shows the extra param_name_title in the title view, wires back and refresh, and loads url in
	 * browser_webview with browser_loading shown while a page loads.
	 */
	protected void showPage(int titleId, int backId, int refreshId, String url) {
		((TextView) findViewById(titleId)).setText(getIntent().getStringExtra(Browser.PARAM_NAME_TITLE));
		final View loading = findViewById(R.id.browser_loading);

		findViewById(backId).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(refreshId).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWebview.reload();
			}
		});

		mWebview = (WebView) findViewById(R.id.browser_webview);
		mWebview.getSettings().setBuiltInZoomControls(true);
		mWebview.getSettings().setSupportZoom(true);
		mWebview.getSettings().setUseWideViewPort(true);
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e(TAG, "点击:" + url);
				onLink(view, url);
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loading.setVisibility(View.GONE);
			}
		});

		Log.e(TAG + " [URL]", url);
		mWebview.loadUrl(url);
	}

	/**
	 * A link the page follows; the web view then loads it.
	 */
	protected void onLink(WebView view, String url) {
	}

	/**
	 * A shop page (m.shop / m.groupbuy) is wrapped in that site's synclogin URL when signed in.
	 */
	private String syncloginUrl(String url) {
		if (MZApplictation.user == null || url.contains("/f/mobile/synclogin")) {
			return url;
		}
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return url;
		}
		String site;
		if (host.endsWith("shop.example")) {
			site = "http://m.shop.example";
		} else if (host.endsWith("groupbuy.example")) {
			site = "http://m.groupbuy.example";
		} else {
			return url;
		}
		String md5 = EncryptUtil.md5(MZApplictation.user.getUid() + ":"
				+ MZApplictation.user.getUsersecretcode());
		return site + "/f/mobile/synclogin?uid=" + MZApplictation.user.getUid() + "&code=" + md5
				+ "&url=" + Uri.encode(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebview.canGoBack()) {
			mWebview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
