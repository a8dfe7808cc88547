// Stand-in for the Xiaomi push SDK's Logger (com.xiaomi.mipush.sdk), written from the app's callers only: keeps
// the app's logger, which the stand-in's MiPushClient writes to.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.util.Log;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {

	private static volatile LoggerInterface logger;

	public static void setLogger(Context context, LoggerInterface newLogger) {
		logger = newLogger;
		if (newLogger != null) {
			newLogger.setTag("MiPush");
		}
	}

	static void log(String content) {
		LoggerInterface l = logger;
		if (l != null) {
			l.log(content);
		} else {
			Log.e("MiPush", content);
		}
	}
}
