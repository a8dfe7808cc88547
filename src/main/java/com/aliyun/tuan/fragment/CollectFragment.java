/*
 * Shows the gold-gift web page in a WebView and, when the app has a logged-in user, signs that
 * user in on the site first. Each load builds a URL. With a user, it is the sync-login address
 * carrying the uid and an MD5 code, with the gift page appended as the url parameter; without a
 * user, it is the gift page alone. The refresh button, the static clearCookie and a successful
 * login result all rebuild that URL and reload the page. The WebView and the URL are static so
 * that clearCookie can reach them without an instance.
 */
package com.aliyun.tuan.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrovel.android.constant.utils.EncryptUtil;

import com.aliyun.tuan.LoginFragmentActivity;
import com.aliyun.tuan.MZApplictation;
import com.aliyun.tuan.R;

@SuppressLint("SetJavaScriptEnabled")
public class CollectFragment extends BaseFragment {

	private static final String TAG = "CollectFragment";

	public static CollectFragment newInstance() {
		CollectFragment fragment = new CollectFragment();
		return fragment;
	}

	private TextView mTitleTv;
	/**
	 * Assigned in onCreateView and cleared in onDestroy, so static callers must check it for null,
	 * as clearCookie does.
	 */
	static WebView mWebview;
	/**
	 * Holds the last built target; every load path overwrites it before calling loadUrl.
	 */
	private static String url = "";
	private static String gold_gift = "http://m.groupbuy.example/f/gold/gold_gift";
	/**
	 * Request code for the login screen, matched in onActivityResult.
	 */
	public static final int LOGIN_CODE = 1;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_collect, container, false);
		if (MZApplictation.user != null) {
			// Example: uid 42 gives the code EncryptUtil.md5 of "42:" plus the secret code. The
			// page then loads synclogin?uid=42&code=<that hash>&url= followed by the gift page URL
			// with ?wirelessApp.
			String key = EncryptUtil.md5(MZApplictation.user.getUid() + ":" + MZApplictation.user.getUsersecretcode());
			String synclogin = "http://m.groupbuy.example/f/mobile/synclogin?uid=" + MZApplictation.user.getUid() + "&code="
					+ key + "&url=";

			url = synclogin + gold_gift + "?wirelessApp";
		} else {
			url = gold_gift + "?wirelessApp";
		}
		Log.e("gold_gift----11111111---", gold_gift);

		ImageView right_img = (ImageView) v.findViewById(R.id.right_img);
		right_img.setVisibility(View.VISIBLE);
		right_img.setBackgroundResource(R.drawable.qiandao_refush);
		// Rebuilds the URL on each click, so a login or logout since the view was created is
		// picked up. mWebview is assigned below, before any click can arrive.
		right_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MZApplictation.user != null) {
					String key = EncryptUtil.md5(MZApplictation.user.getUid() + ":"
							+ MZApplictation.user.getUsersecretcode());
					String synclogin = "http://m.groupbuy.example/f/mobile/synclogin?uid=" + MZApplictation.user.getUid()
							+ "&code=" + key + "&url=";

					url = synclogin + gold_gift + "?wirelessApp";
				} else {
					url = gold_gift + "?wirelessApp";
				}
				mWebview.loadUrl(url);
			}

		});
		mWebview = (WebView) v.findViewById(R.id.gift_browser_webview);
		mWebview.getSettings().setBuiltInZoomControls(true);// 显示放大缩小
		mWebview.getSettings().setSupportZoom(true);// 可以缩放
		mWebview.getSettings().setUseWideViewPort(true);// 使用宽视口
		mWebview.getSettings().setJavaScriptEnabled(true);

		// Without a user, session and persistent cookies are dropped so the page does not keep an
		// earlier account's web session. CookieSyncManager.createInstance must run before
		// getInstance.
		if (MZApplictation.user == null) {
			CookieSyncManager.createInstance(getActivity());
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeSessionCookie();
			cookieManager.removeAllCookie();
			CookieSyncManager.getInstance().sync();
		}

		// These overrides only pass through to the default behaviour.
		mWebview.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onRequestFocus(WebView view) {
				super.onRequestFocus(view);
			}

		});

		mWebview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Log.e("shouldOverrideUrlLoading:", url + "");

				if (MZApplictation.user == null) {
					Log.e("未登录 MZApplictation.user ==null:", url + "");
					if (url.contains("http://m.groupbuy.example/f/member/login")) {
						Intent intent = new Intent(getActivity(), LoginFragmentActivity.class);
						startActivityForResult(intent, LOGIN_CODE);
						view.stopLoading();
					}
				} else {
					Log.e("已登录:", url + "");
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

		});

		// The first load runs after both clients are set, so the login check covers the first page
		// too.
		mWebview.loadUrl(url);
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initViews(View view) {
		mTitleTv = (TextView) view.findViewById(R.id.title_tv);
		mTitleTv.setText(R.string.collect);
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The static reference must not keep this screen's WebView, and its activity, alive
		if (mWebview != null && mWebview.getContext() == getActivity()) {
			mWebview = null;
		}
	}

	/**
	 * Static so it can run without a fragment instance. With no user it first wipes all cookies;
	 * in either case it reloads the stored WebView, if there is one, with a freshly built URL.
	 */
	public static void clearCookie(Activity context) {
		if (MZApplictation.user == null) {
			Log.e(TAG, "MZApplictation.user=");
			CookieSyncManager.createInstance(context);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeSessionCookie();
			cookieManager.removeAllCookie();
			CookieSyncManager.getInstance().sync();
			if (mWebview != null) {
				if (MZApplictation.user != null) {
					String key = EncryptUtil.md5(MZApplictation.user.getUid() + ":"
							+ MZApplictation.user.getUsersecretcode());
					String synclogin = "http://m.groupbuy.example/f/mobile/synclogin?uid=" + MZApplictation.user.getUid()
							+ "&code=" + key + "&url=";

					url = synclogin + gold_gift + "?wirelessApp";
				} else {
					url = gold_gift + "?wirelessApp";
				}

				mWebview.loadUrl(url);
			}
		} else {
			if (mWebview != null) {
				if (MZApplictation.user != null) {
					String key = EncryptUtil.md5(MZApplictation.user.getUid() + ":"
							+ MZApplictation.user.getUsersecretcode());
					String synclogin = "http://m.groupbuy.example/f/mobile/synclogin?uid=" + MZApplictation.user.getUid()
							+ "&code=" + key + "&url=";

					url = synclogin + gold_gift + "?wirelessApp";
				} else {
					url = gold_gift + "?wirelessApp";
				}
				mWebview.loadUrl(url);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.e(TAG, "onResume=");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e(TAG, "requestCode=" + requestCode + "----resultCode=" + resultCode);
		switch (requestCode) {
		case LOGIN_CODE:
			// A cancelled login leaves the page as it was; RESULT_OK reloads it, with the
			// sync-login prefix if a user is now set.
			if (resultCode == Activity.RESULT_OK) {
				url = "";
				if (MZApplictation.user != null) {
					String key = EncryptUtil.md5(MZApplictation.user.getUid() + ":"
							+ MZApplictation.user.getUsersecretcode());
					String synclogin = "http://m.groupbuy.example/f/mobile/synclogin?uid=" + MZApplictation.user.getUid()
							+ "&code=" + key + "&url=";

					url = synclogin + gold_gift + "?wirelessApp";
				} else {
					url = gold_gift + "?wirelessApp";
				}
				mWebview.loadUrl(url);
			}
			break;
		default:
			break;
		}
		// Other request codes are only logged before the base class handles them.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
}
