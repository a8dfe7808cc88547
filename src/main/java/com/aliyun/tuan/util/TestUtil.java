/*
 * Sends a GET request through the shared JsonDataAsyncTask and logs the returned text at error
 * level once the callback fires.
 */
package com.aliyun.tuan.util;

import android.util.Log;

import cn.obrovel.android.constant.async.JsonDataAsyncTask;
import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;

import java.util.UUID;

public class TestUtil {
	
	private static final String TAG = "TestUtil";
	
	public static void login(){
		String loginUrl = " http://dev.tuan.example/f/mobile/login?username=demo_user&password=YOUR_PASSWORD";

		JsonDataAsyncTaskCallback loginCallback = new JsonDataAsyncTaskCallback() {

			@Override
			public void jsonDataAsyncTaskFinish(String returnValue, String calssKey) {
				Log.e(TAG, returnValue);
			}
		};

		// Passes a fresh random UUID string as the last argument on each call.
		JsonDataAsyncTask.getInstance().get(loginCallback, loginUrl, null, UUID.randomUUID().toString());
	}
}
