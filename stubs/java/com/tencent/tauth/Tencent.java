// Stand-in for the QQ SDK's Tencent (com.tencent.tauth), written from the app's callers only.
// There is no QQ app here: a share is kept where a test reads it back (sharedToQQ, sharedToQzone) and
// reported to the listener at once as handed over, so no QQ screen is started and no result of one comes back.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Tencent {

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

	/**
	 * No QQ screen was started (see the top), so there is no result to hand to the listener.
	 */
	public static boolean handleResultData(Intent data, IUiListener listener) {
		return false;
	}
}
