// Stand-in for the WeChat SDK's WXWebpageObject (com.tencent.mm.sdk.openapi), written from the app's callers only.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

	public String webpageUrl;
}
