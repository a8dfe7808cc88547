/*
 * Holds the details of one product, filled from a JSON object that carries flat product fields, an
 * optional comment summary, an optional seller object and picture lists. The constructor reads
 * each key once. After that every field is plain state reached through its getter and setter, and
 * a setter changes nothing else. The no-argument constructor leaves pics, picsArray and every
 * field without an initializer null.
 */
package com.aliyun.tuan.entity;

import org.json.JSONArray;
import org.json.JSONObject;

public class DetailEntity {
	private String product_id;

	private String product_group_id;

	private String product_group_title;

	private String product_active_price;

	private String product_freight_payer;

	private String rebate;

	private String product_price;

	private String product_payed_num;

	private String buypoint;

	/**
	 * Starts as "", so the getter returns "" when the JSON has no seller object or the no-argument
	 * constructor was used.
	 */
	private String seller_name = "";

	private String goodrate = "";

	private String product_location;

	private String seller_shop_address = "";

	private String url = "";

	private String product_is_cancel;

	private String seller_shop_rank_pic = "";

	private String seller_id;

	private String spic = "";

	private String product_type = "";

	/**
	 * After the JSON constructor this holds at least one element, because of the fallback that
	 * uses spic.
	 */
	private String[] pics;

	private String is_baoyou;

	private int baoyou_num;

	private String seconds;

	private String finishing;

	/**
	 * The raw "images" array is kept as it is, and is null when the key is absent.
	 */
	private JSONArray picsArray;

	private int product_comment_count;

	private String product_comment_username;

	private String product_comment_content;

	private String product_comment_sku;

	private String product_comment_datetime;

	private String product_is_taobao;

	public DetailEntity() {
	}

	public DetailEntity(JSONObject json) {
		product_id = json.optString("product_id", "");
		product_group_id = json.optString("product_group_id", "");
		product_active_price = json.optString("product_active_price", "");
		product_freight_payer = json.optString("product_freight_payer", "");
		product_is_cancel = json.optString("product_is_cancel", "");
		rebate = json.optString("rebate", "");
		product_price = json.optString("product_price", "");
		product_payed_num = json.optString("product_payed_num", "");
		buypoint = json.optString("buypoint", "");
		product_location = json.optString("product_location", "");
		product_group_title = json.optString("product_group_title", "");
		buy_url = json.optString("buy_url", "");
		ww_url = json.optString("ww_url", "");
		url = json.optString("url", "");
		is_baoyou = json.optString("is_baoyou", "");
		// Falls back to 0 when the key is absent or not numeric.
		baoyou_num = json.optInt("baoyou_num", 0);
		// optInt yields 0 when the count is missing, so the comment block below is skipped and the
		// four comment fields stay null.
		product_comment_count = json.optInt("product_comment_count");
		if (product_comment_count > 0) {
			try {
				// When "product_comment_info" is absent, jObj is null and the next call throws;
				// the catch below absorbs that and leaves the comment fields null.
				JSONObject jObj = json.optJSONObject("product_comment_info");
				product_comment_username = jObj.optString("username");
				product_comment_content = jObj.optString("content");
				product_comment_sku = jObj.optString("sku");
				product_comment_datetime = jObj.optString("datetime");
			} catch (Exception e) {
			}
		}

		JSONObject jObj;
		jObj = json.optJSONObject("seller");
		// Without a seller object, seller_id stays null while the other four seller fields keep
		// their "" initial values.
		if (null != jObj) {
			seller_id = jObj.optString("seller_id");
			goodrate = jObj.optString("goodrate", "");
			seller_name = jObj.optString("seller_taobao_nick", "");
			seller_shop_address = jObj.optString("seller_shop_address", "");
			seller_shop_rank_pic = jObj.optString("seller_shop_rank_pic", "");
		}
		JSONArray array = json.optJSONArray("pics");
		// spic is read before the pics check because it supplies the fallback entry.
		spic = json.optString("spic");
		// Copies each entry of "pics" as a string. When the array is missing or empty, spic
		// becomes the only entry: no "pics" and spic "a.jpg" give {"a.jpg"}, and with no spic
		// either the result is {""}.
		if (array != null && array.length() > 0) {
			int len = array.length();
			pics = new String[len];
			for (int i = 0; i < len; i++) {
				pics[i] = array.optString(i);
			}
		} else {
			pics = new String[1];
			pics[0] = spic;
		}

		product_type = json.optString("product_type");
		picsArray = json.optJSONArray("images");
		seconds = json.optString("seconds");
		finishing = json.optString("finishing");
		product_is_taobao = json.optString("product_is_taobao");
	}

	public String getProduct_is_taobao() {
		return product_is_taobao;
	}

	public void setProduct_is_taobao(String product_is_taobao) {
		this.product_is_taobao = product_is_taobao;
	}

	public String getIs_baoyou() {
		return is_baoyou;
	}

	public void setIs_baoyou(String is_baoyou) {
		this.is_baoyou = is_baoyou;
	}

	public int getBaoyou_num() {
		return baoyou_num;
	}

	public void setBaoyou_num(int baoyou_num) {
		this.baoyou_num = baoyou_num;
	}

	public String getSpic() {
		return spic;
	}

	public void setSpic(String spic) {
		this.spic = spic;
	}

	/** 产品类型 */
	public String getProduct_type() {
		return product_type;
	}

	public void setProduct_type(String product_type) {
		this.product_type = product_type;
	}

	public String getSeconds() {
		return seconds;
	}

	public void setSeconds(String seconds) {
		this.seconds = seconds;
	}

	public String getFinishing() {
		return finishing;
	}

	public void setFinishing(String finishing) {
		this.finishing = finishing;
	}

	/**
	 * Returns the array itself, so changes a caller makes to its entries show up in this entity.
	 */
	public String[] getPics() {
		return pics;
	}

	public void setPics(String[] pics) {
		this.pics = pics;
	}

	public JSONArray getPicsArray() {
		return picsArray;
	}

	public void setPicsArray(JSONArray picsArray) {
		this.picsArray = picsArray;
	}

	public String getProduct_group_title() {
		return product_group_title;
	}

	public void setProduct_group_title(String product_group_title) {
		this.product_group_title = product_group_title;
	}

	public String getProduct_active_price() {
		return product_active_price;
	}

	public void setProduct_active_price(String product_active_price) {
		this.product_active_price = product_active_price;
	}

	public String getProduct_freight_payer() {
		return product_freight_payer;
	}

	public void setProduct_freight_payer(String product_freight_payer) {
		this.product_freight_payer = product_freight_payer;
	}

	public String getRebate() {
		return rebate;
	}

	public void setRebate(String rebate) {
		this.rebate = rebate;
	}

	public String getProduct_price() {
		return product_price;
	}

	public void setProduct_price(String product_price) {
		this.product_price = product_price;
	}

	public String getProduct_payed_num() {
		return product_payed_num;
	}

	public void setProduct_payed_num(String product_payed_num) {
		this.product_payed_num = product_payed_num;
	}

	public String getBuypoint() {
		return buypoint;
	}

	public void setBuypoint(String buypoint) {
		this.buypoint = buypoint;
	}

	public String getSeller_name() {
		return seller_name;
	}

	public void setSeller_name(String seller_name) {
		this.seller_name = seller_name;
	}

	public String getGoodrate() {
		return goodrate;
	}

	public void setGoodrate(String goodrate) {
		this.goodrate = goodrate;
	}

	public String getProduct_group_id() {
		return product_group_id;
	}

	public void setProduct_group_id(String product_group_id) {
		this.product_group_id = product_group_id;
	}

	public String getProduct_location() {
		return product_location;
	}

	public void setProduct_location(String product_location) {
		this.product_location = product_location;
	}

	public String getSeller_shop_address() {
		return seller_shop_address;
	}

	public void setSeller_shop_address(String seller_shop_address) {
		this.seller_shop_address = seller_shop_address;
	}

	public String getSeller_shop_rank_pic() {
		return seller_shop_rank_pic;
	}

	public void setSeller_shop_rank_pic(String seller_shop_rank_pic) {
		this.seller_shop_rank_pic = seller_shop_rank_pic;
	}

	public String getProduct_id() {
		return product_id;
	}

	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}

	public String getBuy_url() {
		return buy_url;
	}

	public void setBuy_url(String buy_url) {
		this.buy_url = buy_url;
	}

	/**
	 * Declared after its accessors and set from "buy_url" in the JSON constructor; ww_url below
	 * follows the same pattern with "ww_url".
	 */
	private String buy_url;

	public String getWw_url() {
		return ww_url;
	}

	public void setWw_url(String ww_url) {
		this.ww_url = ww_url;
	}

	private String ww_url;

	public String getProduct_is_cancel() {
		return product_is_cancel;
	}

	public void setProduct_is_cancel(String product_is_cancel) {
		this.product_is_cancel = product_is_cancel;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSeller_id() {
		return seller_id;
	}

	public void setSeller_id(String seller_id) {
		this.seller_id = seller_id;
	}

	/**
	 * Comes from optInt, so 0 means either no comments or no count in the JSON.
	 */
	public int getProduct_comment_count() {
		return product_comment_count;
	}

	public void setProduct_comment_count(int product_comment_count) {
		this.product_comment_count = product_comment_count;
	}

	public String getProduct_comment_username() {
		return product_comment_username;
	}

	public void setProduct_comment_username(String product_comment_username) {
		this.product_comment_username = product_comment_username;
	}

	public String getProduct_comment_content() {
		return product_comment_content;
	}

	public void setProduct_comment_content(String product_comment_content) {
		this.product_comment_content = product_comment_content;
	}

	public String getProduct_comment_sku() {
		return product_comment_sku;
	}

	public void setProduct_comment_sku(String product_comment_sku) {
		this.product_comment_sku = product_comment_sku;
	}

	public String getProduct_comment_datetime() {
		return product_comment_datetime;
	}

	public void setProduct_comment_datetime(String product_comment_datetime) {
		this.product_comment_datetime = product_comment_datetime;
	}

}
