// Stand-in for the Sina Weibo SDK's single-sign-on handler (the type of LoginFragment.mSsoHandler), written from
// its caller only. There is no Weibo app here, so no sign-on answer ever comes back; the call is only logged.
package com.sina.weibo.sdk;

import android.content.Intent;
import android.util.Log;

public class SsoHandler {

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		Log.e("SsoHandler", "authorizeCallBack " + requestCode + "/" + resultCode);
	}
}
