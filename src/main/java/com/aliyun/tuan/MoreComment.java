/*
 * Shows a paged, pull-to-refresh list of comments for the product whose id arrives in the
 * param_name_gid extra. onCreate configures the refresh view, its row factory and its refresh
 * hook. load then hands the view the comments endpoint, the gid parameter, the paging parameter
 * name and a parser that turns each page's list array into Comment rows.
 */
package com.aliyun.tuan;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import cn.obrovel.android.constant.entity.PullHeadViewId;
import cn.obrovel.android.constant.listener.OnCreateViewListener;
import cn.obrovel.android.constant.listener.OnDataHandlerListener;
import cn.obrovel.android.constant.view.ListDataRefreshView2;
import cn.obrovel.android.constant.view.ListDataRefreshView2.OnRefreshListener;

import com.aliyun.tuan.entity.Comment;
import com.aliyun.tuan.view.MoreCommentItemView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoreComment extends BaseActivity {

	/**
	 * 商品id
	 */
	public static final String PARAM_NAME_GID = "param_name_gid";

	private ListDataRefreshView2 list;
	/**
	 * Product id sent as gid with every page request; null if the extra is absent.
	 */
	private String gid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_comment);
		gid = getIntent().getStringExtra(PARAM_NAME_GID);
		list = (ListDataRefreshView2) findViewById(R.id.comment_list_view);
		list.initRefresh(this, new PullHeadViewId(R.drawable.pull_image,
				R.layout.pull_layout, R.id.pull_image, R.id.pull_pb,
				R.id.pull_text, R.id.pull_update_text));
		list.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Re-registers the data source and marks the refresh finished straight away,
				// without waiting for the new data.
				load();
				list.onRefreshComplete();
			}
		});
		list.setMoreLayoutBg(R.drawable.load_more_bg);
		list.setMoreText("");
		list.setOnCreateViewListener(new OnCreateViewListener() {
			@Override
			public View onCreate(Object obj, int index) {
				MoreCommentItemView view = new MoreCommentItemView(
						MoreComment.this);
				if (obj instanceof Comment) {
					Comment comment = (Comment) obj;
					view.setContent(comment);
				}
				return view;
			}
		});
		load();

		findViewById(R.id.comment_back_layout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
	}

	private void load() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("gid", gid);
		// Passes page as the name of the paging parameter along with the gid map.
		list.setOnDataHandlerListener("http://www.shop.example/at/mobile/comments", params,
				"page", new OnDataHandlerListener() {

					@Override
					public boolean onDataHandler(List<Object> list,
							String content) {
						try {
							JSONArray jsonArray = new JSONObject(content)
									.optJSONArray("list");
							if (jsonArray != null && jsonArray.length() > 0) {
								for (int i = 0; i < jsonArray.length(); i++) {
									Comment comment = new Comment(jsonArray
											.optJSONObject(i));
									list.add(comment);
								}

								if (jsonArray.length() < 20) {
									return false;
								} else {
									return true;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(MoreComment.this, "评论加载失败", Toast.LENGTH_SHORT).show();
						}
						return false;
					}
				});
	}
}
