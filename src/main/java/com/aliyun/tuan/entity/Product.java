/*
 * Holds one goods line read from a JSON object, such as an order item, and exposes it through
 * read-only getters.
 */
package com.aliyun.tuan.entity;

import org.json.JSONObject;

public class Product {

	private int productID;
	private String goodsPic;
	private String goodsTitle;
	private String goodsAttribute;
	private String originalPrice;
	private String goodsPrice;
	private String goodsNumber;
	private String orderID;

	/**
	 * Every field is read with the org.json opt methods, so a missing key gives 0 for the id and
	 * an empty string for the other fields instead of throwing. Prices and quantity stay as
	 * strings.
	 */
	public Product(JSONObject in) {
		productID = in.optInt("id");
		goodsPic = in.optString("product_imgs");
		goodsTitle = in.optString("product_title");
		goodsAttribute = in.optString("goods_attr");
		originalPrice = in.optString("goods_original_price");
		goodsPrice = in.optString("goods_price");
		goodsNumber = in.optString("goods_number");
		orderID = in.optString("order_id");
	}

	public int getProductID() {
		return productID;
	}

	public String getGoodsPic() {
		return goodsPic;
	}

	public String getGoodsTitle() {
		return goodsTitle;
	}

	public String getGoodsAttribute() {
		return goodsAttribute;
	}

	public String getOriginalPrice() {
		return originalPrice;
	}

	public String getGoodsPrice() {
		return goodsPrice;
	}

	public String getGoodsNumber() {
		return goodsNumber;
	}

	public String getOrderID() {
		return orderID;
	}

}
