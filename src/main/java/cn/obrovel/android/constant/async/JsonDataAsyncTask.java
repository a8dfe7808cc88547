/*
 * Runs GET and POST requests on background threads and hands the response text to a callback on
 * the main thread. get and post copy the parameters and wrap the HttpUtil call in a Request. run
 * executes it on the pool and posts the result, with the caller's key, through a main-looper
 * Handler. Because HttpUtil returns "" on failure, the callback sees "" rather than null.
 */
package cn.obrovel.android.constant.async;

import android.os.Handler;
import android.os.Looper;

import cn.obrovel.android.constant.callback.JsonDataAsyncTaskCallback;
import cn.obrovel.android.constant.utils.HttpUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 类作用: 在后台线程请求数据，在主线程把响应内容交给回调（每次请求一次，失败时为 ""）
 */
public class JsonDataAsyncTask {

	private static JsonDataAsyncTask instance;

	/**
	 * A cached pool starts a new daemon thread whenever no idle one exists, so requests run in
	 * parallel with no fixed limit.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "JsonDataAsyncTask");
			t.setDaemon(true);
			return t;
		}
	});

	private JsonDataAsyncTask() {
	}

	public static synchronized JsonDataAsyncTask getInstance() {
		if (instance == null) {
			instance = new JsonDataAsyncTask();
		}
		return instance;
	}

	/**
	 * GET 请求，params 按 UTF-8 拼在地址后
	 * @param key 原样交回回调的第二个参数
	 */
	public void get(JsonDataAsyncTaskCallback callback, final String url,
			Map<String, String> params, String key) {
		// Copying here means later changes to the caller's map cannot affect the request running
		// in the background.
		final Map<String, String> copy = params == null ? null : new HashMap<String, String>(params);
		run(callback, key, new Request() {
			@Override
			public String load() {
				return HttpUtil.get(url, copy, null);
			}
		});
	}

	/**
	 * POST 请求，params 作为表单发送
	 * @param key 原样交回回调的第二个参数
	 */
	public void post(JsonDataAsyncTaskCallback callback, final String url,
			Map<String, String> params, String key) {
		final Map<String, String> copy = params == null ? null : new HashMap<String, String>(params);
		run(callback, key, new Request() {
			@Override
			public String load() {
				return HttpUtil.post(url, copy);
			}
		});
	}

	private interface Request {
		String load();
	}

	private void run(final JsonDataAsyncTaskCallback callback, final String key,
			final Request request) {
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final String content = request.load();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.jsonDataAsyncTaskFinish(content, key);
						}
					}
				});
			}
		});
	}
}
