/*
 * Screen measures and dp conversion taken from the display metrics of the context's resources.
 */
package cn.obrovel.android.constant.utils;

import android.content.Context;

public class UnitUtil {

	/**
	 * 屏幕宽度 (px)
	 */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 屏幕高度 (px)
	 */
	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * dp 转 px
	 */
	public static int dpToPx(Context context, int dp) {
		// Example: at density 1.5, 15 dp is 22.5, which rounds to 23 px.
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
