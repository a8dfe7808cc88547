package com.aliyun.tuan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.obrovel.android.constant.async.ImageAsyncTask;
import cn.obrovel.android.constant.callback.ImageAsyncTaskCallback;
import cn.obrovel.android.constant.utils.BitmapUtil;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.util.UUID;

/**
 * Web page for sign-in / daily outfit / 0-yuan pages under its own title, with back, refresh and a
 * WeChat share panel fed by the extras share_contents, share_url and share_pic.
 */
@SuppressLint("SetJavaScriptEnabled")
public class Qiandao_Brower extends BaseActivity {

	private static final String TAG = "Qiandao_Brower";

	private String APP_ID = "YOUR_WECHAT_APP_ID";// 填应用AppId

	private WebView mWebview;

	private View loading;

	private View share_layout;

	private IWXAPI api;

	private String title = "";

	private String share_contents = "";

	private String share_url = "";

	private Bitmap weixinbitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qiandao_brower);

		Intent intent = getIntent();
		String url = intent.getStringExtra(Browser.PARAM_NAME_URL);
		if (intent.getStringExtra(Browser.PARAM_NAME_TITLE) != null) {
			title = intent.getStringExtra(Browser.PARAM_NAME_TITLE);
		}
		if (intent.getStringExtra("share_contents") != null) {
			share_contents = intent.getStringExtra("share_contents");
		}
		if (intent.getStringExtra("share_url") != null) {
			share_url = intent.getStringExtra("share_url");
		}
		String share_pic = intent.getStringExtra("share_pic");

		TextView qiandao_title = (TextView) findViewById(R.id.qiandao_title);
		qiandao_title.setText(title);

		loading = findViewById(R.id.browser_loading);

		findViewById(R.id.qiandao_top_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.qiandao_top_refresh_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mWebview.reload();
			}
		});

		share();

		View shareButt = findViewById(R.id.shareButt);
		if (share_url.equals("")) {
			shareButt.setVisibility(View.GONE);
		} else {
			shareButt.setVisibility(View.VISIBLE);
		}
		shareButt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share_layout.setVisibility(View.VISIBLE);
			}
		});

		if (share_pic != null && !share_pic.equals("")) {
			ImageAsyncTask.getInstance().execute(new ImageAsyncTaskCallback() {
				@Override
				public void imageAsyncTaskFinish(String imageUrl, Bitmap bitmap) {
					if (bitmap != null) {
						weixinbitmap = bitmap;
					}
				}
			}, share_pic, UUID.randomUUID().toString());
		}

		mWebview = (WebView) findViewById(R.id.browser_webview);
		mWebview.getSettings().setBuiltInZoomControls(true);
		mWebview.getSettings().setSupportZoom(true);
		mWebview.getSettings().setUseWideViewPort(true);
		mWebview.getSettings().setJavaScriptEnabled(true);
		mWebview.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e(TAG, "点击:" + url);
				if (url.contains("/shop/doshare")) {
					share_layout.setVisibility(View.VISIBLE);
					view.stopLoading();
				}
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
		Log.e(TAG + " [URL]", url);
		mWebview.loadUrl(url);
	}

	private void share() {
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.registerApp(APP_ID);

		share_layout = findViewById(R.id.share_layout);
		share_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share_layout.setVisibility(View.GONE);
			}
		});

		findViewById(R.id.share_quxiao).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share_layout.setVisibility(View.GONE);
			}
		});

		findViewById(R.id.weixin_img).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share_layout.setVisibility(View.GONE);
				shareToWeixin(SendMessageToWX.Req.WXSceneSession);
			}
		});

		findViewById(R.id.quan_img).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				share_layout.setVisibility(View.GONE);
				shareToWeixin(SendMessageToWX.Req.WXSceneTimeline);
			}
		});
	}

	private void shareToWeixin(int scene) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = share_url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = share_contents;
		msg.thumbData = BitmapUtil.getBitmapBytes(weixinbitmap, false);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		req.scene = scene;
		api.sendReq(req);
	}

	// 微信分享
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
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
