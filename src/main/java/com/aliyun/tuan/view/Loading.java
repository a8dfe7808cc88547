/*
 * Shows the loading layout by inflating it into itself when constructed.
 */
package com.aliyun.tuan.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.aliyun.tuan.R;

public class Loading extends LinearLayout {

	public Loading(Context context) {
		super(context);
		initView();
	}

	public void initView() {
		// With a null parent, the layout root's own layout parameters are ignored.
		View view = LayoutInflater.from(getContext()).inflate(
				R.layout.loading, null);
		this.addView(view);
	}
}
