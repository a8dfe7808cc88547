// Stand-in for the Xiaomi push SDK's MiPushClient (com.xiaomi.mipush.sdk), written from the app's callers only.
// There is no push server: each call succeeds at once and its result goes to the app's receiver as a
// broadcast (PushMessageReceiver.ACTION, to the app's package), and to the kept logger.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public class MiPushClient {

	public static final String COMMAND_REGISTER = "register";
	public static final String COMMAND_SUBSCRIBE = "subscribe";
	public static final String COMMAND_UNSUBSCRIBE = "unsubscribe";

	public static void registerPush(Context context, String appId, String appKey) {
		report(context, COMMAND_REGISTER, UUID.randomUUID().toString());
	}

	public static void subscribe(Context context, String topic, String category) {
		report(context, COMMAND_SUBSCRIBE, topic);
	}

	public static void unsubscribe(Context context, String topic, String category) {
		report(context, COMMAND_UNSUBSCRIBE, topic);
	}

	private static void report(Context context, String command, String argument) {
		Logger.log(command + " " + argument);
		Intent intent = new Intent(PushMessageReceiver.ACTION);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, command);
		intent.putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, 0);
		intent.putExtra(PushMessageReceiver.EXTRA_ARGUMENT, argument);
		context.sendBroadcast(intent);
	}
}
