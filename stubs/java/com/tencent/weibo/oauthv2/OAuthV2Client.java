// Stand-in for the Tencent Weibo SDK's OAuthV2Client (com.tencent.weibo.oauthv2), written from the app's callers
// only. Reads the text QqWeb caches: "access_token=<t>&expires_in=<seconds>&openid=<id>".
package com.tencent.weibo.oauthv2;

import android.net.Uri;

public class OAuthV2Client {

	/**
	 * @return whether the text held an access token
	 */
	public static boolean parseAccessTokenAndOpenId(String responseData, OAuthV2 oAuth) {
		if (responseData == null || oAuth == null) {
			return false;
		}
		for (String pair : responseData.split("&")) {
			int i = pair.indexOf('=');
			if (i < 0) {
				continue;
			}
			String name = pair.substring(0, i);
			String value = Uri.decode(pair.substring(i + 1));
			if ("access_token".equals(name)) {
				oAuth.accessToken = value;
			} else if ("expires_in".equals(name)) {
				oAuth.expiresIn = value;
			} else if ("openid".equals(name)) {
				oAuth.openid = value;
			}
		}
		return oAuth.accessToken != null && oAuth.accessToken.length() > 0;
	}
}
