/*
 * Holds one product list entry parsed from a JSON object, keeping every field as a string plus the
 * whole object's JSON text so it can be handed on later. Apart from index, which only setIndex
 * changes, the JSON constructor fills each field once, and after that the field is read or
 * replaced through its getter and setter. The no-argument constructor leaves every string field
 * null except jsonString, which starts as "". Some fields (today, hot, finishing) are declared
 * between accessors but are filled the same way.
 */
package com.aliyun.tuan.entity;

import org.json.JSONObject;

public class GroupsEntity {
	private String product_id;

	private String product_group_id;

	private String product_group_title;

	private String product_price;

	private String product_freight_payer;

	private String product_active_price;

	private String product_sale_num;

	private String product_payed_num;

	private String product_order_num;

	private String product_last_date;

	private String product_post_date;

	private String product_taobao_nick;

	private String product_discount_rate;

	private String product_taobao_cid;

	private String product_category_id;

	private String product_pic_path;

	private String product_pic_height;

	private String product_is_postage;

	private String product_status;

	private String product_tag;

	private String product_show_updata_time;

	private String product_location;

	/**
	 * Kept as text, unlike the int comment count in DetailEntity, so callers must parse it before
	 * comparing.
	 */
	private String product_comment_count;

	/**
	 * Holds text even when the JSON value is a nested object; optString then stores that object's
	 * JSON text, which must be parsed again to reach its parts.
	 */
	private String product_comment_info;

	private String product_istuan;

	private String product_hits;

	private String is_aituan;

	private String rebate;

	private String pic;

	/**
	 * Not read from JSON: it holds whatever position a caller sets, and is 0 until then.
	 */
	private int index;

	private String today;

	public String getToday() {
		return today;
	}

	public void setToday(String today) {
		this.today = today;
	}

	private String product_is_cancel;

	private String product_is_brand;

	public String getProduct_is_brand() {
		return product_is_brand;
	}

	public void setProduct_is_brand(String product_is_brand) {
		this.product_is_brand = product_is_brand;
	}

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	private String hot;

	public String getFinishing() {
		return finishing;
	}

	public void setFinishing(String finishing) {
		this.finishing = finishing;
	}

	private String finishing;

	/**
	 * Stays "" for the no-argument constructor, so getJSONObjectToString returns an empty string
	 * for entities built without JSON.
	 */
	private String jsonString = "";

	private String product_lite_title;

	private String buy_url;

	private String product_type;

	public GroupsEntity() {
	}

	public GroupsEntity(JSONObject json) {
		// Captured before any field is read; it is the full input text, including keys this class
		// never copies into a field.
		this.jsonString = json.toString();
		// Each key goes through optString, so absent keys give "" and numbers arrive as their text
		// form, for example a price of 9.9 becomes "9.9".
		this.product_id = json.optString("product_id");
		this.product_group_id = json.optString("product_group_id");
		this.product_group_title = json.optString("product_group_title");
		this.product_is_cancel = json.optString("product_is_cancel");
		this.product_price = json.optString("product_price");
		this.product_freight_payer = json.optString("product_freight_payer");
		this.product_active_price = json.optString("product_active_price");
		this.product_sale_num = json.optString("product_sale_num");
		this.product_payed_num = json.optString("product_payed_num");
		this.product_order_num = json.optString("product_order_num");
		this.product_last_date = json.optString("product_last_date");
		this.product_post_date = json.optString("product_post_date");
		this.product_taobao_nick = json.optString("product_taobao_nick");
		this.product_discount_rate = json.optString("product_discount_rate");
		this.product_taobao_cid = json.optString("product_taobao_cid");
		this.product_category_id = json.optString("product_category_id");
		this.product_pic_path = json.optString("product_pic_path");
		// A height stored as text like the other numeric values, "" when absent; callers convert
		// it before using it as a size.
		this.product_pic_height = json.optString("product_pic_height");
		this.product_is_postage = json.optString("product_is_postage");
		this.product_status = json.optString("product_status");
		this.product_tag = json.optString("product_tag");
		this.product_show_updata_time = json
				.optString("product_show_updata_time");
		this.product_location = json.optString("product_location");
		this.product_comment_count = json.optString("product_comment_count");
		this.product_comment_info = json.optString("product_comment_info");
		this.product_istuan = json.optString("product_istuan");
		this.product_hits = json.optString("product_hits");
		this.is_aituan = json.optString("is_aituan");
		this.rebate = json.optString("rebate");
		this.pic = json.optString("pic");
		this.today = json.optString("today");
		this.product_is_brand = json.optString("product_is_brand");
		this.hot = json.optString("hot");
		this.finishing = json.optString("finishing");
		this.product_lite_title = json.optString("product_lite_title");
		this.buy_url = json.optString("buy_url");
		this.product_type = json.optString("product_type");
	}

	/**
	 * Returns the text saved by the JSON constructor; passing it to new JSONObject and then to
	 * this class's JSON constructor rebuilds an entity with the same field values.
	 */
	public String getJSONObjectToString() {
		return jsonString;
	}

	public String getBuy_url() {
		return buy_url;
	}

	public void setBuy_url(String buy_url) {
		this.buy_url = buy_url;
	}

	public String getProduct_type() {
		return product_type;
	}

	public void setProduct_type(String product_type) {
		this.product_type = product_type;
	}

	public String getProduct_lite_title() {
		return product_lite_title;
	}

	public void setProduct_lite_title(String product_lite_title) {
		this.product_lite_title = product_lite_title;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getProduct_group_id() {
		return product_group_id;
	}

	public void setProduct_group_id(String product_group_id) {
		this.product_group_id = product_group_id;
	}

	public String getProduct_group_title() {
		return product_group_title;
	}

	public void setProduct_group_title(String product_group_title) {
		this.product_group_title = product_group_title;
	}

	public String getProduct_price() {
		return product_price;
	}

	public void setProduct_price(String product_price) {
		this.product_price = product_price;
	}

	public String getProduct_freight_payer() {
		return product_freight_payer;
	}

	public void setProduct_freight_payer(String product_freight_payer) {
		this.product_freight_payer = product_freight_payer;
	}

	public String getProduct_active_price() {
		return product_active_price;
	}

	public void setProduct_active_price(String product_active_price) {
		this.product_active_price = product_active_price;
	}

	public String getProduct_sale_num() {
		return product_sale_num;
	}

	public void setProduct_sale_num(String product_sale_num) {
		this.product_sale_num = product_sale_num;
	}

	public String getProduct_payed_num() {
		return product_payed_num;
	}

	public void setProduct_payed_num(String product_payed_num) {
		this.product_payed_num = product_payed_num;
	}

	public String getProduct_order_num() {
		return product_order_num;
	}

	public void setProduct_order_num(String product_order_num) {
		this.product_order_num = product_order_num;
	}

	public String getProduct_last_date() {
		return product_last_date;
	}

	public void setProduct_last_date(String product_last_date) {
		this.product_last_date = product_last_date;
	}

	public String getProduct_post_date() {
		return product_post_date;
	}

	public void setProduct_post_date(String product_post_date) {
		this.product_post_date = product_post_date;
	}

	public String getProduct_taobao_nick() {
		return product_taobao_nick;
	}

	public void setProduct_taobao_nick(String product_taobao_nick) {
		this.product_taobao_nick = product_taobao_nick;
	}

	public String getProduct_discount_rate() {
		return product_discount_rate;
	}

	public void setProduct_discount_rate(String product_discount_rate) {
		this.product_discount_rate = product_discount_rate;
	}

	public String getProduct_taobao_cid() {
		return product_taobao_cid;
	}

	public void setProduct_taobao_cid(String product_taobao_cid) {
		this.product_taobao_cid = product_taobao_cid;
	}

	public String getProduct_category_id() {
		return product_category_id;
	}

	public void setProduct_category_id(String product_category_id) {
		this.product_category_id = product_category_id;
	}

	public String getProduct_pic_path() {
		return product_pic_path;
	}

	public void setProduct_pic_path(String product_pic_path) {
		this.product_pic_path = product_pic_path;
	}

	public String getProduct_pic_height() {
		return product_pic_height;
	}

	public void setProduct_pic_height(String product_pic_height) {
		this.product_pic_height = product_pic_height;
	}

	public String getProduct_is_postage() {
		return product_is_postage;
	}

	public void setProduct_is_postage(String product_is_postage) {
		this.product_is_postage = product_is_postage;
	}

	public String getProduct_status() {
		return product_status;
	}

	public void setProduct_status(String product_status) {
		this.product_status = product_status;
	}

	public String getProduct_tag() {
		return product_tag;
	}

	public void setProduct_tag(String product_tag) {
		this.product_tag = product_tag;
	}

	public String getProduct_show_updata_time() {
		return product_show_updata_time;
	}

	public void setProduct_show_updata_time(String product_show_updata_time) {
		this.product_show_updata_time = product_show_updata_time;
	}

	public String getProduct_location() {
		return product_location;
	}

	public void setProduct_location(String product_location) {
		this.product_location = product_location;
	}

	/**
	 * Returned as text; "" stands for a count the JSON did not carry.
	 */
	public String getProduct_comment_count() {
		return product_comment_count;
	}

	public void setProduct_comment_count(String product_comment_count) {
		this.product_comment_count = product_comment_count;
	}

	public String getProduct_comment_info() {
		return product_comment_info;
	}

	public void setProduct_comment_info(String product_comment_info) {
		this.product_comment_info = product_comment_info;
	}

	public String getProduct_istuan() {
		return product_istuan;
	}

	public void setProduct_istuan(String product_istuan) {
		this.product_istuan = product_istuan;
	}

	public String getProduct_hits() {
		return product_hits;
	}

	public void setProduct_hits(String product_hits) {
		this.product_hits = product_hits;
	}

	public String getIs_aituan() {
		return is_aituan;
	}

	public void setIs_aituan(String is_aituan) {
		this.is_aituan = is_aituan;
	}

	public String getRebate() {
		return rebate;
	}

	public void setRebate(String rebate) {
		this.rebate = rebate;
	}

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	/**
	 * The only field the JSON constructor does not set, so its value depends entirely on earlier
	 * setIndex calls.
	 */
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getProduct_is_cancel() {
		return product_is_cancel;
	}

	public void setProduct_is_cancel(String product_is_cancel) {
		this.product_is_cancel = product_is_cancel;
	}
}
