// Stand-in for the WeChat SDK's WXMediaMessage (com.tencent.mm.sdk.openapi), written from the app's callers only.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public WXWebpageObject mediaObject;

	public String title;

	public String description;

	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
