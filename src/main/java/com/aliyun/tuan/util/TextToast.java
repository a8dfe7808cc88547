/*
 * Builds a toast view in code and shows it briefly at the bottom of the screen. The text goes into
 * a layout that carries the toast_bg background, and that layout sits inside an outer wrapper
 * layout.
 */
package com.aliyun.tuan.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrovel.android.constant.utils.UnitUtil;

import com.aliyun.tuan.R;

public class TextToast {

	public static void show(Context context, String text) {
		// The outer layout is the view handed to the Toast; the inner layout's margins take effect
		// only because a LinearLayout parent applies them.
		LinearLayout wrap = new LinearLayout(context);
		
		LinearLayout layout = new LinearLayout(context);
		
		

		TextView tv = new TextView(context);
		
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// These margins keep the text inset from the edges of the background drawn on its parent.
		params.topMargin = UnitUtil.dpToPx(context, 5);
		params.leftMargin = UnitUtil.dpToPx(context, 8);
		params.rightMargin = UnitUtil.dpToPx(context, 8);
		params.bottomMargin = UnitUtil.dpToPx(context, 5);
		// A plain setTextSize value is taken in scaled pixels, so 18 follows the user's font
		// scale.
		tv.setTextSize(18);
		tv.setTextColor(Color.WHITE);
		tv.setText(text);
		
		tv.setLayoutParams(params);
		
		layout.addView(tv);
		
		layout.setBackgroundResource(R.drawable.toast_bg);
		
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin = UnitUtil.dpToPx(context, 20);
		layoutParams.leftMargin = UnitUtil.dpToPx(context, 20);
		layoutParams.rightMargin = UnitUtil.dpToPx(context, 20);
		// The 100dp bottom margin lifts the bubble above the screen edge that Gravity.BOTTOM
		// anchors it to.
		layoutParams.bottomMargin = UnitUtil.dpToPx(context, 100);
		layout.setLayoutParams(layoutParams);
		
		wrap.addView(layout);
		
		Toast toast = new Toast(context);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(wrap);
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		toast.show();
	}
}
