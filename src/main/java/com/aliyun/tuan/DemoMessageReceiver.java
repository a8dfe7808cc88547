/*
 * Receives the push SDK's callbacks. Command results become localized log lines, and message
 * arrivals are logged too; each line goes through DemoHandler onto the main thread into
 * Main.logList. Nonempty message content starting with http opens Browser, and any other nonempty
 * content opens ScrollViewContainerActivity, each given the whole message as "key_message".
 */
package com.aliyun.tuan;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

/**
 * 小米推送接收器：命令结果和消息写入日志（经 DemoHandler 进入 Main.logList）；
 * 打开的推送消息内容为网址时进入 Browser，否则作为商品 id 进入 ScrollViewContainerActivity。
 */
public class DemoMessageReceiver extends PushMessageReceiver {

	@Override
	public void onCommandResult(Context context, String command, int resultCode, String argument) {
		// A result code of 0 picks the success string and any other code picks the fail string;
		// both are formatted with the argument.
		boolean ok = resultCode == 0;
		String log;
		if (MiPushClient.COMMAND_REGISTER.equals(command)) {
			log = context.getString(ok ? R.string.register_success : R.string.register_fail, argument);
		} else if (MiPushClient.COMMAND_SUBSCRIBE.equals(command)) {
			log = context.getString(ok ? R.string.subscribe_topic_success : R.string.subscribe_topic_fail, argument);
		} else if (MiPushClient.COMMAND_UNSUBSCRIBE.equals(command)) {
			log = context.getString(ok ? R.string.unsubscribe_topic_success : R.string.unsubscribe_topic_fail,
					argument);
		} else {
			log = command + " " + resultCode + " " + argument;
		}
		post(log);
	}

	@Override
	public void onReceiveMessage(Context context, MiPushMessage message) {
		post(context.getString(R.string.recv_message, message.getContent()));
		String content = message.getContent();
		if (content == null || content.length() == 0) {
			return;
		}
		Intent intent = new Intent(context, content.startsWith("http") ? Browser.class
				: ScrollViewContainerActivity.class);
		intent.putExtra("key_message", message);
		// A receiver's context has no task of its own, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static void post(String log) {
		Log.e("DemoMessageReceiver", log);
		// When the application has no handler yet, the line only goes to the system log.
		DemoHandler handler = MZApplictation.getHandler();
		if (handler != null) {
			handler.sendMessage(Message.obtain(handler, 0, log));
		}
	}

	/**
	 * Adds each log line to Main.logList on the main thread.
	 */
	public static class DemoHandler extends Handler {

		public DemoHandler(Context context) {
			// Bound to the main looper, so Main's log list and views are only touched on the UI
			// thread, whichever thread posts.
			super(context.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			Main.logList.add((String) msg.obj);
			Main.refreshLogInfo();
		}
	}
}
