/*
 * Shows a paged list of group-buy deals that the user can filter by category, sort order and
 * listing type (today, forecast or history), and show in a large or a small row style. The fields
 * c, order, type and pageSize hold the current filter. Each selection handler changes one of them,
 * clears objectList and calls load(). load() builds the request parameters and registers a
 * callback on the refreshing list view. That callback parses each JSON page into an optional ad
 * entry plus GroupsEntity rows, fills the category counts shown by the expandable category
 * adapter, and sets the "more data" state. The OnCreateViewListener then turns those rows into
 * views according to listStyle.
 */
package com.aliyun.tuan;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.obrovel.android.constant.entity.PullHeadViewId;
import cn.obrovel.android.constant.listener.OnCreateViewListener;
import cn.obrovel.android.constant.listener.OnDataHandlerListener;
import cn.obrovel.android.constant.utils.HersAgent;
import cn.obrovel.android.constant.view.ListDataRefreshView2;

import com.aliyun.tuan.entity.AdEntity;
import com.aliyun.tuan.entity.GroupsEntity;
import com.aliyun.tuan.view.AdImage;
import com.aliyun.tuan.view.DailyItem;
import com.aliyun.tuan.view.DailyItemSmall;
import com.aliyun.tuan.view.Loading;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Tomorrow extends BaseActivity {

	private ListDataRefreshView2 listview;
	private LinearLayout daily_caterory_layout, daily_sort_layout,
			daily_caterory_bg, daily_sort_bg;
	private RelativeLayout daily_top; // 顶部分类头部
	private TextView daily_caterory_text, daily_sort_text;
	private ExpandableListView expandableListView;
	/**
	 * groups, group_c, child_c, childGroups and drawables are parallel by group index and must
	 * keep the same length and order. group_c[i] is the request code for the label groups[i], and
	 * child_c[g][k] is the code for childGroups[g][k].
	 */
	private String[] groups = { "全部分类", "今日新单", "服装", "鞋子", "包包", "内衣",
			"家居&其它" };
	private String[] group_c = { "all", "today", "fuzhuang", "xiezi",
			"baobao", "neiyi", "jiajuyuqita" };
	/**
	 * Child index 0 of a non-empty group is the "全部" entry. The click handler sends the group code
	 * from group_c for it and never reads child_c[g][0].
	 */
	private String[][] child_c = new String[][] { {}, {},
			{ "fuzhuang", "shangyi", "kuzi", "qunzi", "taozhuang" }, {}, {}, {},
			{ "jiajuyuqita", "peishi", "shumapeijian", "riyongbaihuo",
					"caizhuanghufu", "other" } };
	private String[][] childGroups = new String[][] { {}, {},
			{ "全部", "上衣", "裤子", "裙子", "套装" }, {}, {}, {},
			{ "全部", "配饰", "数码配件", "日用百货", "彩妆护肤", "其他" } };
	/**
	 * Holds {group, child} of the current category choice, with child -1 when a group itself was
	 * picked. The adapter reads it to highlight the selected row, and storeDailyType persists it.
	 */
	private int[] position = { 0, -1 };
	private int[] drawables = { R.drawable.category_all, R.drawable.category_new,
			R.drawable.clothe, R.drawable.shoes, R.drawable.bag,
			R.drawable.underwear, R.drawable.home_other };

	private MyExpandableListViewAdapter myAdapter;
	private LinearLayout daily_default, daily_new, daily_hot, daily_price_up,
			daily_price_down;
	private List<LinearLayout> sortList = new ArrayList<LinearLayout>();
	private List<TextView> sorttextList = new ArrayList<TextView>();
	private ImageView daily_style; // 切换样式
	/**
	 * Static, and replaced by a fresh system-service lookup on every getUid call.
	 */
	private static TelephonyManager telephonyManager = null;
	private int textColor = Color.rgb(227, 55, 108);
	/**
	 * Assigned only once, in onCreate, so every later handler works from the connectivity state at
	 * creation time.
	 */
	private boolean isNetkork = true;
	/**
	 * Category name to count, merged from each response's "categorys" array. The adapter looks
	 * counts up by the Chinese display labels, so a count only appears when the server's
	 * category_name equals a label.
	 */
	private Map<String, String> category_numbers;
	// 大
	private int STYLE_LARGE = 1;
	// 小
	private int STYLE_SMALL = 2;
	private int listStyle = STYLE_SMALL;
	/**
	 * Handlers replace this with an empty list before calling load(). An empty objectList is the
	 * condition for adding the ad entry, so the ad is added at most once per fresh load and not
	 * again on later pages.
	 */
	private List<Object> objectList = new ArrayList<Object>();
	private List<AdImage> viewtList = new ArrayList<AdImage>(); // 广告
	private SharedPreferences sp;
	private SharedPreferences.Editor edit;
	/**
	 * Sent as "pagesize" and also compared with the number of groups returned, to decide whether
	 * another page exists.
	 */
	private int pageSize = 20;
	/**
	 * Category code sent as parameter "c", taken from group_c or child_c.
	 */
	private String c = "all";
	private String order = "0"; // 0 默认 6 最新 2 最热 3 价格升序 4 价格降序
	private String type = "1"; // 0 今日新单 1 预告 2 往期
	private LinearLayout selectBg;  // 今日、预告、往期选择层
	private TextView today, forecast, history,  selectButtonText;
	private ImageView  forecastNodata;	
	/**
	 * Puts the category tab back to its closed background. tab_wild_02 is the background set when
	 * the panel opens.
	 */
	private void changeCategorybg() {
		daily_caterory_layout.setBackgroundResource(R.drawable.tab_wild_01);
	}

	/**
	 * 存储分类条件
	 */
	private void storeDailyType() {
		// The preferences and editor are created lazily on first use. In the shown code, only the
		// leaf-group click path calls this method, so choices made through child rows are not
		// persisted.
		if (sp == null)
			sp = getSharedPreferences("daily_category", Context.MODE_APPEND);
		if (edit == null)
			edit = sp.edit();
		edit.putInt("position0", position[0]);
		edit.putInt("position1", position[1]);
		edit.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tomorrow);
		findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tomorrow.this.finish();
				overridePendingTransition(R.anim.in_from_left,
						R.anim.out_to_right);
			}
		});

		// Read once. Every offline check in the handlers below uses this value.
		isNetkork = isNetworkConnected(Tomorrow.this);
		// 分类
		expandableListView = (ExpandableListView) findViewById(R.id.daily_expandableListView);
		// Created before the adapter is attached, because the adapter's view methods read this
		// map.
		category_numbers = new HashMap<String, String>();

		myAdapter = new MyExpandableListViewAdapter();
		expandableListView.setAdapter(myAdapter);

		expandableListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// position is updated before the network check, so the highlight moves
						// even when nothing is loaded.
						position[0] = groupPosition;
						position[1] = childPosition;
						if (!isNetkork) {
							Toast.makeText(Tomorrow.this,
									"没有可用网络，请设置。", Toast.LENGTH_LONG)
									.show();
						} else {
							// Example: group 2, child 3 sets c to "qunzi" with label "裙子". Group
							// 2, child 0 sets c to "fuzhuang" with the group label "服装".
							if (childPosition != 0) {
								c = child_c[groupPosition][childPosition];
								daily_caterory_text
										.setText(childGroups[groupPosition][childPosition]);
							} else {
								c = group_c[groupPosition];
								daily_caterory_text
										.setText(groups[groupPosition]);
							}
							objectList  = new ArrayList<Object>();
							load();
						}
						changeCategorybg();
						daily_caterory_bg.setVisibility(View.GONE);

						// Returning true consumes the click.
						return true;
					}
				});

		expandableListView
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					public boolean onGroupClick(
							ExpandableListView parent, View v,
							int groupPosition, long id) {
						position[0] = groupPosition;
						position[1] = -1;
						// 此父类无子类，即直接点击关闭对话框
						if (childGroups[groupPosition].length == 0) {
							if (!isNetkork) {
								Toast.makeText(Tomorrow.this,
										"没有可用网络，请设置。", Toast.LENGTH_LONG)
										.show();
							} else {
								c = group_c[groupPosition];
								objectList  = new ArrayList<Object>();

								daily_caterory_text.setText(groups[groupPosition]);
								storeDailyType();
								load();
							}
							daily_caterory_bg.setVisibility(View.GONE);
							changeCategorybg();
							return true;
						} else {
							// Groups with children only refresh their highlight. Returning false
							// lets the list expand or collapse them.
							myAdapter.notifyDataSetChanged();
						}
						return false;
					}
				});
		expandableListView
				.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
					public void onGroupExpand(int groupPosition) {
						// Collapses every other group, so only one group is open at a time. For
						// any group but the first, the list is also scrolled to the opened group.
						for (int i = 0; i < groups.length; i++) {
							if (i != groupPosition)
								expandableListView.collapseGroup(i);
						}
						if (groupPosition != 0)
							expandableListView.setSelectedGroup(groupPosition);
					}
				});
		daily_caterory_bg = (LinearLayout) findViewById(R.id.daily_caterory_bg);

		forecastNodata = (ImageView)findViewById(R.id.daily_forecast_nodata);
		listview = (ListDataRefreshView2) findViewById(R.id.daily_list);
		// A transparent cache colour hint avoids a solid background while scrolling.
		listview.setCacheColorHint(Color.argb(0, 0, 0, 0));
		listview.setAiTuan(true,listStyle);
		
		addLoading();
		
		LinearLayout sore_layout = (LinearLayout)this.findViewById(R.id.sore_layout);
		LinearLayout caterory_view = (LinearLayout)this.findViewById(R.id.caterory_view);
		listview.setSortview(sore_layout);
		listview.setCaterotyview(caterory_view);		
		daily_top = (RelativeLayout) findViewById(R.id.daily_top);
		listview.setTopview(daily_top);
		listview.notHide();
		// Passes the resource ids that make up the pull-to-refresh header.
		listview.initRefresh(this, new PullHeadViewId(R.drawable.pull_image,
				R.layout.pull_layout, R.id.pull_image, R.id.pull_pb,
				R.id.pull_text, R.id.pull_update_text));

		listview.setOnRefreshListener(new ListDataRefreshView2.OnRefreshListener() {
			@Override
			public void onRefresh() {			
				// objectList is cleared so that the first page of a today listing can add its ad
				// entry again.
				objectList  = new ArrayList<Object>();
				load();
				listview.onRefreshComplete();
			}
		});
		listview.setMoreLayoutBg(R.drawable.load_more_bg);
		listview.setMoreText("");

		// Builds one row view per call. A GroupsEntity becomes a DailyItem in the large style, or
		// a DailyItemSmall holding several deals taken from getObjList() by row index. Any other
		// object, such as the AdEntity, yields null.
		listview.setOnCreateViewListener(new OnCreateViewListener() {

			@Override
			public View onCreate(Object obj, int index) {
				Log.e("--list.getObjList().size()--", "=="+listview.getObjList().size());
				View view = null;
				// The large style has a row for each deal.
				if (listStyle == STYLE_LARGE && obj instanceof GroupsEntity) {
					DailyItem bigview = new DailyItem(Tomorrow.this, isNetkork);
					bigview.setContent((GroupsEntity) obj);
					return bigview;
				}
				if (obj instanceof GroupsEntity) {
					DailyItemSmall smallview = new DailyItemSmall(Tomorrow.this);
					if (!(listview.getObjList().get(0) instanceof AdEntity)) {
						// Without the ad at row 0 (forecast, history, or today with no banner), row
						// index holds items index*2 and index*2+1. Each slot is bounds-checked, so
						// an odd total leaves the second slot empty. With 5 items, index 2 shows
						// only item 4.
						if (index * 2 < listview.getObjList().size()) {
							smallview.setContent1((GroupsEntity) (listview.getObjList().get(index * 2)));
						}
						if (index * 2 + 1 < listview.getObjList().size()) {
							smallview.setContent2((GroupsEntity) (listview.getObjList().get(index * 2 + 1)));
						}
					}else{
						// With the ad at row 0, deals are offset by one, so row index shows items
						// index*2-1 and index*2. When index*2+1 is the last element, that row
						// takes three deals so that no single item is left. Example: size 6 (ad
						// plus 5 deals) gives row 1 items 1 and 2, and row 2 items 3, 4 and 5.
						if(index * 2 + 1 == listview.getObjList().size()-1){
							smallview.setContent1((GroupsEntity) (listview.getObjList().get(index * 2 - 1)));
							smallview.setContent2((GroupsEntity) (listview.getObjList().get(index * 2)));
							smallview.setContent3((GroupsEntity) (listview.getObjList().get(index * 2 + 1)));
						}else if(index % 2 == 0){ //偶数
							smallview.setContent1((GroupsEntity) (listview.getObjList().get(index * 2 - 1)));
							smallview.setContent2((GroupsEntity) (listview.getObjList().get(index * 2)));
						}else{  
							smallview.setContent1((GroupsEntity) (listview.getObjList().get(index * 2 - 1)));
							smallview.setContent2((GroupsEntity) (listview.getObjList().get(index * 2)));
						}
					}		
					view = smallview;
				}
				return view;
			}

		});
		
		 findViewById(R.id.daily_refresh).setOnClickListener(new OnClickListener() {
			 @Override
			 public void onClick(View v) {
				 // Same effect as pull-to-refresh: clear objectList and reload with the current
				 // filter.
				 objectList  = new ArrayList<Object>();
				 load();	
				 listview.onRefreshComplete();
			 }
		 });

		if(!isNetkork){
			// Offline, the list is marked as having no more data and shows its cached content
			// before the load below.
			listview.setNoDate(true);
			listview.showCache();
		}
		// load() uses only forecastNodata and listview, both found above, so it can run before the
		// sort and category views below are looked up.
		load();

		// 分类，排序布局切换
		selectButtonText = (TextView)this.findViewById(R.id.daily_select_button_text);
		daily_caterory_layout = (LinearLayout) findViewById(R.id.daily_caterory_layout);
		daily_sort_layout = (LinearLayout) findViewById(R.id.daily_sort_layout);
		daily_caterory_text = (TextView) findViewById(R.id.daily_caterory_text);
		daily_sort_text = (TextView) findViewById(R.id.daily_sort_text);
		daily_caterory_bg = (LinearLayout) findViewById(R.id.daily_caterory_bg);
		daily_sort_bg = (LinearLayout) findViewById(R.id.daily_sort_bg);
		findViewById(R.id.daily_bottom).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						daily_sort_bg.setVisibility(View.GONE);
						daily_sort_layout
								.setBackgroundResource(R.drawable.tab_sild01);
					}
				});
		daily_default = (LinearLayout) findViewById(R.id.daily_default);

		daily_new = (LinearLayout) findViewById(R.id.daily_new);

		daily_hot = (LinearLayout) findViewById(R.id.daily_hot);

		daily_price_up = (LinearLayout) findViewById(R.id.daily_price_up);

		daily_price_down = (LinearLayout) findViewById(R.id.daily_price_down);

		// sortList and sorttextList are parallel by index. changeSortBg depends on both being
		// filled in the same order.
		sortList.add(daily_default);
		sortList.add(daily_new);
		sortList.add(daily_hot);
		sortList.add(daily_price_up);
		sortList.add(daily_price_down);

		TextView default_text = (TextView) findViewById(R.id.default_text);
		TextView new_text = (TextView) findViewById(R.id.new_text);
		TextView hot_text = (TextView) findViewById(R.id.hot_text);
		TextView price_up_text = (TextView) findViewById(R.id.price_up_text);
		TextView price_down_text = (TextView) findViewById(R.id.price_down_text);
		sorttextList.add(default_text);
		sorttextList.add(new_text);
		sorttextList.add(hot_text);
		sorttextList.add(price_up_text);
		sorttextList.add(price_down_text);
		
		daily_style = (ImageView) findViewById(R.id.daily_style);
		// Flips between the large and small styles, updates the icon, and tells the list view the
		// new style. The list is redrawn without a new request.
		daily_style.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listStyle == STYLE_LARGE){
					daily_style.setImageResource(R.drawable.daily_style_small);
					listStyle = STYLE_SMALL;
					listview.setAiTuan(true, listStyle);	
				}else{
					daily_style.setImageResource(R.drawable.daily_style_big);
					listStyle = STYLE_LARGE;
					listview.setAiTuan(true, listStyle);
				}
				listview.setnotifyDataSetChanged();			
			}
		});

		// Each sort entry follows the same pattern: close the sort panel, show its label,
		// highlight itself, set the order code from the table at the order field, and reload.
		// Offline, it only shows a toast.
		daily_default.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isNetkork) {
					Toast.makeText(Tomorrow.this, "没有可用网络，请设置。",
							Toast.LENGTH_LONG).show();
				} else {
					objectList  = new ArrayList<Object>();
					daily_sort_bg.setVisibility(View.GONE);
					daily_sort_text.setText("默认");
					changeSortBg(daily_default);
					order = "0";
					daily_sort_layout
							.setBackgroundResource(R.drawable.tab_sild01);
					load();
				}
			}
		});
		daily_new.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isNetkork) {
					Toast.makeText(Tomorrow.this, "没有可用网络，请设置。",
							Toast.LENGTH_LONG).show();
				} else {
					objectList  = new ArrayList<Object>();
					daily_sort_bg.setVisibility(View.GONE);
					daily_sort_text.setText("最新");
					changeSortBg(daily_new);
					order = "6";
					daily_sort_layout
							.setBackgroundResource(R.drawable.tab_sild01);
					load();
				}
			}
		});
		daily_hot.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isNetkork) {
					Toast.makeText(Tomorrow.this, "没有可用网络，请设置。",
							Toast.LENGTH_LONG).show();
				} else {
					objectList  = new ArrayList<Object>();
					daily_sort_bg.setVisibility(View.GONE);
					daily_sort_text.setText("最热");
					changeSortBg(daily_hot);
					order = "2";
					daily_sort_layout
							.setBackgroundResource(R.drawable.tab_sild01);
					load();
				}
			}
		});
		daily_price_up.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isNetkork) {
					Toast.makeText(Tomorrow.this, "没有可用网络，请设置。",
							Toast.LENGTH_LONG).show();
				} else {
					objectList  = new ArrayList<Object>();
					daily_sort_bg.setVisibility(View.GONE);
					daily_sort_text.setText("价格↑");
					changeSortBg(daily_price_up);
					order = "3";
					daily_sort_layout
							.setBackgroundResource(R.drawable.tab_sild01);
					load();
				}
			}
		});
		daily_price_down.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isNetkork) {
					Toast.makeText(Tomorrow.this, "没有可用网络，请设置。",
							Toast.LENGTH_LONG).show();
				} else {
					objectList  = new ArrayList<Object>();
					daily_sort_bg.setVisibility(View.GONE);
					daily_sort_text.setText("价格↓");
					changeSortBg(daily_price_down);
					order = "4";
					daily_sort_layout
							.setBackgroundResource(R.drawable.tab_sild01);
					load();
				}
			}
		});
		// Overlay with the today, forecast and history choices. A click on its background closes
		// it.
		selectBg = (LinearLayout)this.findViewById(R.id.daily_select_bg);
		today = (TextView)this.findViewById(R.id.daily_today);
		forecast = (TextView)this.findViewById(R.id.daily_forecast);
		history = (TextView)this.findViewById(R.id.daily_history);
		/**
		 * 点击选择层外部时关闭
		 */
		selectBg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectBg.setVisibility(View.GONE);
			}
		});
		selectButtonText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectBg.setVisibility(View.VISIBLE);
			}
		});
		daily_caterory_bg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				daily_caterory_bg.setVisibility(View.GONE);
				changeCategorybg();
			}
		});
		daily_sort_bg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				daily_sort_bg.setVisibility(View.GONE);
				daily_sort_layout
						.setBackgroundResource(R.drawable.tab_sild01);
			}
		});
		daily_caterory_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The category tab does nothing in forecast (type "1"). In history it closes the
				// other panels and marks the tab, but the category panel itself opens only in
				// today (type "0").
				if (!type.equals("1")) {
					selectBg.setVisibility(View.GONE);
					daily_sort_text.setTextColor(Color.GRAY);
					daily_sort_bg.setVisibility(View.GONE);
					if (type.equals("0")) {
						daily_caterory_bg.setVisibility(View.VISIBLE);
					}
					daily_caterory_layout
							.setBackgroundResource(R.drawable.tab_wild_02);
				}
			}
		});
		daily_sort_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sort panel opens for any type except forecast, and it closes the category
				// panel first.
				if (!type.equals("1")) {
					selectBg.setVisibility(View.GONE);
					daily_sort_text.setText(daily_sort_text.getText());
					daily_caterory_text.setTextColor(Color.GRAY);
					daily_caterory_bg.setVisibility(View.GONE);
					daily_sort_bg.setVisibility(View.VISIBLE);
					daily_sort_layout.setBackgroundResource(R.drawable.tabsild02);
				}
			}
		});
		today.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
					// Switching to today forces the small style and clears objectList, so the
					// first page can add its ad. Unlike forecast and history, this path has no
					// offline check.
					listStyle = STYLE_SMALL;
					listview.setAiTuan(true, listStyle);	
					objectList  = new ArrayList<Object>();
					// Logs an analytics event keyed by the device-derived id from getUid.
					HersAgent.onEvent(getUid(), "2", "new_aituan_today");					
						selectButtonText.setText("今日");
						today.setBackgroundResource(R.drawable.daily_spinner_select);
						forecast.setBackgroundColor(0x00FFFFFF);
						history.setBackgroundColor(0x00FFFFFF);
						type = "0";
						load();
						selectBg.setVisibility(View.GONE);
			}
		});
		forecast.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The style reset, list clearing and analytics event happen even when offline.
				// Only the label change and the load are skipped.
				listStyle = STYLE_SMALL;
				listview.setAiTuan(true, listStyle);	
				objectList  = new ArrayList<Object>();
				HersAgent.onEvent(getUid(), "2", "new_aituan_foreshow");
				if (!isNetkork) {
					Toast.makeText(Tomorrow.this, "没有可用网络，请设置。", Toast.LENGTH_LONG).show();
				}else {			
				selectButtonText.setText("预告");
				today.setBackgroundColor(0x00FFFFFF);
				forecast.setBackgroundResource(R.drawable.daily_spinner_select);
				history.setBackgroundColor(0x00FFFFFF);
				type = "1";
				load();			
				selectBg.setVisibility(View.GONE);			
				}
			}
		});
		history.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listStyle = STYLE_SMALL;
				listview.setAiTuan(true, listStyle);	
				objectList  = new ArrayList<Object>();
				HersAgent.onEvent(getUid(), "2", "new_aituan_review");
				if (!isNetkork) {
					Toast.makeText(Tomorrow.this, "没有可用网络，请设置。", Toast.LENGTH_LONG).show();
				}else {
				selectButtonText.setText("往期");
				today.setBackgroundColor(0x00FFFFFF);
				forecast.setBackgroundColor(0x00FFFFFF);
				history.setBackgroundResource(R.drawable.daily_spinner_select);		
				type = "2";
				load();
				selectBg.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 切换排序按钮背景
	 */
	public void changeSortBg(LinearLayout t) {
		for (int i = 0; i < sortList.size(); i++) {
			if (t != sortList.get(i)) {
				sortList.get(i).setBackgroundResource(R.drawable.item_bg);
				sorttextList.get(i).setTextColor(Color.parseColor("#8F8F8F"));
			} else {
				sorttextList.get(i).setTextColor(Color.parseColor("#e2386c"));
				t.setBackgroundResource(R.drawable.spinner_check);
				
			}
		}
	}

	/**
	 * Builds the request from the current filter fields and clears the list view's items before
	 * registering the page callback. The callback returns true only when a full page arrived.
	 * Every other path, including parse failures, falls through to return false.
	 */
	private void load() {
		forecastNodata.setVisibility(View.GONE);
		Map<String, String> param = new HashMap<String, String>();
		param.put("pagesize", pageSize + "");
		param.put("type", type);
		param.put("c", c);
		param.put("order", order);

		listview.resetObjList();
		listview.setOnDataHandlerListener("http://www.groupbuy.example/at/mobile_new/groups",param, "page",new OnDataHandlerListener() {
					@Override
					public boolean onDataHandler(List<Object> list, String json) {				
						try {
							JSONObject jsonObject = new JSONObject(json);
							// Ads are read only for type "0". They are added only when objectList
							// is empty, which means the first page after a reset, and then as one
							// AdEntity row that also records the AdImage in viewtList.
							if(type.equals("0")){

								JSONArray adverts1Array = jsonObject.optJSONArray("adverts1");
								JSONArray adverts2Array = jsonObject.optJSONArray("adverts2");
								JSONArray adverts3Array = jsonObject.optJSONArray("adverts3");
								JSONArray  share_dataArray =  jsonObject.optJSONArray("share_data");
								String dapei = jsonObject.optString("dapei");
					
								if (objectList.size() == 0 && adverts1Array != null && adverts1Array.length() > 0) {
									AdImage ad = new AdImage(Tomorrow.this, adverts1Array.length(),dapei,share_dataArray.optJSONObject(0),adverts2Array,adverts3Array,null);
									ad.setAction(adverts1Array);
									AdEntity ae = new AdEntity(adverts1Array.optJSONObject(0));
									viewtList.add(ad);
									list.add(ae);
									objectList.add(ae);
								}
							}else{
								// Listing types other than today drop any collected ad views.
								viewtList = new ArrayList<AdImage>();
							}

							JSONArray categorysjsonArray = jsonObject
									.optJSONArray("categorys");
							if (categorysjsonArray != null
									&& categorysjsonArray.length() > 0) {

								// Counts are merged into the map, so a repeated name overwrites
								// its earlier count. The category adapter is then refreshed.
								for (int i = 0; i < categorysjsonArray.length(); i++) {
									JSONObject obj = categorysjsonArray
											.optJSONObject(i);
									category_numbers.put(obj
											.optString("category_name"), obj
											.optString("number"));
								}
								myAdapter.notifyDataSetChanged();
							}
							
							JSONArray groupsjsonArray = jsonObject.optJSONArray("groups");
							
							if(groupsjsonArray != null && groupsjsonArray.length() > 0){
								int count = 0;
								for(int i = 0; i < groupsjsonArray.length(); i++){
									GroupsEntity ge = new GroupsEntity(groupsjsonArray.optJSONObject(i));
									// list.size() is read before each add. Example: for type "0",
									// with the ad already in list, the first deal gets index 2 and
									// the next gets 3. For type "1" starting empty, the deals get
									// 2, 3 and so on. For type "2", every deal gets 0.
									if("2".equals(type)){
										ge.setIndex(0);
									}else if("1".equals(type)){
										ge.setIndex((list.size()+2));
									}else{
										ge.setIndex((list.size()+1));
									}							
									list.add(ge);	
									count++;
								}
								// count equals the number of groups in this page. With pageSize
								// 20, a page of 20 marks more data as available, while 19 marks
								// the end and shows the "no more" footer.
								if(count >= pageSize){
									listview.setNoDate(false);
									/*** 是否还有数据 */
									listview.setHasData(true);
									setHavedate();
									return true;
								}else{
									setNodate();
									/*** 是否还有数据 */
									listview.setHasData(false);
									listview.setNoDate(true);
								}
							}else{
								/*** 是否还有数据 */
								listview.setHasData(false);
								listview.setNoDate(true);
								setNodata2();
								
							}	
						
						} catch (Exception e) {
							// A parse error is only logged. Whatever was added to list before the
							// failure is kept.
							Log.e("Exception_daly", e.toString());
							e.printStackTrace();
						}
						
						// A forecast that yields no entries at all shows the no-data image, which
						// load() hides again at the start of every request.
						if(list.size() == 0 && "1".equals(type)){
							forecastNodata.setVisibility(View.VISIBLE);
						}
						return false;
					}
				});

	}
	
	/**
	 * Returns the telephony device id when the device reports a phone type and the id is non-null.
	 * Otherwise it returns the fixed default string. getDeviceId requires the phone-state
	 * permission.
	 */
	public String getUid() {
		String imei = "11223344";
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// This local type shadows the listing-type field and has no effect on it.
		int type = telephonyManager.getPhoneType();
		if (type == TelephonyManager.PHONE_TYPE_NONE) {
			Log.e("telephonyManager", "is Tablet!");
		} else {
			if (telephonyManager != null && telephonyManager.getDeviceId() != null) {
				imei = telephonyManager.getDeviceId();
			}
			Log.e("--imei", "device id read");
			Log.e("-telephonyManager--", "is phone!");
		}
		return imei;
	}
	
	/**
	 * setHavedate, setNodate and setNodata2 each pick the footer background for one paging state:
	 * more available, no more, and an empty result.
	 */
	public void setHavedate() {
		 this.listview.setMoreLayoutBg(R.drawable.load_more_bg);
	}
	public void addLoading() {
		 this.listview.addLoading(new Loading(this));
	}
	
	public void setNodate() {
		 this.listview.setMoreLayoutBg(R.drawable.load_nomore_bg);
	}
	public void setNodata2() {
		this.listview.setMoreLayoutBg(R.drawable.load_more_bg3);
	}
	/**
	 * Feeds the category panel from the groups and childGroups arrays. Each call inflates a new
	 * view and does not reuse convertView.
	 */
	private class MyExpandableListViewAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childGroups[groupPosition][childPosition];
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View v = View.inflate(Tomorrow.this, R.layout.expandable_list_child_item,null);
			TextView tv = (TextView) v.findViewById(R.id.expandableList_childItem_textView);
			String category_name = childGroups[groupPosition][childPosition];
			tv.setText(category_name);
			TextView number_tv = (TextView) v.findViewById(R.id.expandableList_childItem_textView2);

			// Child 0 ("全部") shows the whole group's count, looked up by the group label. The
			// other children are looked up by their own label.
			if (childPosition != 0) {
				if (category_numbers.get(category_name) != null)
					number_tv.setText("("+ category_numbers.get(category_name) + ")");
				} else {
					if (category_numbers.get(groups[groupPosition]) != null)
						number_tv.setText("("+ category_numbers.get(groups[groupPosition]) + ")");
					}

			// Only the child matching both entries of position is coloured. When a group itself is
			// selected, child -1 matches no child.
			if (groupPosition == position[0]
				&& childPosition == position[1]) {
					tv.setTextColor(textColor);
					number_tv.setTextColor(textColor);
				}

			return v;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childGroups[groupPosition].length;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return null;
		}

		@Override
		public int getGroupCount() {
			return groups.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return 0;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View v = View.inflate(Tomorrow.this,R.layout.expandable_list_group_item, null);
			LinearLayout ll = (LinearLayout) v.findViewById(R.id.group_item_layout);
			ImageView iv = (ImageView) v.findViewById(R.id.expandableList_groupItem_iamgeView);
			iv.setImageResource(drawables[groupPosition]);
			TextView tv = (TextView) v.findViewById(R.id.expandableList_groupItem_textView);
			String category_name = groups[groupPosition];
			tv.setText(category_name);

			TextView number_tv = (TextView) v.findViewById(R.id.expandableList_groupItem_textView2);
			if (category_numbers.get(category_name) != null)
				number_tv.setText("("+ category_numbers.get(category_name) + ")");
			// A group with children is red with the expanded background when open. When closed, it
			// is red with a second background only if it is the selected group. A leaf group is
			// red with item_bg2 when selected and uses category_item_bg otherwise.
			if (childGroups[groupPosition].length > 0) {
				if (isExpanded) {
					ll.setBackgroundResource(R.drawable.expend_item_bg);
					int red = Color.rgb(227, 55, 108);
					tv.setTextColor(red);
					number_tv.setTextColor(red);
				} else {
					if (groupPosition == position[0]) {
						ll.setBackgroundResource(R.drawable.expendable_item_bg2);
						int red = Color.rgb(227, 55, 108);
						tv.setTextColor(red);
						number_tv.setTextColor(red);
					} else {
						ll.setBackgroundResource(R.drawable.expendable_item_bg); 
					}
				}

			} else {
				if (groupPosition == position[0]) {
					ll.setBackgroundResource(R.drawable.item_bg2);
					int red = Color.rgb(227, 55, 108);
					tv.setTextColor(red);
					number_tv.setTextColor(red);
				} else {
					ll.setBackgroundResource(R.drawable.category_item_bg);
				}
			}
				
			return v;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	
}
