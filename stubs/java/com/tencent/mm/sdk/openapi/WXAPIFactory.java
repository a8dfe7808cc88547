// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi), written from the app's callers only.
// There is no WeChat app here: sendReq keeps the request in lastReq (where a test reads it back), and
// handleIntent reads what WeChat would send back to WXEntryActivity from the extras EXTRA_ERR_CODE
// (a response, to onResp) or EXTRA_REQ_TYPE (a request, to onReq).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WXAPIFactory {

	public static final String EXTRA_REQ_TYPE = "wx_req_type";
	public static final String EXTRA_ERR_CODE = "wx_err_code";

	/**
	 * 最近一次交给微信的请求
	 */
	public static volatile BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				Log.e("WXAPI", "sendReq " + req.transaction);
				lastReq = req;
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null) {
					return false;
				}
				if (intent.hasExtra(EXTRA_ERR_CODE)) {
					BaseResp resp = new BaseResp();
					resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
					handler.onResp(resp);
					return true;
				}
				if (intent.hasExtra(EXTRA_REQ_TYPE)) {
					final int type = intent.getIntExtra(EXTRA_REQ_TYPE, 0);
					handler.onReq(new BaseReq() {
						@Override
						public int getType() {
							return type;
						}
					});
					return true;
				}
				return false;
			}
		};
	}
}
