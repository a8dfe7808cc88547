// Stand-in for the Xiaomi push SDK's MiPushMessage (com.xiaomi.mipush.sdk), written from the app's callers only:
// a push message, carried in Intents (extra "key_message") as a Serializable.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String content;

	public MiPushMessage(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String toString() {
		return "MiPushMessage{content=" + content + "}";
	}
}
