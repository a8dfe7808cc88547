/*
 * Reuses Browser02's page setup with its own layout and ids, loading the URL extra unchanged, and
 * adds a WeChat share panel. setUp gathers the share extras, wires the panel and starts loading
 * the thumbnail in the background, and only then shows the page. The panel opens from the share
 * button or from a page link containing /shop/doshare, and each share target hides it before
 * sending. The message carries the title, contents and URL extras plus whatever thumbnail has
 * arrived.
 */
package com.aliyun.tuan;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;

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
 * Web page for sign-in / daily outfit / 0-yuan pages: a Browser02 in its own layout, without the
 * synclogin wrap (its callers sign the URL in themselves), with a WeChat share panel fed by the extras
 * share_contents, share_url and share_pic.
 */
public class Qiandao_Brower extends Browser02 {

	private String APP_ID = "YOUR_WECHAT_APP_ID";// 填应用AppId

	private View share_layout;

	private IWXAPI api;

	/**
	 * These default to empty strings rather than null, so a missing extra still gives a usable
	 * message and the equals check on share_url cannot throw.
	 */
	private String title = "";

	private String share_contents = "";

	private String share_url = "";

	private Bitmap weixinbitmap;

	@Override
	protected void setUp() {
		// Replaces Browser02.setUp entirely, so the synclogin wrapping is skipped.
		setContentView(R.layout.qiandao_brower);

		Intent intent = getIntent();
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

		// share must run before showPage, because it looks up share_layout, which onLink uses as
		// soon as the page follows a link.
		share();

		View shareButt = findViewById(R.id.shareButt);
		// With no share_url the button is hidden, but a doshare link in the page can still open
		// the panel.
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
					// A failed download leaves weixinbitmap as it was (null if nothing arrived),
					// and shareToWeixin passes that on as the thumbnail.
					if (bitmap != null) {
						weixinbitmap = bitmap;
					}
				}
			}, share_pic, UUID.randomUUID().toString());
		}

		showPage(R.id.qiandao_title, R.id.qiandao_top_back, R.id.qiandao_top_refresh_btn,
				intent.getStringExtra(Browser.PARAM_NAME_URL));
	}

	@Override
	protected void onLink(WebView view, String url) {
		// A doshare link opens the native panel instead, and the load it started is stopped.
		if (url.contains("/shop/doshare")) {
			share_layout.setVisibility(View.VISIBLE);
			view.stopLoading();
		}
	}

	private void share() {
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.registerApp(APP_ID);

		share_layout = findViewById(R.id.share_layout);
		share_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the panel itself closes it, the same as cancel.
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
				// WXSceneSession sends to a chat, while the other target below uses
				// WXSceneTimeline.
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
		// Appends the millisecond clock to the type, for example "webpage" followed by the digits;
		// a null type gives just the digits.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
}
