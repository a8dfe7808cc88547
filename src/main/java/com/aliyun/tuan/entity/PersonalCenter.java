/*
 * Builds a personal-centre user from a JSON reply. The nested "user" object goes to the User
 * constructor, and a fixed six-slot array holds the order count for each status, which
 * setOrderCount can later overwrite.
 */
package com.aliyun.tuan.entity;

import org.json.JSONArray;
import org.json.JSONObject;

public class PersonalCenter extends User 
{
	private static final String ORDER_COUNT_TAG = "order";
	private static final String USER_TAG = "user";
	private int[] orderCount;
	private static final String TAG = "PersonalCenter";
	public PersonalCenter(JSONObject in) 
	{
		super(in.optJSONObject(USER_TAG));
		orderCount = new int[6];
		JSONArray orderArray = in.optJSONArray(ORDER_COUNT_TAG);
		for (int i = 0; orderArray != null && i < orderArray.length(); i++) {
			orderCount[i] = orderArray.optInt(i);
		}
		
	}
	
	public int[] getOrderCount() {
		return orderCount;
	}
	
	/**
	 * status 为 0 时按下标更新各状态的订单数量
	 */
	public void setOrderCount(JSONObject in) {
		if (in.optInt("status") == 0) {
			for (int i = 0; i < orderCount.length; i++) {
				// Keys are the indexes as strings, "0" to "5"; a missing key sets that slot to 0.
				orderCount[i] = in.optInt(""+i);
			}
		}
	}

}
