// Stand-in for the Xiaomi push SDK's receiver base class (com.xiaomi.mipush.sdk), written from the app's callers
// only. It reads the broadcast (action ACTION) that the stand-in's MiPushClient sends, or that a push would
// bring: EXTRA_COMMAND with EXTRA_RESULT_CODE (0 = success) and EXTRA_ARGUMENT is the result of a
// register/subscribe/unsubscribe call; EXTRA_CONTENT alone is a push message the user opened.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

	public static final String ACTION = "com.xiaomi.mipush.sdk.PUSH_EVENT";
	public static final String EXTRA_COMMAND = "command";
	public static final String EXTRA_RESULT_CODE = "result_code";
	public static final String EXTRA_ARGUMENT = "argument";
	public static final String EXTRA_CONTENT = "content";

	@Override
	public final void onReceive(Context context, Intent intent) {
		String command = intent.getStringExtra(EXTRA_COMMAND);
		if (command != null) {
			onCommandResult(context, command, intent.getIntExtra(EXTRA_RESULT_CODE, 0),
					intent.getStringExtra(EXTRA_ARGUMENT));
		} else if (intent.hasExtra(EXTRA_CONTENT)) {
			onReceiveMessage(context, new MiPushMessage(intent.getStringExtra(EXTRA_CONTENT)));
		}
	}

	/**
	 * Result of MiPushClient.registerPush (argument: the registration id), subscribe or unsubscribe
	 * (argument: the topic).
	 */
	public void onCommandResult(Context context, String command, int resultCode, String argument) {
	}

	/**
	 * A push message the user opened.
	 */
	public void onReceiveMessage(Context context, MiPushMessage message) {
	}
}
