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
 */
@SuppressLint("SetJavaScriptEnabled")
public class Browser02 extends BaseActivity {

	private static final String TAG = "Browser02";

	private WebView mWebview;

	private View loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.browser02);

		Intent intent = getIntent();
		String url = intent.getStringExtra(Browser.PARAM_NAME_URL);
		String title = intent.getStringExtra(Browser.PARAM_NAME_TITLE);

		TextView browser_title = (TextView) findViewById(R.id.browser_title22);
		browser_title.setText(title == null ? "" : title);

		loading = findViewById(R.id.browser_loading);

		findViewById(R.id.browser_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.refresh_button).setOnClickListener(new View.OnClickListener() {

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

		if (url == null) {
			url = "";
		}
		url = syncloginUrl(url);
		Log.e(TAG + " [URL]", url);
		mWebview.loadUrl(url);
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
