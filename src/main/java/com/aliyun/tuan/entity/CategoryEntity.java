/*
 * Holds one category, made of an id, a display name and a list of picture entries. It is built
 * either from given values or from a JSON object whose "list" array is turned into PictureEntity
 * items one at a time.
 */
package com.aliyun.tuan.entity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryEntity {
	private String id;

	private String category_name;

	private List<PictureEntity> list;

	public CategoryEntity(String id, String category_name,
			List<PictureEntity> list) {
		super();
		this.id = id;
		this.category_name = category_name;
		this.list = list;
	}

	/**
	 * Absent keys give empty strings for id and name; the list is always created, so it is empty
	 * rather than null when "list" is missing.
	 */
	public CategoryEntity(JSONObject json) {
		this.id = json.optString("id");
		this.category_name = json.optString("category_name");
		list = new ArrayList<PictureEntity>();
		JSONObject jsonObject = null;
		for (int i = 0; json.optJSONArray("list") != null && i < json.optJSONArray("list").length(); i++) {
			try {
				// An element that is not an object is logged and skipped, and the loop goes on
				// with the next index.
				jsonObject = json.optJSONArray("list").getJSONObject(i);
				list.add(new PictureEntity(jsonObject));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public List<PictureEntity> getList() {
		return list;
	}

	public void setList(List<PictureEntity> list) {
		this.list = list;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCategory_name() {
		return category_name;
	}

	public void setCategory_name(String category_name) {
		this.category_name = category_name;
	}
}
