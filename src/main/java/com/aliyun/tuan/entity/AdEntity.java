/*
 * Holds one advert read from a JSON object, keeping each of its five keys as a string. A null
 * object is swapped for an empty one, so every field ends up "" rather than null, and callers can
 * compare without null checks.
 */
package com.aliyun.tuan.entity;

import org.json.JSONObject;

/**
 * One banner advert. Missing keys give "".
 */
public class AdEntity {
	private String pic;

	private String product_type;

	private String gid;

	private String url;

	private String title;

	public AdEntity(JSONObject json) {
		// optString on an empty object returns "" for every key, which is how the null case yields
		// empty fields.
		if (json == null) {
			json = new JSONObject();
		}
		pic = json.optString("pic");
		product_type = json.optString("product_type");
		gid = json.optString("gid");
		url = json.optString("url");
		title = json.optString("title");
	}

	public String getPic() {
		return pic;
	}

	public String getProduct_type() {
		return product_type;
	}

	public String getGid() {
		return gid;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}
}
