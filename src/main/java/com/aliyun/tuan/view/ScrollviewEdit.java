package com.aliyun.tuan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The ScrollView of postsdetail. PostsDetail drives it through its own touch listener
 * (getScrollY and onTouchEvent), so it behaves exactly as a ScrollView.
 */
public class ScrollviewEdit extends ScrollView {

	public ScrollviewEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
