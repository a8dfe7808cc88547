/*
 * Posts a text status as a form through HttpUtil.postOk, so any failure or non-2xx answer yields
 * "".
 */
package cn.obrovel.android.constant.utils;

import java.util.HashMap;
import java.util.Map;

public class WeiboUtil {

	/**
	 * 新浪微博 access_token
	 */
	public static String OAUTH_TOKEN;

	/**
	 * 发一条文字微博（阻塞，在后台线程调用）。
	 * @return 服务器返回内容；失败或非 200 时返回 ""
	 */
	public static String upload2(String status, String accessToken) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("status", status);
		// A null token leaves access_token out of the form entirely.
		if (accessToken != null) {
			params.put("access_token", accessToken);
		}
		return HttpUtil.postOk("http://api.weibo.example/2/statuses/update", params);
	}
}
