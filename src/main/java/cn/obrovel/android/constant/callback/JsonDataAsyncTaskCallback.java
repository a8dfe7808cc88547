package cn.obrovel.android.constant.callback;

/**
 * 类作用: JSON 请求完成回调（在主线程调用，每次请求调用一次）
 */
public interface JsonDataAsyncTaskCallback {

	/**
	 * @param content 响应内容，失败时为 ""
	 * @param key 请求时传入的 key
	 */
	public void jsonDataAsyncTaskFinish(String content, String key);
}
