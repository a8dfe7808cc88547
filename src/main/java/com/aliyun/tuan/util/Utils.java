package com.aliyun.tuan.util;

import android.graphics.Bitmap;

/**
 * Bitmap helpers.
 */
public class Utils {

	/**
	 * 把图片缩放到给定的宽高
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
	}
}
