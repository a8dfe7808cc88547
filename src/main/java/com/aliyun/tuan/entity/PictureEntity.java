package com.aliyun.tuan.entity;

import org.json.JSONObject;

/**
 * One sub-category tile of the category tab: its name, picture and the category alias (c) and
 * sub id (cid) that open its deals. Missing keys give "".
 */
public class PictureEntity {
	private String name;

	private String pic_url;

	private String c;

	private String cid;

	public PictureEntity(JSONObject json) {
		name = json.optString("name");
		pic_url = json.optString("pic_url");
		c = json.optString("c");
		cid = json.optString("cid");
	}

	public String getName() {
		return name;
	}

	public String getPic_url() {
		return pic_url;
	}

	public String getC() {
		return c;
	}

	public String getCid() {
		return cid;
	}
}
