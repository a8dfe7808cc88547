/*
 * Runs the Tencent Weibo token flow in a web view. The authorize page redirects to
 * ThirdWeb.REDIRECT_URI; that navigation is intercepted, and its token, expiry and openid are
 * rebuilt into a query string that OAuthV2Client parses. On success the parsed object becomes the
 * static oAuth that Share reads, the string and the time are kept through StatusUtil, and the
 * static listener is told. The screen closes either way.
 */
package com.aliyun.tuan;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.aliyun.tuan.listener.OnLoginCompleteListener;
import com.aliyun.tuan.util.StatusUtil;
import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.oauthv2.OAuthV2Client;

/**
 * 腾讯微博授权页。The provider answers with a redirect to ThirdWeb.REDIRECT_URI carrying
 * access_token, expires_in and openid; the response text is cached (StatusUtil.cacheQQWeibo, time in
 * ms with cacheQQWeiboTime) in the form OAuthV2Client.parseAccessTokenAndOpenId reads back.
 */
public class QqWeb extends BaseActivity {

	private static final String APP_KEY = "YOUR_QQWEIBO_APP_KEY";

	/**
	 * Shared across screens: Share posts with it, and Binging sets it to null when unbinding.
	 */
	public static OAuthV2 oAuth;

	public static OnLoginCompleteListener onLoginCompleteListener;

	public static OAuthV2 getOAuthV2() {
		return new OAuthV2();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qq_web);
		findViewById(R.id.qw_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.qw_wv);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the web view from loading the redirect address itself.
				if (url.startsWith(ThirdWeb.REDIRECT_URI)) {
					onRedirect(Uri.parse(url));
					return true;
				}
				return false;
			}
		});
		webView.loadUrl("http://open.t.qq.example/cgi-bin/oauth2/authorize?client_id=" + APP_KEY
				+ "&response_type=token&redirect_uri=" + Uri.encode(ThirdWeb.REDIRECT_URI));
	}

	private void onRedirect(Uri uri) {
		// Missing parameters become empty strings. For example, a redirect with only
		// access_token=abc gives "access_token=abc&expires_in=&openid=", and the parse then
		// decides whether that is enough.
		String response = "access_token=" + Uri.encode(value(uri, "access_token")) + "&expires_in="
				+ Uri.encode(value(uri, "expires_in")) + "&openid=" + Uri.encode(value(uri, "openid"));
		OAuthV2 oa = getOAuthV2();
		if (OAuthV2Client.parseAccessTokenAndOpenId(response, oa)) {
			oAuth = oa;
			StatusUtil.cacheQQWeibo(response);
			StatusUtil.cacheQQWeiboTime(String.valueOf(System.currentTimeMillis()));
			if (onLoginCompleteListener != null) {
				onLoginCompleteListener.onComplete();
			}
		} else {
			Log.e("QqWeb", "no token in " + uri);
			Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
		}
		// Closes after a failure too, so the caller gets only the toast and no listener call.
		finish();
	}

	private static String value(Uri uri, String name) {
		String v = uri.getQueryParameter(name);
		return v == null ? "" : v;
	}
}
