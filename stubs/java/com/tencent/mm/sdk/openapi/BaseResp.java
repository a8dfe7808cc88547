// Stand-in for the WeChat SDK's BaseResp (com.tencent.mm.sdk.openapi), written from the app's callers only.
package com.tencent.mm.sdk.openapi;

public class BaseResp {

	public int errCode;
}
