/*
 * Reads one coupon from a JSON object into fields that only getters expose, and toString joins
 * title, price and description.
 */
package com.aliyun.tuan.entity;

import org.json.JSONObject;

public class Coupon {
	private String title;
	
	private String description;
	
	private String price;
	
	private String fillPrice;
	
	private String ticketSN;
	
	private int id;
	
	private long createTime;
	
	private long outTime;
	
	private long updateTime;
	
	private int isExpired;
	
	/**
	 * 使用状态
	 */
	private int usedStaust;

	public Coupon(JSONObject jsonObject) {
		title = jsonObject.optString("title");
		description = jsonObject.optString("description");
		price = jsonObject.optString("price");
		// The JSON key here is "fill_price" while the field is fillPrice.
		fillPrice = jsonObject.optString("fill_price");
		// Numeric keys that are absent or not numbers become 0 through optInt and optLong, and
		// absent string keys become "".
		id = jsonObject.optInt("id");
		createTime = jsonObject.optLong("create_time");
		outTime = jsonObject.optLong("out_time");
		updateTime = jsonObject.optLong("update_time");
		isExpired = jsonObject.optInt("isexpired");
		// Filled from the "status" key.
		usedStaust = jsonObject.optInt("status");
	}
	
	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}

	public String getFillPrice() {
		return fillPrice;
	}

	public String getTicketSN() {
		return ticketSN;
	}

	public int getId() {
		return id;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getOutTime() {
		return outTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}
	
	public int getUsedStaust() {
		return usedStaust;
	}

	public int getIsExpired() {
		return isExpired;
	}

	@Override
	public String toString() {
		// Joined with slashes: title "A", price "10" and description "B" give "A/10/B".
		return title + "/" + price + "/" + description;
	}
}
