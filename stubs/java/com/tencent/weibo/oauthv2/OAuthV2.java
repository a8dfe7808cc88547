// Stand-in for the Tencent Weibo SDK's OAuthV2 (com.tencent.weibo.oauthv2), written from the app's callers only:
// the token of a Tencent Weibo sign-in, filled by OAuthV2Client.parseAccessTokenAndOpenId.
package com.tencent.weibo.oauthv2;

public class OAuthV2 {

	String accessToken;

	String expiresIn;

	String openid;

	public String getAccessToken() {
		return accessToken;
	}

	public String getExpiresIn() {
		return expiresIn;
	}

	public String getOpenid() {
		return openid;
	}
}
