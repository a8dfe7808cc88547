/*
 * Loads images off the main thread and delivers each result to the callback on the main thread.
 * execute queues a job on the worker pool. load reads the disk cache under BitmapUtil.getCacheDir,
 * or else downloads through HttpUtil.getBytes, and save writes successfully decoded downloads back
 * to that cache. While the cache directory is unset, no cache is read or written.
 */
package cn.obrovel.android.constant.async;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.obrovel.android.constant.callback.ImageAsyncTaskCallback;
import cn.obrovel.android.constant.utils.BitmapUtil;
import cn.obrovel.android.constant.utils.EncryptUtil;
import cn.obrovel.android.constant.utils.HttpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 类作用: 在后台线程下载图片，在主线程交给回调（每次请求一次，失败时为 null）。
 * 下载的图片保存在 BitmapUtil.setCacheDir 指定的目录，下次从那里读取。
 */
public class ImageAsyncTask {

	private static final String TAG = "ImageAsyncTask";

	private static ImageAsyncTask instance;

	/**
	 * Four daemon worker threads; requests beyond four wait in the pool's queue, and the threads
	 * do not keep the process alive.
	 */
	private final ExecutorService executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageAsyncTask");
			t.setDaemon(true);
			return t;
		}
	});

	private ImageAsyncTask() {
	}

	public static synchronized ImageAsyncTask getInstance() {
		if (instance == null) {
			instance = new ImageAsyncTask();
		}
		return instance;
	}

	/**
	 * @param url 图片地址（可为 null 或 ""，此时回调得到 null）
	 * @param key 原样交回回调的第一个参数
	 */
	public void execute(final ImageAsyncTaskCallback callback, final String url, final String key) {
		// Bound to the main looper, so the callback runs on the main thread whatever thread called
		// execute.
		final Handler handler = new Handler(Looper.getMainLooper());
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (callback != null) {
							callback.imageAsyncTaskFinish(key, bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url) {
		if (url == null || url.trim().length() == 0) {
			return null;
		}
		try {
			File dir = BitmapUtil.getCacheDir();
			// The cache file name is the MD5 of the URL, so a given URL always maps to the same
			// file.
			File file = dir == null ? null : new File(dir, EncryptUtil.md5(url));
			if (file != null && file.isFile()) {
				Bitmap cached = BitmapFactory.decodeFile(file.getPath());
				if (cached != null) {
					return cached;
				}
				// A cached file that no longer decodes is removed and the image is downloaded
				// again.
				file.delete();
			}
			byte[] data = HttpUtil.getBytes(url);
			if (data == null) {
				return null;
			}
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			// Only bytes that decode into a bitmap are cached, so an undecodable response is not
			// saved.
			if (bitmap != null && file != null) {
				save(dir, file, data);
			}
			return bitmap;
		} catch (Throwable e) {
			Log.e(TAG, "load " + url + " " + e);
			return null;
		}
	}

	private void save(File dir, File file, byte[] data) {
		try {
			if (!dir.isDirectory() && !dir.mkdirs()) {
				return;
			}
			// The temp name includes the worker thread id, so two workers downloading the same URL
			// write different temp files, and only a fully written file is renamed to the cache
			// name.
			File tmp = new File(dir, file.getName() + "." + Thread.currentThread().getId() + ".tmp");
			FileOutputStream out = new FileOutputStream(tmp);
			out.write(data);
			out.close();
			if (!tmp.renameTo(file)) {
				tmp.delete();
			}
		} catch (Exception e) {
			Log.e(TAG, "save " + file + " " + e);
		}
	}
}
