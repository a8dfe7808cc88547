// Stand-in for the QQ SDK's Tencent (com.tencent.tauth), written from the app's callers only.
// There is no QQ app here: a share is kept where a test reads it back (sharedToQQ, sharedToQzone) and
// reported to the listener as handed over. handleResultData reads a result Intent's extra
// EXTRA_RESULT (0 done, -1 cancelled, else error) and EXTRA_RESPONSE.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Tencent {

	public static final String EXTRA_RESULT = "qq_result";
	public static final String EXTRA_RESPONSE = "qq_response";

	/**
	 * 最近一次分享到QQ / QQ空间的参数
	 */
	public static volatile Bundle sharedToQQ;
	public static volatile Bundle sharedToQzone;

	private final QQToken token = new QQToken();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public QQToken getQQToken() {
		return token;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		Log.e("Tencent", "shareToQQ " + params);
		sharedToQQ = params;
		if (listener != null) {
			listener.onComplete(params);
		}
	}

	/**
	 * Called from a worker thread by the app: no UI work here.
	 */
	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		Log.e("Tencent", "shareToQzone " + params);
		sharedToQzone = params;
		if (listener != null) {
			listener.onComplete(params);
		}
	}

	public static boolean handleResultData(Intent data, IUiListener listener) {
		if (data == null || listener == null) {
			return false;
		}
		int result = data.getIntExtra(EXTRA_RESULT, 0);
		if (result == 0) {
			listener.onComplete(data.getStringExtra(EXTRA_RESPONSE));
		} else if (result == -1) {
			listener.onCancel();
		} else {
			listener.onError(new UiError());
		}
		return true;
	}
}
