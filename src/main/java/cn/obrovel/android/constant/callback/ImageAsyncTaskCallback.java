package cn.obrovel.android.constant.callback;

import android.graphics.Bitmap;

/**
 * 类作用: 图片下载完成回调（在主线程调用，每次请求调用一次）
 */
public interface ImageAsyncTaskCallback {

	/**
	 * @param key 请求时传入的 key
	 * @param bitmap 图片，失败时为 null
	 */
	public void imageAsyncTaskFinish(String key, Bitmap bitmap);
}
