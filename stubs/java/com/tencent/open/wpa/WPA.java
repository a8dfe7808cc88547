// Stand-in for the QQ SDK's WPA (com.tencent.open.wpa, chat with a seller), written from the app's callers only.
// There is no QQ app here: nothing is started; the asked seller is kept in lastUin (where a test
// reads it back) and 0 ("started") is returned.
package com.tencent.open.wpa;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tencent.tauth.QQToken;

public class WPA {

	public static volatile String lastUin;

	public WPA(Context context, QQToken token) {
	}

	public int startWPAConversation(Activity activity, String uin, String sigt) {
		Log.e("WPA", "startWPAConversation " + uin);
		lastUin = uin;
		return 0;
	}
}
