package com.aliyun.tuan.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import cn.obrovel.android.constant.utils.WeiboUtil;

import com.aliyun.tuan.ThirdWeb;

import org.json.JSONObject;

/**
 * Shares text to Sina Weibo. With a kept, unexpired token it posts at once; without one it opens
 * ThirdWeb (loginFlag 2) for request 7, and the calling screen shares when that returns.
 */
public class MZSinaWeiBoUtil {
	private static final String TAG = "MZSinaWeiBoUtil";

	private static MZSinaWeiBoUtil instance;

	private MZSinaWeiBoUtil() {
	}

	public static synchronized MZSinaWeiBoUtil getInstance() {
		if (instance == null) {
			instance = new MZSinaWeiBoUtil();
		}
		return instance;
	}

	/**
	 * 分享到新浪微博（只发文字，bitmap 不上传）
	 */
	public void shareOnSina(final Activity activity, String content, Bitmap bitmap) {
		final String token = getToken();
		if (token == null) {
			ThirdWeb.loginFlag = 2;
			Intent intent = new Intent(activity, ThirdWeb.class);
			activity.startActivityForResult(intent, 7);
			return;
		}
		WeiboUtil.OAUTH_TOKEN = token;
		final String status = content == null ? "" : content;
		new Thread(new Runnable() {

			@Override
			public void run() {
				final String result = WeiboUtil.upload2(status, token);
				Log.e(TAG, "upload2 " + result);
				activity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (result == null || "".equals(result)) {
							TextToast.show(activity, "分享失败");
						} else {
							TextToast.show(activity, "分享成功");
						}
					}
				});
			}
		}).start();
	}

	/**
	 * The kept token while expires_in + binging_time (seconds) is still ahead, else null.
	 */
	private String getToken() {
		String weibo_cache = StatusUtil.getWeibo();
		if (weibo_cache == null || "".equals(weibo_cache)) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(weibo_cache);
			String accessToken = jsonObject.optString("access_token");
			long expires_in = Long.parseLong(jsonObject.optString("expires_in"));
			long binging_time = Long.parseLong(jsonObject.optString("binging_time"));
			if (!"".equals(accessToken)
					&& expires_in + binging_time > System.currentTimeMillis() / 1000) {
				return accessToken;
			}
		} catch (Exception e) {
			Log.e(TAG, "getToken " + e);
		}
		return null;
	}
}
