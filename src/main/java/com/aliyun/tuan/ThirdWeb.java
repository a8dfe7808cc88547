/*
 * Runs a browser authorization for Sina Weibo or QQ, taking the mode from the static loginFlag.
 * onCreate copies that flag, resets both static result flags and loads the provider's authorize
 * page. onRedirect handles the intercepted redirect to REDIRECT_URI. A received token is stored as
 * JSON through StatusUtil and sets the matching result flag. Flags 2 and 8 then return RESULT_OK,
 * while flags 1 and 3 call thirdlogin and return Login's success or fail code once the reply
 * arrives. A redirect without a token returns the fail code at once.
 */
package com.aliyun.tuan;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.obrovel.android.constant.utils.WeiboUtil;

import com.aliyun.tuan.entity.User;
import com.aliyun.tuan.util.StatusUtil;

import java.util.UUID;

import org.json.JSONObject;

/**
 * 第三方授权页：loginFlag 1 新浪微博登录，2 新浪微博分享授权，3 QQ登录，8 QQ分享授权。
 * The provider's page answers with a redirect to REDIRECT_URI carrying access_token, expires_in and
 * openid; the token is cached through StatusUtil, and for the two login flags it signs the user in at
 * the shop (thirdlogin). Login reads the result code, the share callers read weibo_result / qq_result.
 */
public class ThirdWeb extends BaseActivity {

	public static final String REDIRECT_URI = "http://www.shop.example/oauth/callback";

	private static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

	/**
	 * Written by the caller just before starting this screen, and read once in onCreate.
	 */
	public static int loginFlag;

	public static boolean weibo_result;

	public static boolean qq_result;

	/**
	 * This run's own copy of loginFlag, so a later write by another caller does not change its
	 * mode.
	 */
	private int flag;

	private boolean isWeibo() {
		// Every other flag, such as 3 or 8, means QQ.
		return flag == 1 || flag == 2;
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.third_web);
		// A stale true would start another share when the caller reads the flags.
		weibo_result = false;
		qq_result = false;
		flag = loginFlag;

		// For example, flag 2 gives the title 新浪微博授权 and flag 3 gives QQ登录.
		String action = (flag == 1 || flag == 3) ? "登录" : "授权";
		((TextView) findViewById(R.id.third_title)).setText((isWeibo() ? "新浪微博" : "QQ") + action);
		findViewById(R.id.third_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		WebView webView = (WebView) findViewById(R.id.third_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(REDIRECT_URI)) {
					onRedirect(Uri.parse(url));
					return true;
				}
				return false;
			}
		});
		String authorize = isWeibo() ? "http://open.weibo.example/oauth2/authorize?client_id=" + WEIBO_APP_KEY
				: "http://graph.qq.example/oauth2.0/authorize?client_id=" + QQ_APP_ID;
		// response_type=token asks the provider to put the token in the redirect itself, so no
		// code exchange follows.
		webView.loadUrl(authorize + "&response_type=token&redirect_uri=" + Uri.encode(REDIRECT_URI));
	}

	private void onRedirect(Uri uri) {
		String token = uri.getQueryParameter("access_token");
		String expiresIn = uri.getQueryParameter("expires_in");
		String openid = uri.getQueryParameter("openid");
		Log.e("ThirdWeb", "redirect flag=" + flag + " openid=" + openid);
		if (TextUtils.isEmpty(token)) {
			Toast.makeText(this, "授权失败", Toast.LENGTH_SHORT).show();
			setResult(Login.THIRD_RESULT_CODE_FAIL);
			finish();
			return;
		}
		// PostsDetail reads these back with getString and Long.parseLong; binging_time is in seconds.
		JSONObject json = new JSONObject();
		try {
			json.put("access_token", token);
			// A missing expiry is stored as "0" so that the later Long.parseLong still succeeds.
			json.put("expires_in", TextUtils.isEmpty(expiresIn) ? "0" : expiresIn);
			json.put("binging_time", String.valueOf(System.currentTimeMillis() / 1000));
			if (!isWeibo()) {
				json.put("qq_openid", openid == null ? "" : openid);
			}
		} catch (Exception e) {
			Log.e("ThirdWeb", e.toString());
		}
		if (isWeibo()) {
			StatusUtil.cacheWeibo(json.toString());
			// Share's Sina Weibo path posts with this static token.
			WeiboUtil.OAUTH_TOKEN = token;
			weibo_result = true;
		} else {
			StatusUtil.cacheQQ(json.toString());
			qq_result = true;
		}
		// Only the two login flags wait on the network; the share flags finish at once with
		// RESULT_OK.
		if (flag == 1 || flag == 3) {
			thirdLogin(isWeibo() ? "sina" : "qq", openid == null ? "" : openid, token);
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	private void thirdLogin(String type, String openid, String token) {
		loadShow("登录中");
		JsonDataAsyncTaskCallback callback = new JsonDataAsyncTaskCallback() {
			@Override
			public void jsonDataAsyncTaskFinish(String content, String key) {
				loadHide();
				try {
					JSONObject json = new JSONObject(content);
					// Only a status of "1" counts as failure. Any other status, including a
					// missing one, is treated as success, and the reply becomes the signed-in
					// User.
					if ("1".equals(json.optString("status"))) {
						Toast.makeText(ThirdWeb.this, "登录失败:" + json.optString("error"), Toast.LENGTH_SHORT).show();
						setResult(Login.THIRD_RESULT_CODE_FAIL);
					} else {
						MZApplictation.user = new User(json);
						Toast.makeText(ThirdWeb.this, "登录成功", Toast.LENGTH_SHORT).show();
						setResult(Login.THIRD_RESULT_CODE_SUCCESS);
					}
				} catch (Exception e) {
					Toast.makeText(ThirdWeb.this, "连接错误", Toast.LENGTH_SHORT).show();
					setResult(Login.THIRD_RESULT_CODE_FAIL);
				}
				// The result code is set on every branch before finish runs.
				finish();
			}
		};
		// The openid and the token are URL-encoded; type is always either "sina" or "qq".
		JsonDataAsyncTask.getInstance().get(callback,
				"http://www.shop.example/f/mobile/thirdlogin?type=" + type + "&openid=" + Uri.encode(openid)
						+ "&access_token=" + Uri.encode(token), null, UUID.randomUUID().toString());
	}
}
