// Stand-in for the WeChat SDK's SendMessageToWX (com.tencent.mm.sdk.openapi), written from the app's callers only.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	/**
	 * A message to share: to a chat (WXSceneSession) or to Moments (WXSceneTimeline).
	 */
	public static class Req extends BaseReq {

		// The stand-in's own numbers; callers only pass them back.
		public static final int WXSceneSession = 1;
		public static final int WXSceneTimeline = 2;

		public WXMediaMessage message;

		public int scene;

		@Override
		public int getType() {
			return 0;
		}
	}
}
