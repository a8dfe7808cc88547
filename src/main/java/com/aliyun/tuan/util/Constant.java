package com.aliyun.tuan.util;

import android.os.Environment;

/**
 * Fixed addresses shared by the screens.
 */
public class Constant {

	/** 购物车页面 */
	public static final String cartUrl = "http://m.shop.example/cart?wirelessApp";

	/** 购买/加入购物车页面前缀，后接 gid */
	public static final String buy_cart_url = "http://m.shop.example/buy/";

	/** 分享图片的本地文件 */
	public static final String shareingFile = Environment.getExternalStorageDirectory()
			.getPath() + "/aituan/share_pic.jpg";
}
