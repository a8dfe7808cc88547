/*
 * Sets up process-wide state when the application starts. It registers for push in the main
 * process only, sends the push SDK's log output to the Android log under TAG, and creates the
 * shared push message handler. It also records each activity created after this point in
 * BaseActivity.activityMap until it is destroyed, and stores whether a network is available in the
 * static netWork flag. Other code reads user, netWork and getHandler() as static globals.
 * checkNetState() needs connectivityManager, which onCreate assigns just before its first call.
 */
package com.aliyun.tuan;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.aliyun.tuan.entity.User;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.List;

public class MZApplictation extends Application {
	public static User user;
	public static boolean netWork;
	static ConnectivityManager connectivityManager;

	// 应用聚合的Log频道名
	public static final String TAG = "com.aliyun.tuan";

	// XiaoMi
	public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
	public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

	// Only the main process registers for push
	private boolean shouldInit() {
		ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();
		// Returns true only when an entry has both this process's pid and the package name as its
		// process name, so other processes of the app get false.
		for (ActivityManager.RunningAppProcessInfo info : processInfos) {
			if (info.pid == myPid && mainProcessName.equals(info.processName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Null until onCreate builds it, so getHandler() returns null if called earlier. After that it
	 * stays for the life of the process.
	 */
	private static DemoMessageReceiver.DemoHandler handler = null;

	public static DemoMessageReceiver.DemoHandler getHandler() {
		return handler;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.e("com.aliyun.tuan", "###########Start#############");
		if (shouldInit()) {
			MiPushClient.registerPush(this, APP_ID, APP_KEY);
		}

		// Forwards every SDK log line, with or without a throwable, to Log.e under TAG. setTag is
		// ignored, so the tag never changes.
		LoggerInterface newLogger = new LoggerInterface() {

			@Override
			public void setTag(String tag) {
				// ignore
			}

			@Override
			public void log(String content, Throwable t) {
				Log.e(TAG, content, t);
			}

			@Override
			public void log(String content) {
				Log.e(TAG, content);
			}
		};
		Logger.setLogger(this, newLogger);

		if (handler == null) {
			// Built from the application context, so the handler holds no reference to an
			// activity.
			handler = new DemoMessageReceiver.DemoHandler(getApplicationContext());
		}

		// 存活的页面都记在 BaseActivity.activityMap，不论页面的基类
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

			// Class name plus identity hash, e.g. "com.aliyun.tuan.Main@123456". Two live
			// instances of the same class get separate entries, and destroy removes the entry that
			// create added.
			private String key(Activity activity) {
				return activity.getClass().getName() + "@" + System.identityHashCode(activity);
			}

			@Override
			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				BaseActivity.activityMap.put(key(activity), activity);
				Log.e("BaseActivity", "onCreate " + key(activity) + " size=" + BaseActivity.activityMap.size());
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				BaseActivity.activityMap.remove(key(activity));
				Log.e("BaseActivity", "onDestroy " + key(activity) + " size=" + BaseActivity.activityMap.size());
			}

			@Override
			public void onActivityStarted(Activity activity) {
			}

			@Override
			public void onActivityResumed(Activity activity) {
			}

			@Override
			public void onActivityPaused(Activity activity) {
			}

			@Override
			public void onActivityStopped(Activity activity) {
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
			}
		});

		// Must be assigned before checkNetState runs, because that method dereferences it without
		// a null check.
		connectivityManager = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		checkNetState();
	}

	public static void checkNetState() {
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		NetworkInfo mobNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// True if either the active network or the mobile network reports available. If both
		// lookups are null or unavailable, the flag is false.
		if ((networkInfo != null && networkInfo.isAvailable())
				|| (mobNetInfo != null && mobNetInfo.isAvailable())) {
			netWork = true;
		} else {
			netWork = false;
		}
		Log.e("NetworkInfo###", netWork + "");
	}

	@Override
	public void onLowMemory() {
		Log.e("com.aliyun.tuan", "onLowMemory");
		System.gc();
		super.onLowMemory();
	}
}
