package com.aliyun.tuan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Top tab strip. Only its listener interface is used (DailyFragment implements it).
 */
public class TopIndicator extends LinearLayout {

	public TopIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public interface OnTopIndicatorListener {
		void onIndicatorSelected(int index);
	}
}
