/*
 * Shows a list of product groups for a category or keyword passed in the launching intent, with
 * four sort tabs above the list. Tapping a tab moves an indicator image under it through slide,
 * sets the sort field, recolours the tabs in changeSortOrder and reloads through load. load turns
 * the sort into an order code, clears the list and gives the list view the request parameters plus
 * a parser callback. The parser fills the list with GroupsEntity objects, sets the title from
 * category_info and tells the list whether more pages may follow. Rows are built by a
 * view-creation listener that, in the small style, puts two entries in each row.
 */
package com.aliyun.tuan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrovel.android.constant.entity.PullHeadViewId;
import cn.obrovel.android.constant.listener.OnCreateViewListener;
import cn.obrovel.android.constant.listener.OnDataHandlerListener;
import cn.obrovel.android.constant.view.ListDataRefreshView2;

import com.aliyun.tuan.entity.GroupsEntity;
import com.aliyun.tuan.view.DailyItem;
import com.aliyun.tuan.view.DailyItemSmall;
import com.aliyun.tuan.view.Loading;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 跟关键词相关的产品
 * */
public class RelatedProductsActivity extends Activity {

	private ImageButton backButton;
	private ImageButton scrollTopButton;
	private ListDataRefreshView2 listview;
	/**
	 * Compared against listStyle in the row builder; nothing in this class reassigns listStyle, so
	 * rows use the small style.
	 */
	private int STYLE_LARGE = 1;
	private int STYLE_SMALL = 2;
	private Sort sort = Sort.DEFAULT;
	private int listStyle = STYLE_SMALL;
	/**
	 * Passed to every DailyItem constructor and never changed here.
	 */
	private boolean isNetkork = true;
	/**
	 * Sent as the page size and also used in the parser as the last-page threshold.
	 */
	private int pageSize = 20; 
	private String type = "0";
	private String order = "0";
	/**
	 * Taken from the intent as is; unlike cid it gets no default.
	 */
	private String c = "";
	private String cid = "0";
	/**
	 * Shown in the title until a response carries category_info, and kept when a later response
	 * lacks it.
	 */
	private String titleName = "商品类目";
	private TextView titleTV;
	
	private Button defaultSortButton;
	private Button hotSortButton;
	private Button priceSortButton;
	private Button newestSortButton;
	private ImageView indicator;
	
	/**
	 * PRICE_UP and PRICE_DOWN share one button, which toggles between them.
	 */
	private enum Sort {
		DEFAULT, HOT, PRICE_DOWN, PRICE_UP, NEWEST
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_related_products);

		Intent i = getIntent();
		c = i.getStringExtra("c");
		cid = i.getStringExtra("cid");
		// A missing "cid" extra falls back to "0", the same value the field starts with.
		if (cid == null) {
			cid = "0";
		}
		
		titleTV = (TextView) findViewById(R.id.text_view_title);
		backButton = (ImageButton) findViewById(R.id.back_button_title_bar);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		indicator = (ImageView)findViewById(R.id.slider);
		// Four tabs share the screen width, so the indicator starts one quarter wide; a 720 px
		// display gives 180 px.
		int sliderWidth = getWindowManager().getDefaultDisplay().getWidth() / 4;
		indicator.setLayoutParams(new LinearLayout.LayoutParams(sliderWidth, LinearLayout.LayoutParams.MATCH_PARENT));
		
		defaultSortButton = (Button)findViewById(R.id.default_sort_button);
		hotSortButton = (Button)findViewById(R.id.hot_sort_button);
		priceSortButton = (Button)findViewById(R.id.price_sort_button);
		newestSortButton = (Button)findViewById(R.id.newest_sort_button);
		defaultSortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slide(v);
				sort = Sort.DEFAULT;
				changeSortOrder();
			}
		});
		hotSortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slide(v);
				sort = Sort.HOT;
				changeSortOrder();
			}
		});
		priceSortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slide(v);
				// Tapping price from any other sort gives PRICE_UP; repeated taps then alternate
				// DOWN, UP, DOWN.
				if (sort == Sort.PRICE_UP) {
					sort = Sort.PRICE_DOWN;
				} else {
					sort = Sort.PRICE_UP;
				}
				changeSortOrder();
			}
		});
		newestSortButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				slide(v);
				sort = Sort.NEWEST;
				changeSortOrder();
			}
		});
		scrollTopButton = (ImageButton) findViewById(R.id.scroll_top_button);
		scrollTopButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taking focus from touch before setSelection(0) lets the jump to the first row
				// happen while the list is in touch mode.
				listview.requestFocusFromTouch();
				listview.setSelection(0);
			}
		});

		listview = (ListDataRefreshView2) findViewById(R.id.daily_list);
		// A transparent cache colour hint keeps rows from being painted over with a solid colour
		// while scrolling.
		listview.setCacheColorHint(Color.argb(0, 0, 0, 0));
		listview.setAiTuan(true, STYLE_SMALL);

		// 加载更多
		addLoading();
		listview.notHide();

		// 刷新
		listview.initRefresh(this, new PullHeadViewId(R.drawable.pull_image,
				R.layout.pull_layout, R.id.pull_image, R.id.pull_pb,
				R.id.pull_text, R.id.pull_update_text));
		listview.setOnRefreshListener(new ListDataRefreshView2.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Reloads with the current sort; the pull header is closed as soon as load
				// returns.
				load(sort);
				listview.onRefreshComplete();
			}
		});

		listview.setMoreLayoutBg(R.drawable.load_more_bg);
		listview.setMoreText("");
		// 布局
		listview.setOnCreateViewListener(new OnCreateViewListener() {
			@Override
			public View onCreate(Object obj, int position) {
				View view = null;
				if (listStyle == STYLE_LARGE) {
					DailyItem dailyItem = new DailyItem(
							RelatedProductsActivity.this, isNetkork);
					// The bound check guards against a position past the end of the object list.
					if (obj instanceof GroupsEntity
							&& position < listview.getObjList().size()) {
						dailyItem
								.setContent((GroupsEntity) listview.getObjList()
										.get(position));
					}
					view = dailyItem;
				} else if (listStyle == STYLE_SMALL) {
					if (obj instanceof GroupsEntity) {
						DailyItemSmall dailyItem = new DailyItemSmall(
								RelatedProductsActivity.this);
						// In the small style each row shows two entries, position*2 and
						// position*2+1. When position*2 is the last index, the row shows that one
						// entry alone. For example, with 5 entries, row 2 shows entry 4.
						if (position * 2 == listview.getObjList().size() - 1) {
							dailyItem
									.setContent1((GroupsEntity) listview
											.getObjList().get(position * 2));
						} else if (position % 2 == 0) {
							dailyItem.setContent1((GroupsEntity) listview
									.getObjList().get(position * 2));
							dailyItem.setContent2((GroupsEntity) listview
									.getObjList().get(position * 2 + 1));
						} else {
							dailyItem.setContent1((GroupsEntity) listview
									.getObjList().get(position * 2));
							dailyItem.setContent2((GroupsEntity) listview
									.getObjList().get(position * 2 + 1));
						}
						view = dailyItem;
					}
				}
				// Null is returned when obj is not a GroupsEntity or listStyle matches neither
				// style.
				return view;
			}
		});

		load(sort);
	}

	/**
	 * Every tab is first reset to grey, and the price button to its neutral background, so only
	 * the active tab ends up red; the price tab also gets an up or down arrow background.
	 */
	private void changeSortOrder() {
		defaultSortButton.setTextColor(Color.GRAY);
		hotSortButton.setTextColor(Color.GRAY);
		priceSortButton.setTextColor(Color.GRAY);
		priceSortButton.setBackgroundResource(R.drawable.price_default_sort_button_bg);
		newestSortButton.setTextColor(Color.GRAY);
		switch(sort) {
		case DEFAULT:
			defaultSortButton.setTextColor(getResources().getColor(R.color.red));
			break;
		case HOT:
			hotSortButton.setTextColor(getResources().getColor(R.color.red));
			break;
		case PRICE_DOWN:
			priceSortButton.setBackgroundResource(R.drawable.price_down_sort_button_bg);
			priceSortButton.setTextColor(getResources().getColor(R.color.red));
			break;
		case PRICE_UP:
			priceSortButton.setBackgroundResource(R.drawable.price_up_sort_button_bg);
			priceSortButton.setTextColor(getResources().getColor(R.color.red));
			break;
		case NEWEST:
			newestSortButton.setTextColor(getResources().getColor(R.color.red));
			break;
		}
		load(sort);
	}
	
	/**
	 * The sort is mapped to an order code (DEFAULT 0, HOT 2, PRICE_UP 3, PRICE_DOWN 4, NEWEST 6)
	 * and written to the order field before the request map is built.
	 */
	private void load(Sort sort) {
		switch(sort) {
		case DEFAULT:
			order = "0";
			break;
		case HOT:
			order = "2";
			break;
		case PRICE_DOWN:
			order = "4";
			break;
		case PRICE_UP:
			order = "3";
			break;
		case NEWEST:
			order = "6";
			break;
		}
		Map<String, String> postValues = new HashMap<String, String>();
		postValues.put("pagesize", pageSize + "");
		postValues.put("type", type);
		postValues.put("c", c);
		postValues.put("cid", cid);
		postValues.put("order", order);
		Log.e("RelatedProductsActivity--params:", postValues.toString());
		// The old entries are cleared first, so a new sort or refresh starts from an empty list
		// instead of appending.
		listview.resetObjList();
		listview.setOnDataHandlerListener(
				"http://www.shop.example/at/mobile_new/groups", postValues,
				"page", new OnDataHandlerListener() {

					@Override
					public boolean onDataHandler(List<Object> objList,
							String data) {
						try {
							JSONObject object = new JSONObject(data);
							JSONObject category_info = object.optJSONObject("category_info");
							// Without category_info the title keeps its last text.
							if (category_info != null) {
								titleName = category_info.optString("category_name");
							}
							titleTV.setText(titleName + "");
							Log.e("[---category_info---]", category_info+"");
							JSONArray groups = object.optJSONArray("groups");
							Log.e("[---groups---]", groups+"");
							if(object.optBoolean("")){
								View emptyView = View.inflate(RelatedProductsActivity.this, R.layout.no_such_product_view, null);
								TextView textView = (TextView)emptyView.findViewById(R.id.text_no_such_products);
								textView.setText("没有找到\"羽绒服相关的宝贝\n爱团为您推荐了下面这些热卖的宝贝");
								listview.addHeaderView(emptyView);
							}
							// Each element of groups becomes one GroupsEntity appended to objList,
							// which is the list the row builder reads.
							if (groups != null && groups.length() > 0) {
								int num = 0;
								for (int i = 0; i < groups.length(); i++) {
									GroupsEntity groupsEntity = new GroupsEntity(
											groups.optJSONObject(i));
									objList.add(groupsEntity);
									num++;
								}
								// A short page means the last page: 13 entries against a page size
								// of 20 sets the no-more footer and returns false, while exactly
								// 20 returns true so another page may be requested.
								if (num < pageSize) {
									setNodate();
									listview.setHasData(false);
									listview.setNoDate(true);
									return false;
								}
								listview.setNoDate(false);
								listview.setHasData(true);
								setHavedate();
								return true;
							} else {
								listview.setHasData(false);
								listview.setNoDate(true);
								setNodata2();
							}
						} catch (Exception e) {
							Log.e("Exception_daly", e.toString());
							e.printStackTrace();
						}
						return false;
					}
				});
	}

	/**
	 * Stretches and moves the indicator under the tapped tab. The scale factor is tab width over
	 * indicator width, so a 180 px indicator under a 200 px tab scales by about 1.11. The move
	 * runs from the left edge stored in the indicator's tag, 0 on the first tap, to the tab's left
	 * edge.
	 */
	public void slide(View view) {
		int startPosiotion = indicator.getWidth();
		int toPosition = view.getWidth();
		float multiples = (toPosition / (float) startPosiotion);
		ScaleAnimation scaleAnimation = new ScaleAnimation(1, multiples, 1, 1);

		int fromXDelta = 0;
		if (indicator.getTag() != null) {
			fromXDelta = (Integer) indicator.getTag();
		}
		int toXDelta = view.getLeft();
		TranslateAnimation translateAnimation = new TranslateAnimation(
				fromXDelta, toXDelta, 0, 0);
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(scaleAnimation);
		animationSet.addAnimation(translateAnimation);
		// 动画的持续时间
		animationSet.setDuration(200);
		// 如果为true，图片停留在动画结束位置
		animationSet.setFillAfter(true);
		// The next slide starts from this stored left edge.
		indicator.setTag(view.getLeft());
		indicator.startAnimation(animationSet);
	}

	/**
	 * Footer background used when a full page arrived and more may follow.
	 */
	public void setHavedate() {
		listview.setMoreLayoutBg(R.drawable.load_more_bg);
	}

	/**
	 * Called from onCreate before the refresh header is set up.
	 */
	public void addLoading() {
		Loading loading = new Loading(this);
		listview.addLoading(loading);
	}

	/**
	 * Footer background used when a page comes back shorter than pageSize.
	 */
	public void setNodate() {
		listview.setMoreLayoutBg(R.drawable.load_nomore_bg);
	}

	/**
	 * Footer background used when a response has no groups at all.
	 */
	public void setNodata2() {
		listview.setMoreLayoutBg(R.drawable.load_more_bg3);
	}

}
