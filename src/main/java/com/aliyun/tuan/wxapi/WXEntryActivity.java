/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent hand the launching intent to the IWXAPI,
 * which calls back onReq or onResp on this activity. Requests of type 3 or 4 start Daily. Each
 * handled response code shows a long toast and finishes the activity, and two of them may first
 * reopen Browser, reading state from Browser's static fields.
 */
package com.aliyun.tuan.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.aliyun.tuan.BaseActivity;
import com.aliyun.tuan.Browser;
import com.aliyun.tuan.Daily;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements
		IWXAPIEventHandler {

	private IWXAPI api;
	public String APP_ID = "YOUR_WECHAT_APP_ID";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The api is created and registered before the first handleIntent, and onNewIntent reuses
		// this same field.
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.registerApp(APP_ID);
		api.handleIntent(getIntent(), this);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Replaces the stored intent so later getIntent calls return the new one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq request) {
		Intent in = null;
		switch (request.getType()) {
		case 3:
			in = new Intent(WXEntryActivity.this, Daily.class);
			startActivity(in);
			break;
		case 4:
			in = new Intent(WXEntryActivity.this, Daily.class);
			startActivity(in);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		switch (resp.errCode) {
		case 0:
			Toast.makeText(WXEntryActivity.this, "分享成功", Toast.LENGTH_LONG)
					.show();
			// Browser reopens only when Browser.isWeiXin is set, with its success flag and return
			// URL passed as query parameters.
			if (Browser.isWeiXin) {
				Intent in = new Intent(this, Browser.class);
				in.putExtra("param_name_url",
						"http://www.deals.example/at/mgold/thridshare?result="
								+ Browser.isSuccess + "&url=" + Browser.returl
								+ "&type=weix");
				startActivity(in);
			}
			WXEntryActivity.this.finish();
			break;
		case -2:
			Toast.makeText(WXEntryActivity.this, "取消分享", Toast.LENGTH_LONG)
					.show();
			WXEntryActivity.this.finish();
			break;
		case -4:
			Toast.makeText(WXEntryActivity.this, "认证被否决", Toast.LENGTH_LONG)
					.show();
			WXEntryActivity.this.finish();
			break;
		case -3:
			Toast.makeText(WXEntryActivity.this, "发送失败", Toast.LENGTH_LONG)
					.show();
			if (Browser.isWeiXin) {
				Intent in = new Intent(this, Browser.class);
				in.putExtra("param_name_url",
						"http://www.deals.example/at/mgold/thridshare?result="
								+ Browser.isSuccess + "&url=" + Browser.returl
								+ "&type=weix");
				startActivity(in);
			}
			WXEntryActivity.this.finish();
			break;
		// Other response codes show no toast and leave the activity open.
		default:
			break;
		}
	}
}
