/*
 * Holds one comment's username, content and datetime as strings read from JSON; a null object is
 * treated as empty, so each field is then "".
 */
package com.aliyun.tuan.entity;

import org.json.JSONObject;

/**
 * One comment of a deal. Missing keys give "".
 */
public class Comment {
	private String username;

	private String content;

	private String datetime;

	public Comment(JSONObject json) {
		if (json == null) {
			json = new JSONObject();
		}
		username = json.optString("username");
		content = json.optString("content");
		datetime = json.optString("datetime");
	}

	public String getUsername() {
		return username;
	}

	public String getContent() {
		return content;
	}

	public String getDatetime() {
		return datetime;
	}
}
