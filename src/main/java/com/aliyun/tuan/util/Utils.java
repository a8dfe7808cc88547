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
		// Nothing to scale, or no size to scale to: the picture is returned as it is.
		if (bm == null || newWidth <= 0 || newHeight <= 0) {
			return bm;
		}
		return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
	}
}
