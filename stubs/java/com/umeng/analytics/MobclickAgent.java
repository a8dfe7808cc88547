// Stand-in for the Umeng analytics SDK's MobclickAgent (com.umeng.analytics), written from the app's callers only.
// Analytics is a service that is not rebuilt: each call is only logged and never throws.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.e(TAG, "onResume " + name(context));
	}

	public static void onPause(Context context) {
		Log.e(TAG, "onPause " + name(context));
	}

	public static void onEvent(Context context, String eventId) {
		Log.e(TAG, "onEvent " + eventId);
	}

	public static void onError(Context context) {
		Log.e(TAG, "onError " + name(context));
	}

	private static String name(Context context) {
		return context == null ? "null" : context.getClass().getSimpleName();
	}
}
