/*
 * Holds the signed-in user's uid, secret code, name and picture URL. A null object leaves the ""
 * defaults; otherwise each value comes from optString, which also gives "" for a missing key.
 */
package com.aliyun.tuan.entity;

import org.json.JSONObject;

/**
 * The signed-in user. A null JSONObject (PersonalCenter without "user") gives "" everywhere.
 */
public class User {
	/**
	 * These initial values are only kept when the constructor gets null JSON.
	 */
	private String uid = "";

	private String usersecretcode = "";

	private String username = "";

	private String pic_url = "";

	public User(JSONObject json) {
		if (json != null) {
			uid = json.optString("uid");
			usersecretcode = json.optString("usersecretcode");
			username = json.optString("username");
			pic_url = json.optString("pic_url");
		}
	}

	public String getUid() {
		return uid;
	}

	public String getUsersecretcode() {
		return usersecretcode;
	}

	public String getUsername() {
		return username;
	}

	public String getPicUrl() {
		return pic_url;
	}
}
