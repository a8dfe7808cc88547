/*
 * Reads one order from a JSON object: status codes, remaining pay time, status message, shop name
 * and amount, plus a "product" array turned into Product items. Only the constructor sets the
 * fields, and getters read them.
 */
package com.aliyun.tuan.entity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order {
	private int orderStatus;
	
	private int shippingStatus;
	
	private long timeRemaining;
	
	private String statusMsg;
	
	private String shopName;
	
	private String orderAmount;
	
	private Product[] products;
	
	public Order(JSONObject jsonObject) {
		orderStatus = jsonObject.optInt("statustype");
		shippingStatus = jsonObject.optInt("shipping_status");
		// optLong yields 0 when "remain_pay_time" is missing or not numeric.
		timeRemaining = jsonObject.optLong("remain_pay_time");
		statusMsg = jsonObject.optString("statusmsg");
		shopName = jsonObject.optString("taobao_nick");
		orderAmount = jsonObject.optString("order_amount");
		JSONArray productsJson = jsonObject.optJSONArray("product");
		// A missing array is treated as empty, so products becomes a zero-length array rather than
		// null.
		if (productsJson == null) {
			productsJson = new JSONArray();
		}
		products = new Product[productsJson.length()];
		try {
			// If an element is not an object, the exception ends the loop, and that slot and every
			// later one stay null; a failure at index 1 of 3 leaves products[1] and products[2]
			// null.
			for (int i = 0; i < productsJson.length(); i++) {
				products[i] = new Product(productsJson.getJSONObject(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getOrderStatus() {
		return orderStatus;
	}

	public int getShippingStatus() {
		return shippingStatus;
	}

	public String getStatusMsg() {
		return statusMsg;
	}

	public long getTimeRemaining() {
		return timeRemaining;
	}

	public String getShopName() {
		return shopName;
	}

	public String getOrderAmount() {
		return orderAmount;
	}

	public Product[] getProducts() {
		return products;
	}
	
	
}
