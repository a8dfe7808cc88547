/*
 * Displays one comment: init inflates the item layout and caches its three text views, and
 * setContent later fills them from a Comment.
 */
package com.aliyun.tuan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aliyun.tuan.R;
import com.aliyun.tuan.entity.Comment;

public class MoreCommentItemView extends LinearLayout {
	private View view;
	private TextView content;
	private TextView username;
	private TextView date;

	public MoreCommentItemView(Context context) {
		super(context);
		init();
	}

	public MoreCommentItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Both constructors run this, so the cached text views are set before any setContent call.
	 */
	private void init() {
		this.setBackgroundResource(R.drawable.list_item_bg);
		view = LayoutInflater.from(getContext()).inflate(
				R.layout.more_comment_item, null);
		content = (TextView) view.findViewById(R.id.mci_content);
		username = (TextView) view.findViewById(R.id.mci_username);
		date = (TextView) view.findViewById(R.id.mci_date);
		this.addView(view);
	}

	/**
	 * Copies content, username and datetime into the cached views; c must be non-null, and calling
	 * again overwrites the earlier comment.
	 */
	public void setContent(Comment c) {
		content.setText(c.getContent());
		username.setText(c.getUsername());
		date.setText(c.getDatetime());
	}
}
