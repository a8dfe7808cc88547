// Stand-in for the WeChat SDK's IWXAPI (com.tencent.mm.sdk.openapi), written from the app's callers only.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
